/*
 * Provides static helpers for the activity code: a one-button alert dialog, a toast placed by
 * gravity, string and int reads and writes through the Cocos2dxHelper key-value store, and pixel
 * placement of a view inside a RelativeLayout.
 */
package com.bravavel.SweetsReligion;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxHelper;

public class SmathUtil {
	public SmathUtil(Context context) {
		
	}
	
	/**
	 * The positive button has no listener, so tapping it only dismisses the dialog.
	 */
	public static void showSimpleDialog(Context context, String title, String message,String buttonName) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(buttonName, null);
        alertDialog.create();
        alertDialog.show();
    }
    public static void showSimpleToast(Context context, String message, int showLength, int gravity) {
        Toast t = Toast.makeText(context, message, showLength);
        // Offsets are 0, so the toast sits exactly where the gravity places it.
        t.setGravity(gravity, 0, 0);
        t.show();
    }
    
    
    public static String getStringFromUserDefault(String key) {
    	// An absent key reads as an empty string here, and as 0 in getIntFromUserDefault.
    	return Cocos2dxHelper.getStringForKey(key, "");
    }
    public static int getIntFromUserDefault(String key) {
    	return Cocos2dxHelper.getIntegerForKey(key, 0);
    }
    
    public static int getIntFromUserDefaultWithInitValue(String key, int initValue) {
    	return Cocos2dxHelper.getIntegerForKey(key, initValue);
    }
    
    public static void setStringToUserDefault(String key, String value) {
    	Cocos2dxHelper.setStringForKey(key, value);
    }
    public static void setIntToUserDefault(String key, int value) {
    	Cocos2dxHelper.setIntegerForKey(key, value);
    }
    
	
	/**
	 * The view must already sit in a RelativeLayout, or the cast throws ClassCastException; x and
	 * y become left and top margins in pixels.
	 */
	public static void setViewFrame(View view, int x, int y, int w, int h) {
		RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) view.getLayoutParams();
		frame.leftMargin = x;
		frame.topMargin = y;
		frame.width = w;
		frame.height = h;
		view.setLayoutParams(frame);
	}
}
