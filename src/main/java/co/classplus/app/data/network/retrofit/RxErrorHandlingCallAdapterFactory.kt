/*
 * Wraps the standard RxJava2 adapter factory. For each return type it gets the standard adapter
 * and, if there is one, returns a wrapper that keeps its response type. The wrapper adds
 * onErrorResumeNext to the adapted Single or Observable, converting the error with the request
 * url. Completable, Maybe, Flowable and other adapted types pass through unchanged.
 */
package co.classplus.app.data.network.retrofit

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.lang.reflect.Type

/** RxJava2's call adapters, with every failure of a Single or Observable turned into a RetrofitException. */
class RxErrorHandlingCallAdapterFactory : CallAdapter.Factory() {
    /**
     * Delegating keeps the standard adapter's threading and result handling; only the error path
     * is altered.
     */
    private val delegate = RxJava2CallAdapterFactory.create()

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        @Suppress("UNCHECKED_CAST")
        val adapter = delegate.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return object : CallAdapter<Any, Any> {
            override fun responseType(): Type = adapter.responseType()

            override fun adapt(call: Call<Any>): Any {
                // The url lookup is guarded, so a failure while reading the request still yields a
                // RetrofitException, with a null url.
                val convert = { t: Throwable -> RetrofitException.from(t, try { call.request().url().toString() } catch (e: Exception) { null }) }
                return when (val result = adapter.adapt(call)) {
                    is Single<*> -> result.onErrorResumeNext(Function { t: Throwable -> Single.error(convert(t)) })
                    is Observable<*> -> result.onErrorResumeNext(Function { t: Throwable -> Observable.error(convert(t)) })
                    else -> result
                }
            }
        }
    }
}
