/*
 * An SMS details response; getSmsDetailsData only returns data, which holds a Long credit count.
 */
package co.classplus.app.data.model.sms

// JSON: {"data": {"smsCredits": 100}}
class SmsDetailsModel(var data: SmsDetailsData? = null) {
    fun getSmsDetailsData(): SmsDetailsData? = data
}

class SmsDetailsData(var smsCredits: Long = 0)
