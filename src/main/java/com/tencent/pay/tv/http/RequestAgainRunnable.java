/*
 * Wraps one answer so that running it calls requestAgain on that answer's HTTP client.
 */
package com.tencent.pay.tv.http;

final class RequestAgainRunnable
  implements Runnable
{
  private APBaseHttpAns answer;

  RequestAgainRunnable(APBaseHttpAns answer)
  {
    this.answer = answer;
  }

  public final void run() {
    this.answer.httpClient.requestAgain();
  }
}
