package com.tencent.pay.tv.http;

import com.tencent.pay.tv.common.tool.APLog;

final class IpListUpdateObserver
  implements IAPHttpAnsObserver
{
  private APIPList ipList;

  IpListUpdateObserver(APIPList paramAPIPList)
  {
    this.ipList = paramAPIPList;
  }

  public final void onFinish(APBaseHttpAns paramAPBaseHttpAns){
    if (paramAPBaseHttpAns.getResultCode() == 0) {
      APLog.i("APIPList", "update ip list succ");
      APIPList.access$3200(this.ipList);
    }
  }

  public final void onStop(APBaseHttpAns paramAPBaseHttpAns)
  {
  }

  public final void onError(APBaseHttpAns paramAPBaseHttpAns)
  {
  }
}
