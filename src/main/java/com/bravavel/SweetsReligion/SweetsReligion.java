/*
 * Hosts the Cocos2d-x game and gives it platform services: web views by slot, links, a Twitter
 * post flow, alerts, the back key and timed local notifications. Methods that touch views post
 * their work with runOnUiThread, so they may be called from any thread. Web views live in
 * webViewObj keyed by slot, each SmathWebViewObject adding its own overlay layer. Tweeting runs
 * execOpenSpecialTweet, which stores post data in SmathTweetUtil statics and opens the dialog;
 * without an access token it fetches a request token, opens the browser, receives the callback in
 * onNewIntent, exchanges the verifier, stores the token and reopens the dialog. The static context
 * is what the static methods use.
 */
package com.bravavel.SweetsReligion;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class SweetsReligion extends Cocos2dxActivity {
	/**
	 * Maps slot index to its web view object; removeWebView only stops a slot, so entries stay
	 * here and a later drawWebView refreshes them.
	 */
	SparseArray<SmathWebViewObject> webViewObj = new SparseArray<SmathWebViewObject>();
	private SmathWebViewObject wbo = null;
	/**
	 * Set in onCreate; the static methods use it, so they need an activity to have been created.
	 */
	static SweetsReligion context;
	private SmathBackDialog backDialog = null;
	private SmathTweetDialog tweetDialog = null;
	private Twitter mTwitter;
	private RequestToken mRequestToken;
	private static LinearLayout container;

	static {
		// Runs once when the class is initialised, before any instance, so the native game code is
		// available to the activity.
		System.loadLibrary("cocos2dcpp");
	}
	protected void onDestroy() {
	    super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		SweetsReligion.container = new LinearLayout(this);
		SweetsReligion.context.addContentView(SweetsReligion.container, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT)
        		);

		try {
			// Loading AsyncTask here, on the main thread, makes its class initialise with the main
			// looper, so tasks started later from other threads still run onPostExecute on the UI
			// thread.
			Class.forName("android.os.AsyncTask");        
		} catch (ClassNotFoundException e) {

		}
	}
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// TestCpp should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}
	
	/**
	 * The text, image name, callback URL and context id go into static fields that the dialog and
	 * the OAuth callback read later. The dialog is opened before the token check, so it appears in
	 * both branches.
	 */
	public void execOpenSpecialTweet(String defaultText, String defaultImageName, String appUrl, int contextId) {
		SmathTweetUtil.TWEET_POST_TEXT = defaultText;
		SmathTweetUtil.TWEET_POST_CONTEXT = defaultImageName;
		SmathTweetUtil.TWEET_CALLBACK_URL = getString(R.string.twitter_callback_url);
		SmathTweetUtil.TWEET_CONTEXT_ID = contextId;
		
		mTwitter = SmathTweetUtil.getTwitterInstance(this);
		onOpenTweetDialog();
		
        if (SmathTweetUtil.hasAccessToken(this)) {
            // すでに認証済みの場合
        	runOnUiThread(new Runnable() {
    			public void run() {
    				SmathUtil.showSimpleDialog(context, "認証に成功しました。", "では布教を始めましょう。", "OK");
    			}
    		});
        } else {
            // 認証がまだの場合
        	runOnUiThread(new Runnable() {
        		public void run() {
        			SmathUtil.showSimpleToast(context, "初めての布教ですね。\n先にTwitterのサインインを\nお願いします。", Toast.LENGTH_LONG, Gravity.CENTER);
        		}	
        	});
            // Clears any token on the Twitter instance before asking for a request token.
            mTwitter.setOAuthAccessToken(null);
            startAuthorize();
        }
	}
	
	public static void execOpenURL(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		SweetsReligion.context.startActivity(i);
	}

	public static void execOpenTweet(String text, String appUrl) {
		// Text and appUrl are joined by a space into the text parameter of the tweet intent page,
		// which opens in whatever app handles ACTION_VIEW.
		Uri uri = Uri.parse("http://twitter.com/intent/tweet?text="+text+" "+appUrl);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		SweetsReligion.context.startActivity(i);
	}
	
	public static Object getJavaActivity() {
	   return SweetsReligion.context;
	}
	
	/**
	 * Returns 0 at once, before the posted work runs. An existing slot is refreshed, meaning
	 * resumed, reloaded and shown, and the url and geometry passed here are ignored. A new slot
	 * gets a new object with its own overlay layer.
	 */
	public int drawWebView(final String url, final int indexNumber, final int x, final int y, final int width, final int height) {
		runOnUiThread(new Runnable() {
    		public void run() {
    			if (webViewObj.get(indexNumber) != null) {
    				SmathWebViewObject currentWbo = webViewObj.get(indexNumber);
    				currentWbo.refleshWebView();
    			} else {
    				SmathWebViewObject wbo = new SmathWebViewObject(SweetsReligion.context);
    	            wbo.loadWebViewAndAdd(url, x, y, width, height);
    	            webViewObj.put(indexNumber, wbo);
    			}
    		}
    	});
		return 0;
	}
	
	/**
	 * Only pauses timers and hides the view; the object stays in webViewObj.
	 */
	public void removeWebView(final int slot) {
		runOnUiThread(new Runnable() {
    		public void run() {
    			SmathWebViewObject wbo = webViewObj.get(slot);
    			if (wbo != null) {
	    			wbo.stopWebView();
    			}
    			Log.d("removeWebView " + slot, "removeWebView " + slot);
    		}
    	});
	}
	
	/**
	 * A state of 0 shows the slot's view and any other value hides it; unknown slots are ignored.
	 */
	public void hiddenWebView(final int slot, final int state) {
		runOnUiThread(new Runnable() {
    		public void run() {
    			SmathWebViewObject wbo = webViewObj.get(slot);
    			if (wbo != null) {
	    			wbo.hiddenWebView(state);
    			}
    		}
    	});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    boolean result = true;
	 
	    // KEYCODE_BACK が押下されたとき
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	        // アプリ独自の処理 (エグジットダイアログを表示する等)
	    	if (event.getAction() == KeyEvent.ACTION_UP && this.backDialog == null) {
	    		this.backDialog = new SmathBackDialog(this); 
	    		this.backDialog.onAndroidBackButton();
	    	}
	    } else {
	        result = super.dispatchKeyEvent(event);
	    }
	 
	    return result;
	}
	
	public void onDialogClosed() {
		this.backDialog = null;
	}
	
	public void onFinishApp() {
		this.finish();
		this.backDialog = null;
	}
	
	public void execOpenNewAppAlert(final String appName, final String appDesc) {
		runOnUiThread(new Runnable() {
    		public void run() {
    			SmathNewAppAlert newAppDialog = new SmathNewAppAlert(SweetsReligion.context);
    			newAppDialog.onDrawNewAppAlert(appName, appDesc);
    		}
    	});
	}
	
	public void execOpenAppLinkAlet(final String appId, final String appTitle, final String appDesc, final int alertVer) {
		runOnUiThread(new Runnable() {
    		public void run() {
    			SmathAppLinkAlert appAlertDialog = new SmathAppLinkAlert(SweetsReligion.context);
    			appAlertDialog.onDrawAppLinkAlert(alertVer, appId, appTitle, appDesc);
    		}
    	});
	}
	
	public void execOpenReviewAlert() {
		runOnUiThread(new Runnable() {
    		public void run() {
    			SmathReviewAlert appAlertDialog = new SmathReviewAlert(SweetsReligion.context);
    			appAlertDialog.onDrawReviewAlert();
    		}
    	});
	}
	
	/**
	 * saveKey is both the PendingIntent request code and the id extra, and FLAG_UPDATE_CURRENT
	 * replaces older extras. An equal PendingIntent replaces the existing alarm, so
	 * addLocalPush("x", 3600, 5) fires one hour from now, and a second call with key 5 replaces
	 * it. RTC_WAKEUP wakes the device when it fires.
	 */
	public void addLocalPush(String message, int timeSec, int saveKey) {
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra("message", message);
		intent.putExtra("id", saveKey);
		PendingIntent sender = PendingIntent.getBroadcast(this, saveKey, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, timeSec);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}
	
	public void removeLocalPush(int saveKey) {
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, AlarmReceiver.class);
		// Extras do not count when PendingIntents are matched, so the same receiver and request
		// code find the alarm set with this saveKey.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, saveKey, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}
	

	@Override
	public void onStart() {
	   super.onStart();
	}
    
    public static void showImbWall() {
		context.runOnUiThread(new Runnable() {
    		public void run() {
    		}
    	});
	}
    
	public static void showIconImobile(int iconType) {
	}
	public static void removeIconImobile(int iconType) {
	}
    
	public static void hideIconImobile(int iconType, int state) {
	}
    
    public void showPopupBanner() {
	}
    
    public void showInterBanner() {
    }
    
	@Override
	public void onStop() {
	    super.onStop();
    }
    
    ///twitter///

    public void onOpenTweetDialog() {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			// One dialog is created and reused; initDraw refreshes it each time with the
    			// current stored text and image name.
    			if (tweetDialog == null)
    				tweetDialog = new SmathTweetDialog(context);
    	    	tweetDialog.initDraw(SmathTweetUtil.TWEET_POST_TEXT, SmathTweetUtil.TWEET_POST_CONTEXT);
    		}
    	});
    }
    
    public void onCloseTweetDialog() {
    	
    }
    
    public void onPostTweet(String postText) {
    	postTweet(postText);
    }
    
    private void startAuthorize() {
        if (Looper.myLooper() == null)
            Looper.prepare();

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String authUrl = null;
                try {
                    // The request token is kept in a field because onNewIntent needs it to
                    // exchange the verifier; the network call runs in the background.
                    mRequestToken = mTwitter.getOAuthRequestToken(SmathTweetUtil.TWEET_CALLBACK_URL);
                    authUrl = mRequestToken.getAuthorizationURL();
                } catch (TwitterException e) {
                }
                return authUrl;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
                	startActivity(intent);
                }
            }
        };
        task.execute();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null  && intent.getData() != null){
            // Only URIs that begin with the stored callback URL are taken as the OAuth redirect; a
            // missing verifier closes the tweet dialog without contacting Twitter.
            if (intent.getData().toString().startsWith(SmathTweetUtil.TWEET_CALLBACK_URL)){
                String verifier = intent.getData().getQueryParameter("oauth_verifier");

                if (verifier == null) {
                	tweetDialog.onCloseDialog();
                	return;
                }
                AsyncTask<String, Void, AccessToken> task = new AsyncTask<String, Void, AccessToken>() {
                    @Override
                    protected AccessToken doInBackground(String... params) {
                        AccessToken accessToken = null;
                        try {
                            // params[0] is the verifier passed to execute below; a failed exchange
                            // returns null and shows the failure toast.
                            accessToken = mTwitter.getOAuthAccessToken(mRequestToken, params[0]);
                        } catch (TwitterException e) {
                            e.printStackTrace();
                        }
                        return accessToken;
                    }

                    @Override
                    protected void onPostExecute(AccessToken result) {
                        if (result != null) {
                        	SmathUtil.showSimpleDialog(context, "認証に成功しました。", "では布教を始めましょう！", "OK");
                        	// Stores the token for later hasAccessToken checks and reopens the
                        	// dialog, so the user can post right away.
                        	successOAuth(result);
                            // auth success
                        } else {
                        	SmathUtil.showSimpleToast(context, "認証に失敗しました。", Toast.LENGTH_SHORT, Gravity.CENTER);
                            // auth false
                        }
                    }
                };
                task.execute(verifier);
            }
        }
    }
    
    private void successOAuth(AccessToken accessToken){
        SmathTweetUtil.storeAccessToken(this, accessToken);
        onOpenTweetDialog();
    }

    private void postTweet(final String tweetText) {
        // Without a stored token nothing is sent and the dialog closes.
        if (!SmathTweetUtil.hasAccessToken(this)) {
        	SmathUtil.showSimpleDialog(context, "投稿に失敗しました。", "先にTwitterのサインインを\nお願いします",  "とじる");
        	tweetDialog.onCloseDialog();
            return;
        }
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                boolean result = false;
                try {
                    StatusUpdate status = new StatusUpdate(params[0]);
                    // Runs off the UI thread; any TwitterException turns into a false result.
                    mTwitter.updateStatus(status);
                    result = true;
                } catch (TwitterException e) {
                    result = false;
                }

                return result;
            }

            @SuppressWarnings("deprecation")
			@Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    SmathUtil.showSimpleDialog(context, "布教活動を行いました！", "信者達の士気が上がり、\n一時的に生産速度がUPします！\nガンガンお菓子を作りましょう", "OK");
                    // The boost flag is saved only after a successful post; the dialog closes in
                    // both outcomes.
                    SmathUtil.setIntToUserDefault("SAVED_KEY_IS_BOOST_DONE", 1);
                    
                    
                    tweetDialog.onCloseDialog();
                } else {
                    SmathUtil.showSimpleDialog(context, "投稿に失敗しました。", "通信状況もしくは\nTwitter側の仕様かもしれません。\nあと端末によって文字の\n取り扱いが違うのも原因かもしれません。\n(文字数を減らすと何とかなるかも)", "とじる");
                    tweetDialog.onCloseDialog();
                }
            }
        };
        task.execute(tweetText);
    }
}
