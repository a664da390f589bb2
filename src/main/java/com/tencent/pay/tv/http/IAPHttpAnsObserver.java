/*
 * Callbacks an answer passes to its caller when it finishes, stops or fails.
 */
package com.tencent.pay.tv.http;

public interface IAPHttpAnsObserver
{
  void onFinish(APBaseHttpAns ans);

  void onStop(APBaseHttpAns ans);

  void onError(APBaseHttpAns ans);
}
