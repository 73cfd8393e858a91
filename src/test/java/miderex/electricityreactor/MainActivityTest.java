/*
 * Starts the game, lets it draw, and pauses it. It then checks that drawing stopped, reads colours
 * from the last frame, and checks the first saved values.
 */
package miderex.electricityreactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends GameTestSupport {

    @Test
    public void startShowsTheGameAndRunsFramesUntilPause() throws Exception {
        start();
        frames(6);

        controller.pause();
        // A frame count that does not change over 300 ms shows that pause stopped the drawing.
        int frames = display.getFrames();
        Thread.sleep(300);
        assertEquals(frames, display.getFrames());

        Bitmap screen = display.getBitmap();
        assertEquals(400, screen.getWidth());
        assertEquals(800, screen.getHeight());
        // Ground on top, a polluted tile in it, water below
        assertEquals(Color.parseColor("#7CB342"), screen.getPixel(10, 70));
        // Tile (3, 4) is screen row 7, counting the 3 water rows.
        assertEquals(Color.parseColor("#757575"), screen.getPixel(3 * 20 + 10, 7 * 20 + 10));
        // y 670 is screen row 33, which is map row 30, in the water part.
        assertEquals(Color.parseColor("#1E88E5"), screen.getPixel(10, 670));
        // The HUD's energy icon, its two lines of text and the four buttons
        assertEquals(Color.parseColor("#FFB300"), screen.getPixel(20, 20));
        assertEquals("0/s|100%", hud());
        assertEquals("1k", ((ShadowCanvas) Shadow.extract(display.getCanvas())).getDrawnTextEvent(1).text);
        for (int x : new int[] {20, 120, 220, 320}) {
            assertEquals(Color.parseColor("#455A64"), screen.getPixel(x, 742));
        }

        // A new game saves 1000 coins and sets a time in GAME_MT.
        assertEquals("1000.00", prefs().getString("GAME_bDCOINS", null));
        assertTrue(prefs().getLong("GAME_MT", 0) > 0);
    }
}
