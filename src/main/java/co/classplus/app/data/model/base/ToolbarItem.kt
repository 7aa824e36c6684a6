/*
 * A toolbar entry: its title and the deeplink it may open.
 */
package co.classplus.app.data.model.base

import co.classplus.app.data.model.common.deeplink.DeeplinkModel

class ToolbarItem {
    var title: String? = null
    var deeplink: DeeplinkModel? = null
}
