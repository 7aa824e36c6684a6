/*
 * An order id with an Int amount that starts at 0.
 */
package co.classplus.app.data.model.bundlerecommendation

class DataCart {
    var orderId: String? = null
    var amount: Int = 0
}
