/*
 * Shows homework rows interleaved with category headers from one flat list of HomeworkDateItem.
 * Each item's isHeader picks both the view type and the layout. The list passed in is the
 * adapter's own storage, so setItems and clear change the caller's list too.
 */
package homework

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.homework.HomeworkDateItem
import co.lynde.wfhiy.R

/** Homework rows under category headers; setItems appends a page after the rows already shown. */
class HomeworkAdapter(
    private val listener: HomeworkItemListener,
    val isTutor: Boolean,
    val items: ArrayList<HomeworkDateItem>
) : RecyclerView.Adapter<HomeworkAdapter.RowHolder>() {

    interface HomeworkItemListener {
        fun onHomeworkClick(item: HomeworkDateItem?)
    }

    /**
     * Each view is null when the inflated layout lacks that id: headers fill category, rows fill
     * title and date.
     */
    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val category: TextView? = view.findViewById(R.id.tv_category)
        val title: TextView? = view.findViewById(R.id.tv_title)
        val date: TextView? = view.findViewById(R.id.tv_date)
    }

    override fun getItemViewType(position: Int) = if (items[position].isHeader) TYPE_HEADER else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val layout = if (viewType == TYPE_HEADER) R.layout.item_homework_header else R.layout.item_homework
        return RowHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = items[position]
        if (item.isHeader) {
            holder.category?.text = item.category
            // Headers get no click listener and return before the row fields are set.
            return
        }
        holder.title?.text = item.title
        holder.date?.text = item.date
        // Set on every bind so a recycled row reports its current item, not the one it showed
        // before.
        holder.itemView.setOnClickListener { listener.onHomeworkClick(item) }
    }

    override fun getItemCount() = items.size

    // A full change notice makes the fixed-size list measure itself again for the added rows.
    fun setItems(newItems: ArrayList<HomeworkDateItem>) {
        // Appends rather than replaces, so a fresh load must call clear first.
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun getLastItem(): HomeworkDateItem? = items.lastOrNull()

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
    }
}
