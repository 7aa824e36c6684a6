/*
 * Drives a screen that loads SMS details and live-stream data and submits paid recharges of live
 * or SMS credits. Each public request shows loading and runs its DataManager call on the io
 * scheduler. Results arrive on the ui scheduler, and the subscription is registered in the shared
 * CompositeDisposable. The private callbacks check that the view is still attached and hide
 * loading. They then pass the result to the view, or hand the error to handleApiError with a tag
 * and, for recharges, a Bundle of the inputs. retryApiCall maps the same tags and Bundle keys back
 * to the matching request.
 */
package recharge

import android.os.Bundle

import request.RequestParams

import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.liveClasses.LiveStreamResponseModel
import co.classplus.app.data.model.sms.SmsDetailsModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter

import javax.inject.Inject

import data.DataManager
import rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

/**
 * The injected collaborators go straight to BasePresenter and are used below as dataManager,
 * schedulerProvider and compositeDisposable.
 */
class LiveRechargePresenter<V : RechargeView> @Inject
constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), RechargePresenter<V> {

    override fun getSmsDetails() {
        // Loading is shown before subscribing; each success and error callback hides it again, but
        // only while the view is still attached.
        getView().showLoading()

        // The network call runs on the io scheduler and callbacks run on the ui scheduler so they
        // can touch the view. Adding the subscription to the shared CompositeDisposable lets
        // disposing it cancel the request in flight.
        compositeDisposable.add(
            dataManager.getSmsDetails(dataManager.getAccessToken())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { smsDetailsModel -> onSmsDetailsSuccess(smsDetailsModel) },
                    { throwable -> onSmsDetailsError(throwable) }
                )
        )
    }

    override fun getLiveData() {
        getView().showLoading()

        compositeDisposable.add(
            dataManager.getLiveData(dataManager.getAccessToken())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { liveStreamResponse -> onLiveDataSuccess(liveStreamResponse) },
                    { throwable -> onLiveDataError(throwable) }
                )
        )
    }

    override fun rechargeLive(paymentId: String, purchasedAmount: Long, smsUnits: Long) {
        getView().showLoading()

        // On failure all three inputs travel to onRechargeLiveError, so a retry can resend an
        // identical request.
        compositeDisposable.add(
            dataManager.rechargeLive(
                dataManager.getAccessToken(),
                buildRechargeLiveParams(paymentId, purchasedAmount, smsUnits)
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { baseResponseModel -> onRechargeLiveSuccess(baseResponseModel) },
                    { throwable ->
                        onRechargeLiveError(paymentId, purchasedAmount, smsUnits, throwable)
                    }
                )
        )
    }

    override fun rechargeSms(paymentId: String, purchasedAmount: Long, smsUnits: Long) {
        getView().showLoading()

        compositeDisposable.add(
            dataManager.rechargeSms(
                dataManager.getAccessToken(),
                buildRechargeSmsParams(paymentId, purchasedAmount, smsUnits)
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { baseResponseModel -> onRechargeSmsSuccess(baseResponseModel) },
                    { throwable ->
                        onRechargeSmsError(paymentId, purchasedAmount, smsUnits, throwable)
                    }
                )
        )
    }

    // A null tag or an unrecognised tag does nothing. Both fetch tags ignore the bundle, while
    // both recharge tags require it.
    override fun retryApiCall(bundle: Bundle?, tag: String?) {
        tag?.let {
            when (it) {
                "API_GET_SMS_DATA" -> {
                    getSmsDetails()
                }

                "API_GET_LIVE_DATA" -> {
                    getLiveData()
                }

                "API_RECHARGE_LIVE" -> {
                    // The keys match those written in onRechargeLiveError. A null bundle or a
                    // missing PARAM_PAYMENT_ID throws NullPointerException through the !!
                    // operators, while a missing amount or units key reads as 0L from
                    // Bundle.getLong.
                    val paymentId = bundle!!.getString("PARAM_PAYMENT_ID")!!
                    val purchasedAmount = bundle.getLong("PARAM_AMOUNT")
                    val smsUnits = bundle.getLong("PARAM_SMS_UNITS")
                    rechargeLive(paymentId, purchasedAmount, smsUnits)
                }

                "API_RECHARGE_SMS" -> {
                    // The same bundle handling as the live branch, with the keys written by
                    // onRechargeSmsError.
                    val paymentId = bundle!!.getString("PARAM_PAYMENT_ID")!!
                    val purchasedAmount = bundle.getLong("PARAM_AMOUNT")
                    val smsUnits = bundle.getLong("PARAM_SMS_UNITS")
                    rechargeSms(paymentId, purchasedAmount, smsUnits)
                }
            }
        }
    }

    private fun onSmsDetailsSuccess(smsDetailsModel: SmsDetailsModel) {
        // If the view detached while the request ran, the result is dropped and loading is left as
        // it was, since there is no view to update.
        if (!isViewAttached) return
        getView().hideLoading()
        getView().showSmsDetails(smsDetailsModel.getSmsDetailsData())
    }

    private fun onSmsDetailsError(throwable: Throwable) {
        if (!isViewAttached) return
        getView().hideLoading()
        // A throwable that is not a RetrofitException reaches handleApiError as null. The bundle
        // is null because the fetch takes no inputs to resend.
        handleApiError(throwable as? RetrofitException, null, "API_GET_SMS_DATA")
    }

    private fun onLiveDataSuccess(liveStreamResponse: LiveStreamResponseModel) {
        if (!isViewAttached) return
        getView().hideLoading()
        getView().showLiveData(liveStreamResponse)
    }

    private fun onLiveDataError(throwable: Throwable) {
        if (!isViewAttached) return
        getView().hideLoading()
        handleApiError(throwable as? RetrofitException, null, "API_GET_LIVE_DATA")
    }

    private fun onRechargeLiveSuccess(baseResponseModel: BaseResponseModel) {
        if (!isViewAttached) return
        getView().hideLoading()
        getView().showRechargeLiveSuccess()
    }

    private fun onRechargeLiveError(
        paymentId: String?,
        purchasedAmount: Long,
        smsUnits: Long,
        throwable: Throwable
    ) {
        if (!isViewAttached) return
        getView().hideLoading()
        // Captures the inputs under the keys retryApiCall reads for "API_RECHARGE_LIVE". paymentId
        // is typed nullable here, but rechargeLive always passes a non-null String, so the retry
        // path's !! holds.
        val bundle = Bundle()
        bundle.putString("PARAM_PAYMENT_ID", paymentId)
        bundle.putLong("PARAM_AMOUNT", purchasedAmount)
        bundle.putLong("PARAM_SMS_UNITS", smsUnits)
        handleApiError(throwable as? RetrofitException, bundle, "API_RECHARGE_LIVE")
    }

    private fun onRechargeSmsSuccess(baseResponseModel: BaseResponseModel) {
        if (!isViewAttached) return
        getView().hideLoading()
        getView().showRechargeSmsSuccess()
    }

    private fun onRechargeSmsError(
        paymentId: String?,
        purchasedAmount: Long,
        smsUnits: Long,
        throwable: Throwable
    ) {
        if (!isViewAttached) return
        getView().hideLoading()
        val bundle = Bundle()
        bundle.putString("PARAM_PAYMENT_ID", paymentId)
        bundle.putLong("PARAM_AMOUNT", purchasedAmount)
        bundle.putLong("PARAM_SMS_UNITS", smsUnits)
        handleApiError(throwable as? RetrofitException, bundle, "API_RECHARGE_SMS")
    }

    // Example: ("p1", 49900, 200) yields paymentId=p1, totalAmount=49900, credits=200.
    fun buildRechargeLiveParams(
        paymentId: String,
        purchasedAmount: Long,
        smsUnits: Long
    ): RequestParams {
        val requestParams = RequestParams()
        requestParams.put("paymentId", paymentId)
        requestParams.put("totalAmount", purchasedAmount)
        requestParams.put("credits", smsUnits)
        return requestParams
    }

    // Takes the same inputs as the live builder but puts the units under "rechargedSMS" instead of
    // "credits", so the two builders are not interchangeable.
    fun buildRechargeSmsParams(
        paymentId: String,
        purchasedAmount: Long,
        smsUnits: Long
    ): RequestParams {
        val requestParams = RequestParams()
        requestParams.put("paymentId", paymentId)
        requestParams.put("totalAmount", purchasedAmount)
        requestParams.put("rechargedSMS", smsUnits)
        return requestParams
    }
}
