/*
 * An org settings response carrying a nullable isInternational Int.
 */
package co.classplus.app.data.model.splash

class OrgSettingsResponse {
    var data: OrgSettings? = null

    class OrgSettings {
        var isInternational: Int? = null
    }
}
