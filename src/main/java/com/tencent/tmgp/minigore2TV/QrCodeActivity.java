/*
 * Shows a QR code linking to a server page for the current user, and closes itself once the server
 * reports an address. onCreate builds a signed URL from Const.user_id, renders it with
 * createQRCode and fills the labels. It then starts a background thread that calls Const.getAddr
 * and Const.parsAddr in turn until parsing succeeds or the activity is destroyed.
 */
package com.tencent.tmgp.minigore2TV;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class QrCodeActivity extends Activity {
	public static int imageSize = 300;
	public static String TAG = "QrCodeActivity";
	/**
	 * Set in onCreate so the polling thread can reach the activity and finish it; it holds the
	 * most recently created instance.
	 */
	public static QrCodeActivity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_code);
		activity = this;
		
		ImageView image = (ImageView)findViewById(R.id.game_qrcode_iv);
		Bitmap bmpQR = null;
		try {
			// The sign parameter is the MD5 of the user id followed by a fixed key, which lets the
			// server check the account value.
			String url = "http://reports.example/tv/TVMinigore2/address.php?account="+Const.user_id+"&sign="+Const.MD5(Const.user_id+"SIGN_KEY_PLACEHOLDER");
			bmpQR = createQRCode(url);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		if(bmpQR != null){
		image.setImageBitmap(bmpQR);
		}
		image.setBackgroundColor(Color.WHITE);
		
		TextView tv = (TextView)findViewById(R.id.game_qrcode_title);
		tv.setText(R.string.qrCodeTitle);
		tv = (TextView)findViewById(R.id.game_qrcode_text1);
		tv.setText(R.string.qrCodeText2);
		tv.setTextSize(25);
		tv = (TextView)findViewById(R.id.game_qrcode_text2);
		tv.setText(R.string.qrCodeText1);
		tv.setTextSize(25);
		
		// Poll the server until the address has been submitted, then close this screen (or until it is destroyed)
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// isDestroyed ends the loop when the screen goes away; each pass sends a new
				// request as soon as the previous one returns.
				while (!isDestroyed())
				{
					String response = Const.getAddr();
					if(Const.parsAddr(response)){
						QrCodeActivity.activity.finish();
						break;
					}
				}
			}
		});
				
		thread.start();
	}
	
	public static Bitmap createQRCode(String url) throws WriterException {
		Bitmap bitmap = null;
		// A null or empty url skips encoding and returns null, which onCreate handles by leaving
		// the image unset.
		if (url != null && !"".equals(url)) {
			// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
			BitMatrix matrix = new MultiFormatWriter().encode(url,
					BarcodeFormat.QR_CODE, imageSize, imageSize);

			int width = matrix.getWidth();
			int height = matrix.getHeight();
			// New int arrays start at 0, a fully transparent pixel, so only set modules are
			// painted black and the white view background shows through the rest. With a 300-wide
			// matrix, module (5, 2) lands at index 2*300+5 = 605.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = Color.BLACK;
					}
				}
			}
			bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		}
		return bitmap;

	}

}
