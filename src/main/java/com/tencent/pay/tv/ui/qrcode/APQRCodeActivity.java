/*
 * Shows a payment QR code decoded from the launching intent's byte array, fills in the item name,
 * quantity and cost from the shared order info, and polls the server for the payment result. Each
 * poll reply reaches onFinish, which reissues the query while the result is 0 or 1 and closes the
 * screen with a success toast on 1000. A QRCodeTimeoutTask on the handler ticks once a second.
 * Every 600 ticks it sets pendingRefresh and cancels the running query so that onStop starts a
 * fresh one, and once timeoutSpan seconds pass it closes the screen. Back, refresh and complete
 * each pop the activity and report through the payment callbacks.
 */
package com.tencent.pay.tv.ui.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.pay.tv.APAndroidPay;
import com.tencent.pay.tv.common.tool.APLog;
import com.tencent.pay.tv.data.buyInfo.APBuyGameInfo;
import com.tencent.pay.tv.data.buyInfo.APBuyGoodsInfo;
import com.tencent.pay.tv.data.orderInfo.APOrderInfo;
import com.tencent.pay.tv.http.APBaseHttpAns;
import com.tencent.pay.tv.http.APNetworkManager;
import com.tencent.pay.tv.http.IAPHttpAnsObserver;
import com.tencent.pay.tv.network.modle.APGetPayResultAns;
import com.tencent.pay.tv.network.modle.APGetPayResultReq;
import com.tencent.pay.tv.tool.APCommMethod;
import com.tencent.pay.tv.tool.APDataInterface;
import com.tencent.pay.tv.tool.APDataReportManager;
import com.tencent.pay.tv.ui.common.APActivity;
import com.tencent.pay.tv.ui.common.APUICommonMethod;

public class APQRCodeActivity extends APActivity implements View.OnClickListener, IAPHttpAnsObserver{

	private ImageView qrCodeImage;
	private Bitmap qrBitmap;
	private TextView nameView;
	private TextView numView;
	private TextView costView;
	
	private LinearLayout buttonLayout;
	private ImageView topImage; //二维码上方图片，用于提示支付未完成
	private ImageView tipsImage; //扫码的提示，用来去掉，因为topImage会覆盖
	
	private APGetPayResultReq payResultRequest;
	/**
	 * Stays -1 until the first poll reply arrives; onKeyDown checks for 1 (scanned, result
	 * unknown) to pick which back event to report.
	 */
	private int payResult = -1;
	
	@Override
	public void onStop(APBaseHttpAns ans) {
		if(pendingRefresh){
			payResultRequest = APNetworkManager.getInstance().getPayResult(this);
			pendingRefresh = false;
		}
	}
	
	//用户按下了退出键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//payResult为1表示用户已扫码但支付结果未知
			if(payResult == 1){
				APDataReportManager.getInstance().insertData("sdk.qrcode.pay.back", saveType);
			}else{
				APDataReportManager.getInstance().insertData("sdk.qrcode.back", saveType);
			}
			APUICommonMethod.popActivity();
			LayoutInflater inflate = LayoutInflater.from(this);
			View layout = inflate.inflate(APCommMethod.getLayoutId(this,
					"unipay_layout_result_toast"), null);
			layout.findViewById(APCommMethod.getId(this, "llSuccessTips"))
					.setVisibility(View.GONE);
			layout.findViewById(APCommMethod.getId(this, "llUnknowTips"))
					.setVisibility(View.VISIBLE);

			// 创建自定义吐司
			Toast toast = Toast.makeText(getApplicationContext(), "",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL, 0, 0);
			toast.setView(layout);
			toast.show();
			if(payResult == 1){
				APDataReportManager.getInstance().insertData("sdk.qrcode.pay.unknowresult.show", saveType);
			}
			APCommMethod.payErrorCallBack(5, "");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Carries the one-second ticks; onClick, onDestroy and the task itself remove them through
	 * this same handler.
	 */
	Handler handler = new Handler();
	QRCodeTimeoutTask timeoutTask = new QRCodeTimeoutTask(this);
	//总有效期，15min之内都可以查询
	int timeoutSpan = 15*60;
	/**
	 * Seconds elapsed, incremented once per tick by QRCodeTimeoutTask.
	 */
	int timeCount = 0;
	/**
	 * Set by the timeout task just before it cancels the query, telling onStop to start a new one.
	 */
	boolean pendingRefresh = false;
	/**
	 * Stops the pay-result network key and closes the connection of the last request, if any
	 * request was made.
	 */
	final void cancelPayQuery(){
		APNetworkManager.getInstance().stopNetWorkBykey(APNetworkManager.HTTP_KEY_GETPAYRESULT);
		if(payResultRequest != null){
			payResultRequest.closeHttpURLConnection();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without valid shared data or an application context the screen closes before any view or
		// order info is touched.
		if(!APDataInterface.singleton().getDataValid() || APAndroidPay.singleton().applicationContext == null){
			finish();
			return;
		}
		setContentView(APCommMethod.getLayoutId(this, "unipay_layout_qrcode_ui"));
		qrCodeImage = (ImageView) this.findViewById(APCommMethod.getId(this, "ivQRCode"));
		nameView = (TextView) this.findViewById(APCommMethod.getId(this, "tvName"));
		numView = (TextView) this.findViewById(APCommMethod.getId(this, "tvNum"));
		costView = (TextView) this.findViewById(APCommMethod.getId(this, "tvCost"));
		buttonLayout = (LinearLayout) this.findViewById(APCommMethod.getId(this, "llButton"));
		topImage = (ImageView) this.findViewById(APCommMethod.getId(this, "ivTopPic"));
		tipsImage = (ImageView) this.findViewById(APCommMethod.getId(this, "ivPicTips"));
		
		ImageButton refreshButton = (ImageButton) this.findViewById(APCommMethod.getId(this, "ibRefresh"));
		refreshButton.setOnClickListener(this);
		ImageButton completeButton = (ImageButton) this.findViewById(APCommMethod.getId(this, "ibComplement"));
		completeButton.setOnClickListener(this);
		completeButton.requestFocus();
		
		APOrderInfo orderInfo = APDataInterface.singleton().getOrderInfo();
		
		// For example, tokenValidTime 300 gives a 300-second expiry, while 0 or a negative value
		// keeps the 900-second default.
		if(orderInfo.tokenValidTime > 0){
			timeoutSpan = orderInfo.tokenValidTime;
		}
		//显示图片
		boolean decoded = false;
		// A missing extra makes bytes.length throw, which reaches the catch and follows the same
		// error path as an image that fails to decode.
		try{
		byte[] bytes = this.getIntent().getByteArrayExtra("qrcode");
			qrBitmap = BitmapFactory.decodeByteArray(bytes,0,bytes.length, null);
		if(qrBitmap == null){
			APLog.i("APQRCodeActivity", "字节流转二维码图片出错！");
			APUICommonMethod.showToast(this, "系统繁忙，请稍后再试！");
			APUICommonMethod.popActivity();//弹出当前的activity
			APCommMethod.payErrorCallBack(-1, "系统繁忙，请稍后再试！");
		}else{
			decoded = true;
		}
		}catch(Exception e) {
			APLog.i("APQRCodeActivity", "字节流转二维码图片出错！");
			APUICommonMethod.showToast(this, "系统繁忙，请稍后再试！");
			APUICommonMethod.popActivity();//弹出当前的activity
			APCommMethod.payErrorCallBack(-1, "系统繁忙，请稍后再试！");
		}
		// Views are filled only after a successful decode, but the timer and the first poll below
		// still start either way.
		if(decoded){
			qrCodeImage.setImageBitmap(qrBitmap);
			// Sizes the overlay image to the bitmap's pixel size so that it covers the code when
			// shown after a scan.
			topImage.setLayoutParams(new RelativeLayout.LayoutParams(qrBitmap.getWidth(), qrBitmap.getHeight()));
			nameView.setText(orderInfo.buyInfo.name);
			numView.setText(orderInfo.saveNum);
			String cost = "";
			// saveType 0 prices through the game info and 1 through the goods info; any other
			// value leaves the cost empty.
			switch(saveType){
			case 0: //游戏币
				cost = ((APBuyGameInfo)orderInfo.buyInfo).getCost(orderInfo.saveNum);
				break;
			case 1: //道具
				cost = ((APBuyGoodsInfo)orderInfo.buyInfo).getCost(orderInfo.saveNum);
				break;
			}
			costView.setText(cost);
		}
		
		handler.postDelayed(timeoutTask, 1000);
		//开始发送包查询支付结果
		payResultRequest = APNetworkManager.getInstance().getPayResult(this);
	}

	//当前activity被销毁时调用
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(qrBitmap != null){
			qrBitmap.recycle();
		}
		// Removing the tick and clearing pendingRefresh before cancelling means the cancellation
		// cannot restart polling through onStop.
		handler.removeCallbacks(timeoutTask);
		pendingRefresh = false;
		cancelPayQuery();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		APDataReportManager.getInstance().insertData("sdk.qrcode.show", saveType);
	}
	
	public void onClick(View view) {
		// Refresh stops the ticks and pops the screen; when saveType and tokenType are both 1 it
		// reports error code 4 instead of requesting a new code.
		if(view.getId() == APCommMethod.getId(this, "ibRefresh")){
			APDataReportManager.getInstance().insertData("sdk.qrcode.pay.again", saveType);
			//刷新二维码图片
			handler.removeCallbacks(timeoutTask);
			APUICommonMethod.popActivity();
			if(saveType == 1 && orderInfo.tokenType == 1){
				APCommMethod.payErrorCallBack(4, "道具（游戏侧下单）刷新二维码重新支付");
			}else{
				APAndroidPay.singleton().getQRCodeAgain();
			}
		}else if(view.getId() == APCommMethod.getId(this, "ibComplement")){
			APDataReportManager.getInstance().insertData("sdk.qrcode.pay.complete", saveType);
			handler.removeCallbacks(timeoutTask);
			APUICommonMethod.popActivity();
			APCommMethod.payErrorCallBack(5, "");
		}
	}

	//请求的数据回来了
	public void onFinish(APBaseHttpAns ans) {
		// Result 0 keeps polling, and 1 reveals the button row, swaps the tips image, lifts the
		// overlay to the front and keeps polling; any other value ends polling with nothing shown.
		APGetPayResultAns payResultAns = (APGetPayResultAns)ans;
		payResult = payResultAns.getPayResult();
		switch(payResult){
		case 0:
			payResultRequest = APNetworkManager.getInstance().getPayResult(this);
			break;
		case 1:
			//用户已经扫码，需要显示"完成"按钮
			APDataReportManager.getInstance().insertData("sdk.qrcode.payment", saveType);
			buttonLayout.setVisibility(View.VISIBLE);
			tipsImage.setBackgroundResource(APCommMethod.getDrawableId(this, "unipay_tv_backtext"));
			topImage.bringToFront();
			topImage.setVisibility(View.VISIBLE);
			payResultRequest = APNetworkManager.getInstance().getPayResult(this);
			break;
		case 1000:
			//查询到支付成功，显示支付成功提示
			APDataReportManager.getInstance().insertData("sdk.qrcode.pay.success.show", saveType);
			// Success pops the screen, shows the toast with only the success panel and icon, then
			// fires the success callback.
			APUICommonMethod.popActivity();
			LayoutInflater inflate = LayoutInflater.from(this);
			View layout = inflate.inflate(APCommMethod.getLayoutId(this,
					"unipay_layout_result_toast"), null);
			layout.findViewById(APCommMethod.getId(this, "llSuccessTips")).setVisibility(View.VISIBLE);
			layout.findViewById(APCommMethod.getId(this, "llUnknowTips")).setVisibility(View.GONE);
			layout.findViewById(APCommMethod.getId(this, "ivResultImg")).setBackgroundResource(APCommMethod.getDrawableId(this, "unipay_tv_iconsuc"));
			// 创建自定义吐司
			Toast toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL, 0, 0);
			toast.setView(layout);
			toast.show();
			APCommMethod.paySuccCallBack(0, 0);//支付完成
			break;
		}
	}

	public void onError(APBaseHttpAns ans) {
	}

}
