/*
 * The common user fields plus a student id that defaults to -1.
 */
package co.classplus.app.data.model.base

class StudentBaseModel : UserBaseModel() {
    var studentId: Int = -1
}
