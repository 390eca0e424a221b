package com.bravavel.SweetsReligion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.auth.AccessToken;
import twitterstandin.TwitterApiStandIn;

/**
 * Twitter sharing from execOpenSpecialTweet, against the Twitter API stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class SmathTweetTest {
	private static final String SUFFIX = " http://goo.gl/16VxHE";
	private static TwitterApiStandIn twitter;

	private ActivityController<SweetsReligion> controller;
	private SweetsReligion activity;

	@BeforeClass
	public static void startTwitter() throws Exception {
		// twitter4j reads its global settings once, when it first loads.
		if (twitter == null) {
			twitter = new TwitterApiStandIn();
			twitter.configureTwitter4j();
		}
	}

	@Test
	public void signsInThenPostsAndALaterStartPostsWithoutSigningIn() throws Exception {
		start();
		activity.execOpenSpecialTweet("Sweets!", "sweets", "http://sweets.example/app", 3);
		assertEquals(View.VISIBLE, overlay().getVisibility());
		final Intent[] browser = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				browser[0] = shadowOf(activity).getNextStartedActivity();
				return browser[0] != null;
			}
		});
		String authorize = browser[0].getDataString();
		assertTrue(authorize.startsWith(twitter.baseUrl() + "oauth/authorize?oauth_token="));

		// The user signs in; the browser comes back to the app's callback.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(signIn(authorize))));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SmathTweetUtil.hasAccessToken(activity);
			}
		});
		assertEquals("認証に成功しました。", title(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(View.VISIBLE, edit().getVisibility());

		edit().setText("布教します");
		post();
		assertEquals("布教します" + SUFFIX, twitter.statuses().get(twitter.statuses().size() - 1));
		assertEquals("布教活動を行いました！", title(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(1, SmathUtil.getIntFromUserDefault("SAVED_KEY_IS_BOOST_DONE"));
		assertEquals(View.INVISIBLE, overlay().getVisibility());

		// A later start keeps the token. Text is capped so that the post stays within 110 characters.
		int posted = twitter.statuses().size();
		start();
		activity.execOpenSpecialTweet("甘".repeat(120), "sweets", "http://sweets.example/app", 3);
		assertNull(shadowOf(activity).getNextStartedActivity());
		post();
		assertEquals(posted + 1, twitter.statuses().size());
		assertEquals("甘".repeat(89) + SUFFIX, twitter.statuses().get(posted));
	}

	@Test
	public void cancelCallbackWithoutVerifierAndRejectedPostsCloseTheDialog() throws Exception {
		start();
		SmathTweetUtil.storeAccessToken(activity, new AccessToken("1-unknown", "secret"));
		activity.execOpenSpecialTweet("Sweets!", "sweets", "http://sweets.example/app", 3);
		focusEdit();
		activity.findViewById(100).performClick();
		assertEquals(View.INVISIBLE, overlay().getVisibility());

		activity.onOpenTweetDialog();
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SmathTweetUtil.TWEET_CALLBACK_URL + "?denied=x")));
		assertEquals(View.INVISIBLE, overlay().getVisibility());

		// The stand-in does not know the stored token, so the post is refused.
		activity.onOpenTweetDialog();
		int posted = twitter.statuses().size();
		post();
		assertEquals(posted, twitter.statuses().size());
		assertEquals("投稿に失敗しました。", title(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(0, SmathUtil.getIntFromUserDefault("SAVED_KEY_IS_BOOST_DONE"));
		assertEquals(View.INVISIBLE, overlay().getVisibility());
	}

	private void start() {
		controller = Robolectric.buildActivity(SweetsReligion.class).setup();
		activity = controller.get();
	}

	private EditText edit() {
		return (EditText) overlay().getChildAt(0);
	}

	private RelativeLayout overlay() {
		return (RelativeLayout) activity.findViewById(101).getParent();
	}

	/** A tap on the field gives it the focus, which closing the dialog hides the keyboard from. */
	private void focusEdit() {
		shadowOf(activity).setCurrentFocus(edit());
	}

	/** Taps 送る and waits for the post to finish. */
	private void post() throws Exception {
		focusEdit();
		ShadowAlertDialog.reset();
		activity.findViewById(101).performClick();
		assertEquals("投稿中。。", ShadowToast.getTextOfLatestToast());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
	}

	/** Follows the authorization URL as the signed-in user; returns where it redirects. */
	private static String signIn(String authorize) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(authorize).openConnection();
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		String callback = connection.getHeaderField("Location");
		connection.disconnect();
		assertTrue(callback.startsWith(SmathTweetUtil.TWEET_CALLBACK_URL + "?"));
		return callback;
	}

	/** AsyncTask work runs on real threads and hands its result to the main looper. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.nanoTime() + 10000000000L;
		while (!condition.call()) {
			assertTrue("timed out", System.nanoTime() < deadline);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}
}
