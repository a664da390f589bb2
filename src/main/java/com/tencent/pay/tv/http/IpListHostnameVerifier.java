package com.tencent.pay.tv.http;

import com.tencent.pay.tv.common.tool.APLog;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class IpListHostnameVerifier
  implements HostnameVerifier
{
  IpListHostnameVerifier(APHttpsReqPost paramAPHttpsReqPost)
  {
  }

  public final boolean verify(String paramString, SSLSession paramSSLSession)
  {
    HostnameVerifier byName = HttpsURLConnection.getDefaultHostnameVerifier();
    if (APIPList.getInstance().checkIpInList(paramString)
        && (byName.verify(APUrlConf.UNIPAY_RELEASE_DOMAIN, paramSSLSession) || byName.verify(APUrlConf.UNIPAY_SANDBOX_DOMAIN, paramSSLSession))) {
      APLog.i("APHttpsRePost", "hostName:" + paramString + " verify hostName true");
      return true;
    }

    APLog.i("APHttpsRePost", "hostName:" + paramString + " verify hostName false");

    return false;
  }
}
