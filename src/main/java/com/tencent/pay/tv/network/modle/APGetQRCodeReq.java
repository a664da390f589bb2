/*
 * Builds the POST request that asks the payment server for a QR code. The constructor uses the
 * fixed path segment "r" unless the order's save type is 1, in which case it takes the segment
 * from the token URL, then registers custom, dev, sandbox and release paths. constructParam fills
 * httpParam.reqParam: user and order fields go into a separate map that is serialized and
 * AES-encrypted into encrypt_msg, while platform, device and display fields are sent unencrypted.
 * startService starts the request.
 */
package com.tencent.pay.tv.network.modle;

import android.text.TextUtils;

import com.tencent.pay.tv.APAndroidPay;
import com.tencent.pay.tv.common.tool.APLog;
import com.tencent.pay.tv.data.buyInfo.APBuyMonthInfo;
import com.tencent.pay.tv.data.userInfo.APUserInfo;
import com.tencent.pay.tv.http.APHttpReqPost;
import com.tencent.pay.tv.tool.APAppDataInterface;
import com.tencent.pay.tv.tool.APCommMethod;
import com.tencent.pay.tv.tool.APDataInterface;
import com.tencent.pay.tv.tool.APToolAES;
import com.tencent.pay.tv.tool.APTools;
import com.tencent.pay.tv.ui.common.APUICommonMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class APGetQRCodeReq extends APHttpReqPost {
    public APGetQRCodeReq() {
        super();

        String offerId = APAppDataInterface.singleton().getOfferid();

        // The default path uses segment "r", and the same path serves all three environments
        // unless save type 1 replaces it.
        String devUrl = String.format("/v1/%s/%s/mobile_get_qrcode", "r", offerId);
        String sandboxUrl = devUrl;
        String releaseUrl = devUrl;

        if (APDataInterface.singleton().getOrderInfo().saveType == 1) {
            String url = APDataInterface.singleton().getTokenUrl();
            // Strips the first and last characters, so the token URL must be at least two
            // characters long or substring throws. Trace for "/a/b/c/": this gives "a/b/c", the
            // next step drops the first part and one trailing character to give "b/", and the
            // second indexOf step cuts it to "b".
            url = url.substring(1, url.length() - 1);
            String r = url;
            int index = url.indexOf("/");
            if (index > 0) {
                r = url.substring(index + 1, url.length() - 1);
            }

            index = r.indexOf("/");
            if (index > 0) {
                r = r.substring(0, index);
            } else {
                // A remaining segment with no slash after it is rejected, so "/a/b/" ends here
                // with an empty segment.
                r = "";
            }
            APLog.i("APGetQRCodeReq", "r:" + r);
            if(TextUtils.isEmpty(r))
            {
            	APUICommonMethod.showToast(APAndroidPay.singleton().applicationContext, "订单参数错误");
            	// Returns before setUrl, so this constructor sets no URLs on the request.
            	return;
            }

            devUrl = String.format("/v1/%s/%s/mobile_get_qrcode", r, offerId);
            sandboxUrl = String.format("/v1/%s/%s/mobile_get_qrcode", r, offerId);
            releaseUrl = String.format("/v1/%s/%s/mobile_get_qrcode", r, offerId);
        }
        
        String customUrl = "";

		// Any exception from building the custom path is swallowed and leaves customUrl empty.
		try {
			customUrl= String.format("/v1/%s/%s/mobile_get_qrcode", APAppDataInterface.singleton()
					.getCustomCgi(), offerId);
		} catch (Exception e) {
		}
        setUrl(customUrl,devUrl, sandboxUrl, releaseUrl);
    }

    @Override
    public void constructParam() {
        APDataInterface dataInterface = APDataInterface.singleton();
        APUserInfo user = dataInterface.getUserInfo();
        // Fields in this map are encrypted together; fields put straight into reqParam are sent as
        // plain parameters.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("openid", user.openId);
        param.put("openkey", user.openKey);
        param.put("session_id", user.sessionId);
        param.put("session_type", user.sessionType);
        String type = "";
        // Save types 0, 1, 4 and 5 map to save, bg, month and unimonth; any other value sends an
        // empty type.
        switch (dataInterface.getOrderInfo().saveType) {
            case 0:
                type = "save";
                break;
            case 1:
                type = "bg";
                break;
            case 4:
                // For types 4 and 5 the order's buyInfo must be an APBuyMonthInfo, or the cast
                // throws ClassCastException.
                APBuyMonthInfo monthInfo = (APBuyMonthInfo) dataInterface.getOrderInfo().buyInfo;
                param.put("service_update", monthInfo.serUpdate);
                type = "month";
                try {
                    // Service code, name and remark are sent unencrypted; name and remark are
                    // URL-encoded as UTF-8 first.
                    this.httpParam.reqParam.put("service_code", monthInfo.serviceCode);
                    this.httpParam.reqParam
                            .put("service_name", URLEncoder
                                    .encode(monthInfo.serviceName, "UTF-8"));
                    this.httpParam.reqParam
                            .put("remark", URLEncoder
                                    .encode(monthInfo.payRemark, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                APBuyMonthInfo monthInfo1 = (APBuyMonthInfo) dataInterface.getOrderInfo().buyInfo;
                param.put("service_code", monthInfo1.serviceCode);
                this.httpParam.reqParam.put("product_id", monthInfo1.productId);
                type = "unimonth";
                break;
            default:
                break;
        }
        param.put("type", type);
        param.put("token_id", dataInterface.getOrderInfo().tokenId);
        param.put("discountid", dataInterface.getDiscountId());
        String reqParam = APCommMethod.MaptoString(param);

        String encodeKey = APAppDataInterface.singleton().getCryptoKey(); // 加密串
        // With an empty key no encrypted message is built and the method returns, but month or
        // unimonth fields already placed in reqParam remain.
        if (encodeKey.equals("")) {
            APLog.w("APGetTokenReq", "EncodeKey is null");
            return;
        }
        String encryptMsg = APToolAES.doEncode(reqParam, encodeKey); // 加密串
        this.httpParam.reqParam.put("openid", user.openId);
        this.httpParam.reqParam.put("pf", user.pf);
        this.httpParam.reqParam.put("pfkey", user.pfKey);
        this.httpParam.reqParam.put("encrypt_msg", encryptMsg);
        // msg_len is the length of the plaintext string, not of the encrypted result.
        this.httpParam.reqParam.put("msg_len", Integer.toString(reqParam.length()));
        this.httpParam.reqParam.put("format", "json");
        this.httpParam.reqParam.put("sdkversion", APCommMethod.getVersion());
        this.httpParam.reqParam.put("key_len", "newkey");
        int heigth = APTools.getHeightPixels(APAndroidPay.singleton().fromActivity.get());
        // QR code size chosen by screen height
        String size = "";
        // Heights up to 540 give 310, up to 720 give 414, and anything taller gives 621; a
        // 600-pixel screen, for example, gets 414.
        if(heigth <= 540 )
        	size = "310";
        else if(heigth <= 720)
        	size = "414";
        else 
        	size = "621";
        this.httpParam.reqParam.put("size", size);
        this.httpParam.reqParam.put("key_time", APAppDataInterface.singleton()
                .getCryptKeyTime());
        this.httpParam.reqParam.put("uuid", dataInterface.getUuid());
        this.httpParam.reqParam.put("pushtype", "NodeJS");
        this.httpParam.reqParam.put("extend", dataInterface.getCgiExtends());
        // offer_id is added only when the environment is "dev".
        if(APAppDataInterface.singleton().getEnv().equals("dev")){
        	this.httpParam.reqParam.put("offer_id", APAppDataInterface.singleton().getOfferid());
        }
        this.httpParam.reqParam.put("user_imei", APTools.urlEncode(dataInterface.getUserIMEI(),1));
        this.httpParam.reqParam.put("user_mac", APTools.urlEncode(dataInterface.getUserMAC(),1));
        this.httpParam.reqParam.put("xg_mid", APAppDataInterface.singleton().getXGMid());
    }

    /**
     * Public entry point that starts the request through the base class.
     */
    public void startService() {
        startRequest();
    }
}
