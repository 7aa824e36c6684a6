/*
 * Binds in_app_roadblock: a FrameLayout root with the roadblock image and a close image. Inflation
 * is always detached, and the root joins the parent only when attachToParent is true and a parent
 * was given.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import co.lynde.wfhiy.R

class InAppRoadblockBinding private constructor(
    val root: FrameLayout,
    val ivRoadblock: ImageView,
    val btnClose: ImageView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): InAppRoadblockBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): InAppRoadblockBinding {
            val root = inflater.inflate(R.layout.in_app_roadblock, parent, false) as FrameLayout
            if (attachToParent) parent?.addView(root)
            return InAppRoadblockBinding(root, root.findViewById(R.id.iv_roadblock), root.findViewById(R.id.btn_close))
        }
    }
}
