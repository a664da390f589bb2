package com.tencent.pay.tv.http;

final class RequestAgainRunnable
  implements Runnable
{
  private APBaseHttpAns answer;

  RequestAgainRunnable(APBaseHttpAns paramAPBaseHttpAns)
  {
    this.answer = paramAPBaseHttpAns;
  }

  public final void run() {
    this.answer.httpClient.requestAgain();
  }
}
