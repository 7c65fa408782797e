/*
 * Declares callbacks for both SurfaceHolder and SurfaceTexture lifecycles, so one implementation
 * can observe either kind of surface.
 */
package app.surface;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

public interface SurfaceCallback {

    void onSurfaceCreated(SurfaceHolder holder);

    void onSurfaceDestroyed(SurfaceHolder holder);

    void onHolderChanged(SurfaceHolder holder, int format, int width, int height);

    void onTextureSizeChanged(SurfaceTexture texture, int width, int height);

    boolean onTextureDestroyed(SurfaceTexture texture);

}
