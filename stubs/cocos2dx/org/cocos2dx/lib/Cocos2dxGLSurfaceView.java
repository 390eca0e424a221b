/*
 * Stand-in for the Cocos2d-x engine's GL view. It is a plain GLSurfaceView: the game's renderer
 * lives in the native engine, which is not rebuilt, so none is set.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}
}
