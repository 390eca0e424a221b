/*
 * Builds a full-screen translucent overlay for writing a post, holding a length-limited text
 * field, cancel and send buttons and a live character counter. The constructor adds all of it to
 * the activity. initDraw refills and reshows it, and afterTextChanged keeps the counter in step
 * with typing. onClick either closes the overlay or checks the length and passes the text plus a
 * fixed suffix to the owning activity. Positions are fractions of the display size, and text sizes
 * follow the width ratio to 320.
 */
package com.bravavel.SweetsReligion;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/*
 * ///////////////////////////////////////////////////////////////////////////////
 * Spec:
 *
 *
 * 何かを共有した際に、Twitterに書き込むことをする際に表示するダイアログ。
 * ///////////////////////////////////////////////////////////////////////////////
 */
public class SmathTweetDialog implements TextWatcher, View.OnClickListener, View.OnTouchListener {

	/**
	 * Limit for the whole post, suffix included. The field accepts this minus the suffix length.
	 */
	private final static int TWEET_MAX_STRING_LENGTH = 110;	//ツイートの最大文字数。
	private final static String MY_APP_INFO = " http://goo.gl/16VxHE";	//末尾に付けるアプリのURL。

	private Activity context;
	private RelativeLayout relativeLayout;
	/**
	 * Display width divided by 320, used only for text sizes. A 640-pixel-wide screen gives 2.0,
	 * so button text is size 20.
	 */
	private float screenRate = 0;
	private EditText edit;
	private TextView textView;					//文字数表示用
	private Button cancelButton;
	private Button execButton;

	//コンストラクタ;
	public SmathTweetDialog(Context cntx){
		//変数の初期化
		context = (Activity)cntx;

		//レイアウトの作成。
		relativeLayout = new RelativeLayout(context);
		//半透明にしておく.
		relativeLayout.setBackgroundColor(0x80000000);

		//画面のフレーム取得
		Display displayCtx = context.getWindowManager().getDefaultDisplay();

		//作ったRelativeLayoutを画面全面にセット。
		context.addContentView(relativeLayout,
				new LinearLayout.LayoutParams(displayCtx.getWidth(), displayCtx.getHeight()));

		//文字サイズ用の比率
		screenRate = displayCtx.getWidth() / 320.0f;

		//EditView作成。
		edit = new EditText(context);
		edit.setWidth((int)(displayCtx.getWidth() * 0.8));
		edit.setHeight((int)(displayCtx.getHeight() * 0.1));

		//追加して、オプションを追加。
		relativeLayout.addView(edit);
		edit.addTextChangedListener(this);

		//長さ制限のフィルタをかけてみる
		int maxLength = TWEET_MAX_STRING_LENGTH - MY_APP_INFO.length();
		// With the 21-character suffix, the field accepts at most 89 characters.
		InputFilter[] FilterArray = {
			new InputFilter.LengthFilter(maxLength)
		};
		edit.setFilters(FilterArray);

		//ポジションとサイズ設定
		SmathUtil.setViewFrame(edit, (int)(displayCtx.getWidth() * 0.125), (int)(displayCtx.getHeight() * 0.2),
											(int)(displayCtx.getWidth() * 0.75), (int)(displayCtx.getHeight() * 0.2));

		//ダイアログ自体もタッチイベント検証
		relativeLayout.setOnTouchListener(this);

		//ここで間の決定ボタンを作る。軽くループ２回で。
		for(int i=0; i<2; i++){
			// Pass 0 builds the red cancel button with id 100 and pass 1 the send button with id
			// 101, the ids that onClick checks.
			Button bt;
			if(i == 0){
				cancelButton = new Button(context);
				bt = cancelButton;
			}
			else{
				execButton = new Button(context);
				bt = execButton;
			}
			bt.setText( (i == 0) ? "やめる" : "送る");
			if(i == 0){
				bt.setTextColor(Color.RED);
			}
			bt.setTextSize(screenRate * 10);
			bt.setOnClickListener(this);
			bt.setId(i + 100);
			relativeLayout.addView(bt);
			// The parameters are read after addView, which gives the button RelativeLayout
			// parameters. Before that, the cast has nothing to work on.
			RelativeLayout.LayoutParams btParams = (RelativeLayout.LayoutParams)bt.getLayoutParams();
			btParams.leftMargin = (int)( ((i == 0) ? 0.1 : 0.4) * displayCtx.getWidth() );
			btParams.topMargin = (int)(displayCtx.getHeight() * 0.4);
			btParams.width = (int)(displayCtx.getWidth() * 0.2);
			btParams.height = (int)(displayCtx.getHeight() * 0.1);
			bt.setLayoutParams(btParams);
		}


		//文字数表示用のtextViewを作り、動的に変更。
		textView = new TextView(context);
		textView.setTextSize(screenRate * 13);
		textView.setTextColor(Color.BLACK);
		textView.setBackgroundColor(Color.WHITE);

		relativeLayout.addView(textView);
		SmathUtil.setViewFrame(textView, (int)(displayCtx.getWidth() * 0.7), (int)(displayCtx.getHeight() * 0.43),
													(int)(displayCtx.getWidth() * 0.3), (int)(displayCtx.getHeight() * 0.06));
		textView.setText("");
	}

	/**
	 * Reshows the overlay and its contents after onPostDialog or onCloseDialog has hidden them. It
	 * then puts defaultString in the field and sets the counter to match.
	 */
	public void initDraw(String defaultString, String contextInfo){
		//フレームの準備かな。
		relativeLayout.setVisibility(View.VISIBLE);

		//内容画面表示
		setContentVisibleState(true);

		edit.setText(defaultString);
		final int appUrlLength = MY_APP_INFO.length();
		final int currentLength = defaultString.length();
		// Single-digit counts get leading spaces. Example: a 5-character default shows "  5 / 89".
		if(currentLength < 10){
			//文字は合わせたほうがいいかな。
			textView.setText("  " + currentLength + " / " + (TWEET_MAX_STRING_LENGTH - appUrlLength));
		}
		else{
			textView.setText(currentLength + " / " + (TWEET_MAX_STRING_LENGTH - appUrlLength));
		}
	}

	/**
	 * This listener is set on the overlay, so returning true consumes every touch on the
	 * translucent area.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}


	/// Viewクリックイベント
	public void onClick(View v) {
		final int viewId = v.getId();
		if(viewId == 100){
			//やめます。
			onCloseDialog();
		}
		else if(viewId == 101){
			//送ります。
			//文字数チェック
			final int currentLength = getCurrentTextLength();
			final int appUrlLength = MY_APP_INFO.length();
			// Example: 89 characters plus the 21-character suffix post. A total over 110 shows the
			// toast and closes without posting.
			if(currentLength + appUrlLength > TWEET_MAX_STRING_LENGTH){
				//文字数オーバーだからダメ
				SmathUtil.showSimpleToast(context, "文字数オーバー", Toast.LENGTH_SHORT, Gravity.CENTER);
				onCloseDialog();
			}
			else{
				//送ります。
				onPostDialog();
			}
		}
	}

	//ポスト実行処理
	public void onPostDialog(){
		//とりあえず画面を消す
		setContentVisibleState(false);

		//Context経由でTwitterに投下依頼を出す。
		SmathUtil.showSimpleToast(context, "投稿中。。", Toast.LENGTH_SHORT, Gravity.CENTER);

		// The cast requires the owning Activity to be SweetsReligion.
		// The typed text goes out with the suffix, e.g. 89 typed characters make a 110-character
		// post.
		((SweetsReligion)context).onPostTweet(edit.getText().toString() + MY_APP_INFO);
	}

	//閉じる処理
	public void onCloseDialog(){
		//何も投下しないで閉じる場合
		relativeLayout.setVisibility(View.INVISIBLE);

		((SweetsReligion)context).onCloseTweetDialog();

		//閉じる
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Needs some view in the activity to hold focus, since the window token comes from
		// getCurrentFocus.
		imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	//テキスト変更イベント
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Runs after each edit, including the setText in initDraw. The counter turns red once the
	 * typed length plus the suffix reaches 110, which is at 89 characters.
	 */
	public void afterTextChanged(Editable s) {
		//なるべくいつも通りの更新だけにしておく。
		final int currentLength = getCurrentTextLength();
		final int appUrlLength = MY_APP_INFO.length();
		if(currentLength < 10){
			//文字は合わせたほうがいいかな。
			textView.setText(" " + currentLength + " / " + (TWEET_MAX_STRING_LENGTH - appUrlLength));
		}
		else{
			textView.setText(currentLength + " / " + (TWEET_MAX_STRING_LENGTH - appUrlLength));
		}

		if(currentLength + appUrlLength>= TWEET_MAX_STRING_LENGTH){
			textView.setTextColor(Color.RED);
		}
		else{
			textView.setTextColor(Color.BLACK);
		}
	}


	/*--- 以下汎用メソッド ---*/

	//現在EditTextにタイプされている文字数を調べる
	//あくまで表示文字を求める。
	public int getCurrentTextLength() {
		return edit.getText().toString().length();
	}

	//表示しているコンテンツ群の隠蔽状態を変更する
	public void setContentVisibleState(Boolean state){
		//内容画面の表示と消す処理
		int isVisible = state ? View.VISIBLE : View.INVISIBLE;
		// Only the four child views are toggled. The overlay's own visibility is set by initDraw
		// and onCloseDialog, so after onPostDialog the translucent background stays shown.
		edit.setVisibility(isVisible);
		textView.setVisibility(isVisible);
		cancelButton.setVisibility(isVisible);
		execButton.setVisibility(isVisible);
	}
}
