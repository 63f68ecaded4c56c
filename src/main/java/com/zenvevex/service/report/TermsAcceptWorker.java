/*
 * A report worker that calls the terms-accept endpoint of TermsApi with a RequestContext and
 * returns the response from executeOrThrow. The base worker then turns that response into a
 * success flag.
 */
package com.zenvevex.service.report;

import http.auth.RequestContext;

import app.core.RetrofitInterop;

import android.content.Context;

import com.zenvevex.api.entity.v1.ApiResponse;

import api.TermsApi;

import errors.WorkerException;

public class TermsAcceptWorker extends AbstractReportApiWorker<TermsApi> {
    public TermsAcceptWorker(Context context, ReportJob reportJob) {
        super(context, reportJob, TermsApi.class);
    }

    @Override
    public ApiResponse<?> callApi(TermsApi service) throws WorkerException {
        return RetrofitInterop.executeOrThrow(service.accept(new RequestContext("<legacy>")));
    }
}
