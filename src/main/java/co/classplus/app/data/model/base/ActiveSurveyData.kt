/*
 * Holds a survey's id, which defaults to -1, and its title.
 */
package co.classplus.app.data.model.base

class ActiveSurveyData {
    var surveyId: Int = -1
    var title: String? = null
}
