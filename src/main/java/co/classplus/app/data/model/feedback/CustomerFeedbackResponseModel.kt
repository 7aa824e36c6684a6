/*
 * A feedback response: one question with its option strings, both nullable.
 */
package co.classplus.app.data.model.feedback

class CustomerFeedbackResponseModel {
    var customerFeedbackModel: CustomerFeedbackModel? = null

    class CustomerFeedbackModel {
        var question: String? = null
        var options: ArrayList<String>? = null
    }
}
