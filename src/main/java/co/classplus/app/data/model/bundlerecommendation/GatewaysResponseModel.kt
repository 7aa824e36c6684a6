/*
 * A response wrapper around the gateways payload.
 */
package co.classplus.app.data.model.bundlerecommendation

class GatewaysResponseModel {
    var data: GatewaysPayloadData? = null
}
