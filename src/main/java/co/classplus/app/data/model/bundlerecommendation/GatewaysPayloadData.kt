/*
 * A nullable list of payment gateways, each with a code and a name.
 */
package co.classplus.app.data.model.bundlerecommendation

class GatewaysPayloadData {
    var gateways: ArrayList<Gateway>? = null

    class Gateway {
        var code: String? = null
        var name: String? = null
    }
}
