/*
 * Observes a key request made on behalf of another answer. On finish it passes both answers and
 * the stored flag to APBaseHttpAns.onKeyRenewed. On stop or error it only dismisses the wait
 * dialog.
 */
package com.tencent.pay.tv.http;

import com.tencent.pay.tv.ui.common.APUICommonMethod;

final class WaitDialogObserver
  implements IAPHttpAnsObserver
{
  private final boolean finishFlag;
  private APBaseHttpAns answer;

  WaitDialogObserver(APBaseHttpAns answer, boolean finishFlag)
  {
    this.answer = answer;
    this.finishFlag = finishFlag;
  }

  public final void onFinish(APBaseHttpAns keyAns){
	  APBaseHttpAns.onKeyRenewed(this.answer, keyAns, finishFlag);
  }

  public final void onStop(APBaseHttpAns ans){
	  APUICommonMethod.dismissWaitDialog();
  }

  public final void onError(APBaseHttpAns ans){
	  APUICommonMethod.dismissWaitDialog();
  }
}
