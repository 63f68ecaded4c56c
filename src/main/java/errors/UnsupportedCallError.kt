package errors

/** Thrown by a call that the callee does not support. */
class UnsupportedCallError(message: String) : UnsupportedOperationException(message)
