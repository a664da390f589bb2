package com.tencent.pay.tv.http;

import com.tencent.pay.tv.ui.common.APUICommonMethod;

final class WaitDialogObserver
  implements IAPHttpAnsObserver
{
  private final boolean finishFlag;
  private APBaseHttpAns answer;

  WaitDialogObserver(APBaseHttpAns paramAPBaseHttpAns, boolean paramBoolean)
  {
    this.answer = paramAPBaseHttpAns;
    this.finishFlag = paramBoolean;
  }

  public final void onFinish(APBaseHttpAns paramAPBaseHttpAns){
	  APBaseHttpAns.access$3200(this.answer, paramAPBaseHttpAns, finishFlag);
  }

  public final void onStop(APBaseHttpAns paramAPBaseHttpAns){
	  APUICommonMethod.dismissWaitDialog();
  }

  public final void onError(APBaseHttpAns paramAPBaseHttpAns){
	  APUICommonMethod.dismissWaitDialog();
  }
}
