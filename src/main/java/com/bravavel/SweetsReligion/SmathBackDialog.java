/*
 * Asks whether to quit when the Back button is pressed, in a dialog that also holds an embedded
 * web page in a frame sized for 300x250. onAndroidBackButton builds the dialog with this object as
 * its click listener. OK calls onFinishApp on the owning activity and NO calls onDialogClosed.
 * Links followed inside the page open through an external ACTION_VIEW intent instead of loading in
 * the frame.
 */
package com.bravavel.SweetsReligion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class SmathBackDialog implements DialogInterface.OnClickListener, View.OnTouchListener {

	public static final String AD_URL_LARGE = "http://ads.example/ads/sweets_reli_and/ad_large.html";

	private Activity context;
	/**
	 * Display width divided by 320 and height divided by 480, computed once in the constructor and
	 * used to size and scale the web view.
	 */
	private float screenRateWidth = 0;
	private float screenRateHeight = 0;

	//コンストラクタ
	public SmathBackDialog(Context cntx){
		//変数の初期化
		context = (Activity)cntx;

		//画面のフレーム取得
		Display displayCtx = context.getWindowManager().getDefaultDisplay();
		screenRateWidth = displayCtx.getWidth() / 320.0f;
		screenRateHeight = displayCtx.getHeight() / 480.0f;
	}

	//AlertDialog上のイベントを取る
	public void onClick(DialogInterface dialog, int which) {
		switch(which){
		case DialogInterface.BUTTON_POSITIVE:
			{
			// The casts require the owning Activity to be SweetsReligion, otherwise they throw
			// ClassCastException.
			//The application is finished.
			((SweetsReligion) context).onFinishApp();
			}
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			{
			((SweetsReligion) context).onDialogClosed();
			}
			break;
		}
	}

	//Androd端末のバックボタンが押された時の処理。
	public void onAndroidBackButton(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("アプリをやめますか？");
		alertDialogBuilder.setPositiveButton("OK", this);
		alertDialogBuilder.setNegativeButton("NO", this);

		//WebViewを追加する。
		RelativeLayout relativeLayout = new RelativeLayout(context);
		WebView webView = new WebView(context);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.loadUrl(AD_URL_LARGE);

		//Webviewの設定。
		webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

		//JavaScript有効化
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		//アクセス先制限をかける。
		webView.setWebViewClient(new WebViewClient() {
		    // Returning false lets the web view load AD_URL_LARGE itself. Any other URL is stopped
		    // and handed to an ACTION_VIEW intent, and returning true keeps it from loading in
		    // place.
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	//同じところに飛ぶのはOK
		    	if(url.equals(AD_URL_LARGE)){
		    		return false;
		    	}
		    	else {
		    		//広告先に飛ぼうとしたので、WebView内では開かずに外部で開く。
		    		view.stopLoading();

		    		//リンク先へGO！！
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(intent);

		    		return true;
		    	}
		    }
		});


		//ad_large(300x250用)のサイズ。
		float viewSizeW = screenRateWidth * 300;
		// Example: on a 640x960 display both rates are 2.0, so the frame is 600 by 500 pixels.
		float viewSizeH = screenRateHeight * 250;

		RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams((int)viewSizeW, (int)viewSizeH);

		relativeLayout.addView(webView, lparams);

		//pxサイズに合わせてみましょうか
		float scale = screenRateWidth;	//widthに合わせる。
		// The initial scale is a percentage, so a width rate of 2.0 gives 200 and the page is
		// drawn at twice its size. Only the width ratio is used, even when the height ratio
		// differs.
		webView.setInitialScale((int)(scale * 100));

		alertDialogBuilder.setView(relativeLayout);
		alertDialogBuilder.show();
	}

	/**
	 * Every touch is consumed by returning true. ACTION_DOWN has a case but does nothing.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction() & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			break;
		}

		return true;
	}
}
