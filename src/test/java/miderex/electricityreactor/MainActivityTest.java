package miderex.electricityreactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheGameAndRunsFramesUntilPause() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ShadowGameSurfaceView display = Shadow.extract(content.getChildAt(0));

        Thread.sleep(300);
        int frames = display.getFrames();
        Thread.sleep(700);
        assertTrue(display.getFrames() > frames + 2);

        controller.pause();
        frames = display.getFrames();
        Thread.sleep(300);
        assertEquals(frames, display.getFrames());

        Bitmap screen = display.getBitmap();
        assertEquals(400, screen.getWidth());
        assertEquals(800, screen.getHeight());
        // 20 px tiles and 3 water rows above the map: ground on top, water below
        assertEquals(Color.parseColor("#7CB342"), screen.getPixel(10, 70));
        assertEquals(Color.parseColor("#1E88E5"), screen.getPixel(10, 670));
        // the HUD's energy icon and the menu button
        assertEquals(Color.parseColor("#FFB300"), screen.getPixel(20, 20));
        assertEquals(Color.parseColor("#455A64"), screen.getPixel(20, 742));

        SharedPreferences prefs = activity.getSharedPreferences("GAME_DATA", Context.MODE_PRIVATE);
        assertEquals("1000.00", prefs.getString("GAME_bDCOINS", null));
        assertTrue(prefs.getLong("GAME_MT", 0) > 0);
    }
}
