package com.tencent.pay.tv.network.modle;

import android.app.Activity;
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

        String urlNotSave = String.format("/v1/%s/%s/mobile_get_qrcode", "r", offerId);
        String urlAccessServer = urlNotSave;
        String urlHttp = urlNotSave;

        if (APDataInterface.singleton().getOrderInfo().saveType == 1) {
            String url = APDataInterface.singleton().getTokenUrl();
            // Strips the first and last character, then takes the segment after the first slash,
            // dropping one more trailing character. For example, "/a/b/c/" becomes "a/b/c", then
            // "b/", and finally r = "b".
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
                r = "";
            }
            APLog.i("APGetQRCodeReq", "r:" + r);
            // With no usable segment, the constructor returns before setUrl, so this request has
            // no URL set.
            if(TextUtils.isEmpty(r))
            {
            	APUICommonMethod.showToast(APAndroidPay.singleton().applicationContext, "订单参数错误");
            	return;
            }

            urlNotSave = String.format("/v1/%s/%s/mobile_get_qrcode", r, offerId);
            urlAccessServer = String.format("/v1/%s/%s/mobile_get_qrcode", r, offerId);
            urlHttp = String.format("/v1/%s/%s/mobile_get_qrcode", r, offerId);
        }
        
        String customUrl = "";

		// If getCustomCgi fails, the error is ignored and customUrl stays empty.
		try {
			customUrl= String.format("/v1/%s/%s/mobile_get_qrcode", APAppDataInterface.singleton()
					.getCustomCgi(), offerId);
		} catch (Exception e) {
		}
        setUrl(customUrl,urlNotSave, urlAccessServer, urlHttp);
    }

    @Override
    public void constructParam() {
        APDataInterface DataInterface = APDataInterface.singleton();
        APUserInfo pf = DataInterface.getUserInfo();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("openid", pf.openId);
        param.put("openkey", pf.openKey);
        param.put("session_id", pf.sessionId);
        param.put("session_type", pf.sessionType);
        // Save types other than 0, 1, 4 and 5 send an empty type.
        String type = "";
        switch (DataInterface.getOrderInfo().saveType) {
            case 0:
                type = "save";
                break;
            case 1:
                type = "bg";
                break;
            case 4:
                // Types 4 and 5 assume buyInfo is an APBuyMonthInfo; any other type throws
                // ClassCastException here.
                APBuyMonthInfo monthInfo = (APBuyMonthInfo) DataInterface.getOrderInfo().buyInfo;
                param.put("service_update", monthInfo.serUpdate);
                type = "month";
                try {
                    this.httpParam.reqParam.put("service_code", monthInfo.serviceCode);
                    // Service name and remark are URL-encoded as UTF-8. Every Java platform
                    // supports UTF-8, so the catch is not expected to run.
                    this.httpParam.reqParam
                            .put("service_name", URLEncoder
                                    .encode(monthInfo.serviceName, "UTF-8")
                                    .toString());
                    this.httpParam.reqParam
                            .put("remark", URLEncoder
                                    .encode(monthInfo.payRemark, "UTF-8")
                                    .toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                APBuyMonthInfo monthInfo1 = (APBuyMonthInfo) DataInterface.getOrderInfo().buyInfo;
                param.put("service_code", monthInfo1.serviceCode);
                this.httpParam.reqParam.put("product_id", monthInfo1.productId);
                type = "unimonth";
                break;
            default:
                break;
        }
        param.put("type", type);
        param.put("token_id", DataInterface.getOrderInfo().tokenId);
        param.put("discountid", DataInterface.getDiscountId());
        String reqParam = APCommMethod.MaptoString(param);

        String encodeKey = APAppDataInterface.singleton().getCryptoKey(); // 加密串
        // With an empty key, nothing from this point on is sent, but the month fields put above
        // for save types 4 and 5 stay in reqParam.
        if (encodeKey.equals("")) {
            APLog.w("APGetTokenReq", "EncodeKey is null");
            return;
        }
        String encryptMsg = APToolAES.doEncode(reqParam, encodeKey); // 加密串
        this.httpParam.reqParam.put("openid", pf.openId);
        this.httpParam.reqParam.put("pf", pf.pf);
        this.httpParam.reqParam.put("pfkey", pf.pfKey);
        this.httpParam.reqParam.put("encrypt_msg", encryptMsg);
        // msg_len is the length of the plaintext parameter string, not of the encrypted message.
        this.httpParam.reqParam.put("msg_len", Integer.toString(reqParam.length()));
        this.httpParam.reqParam.put("format", "json");
        this.httpParam.reqParam.put("sdkversion", APCommMethod.getVersion());
        this.httpParam.reqParam.put("key_len", "newkey");
        int heigth = APTools.getHeightPixels((Activity) APAndroidPay.singleton().fromActivity.get());
        // QR code size chosen by screen height
        String size = "";
        // For example, a height of 720 gives 414 and a height of 1080 gives 621.
        if(heigth <= 540 )
        	size = "310";
        else if(heigth <= 720)
        	size = "414";
        else 
        	size = "621";
        this.httpParam.reqParam.put("size", size);
        this.httpParam.reqParam.put("key_time", APAppDataInterface.singleton()
                .getCryptKeyTime());
        APDataInterface apDataInterface = APDataInterface.singleton();
        String uuid = apDataInterface.getUuid();

        this.httpParam.reqParam.put("uuid", uuid);
        this.httpParam.reqParam.put("pushtype", "NodeJS");
        this.httpParam.reqParam.put("extend", DataInterface.getCgiExtends());
        // The offer id is sent as a parameter only in the dev environment. It is always part of
        // the URL path.
        if(APAppDataInterface.singleton().getEnv().equals("dev")){
        	this.httpParam.reqParam.put("offer_id", APAppDataInterface.singleton().getOfferid());
        }
        this.httpParam.reqParam.put("user_imei", APTools.urlEncode(DataInterface.getUserIMEI(),1));
        this.httpParam.reqParam.put("user_mac", APTools.urlEncode(DataInterface.getUserMAC(),1));
        this.httpParam.reqParam.put("xg_mid", APAppDataInterface.singleton().getXGMid());
    }

    public void startService() {
        startRequest();
    }
}
