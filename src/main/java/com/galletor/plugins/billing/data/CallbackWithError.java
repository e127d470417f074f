package com.galletor.plugins.billing.data;

/**
 * The outcome of an asynchronous billing call: one of the two methods is called once.
 */
public interface CallbackWithError {
  void onSuccess(Object obj);

  void onError(Exception e);
}
