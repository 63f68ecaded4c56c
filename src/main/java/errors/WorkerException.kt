package errors

/**
 * A report job could not finish now (no connection, an I/O failure, the service unavailable): the job is kept in
 * the queue and runs again later.
 */
open class WorkerException @JvmOverloads constructor(message: String? = null, cause: Throwable? = null) :
    RuntimeException(message, cause) {
    constructor(cause: Throwable) : this(cause.toString(), cause)
}

/** The server asked for the request to be sent again (a conflict that expects a retry). */
class RetriableJobException(message: String) : WorkerException(message)
