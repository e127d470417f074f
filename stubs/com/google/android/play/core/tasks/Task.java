// Stand-in for Play Core in-app review, whose review manager talks to the Play Store app that no machine here has: called members only.
// A task of the stand-in is already complete and successful: a listener is called at once.
package com.google.android.play.core.tasks;

public class Task<ResultT> {

  private final ResultT result;

  public Task(ResultT result) {
    this.result = result;
  }

  public boolean isSuccessful() {
    return true;
  }

  public ResultT getResult() {
    return result;
  }

  public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
    listener.onComplete(this);
    return this;
  }
}
