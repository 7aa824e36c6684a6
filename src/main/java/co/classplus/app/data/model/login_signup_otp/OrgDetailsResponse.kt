/*
 * A response whose nested data may hold an OrganizationDetails.
 */
package co.classplus.app.data.model.login_signup_otp

class OrgDetailsResponse {
    var orgDetailsData: OrgDetailsData? = null

    class OrgDetailsData {
        var organizationDetails: OrganizationDetails? = null
    }
}
