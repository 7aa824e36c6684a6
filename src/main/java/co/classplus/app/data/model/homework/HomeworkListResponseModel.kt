/*
 * A response wrapper around a nullable HomeworkList.
 */
package co.classplus.app.data.model.homework

class HomeworkListResponseModel(var data: HomeworkList? = null)
