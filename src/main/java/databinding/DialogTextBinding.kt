/*
 * Binds the views of the dialog_text layout: a LinearLayout root holding a title, a description
 * and a dismiss button. Both inflate forms inflate detached. The root is added to the parent only
 * when attachToParent is true, so the one-argument form never attaches anything.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import co.lynde.wfhiy.R

class DialogTextBinding private constructor(
    val root: LinearLayout,
    val tvTitle: TextView,
    val tvDescription: TextView,
    val btnDismiss: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogTextBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogTextBinding {
            val root = inflater.inflate(R.layout.dialog_text, parent, false) as LinearLayout
            if (attachToParent) parent?.addView(root)
            return DialogTextBinding(
                root,
                root.findViewById(R.id.tv_title),
                root.findViewById(R.id.tv_description),
                root.findViewById(R.id.btn_dismiss)
            )
        }
    }
}
