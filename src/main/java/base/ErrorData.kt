/*
 * Takes a failure's message, and its code only when the failure is a RetrofitException; a null or
 * other throwable gives a null code.
 */
package base

import co.classplus.app.data.network.retrofit.RetrofitException

class ErrorData(throwable: Throwable?) {
    val message: String? = throwable?.message
    val code: Int? = (throwable as? RetrofitException)?.code
}
