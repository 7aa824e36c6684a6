// Stand-in for the WebEngage marketing SDK (not served here): user attributes are kept in memory.
package com.webengage.sdk.android

class WebEngage private constructor() {
    private val user = User()

    fun user(): User = user

    class User {
        private val attributes = HashMap<String?, Any?>()

        fun setAttribute(key: String?, value: String?) {
            attributes[key] = value
        }

        fun setAttribute(key: String?, value: Int) {
            attributes[key] = value
        }

        fun setAttribute(key: String?, value: Double) {
            attributes[key] = value
        }

        fun setAttribute(key: String?, value: Boolean) {
            attributes[key] = value
        }

        fun getAttribute(key: String?): Any? = attributes[key]
    }

    companion object {
        private val instance = WebEngage()

        @JvmStatic
        fun get(): WebEngage = instance
    }
}
