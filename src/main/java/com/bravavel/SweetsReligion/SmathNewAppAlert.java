/*
 * Prompts the user to open a fixed store page, keeping its state in default SharedPreferences
 * through the two helper methods at the end. A call count key delays the dialog and a flag key
 * stops it. onClick sets the flag for both the GET and refuse buttons. The later button resets the
 * count, so the delay starts over.
 */
package com.bravavel.SweetsReligion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

public class SmathNewAppAlert implements DialogInterface.OnClickListener, View.OnTouchListener {

	public final static String SMATH_NEW_APP_ALERT_URL = "https://play.google.com/store/apps/details?id=com.bravavel.SweetsReligion";
	public final static String SMATH_NEW_APP_ALERT_CALL_COUNT_KEY = "SMATH_NEW_APP_ALERT_CALL_COUNT_KEY_2";
	public final static String SMATH_NEW_APP_ALERT_NO_REQUIRE = "SMATH_NEW_APP_ALERT_NO_REQUIRE_2";

	private Activity context;
	private float screenRateWidth = 0;
	private float screenRateHeight = 0;

	//コンストラクタ
	public SmathNewAppAlert(Context cntx){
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
			setIntToUserDefault(SMATH_NEW_APP_ALERT_NO_REQUIRE, 1);

			//リンク先へGO！！
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SMATH_NEW_APP_ALERT_URL));
			context.startActivity(intent);
			}
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			setIntToUserDefault(SMATH_NEW_APP_ALERT_CALL_COUNT_KEY, 0);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			//もう表示しない
			setIntToUserDefault(SMATH_NEW_APP_ALERT_NO_REQUIRE, 1);
			break;
		}
	}

	/**
	 * Trace from an empty store: the first call saves count 1 and returns. The second reaches 2
	 * and shows the dialog but saves nothing, so the count stays 1 and every later call shows it
	 * again until a button is pressed.
	 */
	public void onDrawNewAppAlert(String appName, String appDesc){
		//NOがクリックされていたらもう表示しない。
		int isNotRequire = getIntFromUserDefaultWithInitValue(SMATH_NEW_APP_ALERT_NO_REQUIRE, 0);
		if(isNotRequire == 0){
			//呼び出し回数のチェック
			int launchCount = getIntFromUserDefaultWithInitValue(SMATH_NEW_APP_ALERT_CALL_COUNT_KEY, 0);
			launchCount ++;
			if(launchCount < 2){
				setIntToUserDefault(SMATH_NEW_APP_ALERT_CALL_COUNT_KEY, launchCount);
			}
			else{
				//アラート作成
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setTitle(appName);
				alertDialogBuilder.setMessage(appDesc);
				alertDialogBuilder.setPositiveButton("GETする!!", this);
				alertDialogBuilder.setNegativeButton("いらない", this);
				alertDialogBuilder.setNeutralButton("あとで", this);
				alertDialogBuilder.show();
			}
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


	/**
	 * Reads the int under key from the default SharedPreferences and returns initValue when the
	 * key is absent.
	 */
	public int getIntFromUserDefaultWithInitValue(String key, int initValue){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getInt(key, initValue);
	}
	/*デフォルトのユーザ情報保存場所に保存する*/
	public void setIntToUserDefault(String key , int value){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(key, value);
		// commit saves synchronously on the calling thread, so the value is stored before this
		// method returns.
		edit.commit();
	}
}
