/*
 * A homework row, or a header when isHeader is set. The second constructor fills only isHeader and
 * category, leaving id, title and date at their defaults.
 */
package co.classplus.app.data.model.homework

class HomeworkDateItem() {
    var id: Int = 0
    var title: String? = null
    var category: String? = null
    var date: String? = null
    var isHeader: Boolean = false

    constructor(isHeader: Boolean, category: String?) : this() {
        this.isHeader = isHeader
        this.category = category
    }
}
