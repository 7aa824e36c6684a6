/*
 * A survey response: the inherited message plus optional survey data.
 */
package co.classplus.app.data.model.base

class ActiveSurveyResponseModel : BaseResponseModel() {
    var data: ActiveSurveyData? = null
}
