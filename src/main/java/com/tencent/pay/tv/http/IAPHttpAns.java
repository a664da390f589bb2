package com.tencent.pay.tv.http;

public abstract interface IAPHttpAns
{
  public abstract void onFinish(APBaseHttpReq paramAPBaseHttpReq);

  public abstract void onReceive(byte[] paramArrayOfByte, int paramInt, long paramLong, APBaseHttpReq paramAPBaseHttpReq);

  public abstract void onStop(APBaseHttpReq paramAPBaseHttpReq);

  public abstract void onStart(APBaseHttpReq paramAPBaseHttpReq);

  public abstract void onError(APBaseHttpReq paramAPBaseHttpReq, int paramInt, String paramString);
}
