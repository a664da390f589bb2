/*
 * Reloads the shared APIPList after an IP-list request finishes with result code 0; other codes,
 * stops and errors change nothing.
 */
package com.tencent.pay.tv.http;

import com.tencent.pay.tv.common.tool.APLog;

final class IpListUpdateObserver
  implements IAPHttpAnsObserver
{
  private APIPList ipList;

  IpListUpdateObserver(APIPList ipList)
  {
    this.ipList = ipList;
  }

  public final void onFinish(APBaseHttpAns ans){
    if (ans.getResultCode() == 0) {
      APLog.i("APIPList", "update ip list succ");
      this.ipList.loadIpList();
    }
  }

  public final void onStop(APBaseHttpAns ans)
  {
  }

  public final void onError(APBaseHttpAns ans)
  {
  }
}
