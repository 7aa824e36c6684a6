/*
 * Callbacks for showing SMS and live credit data and recharge results, added to BaseView's.
 */
package recharge

import co.classplus.app.data.model.liveClasses.LiveStreamResponseModel
import co.classplus.app.data.model.sms.SmsDetailsData
import co.classplus.app.ui.base.BaseView

interface RechargeView : BaseView {
    fun showSmsDetails(data: SmsDetailsData?)

    fun showLiveData(model: LiveStreamResponseModel)

    fun showRechargeLiveSuccess()

    fun showRechargeSmsSuccess()
}
