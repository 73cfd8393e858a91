/*
 * Drives the game from tests. start builds MainActivity through its full start-up. The tap helpers
 * turn button indices and map cells into pixel touches, and frames waits on the count of frames
 * the game thread has drawn. Most results are read from the saved game in GAME_DATA, so assertions
 * on it come after a frames call.
 */
package miderex.electricityreactor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/**
 * Starts the game as the launcher does, on the 400 x 800 px display of robolectric.properties:
 * 20 px tiles, 3 water rows above the map and the button bar at y 740..780.
 */
abstract class GameTestSupport {

    /**
     * Button indices: tapButton turns them into x = index * 100 + 50 at y 760, so UPGRADE taps x
     * 250, while SHOP taps x 370.
     */
    static final int MENU = 0, DELETE = 1, UPGRADE = 2, SHOP = 3;

    ActivityController<MainActivity> controller;
    GameView gameView;
    ShadowGameSurfaceView display;

    void start() {
        // setup runs create, start and resume, so GameView.resume has been called on return.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        gameView = (GameView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        // The view's shadow, which counts posted frames and keeps the last bitmap and canvas.
        display = Shadow.extract(gameView);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("GAME_DATA", Context.MODE_PRIVATE);
    }

    /** A ManagerPower as GameView makes it, reading the saved game. */
    static ManagerPower newManager() {
        ManagerPower managerPower = new ManagerPower(RuntimeEnvironment.getApplication());
        managerPower.updateData();
        return managerPower;
    }

    static ManagerPower newManager(String coins) {
        // The coins are stored before updateData reads them, so the manager starts with this
        // balance.
        prefs().edit().putString("GAME_bDCOINS", coins).commit();
        return newManager();
    }

    void tap(float x, float y) {
        // Sends a single ACTION_DOWN, with no matching up event.
        gameView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    void tapButton(int button) {
        tap(button == SHOP ? 370 : button * 100 + 50, 760);
    }

    void tapTile(int x, int row) {
        // Adds the 3 water rows above the map and aims at the cell centre: tile (5, 5) is touched
        // at (110, 170).
        tap(x * 20 + 10, (row + 3) * 20 + 10);
    }

    /** Waits until the game thread has run this many more frames, each saving the game first. */
    void frames(int count) throws InterruptedException {
        // Counts from the frames already drawn, and fails after 30 seconds without enough frames
        // instead of hanging.
        int until = display.getFrames() + count;
        long deadline = System.currentTimeMillis() + 30000;
        while (display.getFrames() < until) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the game thread stopped drawing");
            }
            Thread.sleep(20);
        }
    }

    /** The tile id at that map cell, from the saved map. */
    static int tile(int x, int row) {
        // row picks the ;-separated part and x the ,-separated cell, as saveMap writes them.
        return Integer.parseInt(prefs().getString("GAME_MAP", "").split(";")[row].split(",")[x]);
    }

    static BigDecimal coins() {
        return new BigDecimal(prefs().getString("GAME_bDCOINS", "0"));
    }

    /** The HUD's first line: watts/s | powerwall %, as the last frame drew it. */
    String hud() {
        ShadowCanvas canvas = Shadow.extract(display.getCanvas());
        // Text event 0 is the first text drawn on the last frame's canvas.
        return canvas.getDrawnTextEvent(0).text;
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    static void click(int id) {
        dialog().findViewById(id).performClick();
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
