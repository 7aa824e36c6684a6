/*
 * Binds fragment_homework, whose root is a SwipeRefreshLayout, by looking up every view while the
 * object is constructed. It also wraps the search and help-video sub-layouts, found by id inside
 * it, in their own bindings. Each id must exist in the layout, since a null lookup throws when
 * assigned to these non-null properties.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.lynde.wfhiy.R

/** View binding for fragment_homework.xml, in the generated style. */
class FragmentHomeworkBinding private constructor(val root: SwipeRefreshLayout) {
    /**
     * The same object as root, exposed under its layout role.
     */
    val swipeRefreshLayout: SwipeRefreshLayout = root
    val nestedScrollView: NestedScrollView = root.findViewById(R.id.nested_scroll_view)
    val rvHomework: RecyclerView = root.findViewById(R.id.rv_homework)
    val headerLayout: LinearLayout = root.findViewById(R.id.header_layout)
    val addHomeworkLayout: TextView = root.findViewById(R.id.add_homework_layout)
    val emptyLayout: LinearLayout = root.findViewById(R.id.empty_layout)
    val tvEmptyTitle: TextView = root.findViewById(R.id.tv_empty_title)
    val tvEmptySubtitle: TextView = root.findViewById(R.id.tv_empty_subtitle)
    val btnEmptyAddHomework: Button = root.findViewById(R.id.btn_empty_add_homework)
    /**
     * bind only wraps an already-inflated view, so these sub-bindings share this layout's views.
     */
    val searchLayout = LayoutHomeworkSearchBinding.bind(root.findViewById(R.id.search_layout))
    val helpVideoLayout = LayoutHelpVideoBinding.bind(root.findViewById(R.id.help_video_layout))

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentHomeworkBinding(inflater.inflate(R.layout.fragment_homework, parent, attachToParent) as SwipeRefreshLayout)
    }
}
