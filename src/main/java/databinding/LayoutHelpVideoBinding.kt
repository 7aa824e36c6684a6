/*
 * Wraps an already-inflated help-video view, finding its container and label once at construction;
 * bind inflates nothing.
 */
package databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import co.lynde.wfhiy.R

/** View binding for layout_help_video.xml, in the generated style. */
class LayoutHelpVideoBinding private constructor(val root: View) {
    val llHelpVideo: LinearLayout = root.findViewById(R.id.ll_help_video)
    val tvHelpVideo: TextView = root.findViewById(R.id.tv_help_video)

    companion object {
        fun bind(root: View) = LayoutHelpVideoBinding(root)
    }
}
