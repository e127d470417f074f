// Stand-in for Play Core in-app review, whose review manager talks to the Play Store app that no machine here has: called members only.
// The flow succeeds without showing anything, as the Play Store does when it shows no review dialog.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {

  public Task<ReviewInfo> requestReviewFlow() {
    return new Task<ReviewInfo>(new ReviewInfo());
  }

  public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
    return new Task<Void>(null);
  }
}
