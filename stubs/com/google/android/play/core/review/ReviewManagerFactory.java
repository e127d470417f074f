// Stand-in for Play Core in-app review, whose review manager talks to the Play Store app that no machine here has: called members only.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {

  public static ReviewManager create(Context context) {
    return new ReviewManager();
  }
}
