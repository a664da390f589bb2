/*
 * Starts each kind of payment-service HTTP call from one shared manager. Every starter method
 * builds a request object and attaches a matching answer object. The answer receives the HTTP
 * handle, the caller's observer, the shared preRequests map and a fixed key constant, and then the
 * request is started. The static cancel methods and stopNetWorkBykey look requests up in
 * preRequests by those same key constants, so a running call can be stopped by its key.
 */
package com.tencent.pay.tv.http;

import com.tencent.pay.tv.common.tool.APLog;
import com.tencent.pay.tv.network.modle.APDataReportAns;
import com.tencent.pay.tv.network.modle.APDataReportReq;
import com.tencent.pay.tv.network.modle.APGetIPListAns;
import com.tencent.pay.tv.network.modle.APGetIPListReq;
import com.tencent.pay.tv.network.modle.APGetKeyAns;
import com.tencent.pay.tv.network.modle.APGetKeyReq;
import com.tencent.pay.tv.network.modle.APGetPayResultAns;
import com.tencent.pay.tv.network.modle.APGetPayResultReq;
import com.tencent.pay.tv.network.modle.APGetQRCodeAns;
import com.tencent.pay.tv.network.modle.APGetQRCodeReq;
import com.tencent.pay.tv.network.modle.APGetTokenAns;
import com.tencent.pay.tv.network.modle.APGetTokenReq;
import com.tencent.pay.tv.network.modle.APGoodsTestOrderAns;
import com.tencent.pay.tv.network.modle.APGoodsTestOrderReq;
import com.tencent.pay.tv.network.modle.APGoodsTokenAns;
import com.tencent.pay.tv.network.modle.APGoodsTokenReq;
import com.tencent.pay.tv.tool.APDataReportManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class APNetworkManager{

	public final static String HTTP_KEY_GETPAYRESULT = "getpayresult";
	public final static String HTTP_KEY_GET_TOKEN = "gettoken";
	public final static String HTTP_KEY_QRCODE = "qrcode";
	public final static String HTTP_KEY_GET_KEY = "getkey";
	public final static String HTTP_KEY_GETIPLIST = "getIPlist";
	public final static String HTTP_KEY_DATAREPORT = "datareport";
	public final static String HTTP_KEY_GOODSORDER = "goodsorder";
	public final static String HTTP_KEY_GOODSTOKEN = "goodsToken";
	private static APNetworkManager instance = null;

	/**
	 * Handed to every answer created here; entries are read back by key and cast to APBaseHttpReq,
	 * so any other value type makes the casts below throw ClassCastException.
	 */
	private HashMap preRequests = new HashMap();
	
	public static APNetworkManager getInstance() {
		if (instance == null) {
			instance = new APNetworkManager();
		}
		return instance;
	}

	/**
	 * Drops the singleton, so the next getInstance call builds a new manager whose preRequests map
	 * starts empty.
	 */
	public static void release(){
		instance = null;
	}
	
	public void dataReport(IAPHttpAnsObserver l){
	    ArrayList<String> dataReportList = new ArrayList<String>();
	    
	    // The returned count bounds the loop over the list passed in; for example, 3 sends three
	    // separate report requests, one per entry.
	    int nummber = APDataReportManager.getInstance().getLogRecord(dataReportList);
	    
		APLog.i("APDataReportManager", "num = " + nummber);
		
		for(int i = 0; i < nummber; i++ ){
		    String reportData = dataReportList.get(i);
		    /* Hands each record to an optional test hook class when it is on the classpath */
		    try{
                // Class.forName throws when the hook class is absent, and the catch below only
                // logs a warning, so the report is still sent.
                Class testClass = Class.forName("com.pay.test.APDataReportTest");
                
                if(null != testClass){
                    Object [] obj = {reportData};
                    
                    Method method = testClass.getDeclaredMethod("setData", new Class[] { String.class });
                    
                    // setData is invoked with the Class object as receiver, which works only for a
                    // static method; any reflection failure lands in the catch.
                    method.invoke(testClass, obj);
                }            
            }catch (Exception e){
                APLog.w("APDataReportTest error", e.toString());
            }
		    
    		// Each record gets its own request and answer, and every one of those answers carries
    		// the same HTTP_KEY_DATAREPORT key.
    		APDataReportReq mReportReq = new APDataReportReq();
    	    APDataReportAns answer = new APDataReportAns(APHttpHandle.getIntanceHandel(), l, preRequests, HTTP_KEY_DATAREPORT);
    	    
    		mReportReq.setHttpAns(answer);
    		mReportReq.startService(reportData);
		}
		
		// Clears the stored records after the loop has passed each one to startService, and also
		// when getLogRecord returned 0.
		APDataReportManager.getInstance().clearData();
	}

    /**
     * Sends one caller-supplied record without reading or clearing the records held by
     * APDataReportManager.
     */
    public void dataReport(String reportData, IAPHttpAnsObserver l){
        APDataReportReq mReportReq = new APDataReportReq();
        APDataReportAns answer = new APDataReportAns(APHttpHandle.getIntanceHandel(), 
                l, preRequests, HTTP_KEY_DATAREPORT);
        mReportReq.setHttpAns(answer);
        mReportReq.startService(reportData);
    }
    
	public void getToken(IAPHttpAnsObserver l){
		APGetTokenReq req = new APGetTokenReq();
		APGetTokenAns answer = new APGetTokenAns(APHttpHandle.getIntanceHandel(), l, preRequests, HTTP_KEY_GET_TOKEN);
		req.setHttpAns(answer);
		req.startService();
	}

	public void getQRCode(IAPHttpAnsObserver l){
		APGetQRCodeReq req = new APGetQRCodeReq();
		APGetQRCodeAns answer = new APGetQRCodeAns(APHttpHandle.getIntanceHandel(), l, preRequests, HTTP_KEY_QRCODE);
		req.setHttpAns(answer);
		req.startService();
	}
	
	/**
	 * Unlike the other starters it returns the started request, so the caller keeps a handle to
	 * it.
	 */
	public APGetPayResultReq getPayResult(IAPHttpAnsObserver l){
		APGetPayResultReq req = new APGetPayResultReq();
		APGetPayResultAns answer = new APGetPayResultAns(APHttpHandle.getIntanceHandel(), l,  preRequests, HTTP_KEY_GETPAYRESULT);
		req.setHttpAns(answer);
		req.startService();
		return req;
	}
	
	public void getIpList(IAPHttpAnsObserver l){
		APGetIPListReq req = new APGetIPListReq();
		APGetIPListAns answer = new APGetIPListAns(APHttpHandle.getIntanceHandel(), l,  preRequests, HTTP_KEY_GETIPLIST);
		req.setHttpAns(answer);
		req.startService();
	}
	
	/**
	 * type and action go straight to starService; nothing here checks their values.
	 */
	public void getKey(int type, int action, IAPHttpAnsObserver l){
		APGetKeyReq req = new APGetKeyReq();
		APGetKeyAns answer = new APGetKeyAns(APHttpHandle.getIntanceHandel(), l, preRequests, HTTP_KEY_GET_KEY);
		req.setHttpAns(answer);
		req.starService(type, action);
	}
	
	public void goodsTestOrder(String ext, IAPHttpAnsObserver l){
		APGoodsTestOrderReq req = new APGoodsTestOrderReq();
		APGoodsTestOrderAns answer = new APGoodsTestOrderAns(APHttpHandle.getIntanceHandel(), l, preRequests, HTTP_KEY_GOODSORDER);
		req.setHttpAns(answer);
		req.startService(ext);
	}
	
	public void geGoodsToken(IAPHttpAnsObserver l) {
		APGoodsTokenReq req = new APGoodsTokenReq();
		APGoodsTokenAns answer = new APGoodsTokenAns(APHttpHandle.getIntanceHandel(), l, preRequests, HTTP_KEY_GOODSTOKEN);
		req.setHttpAns(answer);
		req.startService();
	}

	/**
	 * Stops the request stored under key and removes its entry; an unknown key does nothing.
	 */
	public static void cancelRequest(String key) {
		APBaseHttpReq req = (APBaseHttpReq) instance.preRequests.get(key);
		if (req != null) {
			req.stopRequest();
			instance.preRequests.remove(key);
		}
	}

	public static void cancelPreRequest() {
		if (instance.preRequests != null) {
			// Values are copied into a list first, so the stopRequest calls do not run while the
			// entry set is being iterated; the map is emptied afterward.
			List list = new ArrayList();
			Iterator iterator = instance.preRequests.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				list.add(entry.getValue());
			}
			int len = list.size();
			for (int i = 0; i < len; i++) {
				((APBaseHttpReq) list.get(i)).stopRequest();
			}
			instance.preRequests.clear();
		}
	}

	/**
	 * Stops the request but, unlike cancelRequest, leaves its entry in preRequests.
	 */
	public void stopNetWorkBykey(String key){
		APBaseHttpReq req = (APBaseHttpReq)this.preRequests.get(key);
		if(req != null)
			req.stopRequest();
	}
}
