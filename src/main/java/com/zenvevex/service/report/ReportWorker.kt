package com.zenvevex.service.report

import android.content.Context
import java.util.UUID

/**
 * A report worker is a class to send API request with parameters of [ReportJob].
 */
abstract class ReportWorker(context: Context, val job: ReportJob) {
    /**
     * Keeps only the application context, so a worker never holds on to an Activity passed in.
     */
    protected val context: Context = context.applicationContext

    /**
     * Sends the job. Throws [errors.WorkerException] when the job should run again later.
     */
    abstract suspend fun doWork(): Boolean

    /**
     * Get an [Integer] by key from the argument list
     *
     * @param key The key to look for
     * @return the [Integer] value or null
     */
    fun getInt(key: String): Int? {
        // Gson reads JSON numbers in an Object map as Double, so restored jobs arrive here as
        // Double; fractions truncate toward zero, 2.9 gives 2.
        return when (val value = job.arguments[key]) {
            is Double -> value.toInt()
            is Float -> value.toInt()
            // Long values outside int range wrap when narrowed.
            is Long -> value.toInt()
            is Int -> value
            else -> null
        }
    }

    /**
     * Get a [Long] by key from the argument list
     *
     * @param key The key to look for
     * @return the [Long] value or null
     */
    fun getLong(key: String): Long? {
        return when (val value = job.arguments[key]) {
            // Double holds exact integers only up to 2^53, so larger longs restored from JSON can
            // lose precision.
            is Double -> value.toLong()
            is Float -> value.toLong()
            is Long -> value
            is Int -> value.toLong()
            else -> null
        }
    }

    /**
     * Get a [Boolean] by key from the argument list
     *
     * @param key The key to look for
     * @return the [Boolean] value or the default value
     */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        // A non-Boolean stored value throws ClassCastException here.
        return getOptional<Boolean>(key) ?: defaultValue
    }

    fun getIntValue(key: String): Int {
        // Absent or non-numeric values read as 0.
        return getInt(key) ?: 0
    }

    /**
     * Get the idempotency key from the arguments
     *
     * @return the idempotency key or null
     */
    val idempotencyKey: UUID?
        // The literal must stay equal to IDEMPOTENCY_KEY.
        get() = getOptional<String>("e.IK")?.let { UUID.fromString(it) }

    /**
     * Get an argument by key. The value must exist.
     *
     * @param key The key of the argument to search for
     * @return the value of that argument
     * @throws IllegalArgumentException if the value is null
     */
    fun <T> getRequired(key: String): T {
        // The cast is unchecked; a wrong type fails with ClassCastException where the caller
        // assigns the result.
        return getOptional<T>(key) ?: throw IllegalArgumentException("Required value was null.")
    }

    /**
     * Get an argument by key.
     *
     * @param key The key of the argument to search for
     * @return an argument value or null
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getOptional(key: String): T? = job.getArgument(key) as T?

    /**
     * Get an argument by key (basically the same as [getOptional]) or a default value
     *
     * @param key The key of the argument to search for
     * @return an argument value or a default value
     */
    fun <T> getOrDefault(key: String, defaultValue: T): T = getOptional<T>(key) ?: defaultValue

    companion object {
        const val IDEMPOTENCY_KEY = "e.IK"
    }
}
