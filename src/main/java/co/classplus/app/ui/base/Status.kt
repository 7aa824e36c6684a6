/*
 * Three states a loading operation can report: loading, success or error.
 */
package co.classplus.app.ui.base

enum class Status { LOADING, SUCCESS, ERROR }
