/*
 * hasText is false for null or empty strings; toVisibility gives VISIBLE only for true.
 */
package utils

import android.view.View

fun String?.hasText(): Boolean = !isNullOrEmpty()

fun Boolean?.toVisibility(): Int = if (this == true) View.VISIBLE else View.GONE
