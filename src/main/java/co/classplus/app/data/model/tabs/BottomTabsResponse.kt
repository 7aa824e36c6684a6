/*
 * A tabs response: a nullable reviewer flag and tabs, each naming a screen.
 */
package co.classplus.app.data.model.tabs

class BottomTabsResponse {
    var data: BottomTabsData? = null

    class BottomTabsData {
        var isReviewer: Int? = null
        var tabs: ArrayList<Tab>? = null
    }

    class Tab {
        var name: String? = null
        var screen: String? = null
    }
}
