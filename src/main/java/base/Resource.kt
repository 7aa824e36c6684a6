/*
 * Pairs a value with its load state for observers. Loading carries nothing and success carries
 * data. Error carries an ErrorData and, in one overload, stale data as well; the Throwable
 * overload builds the ErrorData itself.
 */
package base

import co.classplus.app.ui.base.Status

class Resource<T>(val status: Status, val data: T?, val error: ErrorData?) {
    companion object {
        fun <T> loading(): Resource<T> = Resource(Status.LOADING, null, null)

        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)

        fun <T> error(error: ErrorData?): Resource<T> = Resource(Status.ERROR, null, error)

        fun <T> error(error: ErrorData?, data: T?): Resource<T> = Resource(Status.ERROR, data, error)

        fun <T> error(throwable: Throwable?): Resource<T> = Resource(Status.ERROR, null, ErrorData(throwable))
    }
}
