/*
 * Defines a report worker that calls the leave-distribution endpoint of AppListApi. It passes the
 * job's required distributionId argument and a RequestContext. It returns the response from
 * executeOrThrow, which the base worker turns into a success flag.
 */
package com.zenvevex.service;

import http.auth.RequestContext;

import app.core.RetrofitInterop;

import android.content.Context;

import androidx.annotation.Keep;

import com.zenvevex.api.entity.v1.ApiResponse;
import com.zenvevex.service.report.AbstractReportApiWorker;
import com.zenvevex.service.report.ReportJob;

import app.terms.AppListApi;

import errors.WorkerException;

@Keep
public class AppManagerService {
    public static class LeaveDistributionWorker extends AbstractReportApiWorker<AppListApi> {
        public LeaveDistributionWorker(Context context, ReportJob job) {
            super(context, job, AppListApi.class);
        }

        @Override
        public ApiResponse<?> callApi(AppListApi appListApi) throws WorkerException {
            // The AppListApi instance comes from AbstractReportApiWorker.doWork, which looks it up
            // by the class passed to super.
            return RetrofitInterop.executeOrThrow(appListApi.leaveDistribution(
                getRequired("distributionId"),
                new RequestContext("<legacy>")
            ));
        }
    }
}
