/*
 * Drives the launcher activity under Robolectric and checks each bridge it offers the engine side:
 * the views built at start, the ad WebView slots, the back-button exit dialog, the review, new-app
 * and app-link alerts with their call counters, local-push alarms and their notification, URL and
 * tweet intents, and the user-default store. Each test starts from a freshly set-up activity.
 * Dialogs are driven through their buttons, and the main looper is idled so that their listeners
 * run before the checks.
 */
package com.bravavel.SweetsReligion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the launcher activity as the host does and calls it as the engine side would.
 */
@RunWith(RobolectricTestRunner.class)
public class SweetsReligionTest {
	private SweetsReligion activity;

	@Before
	public void setUp() {
		// setupActivity runs create, start and resume, so Cocos2dxActivity.onCreate has already
		// readied the user-default store and set the GL view before any test body runs.
		activity = Robolectric.setupActivity(SweetsReligion.class);
	}

	@Test
	public void startUpSetsTheGlViewAndAddsTheOverlayContainer() {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The GL view from onCreateView is the first content child, and the activity adds a
		// LinearLayout after it as the second.
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertTrue(content.getChildAt(1) instanceof LinearLayout);
		assertSame(activity, SweetsReligion.getJavaActivity());
	}

	@Test
	public void webViewSlotsAreDrawnRemovedShownAndRefreshed() {
		// The second argument is the slot index and the rest are x, y, width and height: 10 and 20
		// become the left and top margins and 280x250 the frame size, as checked below.
		activity.drawWebView("http://ads.example/rect.html", 0, 10, 20, 280, 250);
		activity.drawWebView("http://ads.example/banner.html", 1, 0, 430, 320, 50);
		WebView rect = activity.webViewObj.get(0).targetWebView;
		WebView banner = activity.webViewObj.get(1).targetWebView;

		assertEquals("http://ads.example/rect.html", shadowOf(rect).getLastLoadedUrl());
		LinearLayout.LayoutParams frame = (LinearLayout.LayoutParams) rect.getLayoutParams();
		assertEquals(10, frame.leftMargin);
		assertEquals(20, frame.topMargin);
		assertEquals(280, frame.width);
		assertEquals(250, frame.height);
		// Slot 0 and slot 1 get different ad-area backgrounds, so the index decides which drawable
		// a slot draws behind its page.
		assertEquals(R.drawable.alche_adarea_rect, shadowOf(rect.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.alche_adarea, shadowOf(banner.getBackground()).getCreatedFromResId());

		// Its own page loads inside; any other link opens outside.
		assertFalse(shadowOf(rect).getWebViewClient().shouldOverrideUrlLoading(rect, "http://ads.example/rect.html"));
		// Returning true stops the WebView from loading the link itself; the activity instead
		// starts an ACTION_VIEW intent for it, checked next.
		assertTrue(shadowOf(rect).getWebViewClient().shouldOverrideUrlLoading(rect, "http://shop.example/"));
		assertViewIntent("http://shop.example/");

		// removeWebView only hides the slot and keeps its WebView in webViewObj, so hiddenWebView
		// with a second argument of 0 makes that same view visible again.
		activity.removeWebView(0);
		assertEquals(View.INVISIBLE, rect.getVisibility());
		activity.hiddenWebView(0, 0);
		assertEquals(View.VISIBLE, rect.getVisibility());

		activity.removeWebView(0);
		// Drawing into a hidden slot reuses the existing WebView and reloads it rather than
		// building a new one; the one reload counted below shows this.
		activity.drawWebView("http://ads.example/other.html", 0, 0, 0, 10, 10);
		assertSame(rect, activity.webViewObj.get(0).targetWebView);
		assertEquals(View.VISIBLE, rect.getVisibility());
		assertEquals(1, shadowOf(rect).getReloadInvocations());
	}

	@Test
	public void backButtonOpensTheExitDialogWhichFinishesOrCloses() {
		// The activity consumes back on ACTION_DOWN without opening anything; the exit dialog
		// comes only on ACTION_UP, which pressBack sends.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		pressBack();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(first.isShowing());
		WebView ad = (WebView) ((ViewGroup) shadowOf(first).getView()).getChildAt(0);
		// The exit dialog's custom view holds a WebView that loads the large ad page.
		assertEquals(SmathBackDialog.AD_URL_LARGE, shadowOf(ad).getLastLoadedUrl());
		pressBack();
		// A second back while the dialog shows builds no new dialog, so the latest one is still
		// the first.
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());

		// The negative button keeps the activity running, and the next back then builds a fresh
		// dialog instance.
		clickButton(first, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		pressBack();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, second);

		clickButton(second, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reviewAlertShowsOnTheSecondCallAndKeepsItsCountInTheUserDefaultStore() {
		// The first call only counts: the counter in the user-default store becomes 1 and no alert
		// shows.
		activity.execOpenReviewAlert();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, SmathUtil.getIntFromUserDefault(SmathReviewAlert.SMATH_REVIEW_ALERT_CALL_COUNT_KEY));

		activity.execOpenReviewAlert();
		// The second call shows the alert; its neutral button resets the counter to 0, so the
		// count starts over.
		clickLatestDialog(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(0, SmathUtil.getIntFromUserDefault(SmathReviewAlert.SMATH_REVIEW_ALERT_CALL_COUNT_KEY));

		activity.execOpenReviewAlert();
		activity.execOpenReviewAlert();
		// Two more calls show it again; the positive button opens the review URL, and after that
		// the fourth call shows nothing.
		clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
		assertViewIntent(SmathReviewAlert.SMATH_REVIEW_ALERT_URL);
		activity.execOpenReviewAlert();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newAppAlertKeepsTheSameRuleInTheDefaultPreferences() {
		// The same show-on-second-call rule applies, but this counter lives in the default
		// SharedPreferences rather than the user-default store.
		activity.execOpenNewAppAlert("New app", "Sweets everywhere");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity)
				.getInt(SmathNewAppAlert.SMATH_NEW_APP_ALERT_CALL_COUNT_KEY, 0));

		activity.execOpenNewAppAlert("New app", "Sweets everywhere");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New app", shadowOf(dialog).getTitle().toString());
		assertEquals("Sweets everywhere", shadowOf(dialog).getMessage().toString());
		// After the negative button, the third call below shows nothing.
		clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);

		activity.execOpenNewAppAlert("New app", "Sweets everywhere");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, SmathUtil.getIntFromUserDefault(SmathNewAppAlert.SMATH_NEW_APP_ALERT_NO_REQUIRE));
	}

	@Test
	public void appLinkAlertShowsOncePerHigherVersionAndOpensTheStorePage() {
		// The first argument is joined to com.bravavel. in the Play Store URL: CandyShop becomes
		// details?id=com.bravavel.CandyShop.
		activity.execOpenAppLinkAlet("CandyShop", "Candy Shop", "A new game", 1);
		clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
		assertViewIntent("https://play.google.com/store/apps/details?id=com.bravavel.CandyShop");

		// The alert is remembered per version: a repeat with version 1 shows nothing, while a
		// higher version of 2 shows it again.
		activity.execOpenAppLinkAlet("CandyShop", "Candy Shop", "A new game", 1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		activity.execOpenAppLinkAlet("CandyShop", "Candy Shop", "A new game", 2);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void localPushIsScheduledCancelledAndShownWhenItFires() {
		// The app reads the host's clock, which stands still while the test runs.
		long now = ShadowSystem.currentTimeMillis();
		// The arguments are the message, the delay in seconds and an id. 3600 s becomes a trigger
		// of now plus 3,600,000 ms, and id 7 becomes the PendingIntent request code and later the
		// notification id.
		activity.addLocalPush("Sweets are ready", 3600, 7);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(now + 3600 * 1000L, alarm.getTriggerAtMs());
		PendingIntent operation = alarm.operation;
		assertEquals(7, shadowOf(operation).getRequestCode());
		// The saved intent is kept so that the alarm can be fired by hand after it has been
		// cancelled.
		Intent fired = shadowOf(operation).getSavedIntent();

		// Cancelling with the same id 7 leaves no alarm scheduled.
		activity.removeLocalPush(7);
		assertNull(alarms.getNextScheduledAlarm());

		// Passing the saved intent straight to AlarmReceiver imitates the alarm firing. It posts
		// notification 7 with the message as its text and the app name as its title, shows the
		// message as a toast and takes a wake lock.
		new AlarmReceiver().onReceive(activity, fired);
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(7);
		assertEquals("Sweets are ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(activity.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Sweets are ready", ShadowToast.getTextOfLatestToast());
		assertNotNull(ShadowPowerManager.getLatestWakeLock());
	}

	@Test
	public void urlAndTweetIntentsAreStarted() {
		// Both calls are static, so they reach the running activity without a reference to it. The
		// tweet URL joins the text and the link with one space, and its data string keeps them as
		// given.
		SweetsReligion.execOpenURL("http://sweets.example/");
		assertViewIntent("http://sweets.example/");
		SweetsReligion.execOpenTweet("Sweets!", "http://sweets.example/app");
		assertViewIntent("http://twitter.com/intent/tweet?text=Sweets! http://sweets.example/app");
	}

	@Test
	public void userDefaultValuesReadBackAndMissingKeysGiveTheFallback() {
		// Values round-trip through the stub Cocos2dxHelper store. A missing key gives an empty
		// string for strings, 0 for ints, or the passed initial value, 9 here.
		SmathUtil.setStringToUserDefault("NAME", "sweets");
		SmathUtil.setIntToUserDefault("COUNT", 3);
		assertEquals("sweets", SmathUtil.getStringFromUserDefault("NAME"));
		assertEquals(3, SmathUtil.getIntFromUserDefaultWithInitValue("COUNT", 9));
		assertEquals("", SmathUtil.getStringFromUserDefault("MISSING"));
		assertEquals(0, SmathUtil.getIntFromUserDefault("MISSING"));
		assertEquals(9, SmathUtil.getIntFromUserDefaultWithInitValue("MISSING", 9));
	}

	private void pressBack() {
		// Back is sent as ACTION_UP, the event the activity answers with the exit dialog.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
	}

	/** Clicks a button of the latest dialog and forgets it, so the next check sees only new dialogs. */
	private static void clickLatestDialog(int which) {
		clickButton(ShadowAlertDialog.getLatestAlertDialog(), which);
		ShadowAlertDialog.reset();
	}

	/** Button clicks reach the dialog's listener through the main looper. */
	private static void clickButton(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertViewIntent(String url) {
		// Each call takes the next started intent off the shadow's queue, so successive checks see
		// successive starts.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(url, started.getDataString());
	}
}
