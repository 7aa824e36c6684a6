/*
 * Base presenter: keeps the view from onAttach to onDetach and gives subclasses the data manager,
 * schedulers and disposable container. onDetach clears pending Rx work before dropping the view;
 * handleApiError turns a 401 into logout and session expiry, and anything else into the view's
 * retry prompt.
 */
package co.classplus.app.ui.base

import android.os.Bundle
import co.classplus.app.data.network.retrofit.RetrofitException
import io.reactivex.disposables.CompositeDisposable
import utils.LogoutHelper
import data.DataManager
import rx.SchedulerProvider

open class BasePresenter<V : BaseView>(
    protected val dataManager: DataManager,
    protected val schedulerProvider: SchedulerProvider,
    protected val compositeDisposable: CompositeDisposable
) {
    private var mvpView: V? = null

    val isViewAttached: Boolean
        get() = mvpView != null

    /**
     * Throws when no view is attached, so check isViewAttached first.
     */
    fun getView(): V = mvpView!!

    open fun onAttach(view: V) {
        mvpView = view
    }

    open fun onDetach() {
        compositeDisposable.clear()
        mvpView = null
    }

    /**
     * A null e is not a 401, so it reaches showRetryError with a null message.
     */
    open fun handleApiError(e: RetrofitException?, bundle: Bundle?, tag: String?) {
        if (e?.code == 401) {
            LogoutHelper.logout(dataManager)
            getView().onSessionExpired()
        } else {
            getView().showRetryError(e?.message, bundle, tag)
        }
    }

    open fun retryApiCall(bundle: Bundle?, tag: String?) {}
}
