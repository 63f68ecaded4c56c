/*
 * Posts a distribution review as a report job. It reads the distribution id, rating and comment
 * from the job's values, calls the API, then sends a local broadcast with the id and an error
 * flag. The broadcast goes out whether the call succeeds, returns null or throws.
 */
package com.zenvevex.service.report;

import android.content.Context;
import android.content.Intent;

import com.zenvevex.api.entity.v1.ApiResponse;

import app.core.RetrofitInterop;

import api.DistributionApi;

import http.auth.RequestContext;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ReviewPostWorker extends AbstractReportApiWorker<DistributionApi> {
    public ReviewPostWorker(Context context, ReportJob job) {
        super(context, job, DistributionApi.class);
    }

    @Override
    public ApiResponse<?> callApi(DistributionApi service) {
        final String distributionId = (String) getRequired("distributionId");
        final int rating = getIntValue("distributionReviewRating");
        final String comment = getOrDefault("distributionReviewComment", "");

        // Starts as true so that if executeOrThrow throws, the finally block still reports
        // failure.
        boolean isError = true;

        final ApiResponse<?> response;
        try {
            response = RetrofitInterop.executeOrThrow(service.postReview(distributionId, rating, comment, new RequestContext("<legacy>")));
            // A null response is treated as a failure, the same as an exception.
            isError = response == null;
        } finally {
            // Runs in finally so listeners are always notified; any exception still propagates
            // after the broadcast.
            sendPostDoneBroadcast(getContext(), distributionId, isError);
        }

        return response;
    }

    /**
     * Notifies local receivers that posting the review has finished.
     */
    private void sendPostDoneBroadcast(Context context, String distributionId, boolean isFailedState) {
        final Intent intent = new Intent("com.zenvevex.distribution.reivew.POST_DONE");
        // Limits the intent to this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("distributionId", distributionId);
        intent.putExtra("distributionReviewResponseError", isFailedState);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
