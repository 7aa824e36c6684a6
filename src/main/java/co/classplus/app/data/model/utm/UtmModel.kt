/*
 * Three nullable campaign tracking strings: source, medium and campaign.
 */
package co.classplus.app.data.model.utm

class UtmModel {
    var utmSource: String? = null
    var utmMedium: String? = null
    var utmCampaign: String? = null
}
