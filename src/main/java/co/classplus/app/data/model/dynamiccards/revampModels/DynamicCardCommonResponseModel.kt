/*
 * A nullable list of dynamic cards, each with a title and a deeplink.
 */
package co.classplus.app.data.model.dynamiccards.revampModels

import co.classplus.app.data.model.common.deeplink.DeeplinkModel

class DynamicCardCommonResponseModel {
    var data: ArrayList<Card>? = null

    class Card {
        var title: String? = null
        var deeplink: DeeplinkModel? = null
    }
}
