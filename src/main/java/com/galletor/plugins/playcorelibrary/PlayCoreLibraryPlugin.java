/*
 * Cordova plugin that runs the Play in-app review for the launchReviewFlow action in two
 * asynchronous steps. It first requests a ReviewInfo, and only if that succeeds does it launch the
 * review UI with it on the current activity. The callback receives OK when the launched flow
 * completes successfully. A failed request, a failed launch or an exception thrown while starting
 * yields ERROR, and any other action name yields INVALID_ACTION.
 */
package com.galletor.plugins.playcorelibrary;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

public class PlayCoreLibraryPlugin extends CordovaPlugin {

    public final String LAUNCH_REVIEW_FLOW = "launchReviewFlow";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (action.equals(LAUNCH_REVIEW_FLOW)) {
            launchReviewFlow(callbackContext);
            // The method returns before the review finishes; the listeners keep the callback
            // context and send the result later.
            return true;
        } else {
            PluginResult r = new PluginResult(PluginResult.Status.INVALID_ACTION);
            callbackContext.sendPluginResult(r);
            // The method returns true for unknown actions too, because the INVALID_ACTION result
            // has already been sent.
            return true;
        }
    }

    private void launchReviewFlow(final CallbackContext callbackContext) {
        try {
            // The catch below covers only synchronous failures, such as creating the manager or
            // starting the request; failures inside the listeners come back as task status
            // instead.
            final ReviewManager manager = ReviewManagerFactory.create(cordova.getActivity());
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        // We got the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        // getResult is reached only after isSuccessful, so the ReviewInfo passed
                        // here always comes from a successful request.
                        Task<Void> flow = manager.launchReviewFlow(cordova.getActivity(), reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                                } else {
                                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
                                }
                            }
                        });
                    } else {
                        // There was some problem requesting the review flow
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
                    }
                }
            });
        } catch(Throwable err) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
        }
    }
}
