/*
 * The base of response models, giving each a nullable message field.
 */
package co.classplus.app.data.model.base

open class BaseResponseModel {
    var message: String? = null
}
