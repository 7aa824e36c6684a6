/*
 * A response wrapper around the cart data of a placed order.
 */
package co.classplus.app.data.model.bundlerecommendation

class PlaceOrderResponseModel {
    var data: DataCart? = null
}
