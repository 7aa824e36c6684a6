/*
 * Enums that pair named options with the int or string values they stand for, read through value
 * or type.
 */
package co.classplus.app.utils

object AppConstants {
    enum class YesNo(val value: Int) { YES(1), NO(0) }

    enum class UserType(val value: Int) { STUDENT(1), PARENT(2), TUTOR(3), GUEST(4) }

    enum class HelpVideoType(val value: String) { ADD_ASSIGNMENT("ADD_ASSIGNMENT") }

    enum class AppTheme(val type: Int) { MODE_LOGGED_OUT(0), MODE_LOGGED_IN(1) }
}
