/*
 * Pairs a success flag with an optional result; data may be null whether or not the flag is set.
 */
package base

class Wrapper<T>(val isSuccess: Boolean, val data: T?)
