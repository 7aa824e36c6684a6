/*
 * A list of key, value and datatype string triples that start empty rather than null.
 */
package co.classplus.app.data.model.user

class WebEngageUserDataResponseModel {
    var data: ArrayList<WebEngageUserData> = ArrayList()

    class WebEngageUserData {
        var key: String = ""
        var value: String = ""
        var datatype: String = ""
    }
}
