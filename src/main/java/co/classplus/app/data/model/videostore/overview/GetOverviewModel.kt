/*
 * Holds only a nested class States, which has no members.
 */
package co.classplus.app.data.model.videostore.overview

class GetOverviewModel {
    class States
}
