/*
 * A page of homework rows plus the batch's student total, which starts at 0.
 */
package co.classplus.app.data.model.homework

class HomeworkList(
    var homework: ArrayList<HomeworkDateItem>? = null,
    var totalStudentsInBatch: Int = 0
)
