/*
 * A serialisable description of a report request: the worker class to run plus a map of arguments,
 * converted to and from JSON with Gson. The worker class travels as its fully qualified name
 * through ReportWorkerAdapter. createWorker instantiates it reflectively with the Context and this
 * job. An optional idempotency key stored as a UUID string among the arguments identifies the job.
 * Whenever either of two jobs has a key, equals and hashCode use only that key.
 */
package com.zenvevex.service.report;

import report.UuidGenerator;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import logging.AppLogHub;

import java.util.Objects;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * A model object to enqueue a report request.
 * The following parameters are used for reporting
 * 
 * { mWorkerClass: (class name), mArguments: { key: value, ... }}
 */
public class ReportJob {
    /**
     * A single shared Gson instance does all reads and writes. Gson reads JSON numbers inside the
     * Object-valued argument map as Double.
     */
    private final static Gson gson = new GsonBuilder().create();

    /**
     * A class name of the report worker
     */
    @JsonAdapter(ReportWorkerAdapter.class)
    @SerializedName("mWorkerClass")
    protected Class<? extends ReportWorker> workerClass;
    /**
     * Parameters of the report worker
     */
    @SerializedName("mArguments")
    protected Map<String, Object> arguments;

    public ReportJob() {
    }

    /**
     * Malformed JSON is logged and yields null. An unknown worker class name yields a job whose
     * workerClass is null.
     */
    public static ReportJob fromJson(String value) {
        try {
            return gson.fromJson(value, ReportJob.class);
        } catch (JsonSyntaxException e) {
            AppLogHub.warn(e, "Something went wrong");
        }

        return null;
    }

    public ReportJob(Class<? extends ReportWorker> workerClass) {
        // The default map is a mutable HashMap, which putArgument needs in order to add and remove
        // keys.
        this(workerClass, new HashMap<>());
    }

    public ReportJob(Class<? extends ReportWorker> workerClass, Map<String, Object> arguments) {
        this.workerClass = workerClass;
        this.arguments = arguments;
    }

    /**
     * Generate a UUID and set to {@value ReportWorker#IDEMPOTENCY_KEY} if it doesn't exist
     *
     * @return UUID for Idempotency key as a unique value of this job
     */
    public UUID ensureIdempotencyKey() {
        // Calling this method repeatedly returns the same UUID, because the first call stores its
        // string form and later calls read it back.
        UUID IK = getIdempotencyKey();
        if (IK == null) {
            IK = UuidGenerator.randomUuid();
            putArgument(ReportWorker.IDEMPOTENCY_KEY, IK.toString());
        }
        return IK;
    }

    @SuppressWarnings("unchecked")
    public <T> T getArgumentAs(String key) {
        return (T) arguments.get(key);
    }

    public Object getArgument(String key) {
        return arguments.get(key);
    }

    public Map<String, Object> getArguments() {
        return arguments;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ReportJob other = (ReportJob) obj;

        UUID IK1 = getIdempotencyKey();
        UUID IK2 = other.getIdempotencyKey();
        // Jobs with a key compare by key alone. A job keyed X equals another job keyed X even if
        // their arguments differ, and it never equals a job without a key.
        if (IK1 != null || IK2 != null) {
            return Objects.equals(IK1, IK2);
        }

        if (arguments == null) {
            if (other.arguments != null) {
                return false;
            }
        } else if (!arguments.equals(other.arguments)) {
            return false;
        }
        if (workerClass == null) {
            return other.workerClass == null;
        } else
            return workerClass.equals(other.workerClass);
    }

    public UUID getIdempotencyKey() {
        String IK = getArgumentAs(ReportWorker.IDEMPOTENCY_KEY);
        if (IK != null) {
            // UUID.fromString throws IllegalArgumentException when the stored string is not a
            // valid UUID.
            return UUID.fromString(IK);
        }
        return null;
    }

    public Class<? extends ReportWorker> getWorkerClass() {
        return workerClass;
    }

    public ReportWorker createWorker(Context context) {
        Class<? extends ReportWorker> clazz = getWorkerClass();
        if (null == clazz) {
            return null;
        }

        try {
            // getConstructor finds only public constructors. A worker class therefore needs a
            // public (Context, ReportJob) constructor, as the workers here declare, or null is
            // returned after logging.
            Constructor<? extends ReportWorker> constructor = (Constructor<? extends ReportWorker>) clazz.getConstructor(Context.class, ReportJob.class);
            return constructor.newInstance(context, this);
        } catch (ReflectiveOperationException e) {
            AppLogHub.warnf(e, "cannot instantiate report worker:  %s", clazz.getSimpleName());
        } catch (SecurityException e) {
            // This never happen
            AppLogHub.warnf(e, "This never happen but handle it just in case:  %s", clazz.getSimpleName());
        }
        return null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        UUID IK = getIdempotencyKey();
        if (IK != null) {
            // This mirrors equals: a key alone decides the hash, and otherwise the arguments and
            // worker class are combined with the prime 31.
            return IK.hashCode();
        }
        result = prime * result + ((arguments == null) ? 0 : arguments.hashCode());
        result = prime * result + ((workerClass == null) ? 0 : workerClass.hashCode());
        return result;
    }

    public void putArgument(String key, Object value) {
        // UUIDs must be stored in string form, since getIdempotencyKey reads the key back as a
        // String; classes under com.zenvevex. are refused.
        if (value instanceof UUID) {
            throw new IllegalArgumentException("UUID must be serialized");
        }

        if (value != null) {
            String valClassName = value.getClass().getName();
            if (valClassName.startsWith("com.zenvevex.")) {
                throw new IllegalArgumentException(String.format(Locale.US, "%s is not serializable", valClassName));
            }

            // A null value removes the key instead of storing null.
            this.arguments.put(key, value);
        } else {
            this.arguments.remove(key);
        }
    }

    /**
     * Set the idempotency key. A different key must not have been set already.
     *
     * @param IK {@link UUID#toString()}
     */
    public void setIdempotencyKey(UUID IK) {
        UUID _IK = getIdempotencyKey();
        // Setting the key a job already has is allowed. A different key throws, so a job's
        // identity cannot change once set.
        if (_IK != null && !_IK.equals(IK)) {
            throw new IllegalArgumentException("idempotency key already exists");
        }
        putArgument(ReportWorker.IDEMPOTENCY_KEY, IK.toString());
    }

    public String toJson() {
        return gson.toJson(this);
    }

    /**
     * Writes the class as its name and reads it back with Class.forName. An unknown name yields
     * null instead of an exception.
     */
    private static class ReportWorkerAdapter extends TypeAdapter<Class<? extends ReportWorker>> {
        @Override
        public Class<? extends ReportWorker> read(JsonReader reader) throws IOException {
            try {
                //noinspection unchecked
                return (Class<? extends ReportWorker>) Class.forName(reader.nextString());
            } catch (ClassNotFoundException e) {
                // nop
            }
            return null;
        }

        @Override
        @SuppressWarnings("rawtypes")
        public void write(JsonWriter writer, Class clazz) throws IOException {
            writer.value(clazz.getName());
        }
    }

}
