/*
 * A response wrapper around a nullable list of roadblocks.
 */
package co.classplus.app.data.model.common

class InAppRoadblockResponseModel {
    var data: ArrayList<InAppRoadblockDataModel>? = null
}
