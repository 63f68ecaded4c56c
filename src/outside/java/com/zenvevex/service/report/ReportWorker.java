package com.zenvevex.service.report;

import coroutines.Continuation;

import android.content.Context;

import java.util.UUID;

import errors.StopException;
import errors.WorkerException;

/**
 * A report worker is a class to send API request with parameters of {@link ReportJob}.
 */
public abstract class ReportWorker {
    public static final String IDEMPOTENCY_KEY = "e.IK";

    private final ReportJob job;
    private final Context appContext;

    public ReportWorker(Context context, ReportJob job) {
        this.job = job;
        // Keeps only the application context, so a worker never holds on to an Activity passed in.
        this.appContext = context.getApplicationContext();
    }

    public abstract Object doWork(Continuation<? super Boolean> continuation) throws WorkerException, StopException;

    /**
     * Get an {@link Integer} by key from the argument list
     *
     * @param key The key to look for
     * @return the {@link Integer} value or null
     */
    public final Integer getInt(String key) {
        // Gson reads JSON numbers in an Object map as Double, so restored jobs arrive here as
        // Double; fractions truncate toward zero, 2.9 gives 2.
        Object object = this.job.getArguments().get(key);
        if (object instanceof Double) {
            return (int) ((Double) object).doubleValue();
        } else if (object instanceof Float) {
            return (int) ((Number) object).floatValue();
        } else if (object instanceof Long) {
            // Long values outside int range wrap when narrowed.
            return (int) ((Number) object).longValue();
        } else if (object instanceof Integer) {
            return (Integer) object;
        } else {
            return null;
        }
    }

    /**
     * Get a {@link Long} by key from the argument list
     *
     * @param key The key to look for
     * @return the {@link Long} value or null
     */
    public final Long getLong(String key) {
        Object object = this.job.getArguments().get(key);
        if (object instanceof Double) {
            // Double holds exact integers only up to 2^53, so larger longs restored from JSON can
            // lose precision.
            return (long) ((Double) object).doubleValue();
        } else if (object instanceof Float) {
            return (long) ((Number) object).floatValue();
        } else if (object instanceof Long) {
            return (Long) object;
        } else if (object instanceof Integer) {
            return (long) ((Integer) object).intValue();
        } else {
            return null;
        }
    }

    /**
     * Get a {@link Boolean} by key from the argument list
     *
     * @param key The key to look for
     * @return the {@link Boolean} value or the default value
     */
    public final boolean getBoolean(String key, boolean defaultValue) {
        // A non-Boolean stored value throws ClassCastException here.
        Boolean bool = (Boolean) getOptional(key);
        return bool != null ? bool.booleanValue() : defaultValue;
    }

    public final int getIntValue(String key) {
        Integer value = getInt(key);
        // Absent or non-numeric values read as 0.
        return value != null ? value.intValue() : 0;
    }

    /**
     * Get the application context
     *
     * @return application context
     */
    protected final Context getContext() {
        return appContext;
    }

    /**
     * Get the idempotency key from the arguments
     *
     * @return the idempotency key or null
     */
    public final UUID getIdempotencyKey() {
        // The literal must stay equal to IDEMPOTENCY_KEY.
        String idempotencyKey = (String) getOptional("e.IK");
        if (idempotencyKey != null) {
            return UUID.fromString(idempotencyKey);
        }
        return null;
    }

    public final ReportJob getJob() {
        return this.job;
    }

    /**
     * Get an argument by key. The value must exist.
     *
     * @param key The key of the argument to search for
     * @return the value of that argument
     * @throws IllegalArgumentException if the value is null
     */
    public final <T> T getRequired(String key) {
        Object obj = getOptional(key);
        if (obj != null) {
            // The cast is unchecked; a wrong type fails with ClassCastException where the caller
            // assigns the result.
            return (T) obj;
        }
        throw new IllegalArgumentException("Required value was null.");
    }

    /**
     * Get an argument by key.
     *
     * @param key The key of the argument to search for
     * @return an argument value or null
     */
    public final <T> T getOptional(String key) {
        return (T) this.job.getArgument(key);
    }

    /**
     * Get an argument by key (basically the same as {@link #getOptional(String)}) or a default value
     *
     * @param key The key of the argument to search for
     * @return an argument value or a default value
     */
    public final <T> T getOrDefault(String key, T defaultValue) {
        Object obj = getOptional(key);
        return obj != null ? (T) obj : defaultValue;
    }
}
