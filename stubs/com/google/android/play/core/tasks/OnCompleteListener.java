// Stand-in for Play Core in-app review, whose review manager talks to the Play Store app that no machine here has: called members only.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
  void onComplete(Task<ResultT> task);
}
