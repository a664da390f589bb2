/*
 * Accepts a TLS host only when APIPList holds that hostname in its list and the platform default
 * verifier matches the session against the release or sandbox API domain. Every other host is
 * rejected. Both outcomes are logged.
 */
package com.tencent.pay.tv.http;

import com.tencent.pay.tv.common.tool.APLog;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class IpListHostnameVerifier
  implements HostnameVerifier
{
  public final boolean verify(String hostname, SSLSession session)
  {
    HostnameVerifier byName = HttpsURLConnection.getDefaultHostnameVerifier();
    if (APIPList.getInstance().checkIpInList(hostname)
        && (byName.verify(APUrlConf.UNIPAY_RELEASE_DOMAIN, session) || byName.verify(APUrlConf.UNIPAY_SANDBOX_DOMAIN, session))) {
      APLog.i("APHttpsRePost", "hostName:" + hostname + " verify hostName true");
      return true;
    }

    APLog.i("APHttpsRePost", "hostName:" + hostname + " verify hostName false");

    return false;
  }
}
