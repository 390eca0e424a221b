/*
 * Asks the user to review the app. onDrawReviewAlert skips the first call, then shows a
 * three-button dialog on each call until a button changes the stored state. The call count and the
 * stop flag are read and written through SmathUtil under the two key constants, and this object
 * handles the button clicks.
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
 * ///////////////////////////////////////////////////////////////////////////////
 * Spec:
 *
 * レビュー依頼アラートを表示するクラス.
 * ///////////////////////////////////////////////////////////////////////////////
 */
public class SmathReviewAlert implements DialogInterface.OnClickListener, View.OnTouchListener {

	public final static String SMATH_REVIEW_ALERT_URL = "https://play.google.com/store/apps/details?id=com.bravavel.SweetsReligion";
	public final static String SMATH_REVIEW_MSG = "スイーツ教の布教の為に\nアプリのレビューをしてみませんか？\nできれば多めの星で。。。\n";
	public final static String SMATH_REVIEW_ALERT_CALL_COUNT_KEY = "SMATH_REVIEW_ALERT_CALL_COUNT_KEY";
	public final static String SMATH_REVIEW_ALERT_NO_REQUIRE = "SMATH_REVIEW_ALERT_NO_REQUIRE";

	private Activity context;
	private float screenRateWidth = 0;
	private float screenRateHeight = 0;

	//コンストラクタ
	public SmathReviewAlert(Context cntx){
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
			SmathUtil.setIntToUserDefault(SMATH_REVIEW_ALERT_NO_REQUIRE, 1);

			//リンク先へGO！！
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SMATH_REVIEW_ALERT_URL));
			context.startActivity(intent);
			}
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			SmathUtil.setIntToUserDefault(SMATH_REVIEW_ALERT_CALL_COUNT_KEY, 0);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			//もう表示しない
			SmathUtil.setIntToUserDefault(SMATH_REVIEW_ALERT_NO_REQUIRE, 1);
			break;
		}
	}

	//必要ならレビュー依頼アラートを表示する。
	public void onDrawReviewAlert(){
		//「もうレビューしない」がクリックされていたらもう表示しない。
		int isNotRequire = SmathUtil.getIntFromUserDefaultWithInitValue(SMATH_REVIEW_ALERT_NO_REQUIRE, 0);
		if(isNotRequire == 0){
			//呼び出し回数のチェック
			int launchCount = SmathUtil.getIntFromUserDefaultWithInitValue(SMATH_REVIEW_ALERT_CALL_COUNT_KEY, 0);
			launchCount ++;
			// With the count at 0, the first call saves 1 and returns. The next reaches 2 and
			// shows the dialog without saving, so the count stays 1 and each further call shows it
			// until a button is pressed.
			if(launchCount < 2){
				SmathUtil.setIntToUserDefault(SMATH_REVIEW_ALERT_CALL_COUNT_KEY, launchCount);
			}
			else{
				//アラート作成
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setTitle("レビューしませんか？");
				alertDialogBuilder.setMessage(SMATH_REVIEW_MSG);
				alertDialogBuilder.setPositiveButton("やるお!", this);
				alertDialogBuilder.setNegativeButton("しない", this);
				alertDialogBuilder.setNeutralButton("あとで", this);
				alertDialogBuilder.show();
			}
		}
	}

	//タッチイベント
	public boolean onTouch(View v, MotionEvent event) {
		// Only the action part of the event is examined, and the touch is consumed in every case.
		switch(event.getAction() & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			break;
		}

		return true;
	}
}
