// Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView (not served here): the surface the game draws on.
// No renderer is set, as no engine runs here.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
