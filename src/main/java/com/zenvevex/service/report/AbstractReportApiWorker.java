/*
 * A base class for report workers that make one API call. doWork first checks for an internet
 * connection and throws WorkerException when there is none. It then fetches the service of type T
 * from ServiceRegistry and hands it to callApi. A non-null result counts as success, and null
 * counts as failure.
 */
package com.zenvevex.service.report;

import app.core.NetworkUtilsKt;
import app.terms.ServiceRegistry;

import kotlin.coroutines.Continuation;

import android.content.Context;

import errors.WorkerException;

public abstract class AbstractReportApiWorker<T> extends ReportWorker {
    private final Class<T> workerType;

    public AbstractReportApiWorker(Context context, ReportJob reportJob, Class<T> cls) {
        super(context, reportJob);
        this.workerType = cls;
    }

    /**
     * Implementations issue the request with the given service and return the response object, or
     * null to report failure.
     */
    public abstract Object callApi(T service) throws WorkerException;

    @Override // com.zenvevex.service.report.ReportWorker
    public Object doWork(Continuation<? super Boolean> continuation) throws WorkerException {
        if (!NetworkUtilsKt.hasInternetConnection(getContext())) {
            throw new WorkerException();
        } else if (callApi(ServiceRegistry.get(this.workerType)) != null) {
            return true;
        } else {
            return false;
        }
    }
}
