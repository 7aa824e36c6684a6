/*
 * A coupon result: the inherited message, the coupon code and an Int discount.
 */
package co.classplus.app.data.model.videostore.overview

import co.classplus.app.data.model.base.BaseResponseModel

class CourseCouponApplyModel : BaseResponseModel() {
    var couponCode: String? = null
    var discount: Int = 0
}
