package tg

class Wrapper<T>(val isSuccess: Boolean, val data: T?)
