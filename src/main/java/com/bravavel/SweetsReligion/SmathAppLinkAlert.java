/*
 * Shows another app's promotion dialog once per version number. onDrawAppLinkAlert compares
 * alertVer with the version stored under SMATH_APP_LINK_ALERT_KEY. Only when alertVer is higher
 * does it build the store URL into _appUrl, show the dialog and save the new version. This object
 * is the dialog's click listener, and onClick opens _appUrl later.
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

/*
 * 他のアプリ宣伝用のアラートを表示する際に使用するクラス。
 */
public class SmathAppLinkAlert implements DialogInterface.OnClickListener, View.OnTouchListener{
	/**
	 * Preference key for the highest alert version already shown.
	 */
	public final static String SMATH_APP_LINK_ALERT_KEY = "SMATH_APP_LINK_ALERT_KEY";

	/**
	 * Set just before the dialog is shown, so onClick opens the link of the last alert built.
	 */
	private String _appUrl;

	//変数
	private Activity context;
	private float screenRateWidth = 0;
	private float screenRateHeight = 0;

	//コンストラクタ
	public SmathAppLinkAlert(Context cntx){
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
			//リンク先へGO！！
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_appUrl));
			context.startActivity(intent);
		}
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			//何もしない
			break;
		}
	}

	/**
	 * Example: with 3 stored, alertVer 4 shows the dialog and saves 4, and a second call with 4
	 * does nothing. The version is saved right after show, so dismissing the dialog also counts as
	 * seen.
	 */
	public void onDrawAppLinkAlert(int alertVer, String appId, String appTitle, String appDesc){
		//これまで表示してきたアラートのバージョンを取得
		int currentVer = SmathUtil.getIntFromUserDefaultWithInitValue(SMATH_APP_LINK_ALERT_KEY, 0);

		//比較して表示するかどうか
		if(alertVer > currentVer){
			_appUrl = "https://play.google.com/store/apps/details?id=com.bravavel." + appId;

			//アラート作成
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setTitle(appTitle);
			alertDialogBuilder.setMessage(appDesc);
			alertDialogBuilder.setPositiveButton("GETする!!", this);
			alertDialogBuilder.setNegativeButton("いらない", this);
			alertDialogBuilder.show();

			//表示したアラートのバージョンを保存
			SmathUtil.setIntToUserDefault(SMATH_APP_LINK_ALERT_KEY, alertVer);
		}
	}

	//タッチイベント
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction() & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			break;
		}

		return true;
	}
}
