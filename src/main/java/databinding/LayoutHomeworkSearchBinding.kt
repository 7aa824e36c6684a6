/*
 * Wraps an already-inflated search view, finding its container, SearchView and label once at
 * construction; bind inflates nothing.
 */
package databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import co.lynde.wfhiy.R

/** View binding for layout_homework_search.xml, in the generated style. */
class LayoutHomeworkSearchBinding private constructor(val root: View) {
    val searchContainer: LinearLayout = root.findViewById(R.id.search_container)
    /**
     * An appcompat SearchView, so the layout must use that class for this id.
     */
    val searchView: SearchView = root.findViewById(R.id.search_view)
    val tvSearch: TextView = root.findViewById(R.id.tv_search)

    companion object {
        fun bind(root: View) = LayoutHomeworkSearchBinding(root)
    }
}
