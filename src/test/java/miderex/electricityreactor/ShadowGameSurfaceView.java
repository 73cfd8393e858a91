// Stands in for the device's display: Robolectric's own SurfaceView holder answers no surface and
// no canvas, so the game thread could not draw. This holder answers a valid Surface and a Canvas on
// a Bitmap of the view's size (the display's), and keeps the last frame posted, bitmap and canvas, which the tests read back.
package miderex.electricityreactor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Applies to every SurfaceView in the tests that use this shadow, GameView included.
 */
@Implements(SurfaceView.class)
public class ShadowGameSurfaceView extends ShadowSurfaceView {

    // One surface for all views, never released, so nothing warns that it was left open.
    private static final Surface SURFACE = new Surface(new SurfaceTexture(0));

    private final DisplayHolder holder = new DisplayHolder();
    /**
     * Volatile because the game thread writes these while the test thread polls them.
     */
    private volatile Bitmap bitmap;
    private volatile Canvas canvas;
    /**
     * Goes up once per posted frame; frames() in GameTestSupport waits on it.
     */
    private volatile int frames;

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public int getFrames() {
        return frames;
    }

    private class DisplayHolder extends FakeSurfaceHolder {

        /**
         * The bitmap being drawn; tests see it only once unlockCanvasAndPost publishes it, so
         * never half drawn.
         */
        private Bitmap drawing;

        @Override
        public Surface getSurface() {
            return SURFACE;
        }

        @Override
        public Canvas lockCanvas() {
            // A new bitmap each frame: Robolectric's canvas keeps a description of every call on
            // its bitmap, which would slow each later frame. The game view fills the display.
            DisplayMetrics display = realView.getResources().getDisplayMetrics();
            // The display metrics give 400 by 800 under the tests' settings.
            drawing = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
            return new Canvas(drawing);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // bitmap and canvas are set before frames++, so a reader that sees the new count also
            // sees this frame's bitmap and canvas.
            bitmap = drawing;
            ShadowGameSurfaceView.this.canvas = canvas;
            frames++;
        }
    }
}
