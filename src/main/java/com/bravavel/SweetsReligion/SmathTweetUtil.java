/*
 * Builds twitter4j clients from the consumer key pair in the app's string resources, and keeps the
 * user's OAuth access token in a private SharedPreferences file so that later starts skip sign-in.
 * The public static fields carry the current share's text, context, callback URL and id between
 * callers. storeAccessToken must have run once before hasAccessToken reports true and
 * getTwitterInstance attaches the token.
 */
package com.bravavel.SweetsReligion;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/*
 * Twitterでの布教に使う値と、アクセストークンの保存をまとめたクラス。
 */
public class SmathTweetUtil {
	/**
	 * Set by execOpenSpecialTweet and read by the tweet dialog and the OAuth flow.
	 */
	public static String TWEET_POST_TEXT = "";
	public static String TWEET_POST_CONTEXT = "";
	public static String TWEET_CALLBACK_URL = "";
	public static int TWEET_CONTEXT_ID = 0;

	private final static String PREF_NAME = "SMATH_TWITTER_ACCESS_TOKEN";
	private final static String PREF_KEY_TOKEN = "token";
	private final static String PREF_KEY_TOKEN_SECRET = "token_secret";

	//strings.xmlのコンシューマキーと、保存済みならアクセストークンを設定したTwitterを返す
	public static Twitter getTwitterInstance(Context context) {
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(context.getString(R.string.twitter_consumer_key),
				context.getString(R.string.twitter_consumer_secret));

		// Only both keys together count as a token. Without them the client comes back with no
		// access token and must go through the OAuth sign-in before it can post.
		if (hasAccessToken(context)) {
			SharedPreferences sp = getPreferences(context);
			twitter.setOAuthAccessToken(new AccessToken(sp.getString(PREF_KEY_TOKEN, null),
					sp.getString(PREF_KEY_TOKEN_SECRET, null)));
		}
		return twitter;
	}

	public static boolean hasAccessToken(Context context) {
		SharedPreferences sp = getPreferences(context);
		return sp.getString(PREF_KEY_TOKEN, null) != null && sp.getString(PREF_KEY_TOKEN_SECRET, null) != null;
	}

	public static void storeAccessToken(Context context, AccessToken accessToken) {
		SharedPreferences.Editor edit = getPreferences(context).edit();
		edit.putString(PREF_KEY_TOKEN, accessToken.getToken());
		edit.putString(PREF_KEY_TOKEN_SECRET, accessToken.getTokenSecret());
		// commit writes synchronously, so a hasAccessToken call made straight after this one
		// already sees the token.
		edit.commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
