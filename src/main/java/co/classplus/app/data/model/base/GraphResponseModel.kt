/*
 * A graph call response whose nested data may hold a single deeplink.
 */
package co.classplus.app.data.model.base

import co.classplus.app.data.model.common.deeplink.DeeplinkModel

class GraphResponseModel {
    var data: GraphData? = null

    class GraphData {
        var deeplink: DeeplinkModel? = null
    }
}
