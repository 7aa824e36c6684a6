/*
 * Holds a single nullable batch code string.
 */
package co.classplus.app.data.model.batch

class BatchCodeModel {
    var code: String? = null
}
