/*
 * Builds one GameView in onCreate, sized to the display's real pixels, and relays onResume and
 * onPause to its resume and pause.
 */
package miderex.electricityreactor;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;

// The launcher activity: shows GameView over the whole display and passes the lifecycle on to it
public class MainActivity extends Activity {

    private GameView gameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The display's full size in pixels
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);

        gameView = new GameView(this, size.x, size.y);
        setContentView(gameView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume always runs after onCreate, so gameView is set here.
        gameView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        gameView.pause();
    }
}
