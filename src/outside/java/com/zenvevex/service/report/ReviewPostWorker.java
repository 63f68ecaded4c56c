package com.zenvevex.service.report;

import android.content.Context;
import android.content.Intent;

import com.zenvevex.api.entity.v1.ApiResponse;

import call.ApiCalls;

import api.DistributionApi;

import client.UserAgent;

public class ReviewPostWorker extends AbstractReportApiWorker<DistributionApi> {
    public ReviewPostWorker(Context context, ReportJob job) {
        super(context, job, DistributionApi.class);
    }

    @Override
    public ApiResponse<?> callApi(DistributionApi service) {
        final String distributionId = (String) getInputValue("distributionId");
        final int rating = getInputInt("distributionReviewRating");
        final String comment = getInputString("distributionReviewComment", "");

        // Starts true so that if the call throws, the finally block still reports failure before
        // the exception propagates.
        boolean isError = true;

        final ApiResponse<?> response;
        try {
            response = ApiCalls.execute(service.postReview(distributionId, rating, comment, new UserAgent("<legacy>")));
            // A null response is also reported as a failure.
            isError = response == null;
        } finally {
            sendPostDoneBroadcast(getContext(), distributionId, isError);
        }

        return response;
    }

    /**
     * Notifies local receivers that posting the review has finished.
     */
    private void sendPostDoneBroadcast(Context context, String distributionId, boolean isFailedState) {
        // Receivers must match this action string exactly.
        final Intent intent = new Intent("com.zenvevex.distribution.reivew.POST_DONE");
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("distributionId", distributionId);
        intent.putExtra("distributionReviewResponseError", isFailedState);
        broadcast.LocalBroadcastSender.getInstance(context).sendBroadcast(intent);
    }
}
