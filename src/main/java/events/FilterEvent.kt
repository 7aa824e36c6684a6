/*
 * A bus event carrying one string value, which may be null.
 */
package events

class FilterEvent(val value: String?)
