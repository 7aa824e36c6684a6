/*
 * Null-tolerant checks: flag and boolean values are true only for 1, ids only when above 0, and
 * text when non-empty.
 */
package utils

object ViewUtils {
    fun visibleOrGone(visible: Boolean): Int = visible.toVisibility()

    fun isFlagSet(flag: Int?): Boolean = flag == 1

    fun isValidId(id: Int?): Boolean = id != null && id > 0

    fun toBoolean(value: Int?): Boolean = value == 1

    fun isNotEmpty(text: String?): Boolean = text.hasText()
}
