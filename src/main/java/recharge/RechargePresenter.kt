/*
 * Recharge screen presenter contract: attach or detach a view, fetch or recharge SMS and live
 * credits, retry a call.
 */
package recharge

import android.os.Bundle

interface RechargePresenter<V : RechargeView> {
    fun onAttach(view: V)

    fun onDetach()

    fun getSmsDetails()

    fun getLiveData()

    fun rechargeLive(paymentId: String, purchasedAmount: Long, smsUnits: Long)

    fun rechargeSms(paymentId: String, purchasedAmount: Long, smsUnits: Long)

    fun retryApiCall(bundle: Bundle?, tag: String?)
}
