/*
 * Shows one web page in a WebView laid over the activity, inside its own full-screen LinearLayout
 * and placed by pixel margins. loadWebViewAndAdd stores position, size and URL in fields and
 * builds the view only the first time; later calls just make the existing view visible again.
 * stopWebView and refleshWebView pause or resume timers and switch visibility. releaseWebView
 * moves targetWebView into removeTargetView, and clearWebView then removes and destroys it on a
 * later turn of the handler. reloadWebView replays the stored URL and geometry, so after a release
 * it builds a new view.
 */
package com.bravavel.SweetsReligion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class SmathWebViewObject {
    public WebView targetWebView = null;
    /**
     * Holds a released view from releaseWebView until the runnable posted by clearWebView removes
     * it.
     */
    public WebView removeTargetView = null;
    private LinearLayout webViewLayout = null;
    private String webViewURL;
    private int adType;

    private float posX = 0.0f;
    private float posY = 0.0f;
    private float sizeW = 0.0f;
    private float sizeH = 0.0f;
    private Activity context;
    /**
     * Display width divided by 320, used as the initial zoom; a 640-pixel-wide display gives 2.0,
     * which becomes an initial scale of 200 percent.
     */
    private float screenRate;
    
    @SuppressWarnings("deprecation")
	public SmathWebViewObject(Context context) {
        this.context =(Activity) context;
        webViewLayout = new LinearLayout(this.context);
        this.context.addContentView(webViewLayout, new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT,
        		LinearLayout.LayoutParams.FILL_PARENT)
        		);
        Display display = this.context.getWindowManager().getDefaultDisplay();
        // Float division, so widths that are not multiples of 320 keep their fraction, e.g. 720
        // gives 2.25.
        screenRate = display.getWidth() / 320.0f;
	}

	public WebView createWebView(String url, int adType) {
        WebView webView = new WebView(context);
        this.adType = adType;
        this.webViewURL = url;
        float coef = 0.0f;

        // coef is the long side over the short side, so it is at least 1; sizeW and sizeH must
        // already be set, as loadWebViewAndAdd does. A 250x250 area gives 1.0 and the square
        // background; 300x250 gives 1.2, which is not below 1.2, so it gets the other one. A zero
        // side yields Infinity or NaN rather than an exception, and both fail the test.
        if (this.sizeW > this.sizeH) {
        	coef = this.sizeW / this.sizeH;
        } else {
        	coef = this.sizeH / this.sizeW;
        }
        
        if (coef < 1.2) {
        	webView.setBackgroundResource(R.drawable.alche_adarea_rect);
        } else {
        	webView.setBackgroundResource(R.drawable.alche_adarea);
        }

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setInitialScale((int) (100 * screenRate));
        webView.resumeTimers(); // releaseWebView paused them for every WebView
        webView.loadUrl(this.webViewURL);
        webView.getSettings().setJavaScriptEnabled(true); // 必要に応じて JavaScript を実行するよう設定

        webView.setWebViewClient(new WebViewClient() {
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		boolean result = false;
        	    // Only the configured URL loads inside the view; any other navigation, such as a
        	    // tapped link, is stopped and handed to an ACTION_VIEW intent, and returning true
        	    // tells the WebView the app handled it.
        	    if (url.equals(webViewURL)) {
        	      result = false;
        	    }
        	    else {
        	      view.stopLoading();
        	      result = true;
        	      Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        	      context.startActivity(i);
        	    }
        	    return result;
        	}
        	
            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                // エラー時は空のページに差し替える
                view.loadData("", "text/plain" , "utf8");
                Log.d("WebView Error" + errorCode + "/" + description + "/" + failingUrl, "WebView Error" + errorCode + "/" + description + "/" + failingUrl);
            }
        });

        return webView;
    }

    public void loadWebViewAndAdd(String url, int x, int y, int w, int h) {
        this.posX = x;
        this.posY = y;
        this.sizeW = w;
        this.sizeH = h;

        // On reuse the new URL and geometry only update the fields; the existing view keeps its
        // page and layout params.
        if (this.targetWebView != null) {
        	// すでに存在していたら表示し直す
        	this.hiddenWebView(0);
        } else {
        	this.targetWebView = this.createWebView(url, this.adType);
            this.webViewLayout.addView(this.targetWebView);

            // 位置とサイズは設定するほかなし
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) this.targetWebView.getLayoutParams();
            linearParams.leftMargin = (int) 	posX;	// スクリーン左上を起点X座標
            linearParams.topMargin = (int)		posY;	// スクリーン左上を起点Y座標
            linearParams.height = (int)			sizeH;	// 高さ (ピクセル)
            linearParams.width = (int)			sizeW;	// 幅 (ピクセル)
            this.targetWebView.setLayoutParams(linearParams);
        }
    }

    /**
     * The new Handler binds to the calling thread's looper, so this must be called from a thread
     * that has one. The runnable removes the view that removeTargetView held when it was posted.
     */
    public void clearWebView() {
    	final WebView removeView = removeTargetView;
    	Handler handler = new Handler();
    	handler.post(new Runnable() {
    		public void run() {
    			webViewLayout.removeView(removeView);
                // Destroy follows removal so the view is detached before its resources are freed.
                removeView.destroy();
                removeTargetView = null;
    		}
    	});
    }
    
    public void stopWebView() {
    	if (this.targetWebView != null) {
    		// pauseTimers applies to every WebView in the process, so stopping one slot also
    		// pauses JavaScript timers in the others.
    		this.targetWebView.pauseTimers();
            this.hiddenWebView(1);
    	}
    }

    public void refleshWebView() {
    	if (this.targetWebView != null) {
    		this.targetWebView.resumeTimers();
            // Reloads the page already in the view rather than webViewURL.
            this.targetWebView.reload();
            this.hiddenWebView(0);
    	}
    }
    
    public void releaseWebView() {
    	if (this.targetWebView != null) {
    		this.targetWebView.pauseTimers();
            this.targetWebView.setVisibility(View.INVISIBLE);
            this.targetWebView.stopLoading();
            // Dropping the client means the URL interception above no longer opens intents for a
            // view being released.
            this.targetWebView.setWebViewClient(null);
            this.removeTargetView = this.targetWebView;
            this.targetWebView = null;
            this.clearWebView();
    	}
    }
    
    /**
     * If targetWebView still exists this only makes it visible; if webViewURL was never set, the
     * URL passed on is null.
     */
    public void reloadWebView() {
        this.loadWebViewAndAdd(this.webViewURL,
                (int) this.posX,
                (int) this.posY,
                (int) this.sizeW,
                (int) this.sizeH
                );
    }
    /**
     * 0 shows the view and any other value hides it; INVISIBLE keeps its space in the layout.
     */
    public void hiddenWebView(int state) {
    	if (this.targetWebView != null) {
	    	if (state != 0 ) {
	    		this.targetWebView.setVisibility(View.INVISIBLE);
	    	} else {
	    		this.targetWebView.setVisibility(View.VISIBLE);
	    	}
    	}
    }
}
