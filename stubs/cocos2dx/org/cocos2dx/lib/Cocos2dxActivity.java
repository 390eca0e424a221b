/*
 * Stand-in for the Cocos2d-x engine's activity, which is not part of this repository. It does
 * only what SweetsReligion relies on: it readies the user-default store and sets the GL view
 * built by onCreateView() as the content. No renderer and no native game loop run here.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
		this.setContentView(this.onCreateView());
	}

	public abstract Cocos2dxGLSurfaceView onCreateView();
}
