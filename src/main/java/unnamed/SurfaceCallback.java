/*
 * Forwards SurfaceHolder lifecycle events to a RenderSurfaceView. Creation and destruction update
 * the view's surfaceAvailable flag. Each event acts on the renderer only when one is attached and
 * the view is not paused: creation connects the surface, a size change passes the new width and
 * height on, and destruction calls the renderer's c method.
 */
package unnamed;

import android.view.SurfaceHolder;

public final class SurfaceCallback implements SurfaceHolder.Callback {
    public final RenderSurfaceView surfaceView;

    public SurfaceCallback(RenderSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        RenderSurfaceView view = this.surfaceView;
        io.flutter.embedding.engine.renderer.e renderer = view.renderer;
        if (renderer != null && !view.paused) {
            if (renderer == null) {
                Failures.illegalState("changeSurfaceSize() should only be called when flutterRenderer is non-null.");
                return;
            }
            // The format argument is ignored; only width and height are forwarded.
            renderer.a.onSurfaceChanged(width, height);
            return;
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        RenderSurfaceView view = this.surfaceView;
        // Recorded even while paused or without a renderer, so the flag follows the holder's
        // surface regardless.
        view.surfaceAvailable = true;
        if (view.renderer != null && !view.paused) {
            view.connectSurfaceToRenderer();
            return;
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        RenderSurfaceView view = this.surfaceView;
        view.surfaceAvailable = false;
        io.flutter.embedding.engine.renderer.e renderer = view.renderer;
        if (renderer == null || view.paused) {
            return;
        }
        if (renderer == null) {
            Failures.illegalState("disconnectSurfaceFromRenderer() should only be called when flutterRenderer is non-null.");
            return;
        }
        renderer.c();
    }
}
