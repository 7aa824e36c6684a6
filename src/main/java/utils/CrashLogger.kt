/*
 * Writes a throwable's message and stack trace to Logcat at error level.
 */
package utils

import android.util.Log

object CrashLogger {
    fun log(throwable: Throwable) {
        Log.e("CrashLogger", throwable.message, throwable)
    }
}
