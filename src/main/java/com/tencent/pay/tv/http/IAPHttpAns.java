/*
 * Callbacks a request reports to as it starts, receives data chunks, finishes, stops or fails.
 */
package com.tencent.pay.tv.http;

public interface IAPHttpAns
{
  void onFinish(APBaseHttpReq req);

  void onReceive(byte[] data, int len, long total, APBaseHttpReq req);

  void onStop(APBaseHttpReq req);

  void onStart(APBaseHttpReq req);

  void onError(APBaseHttpReq req, int code, String msg);
}
