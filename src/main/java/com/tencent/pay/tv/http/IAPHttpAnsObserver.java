package com.tencent.pay.tv.http;

public abstract interface IAPHttpAnsObserver
{
  public abstract void onFinish(APBaseHttpAns paramAPBaseHttpAns);

  public abstract void onStop(APBaseHttpAns paramAPBaseHttpAns);

  public abstract void onError(APBaseHttpAns paramAPBaseHttpAns);
}
