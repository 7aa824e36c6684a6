/*
 * A response wrapper whose data starts as an empty TrialClassDeeplinkDataModel.
 */
package co.classplus.app.data.model.antmedia

class TrialClassResponseModel {
    var data: TrialClassDeeplinkDataModel = TrialClassDeeplinkDataModel()
}
