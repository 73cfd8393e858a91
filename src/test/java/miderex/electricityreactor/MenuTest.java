/*
 * Tests the menu dialog and the ManagerPower calls behind it: the game-level upgrade and restart,
 * sound, consent, and the welcome-back dialog that pays coins earned while the game was paused.
 * The dialog tests tap the running game and read the saved values after a few frames. The other
 * tests build ManagerPower straight from seeded preferences.
 */
package miderex.electricityreactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends GameTestSupport {

    @Test
    public void upgradeCardStartsTheNextGameLevel() throws Exception {
        // Stellarator level 50 at game level 1 makes the upgrade card usable, and the solar panel
        // placed next lets the test see the reset.
        prefs().edit().putInt("GAME_ST_LVL", 50).putInt("GAME_S_LVL", 10).putString("GAME_bDCOINS", "5000").commit();
        start();
        tapButton(SHOP);
        click(R.id.solarPanels);
        tapTile(5, 5);
        tapButton(MENU);
        assertEquals(" 1", text(R.id.twUpgradeLVL));
        assertTrue(dialog().findViewById(R.id.updateCard).isEnabled());
        click(R.id.updateCard);
        assertFalse(dialog().isShowing());
        frames(3);
        // Moving to game level 2 resets the coins to 1000, the solar count, the levels and the
        // map, and the HUD's powerwall goes from 100% to 200%.
        assertEquals(2, prefs().getInt("GAME_LEVEL", 0));
        assertEquals("1000.00", prefs().getString("GAME_bDCOINS", null));
        assertEquals(0, prefs().getInt("GAME_S", -1));
        assertEquals(1, prefs().getInt("GAME_S_LVL", 0));
        assertEquals(1, prefs().getInt("GAME_ST_LVL", 0));
        assertEquals(1, tile(5, 5));
        assertEquals("0/s|200%", hud());

        tapButton(MENU);
        assertTrue(dialog().isShowing());
        assertEquals(" 2", text(R.id.twUpgradeLVL));
        // The stellarator level is back at 1, so the card is off again.
        assertFalse(dialog().findViewById(R.id.updateCard).isEnabled());
        controller.pause();
    }

    @Test
    public void soundCardTurnsSoundOffAndOn() throws Exception {
        start();
        tapButton(MENU);
        assertEquals("ON", text(R.id.twSound));
        click(R.id.updateSound);
        assertEquals("OFF", text(R.id.twSound));
        assertEquals(R.drawable.ic_volume_mute_white,
                shadowOf(dialog().findViewById(R.id.imgSound).getBackground()).getCreatedFromResId());
        frames(2);
        assertFalse(prefs().getBoolean("GAME_SOUNDS", true));

        click(R.id.updateSound);
        assertEquals("ON", text(R.id.twSound));
        assertEquals(R.drawable.ic_volume_up_white,
                shadowOf(dialog().findViewById(R.id.imgSound).getBackground()).getCreatedFromResId());
        frames(2);
        assertTrue(prefs().getBoolean("GAME_SOUNDS", false));
        controller.pause();
    }

    @Test
    public void consentPrivacyPolicyAndClose() throws Exception {
        start();
        // Starting the game leaves Consent at 2; the test sets 1, and the ad card then shows.
        assertEquals(2, prefs().getInt("Consent", 0));
        prefs().edit().putInt("Consent", 1).commit();
        tapButton(MENU);
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.updateAd).getVisibility());
        click(R.id.updateAd);
        assertEquals(2, prefs().getInt("Consent", 0));

        click(R.id.twPrivacyPolicy);
        Intent browser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://privacy.example/home", browser.getDataString());

        AlertDialog menu = dialog();
        click(R.id.btn);
        assertFalse(menu.isShowing());
        tapButton(MENU);
        assertTrue(dialog().isShowing());
        controller.pause();
    }

    private void comeBackAfter(long away) {
        controller.pause();
        // Moving GAME_MT back by away milliseconds makes resume see that much time gone.
        prefs().edit().putLong("GAME_MT", System.currentTimeMillis() - away).commit();
        controller.resume();
    }

    @Test
    public void welcomeBackCreditsIdleEarningsAndTheAdCreditsThemAgain() throws Exception {
        // One solar panel makes 10/s; 120 s away at a fifth of that is 120 * 10 / 5 = 240 coins.
        prefs().edit().putInt("GAME_S", 1).commit();
        start();
        // The first start shows no dialog.
        assertNull(dialog());

        controller.pause();
        BigDecimal before = coins();
        comeBackAfter(120000);
        // The time that resume takes before it reads the clock may add a second and a few coins
        assertTrue(text(R.id.textViewTime).matches("2M [0-9]S"));
        int idle = Integer.parseInt(text(R.id.textViewCoinsValue));
        assertTrue(idle >= 240 && idle < 250);
        assertEquals("PLAY", text(R.id.btnPlay));
        click(R.id.btnPlay);
        assertFalse(dialog().isShowing());
        frames(2);
        controller.pause();
        BigDecimal played = coins();
        // PLAY pays the idle coins once, plus what the two frames sold.
        assertTrue(played.subtract(before).compareTo(new BigDecimal(240)) >= 0);

        comeBackAfter(120000);
        assertEquals("WATCH AD", text(R.id.btnDouble));
        click(R.id.btnDouble);
        assertFalse(dialog().isShowing());
        assertEquals("Coins doubled", toast());
        frames(2);
        controller.pause();
        // WATCH AD pays twice the idle amount, so at least 480.
        assertTrue(coins().subtract(played).compareTo(new BigDecimal(480)) >= 0);

        AlertDialog last = dialog();
        comeBackAfter(30000);
        // Thirty seconds away brings up no new dialog.
        assertSame(last, dialog());
        controller.pause();
    }

    @Test
    public void restartResetsProgressAndRaisesTheGameLevel() {
        prefs().edit().putInt("GAME_W", 3).putInt("GAME_W_LVL", 30).putInt("GAME_PS", 2)
                .putString("GAME_bDCOINS", "99999").putBoolean("GAME_SOUNDS", false).commit();
        ManagerPower managerPower = newManager();
        // updateData after restart reloads the new state: level 2, 1k coins, wind level 1 and no
        // powerwalls, while sound stays off.
        managerPower.restart();
        managerPower.updateData();
        assertEquals(2, managerPower.getGameLevel());
        assertEquals("1k", managerPower.getCoins());
        assertEquals("1", managerPower.getSLVL(3));
        assertEquals("0", managerPower.getPowerwallCount());
        assertFalse(managerPower.getSounds());
        managerPower.update();
        assertEquals("0", managerPower.getProducedCoins());
        // At level 2 the powerwall is 200 with no powerwall built.
        assertEquals("200", managerPower.getPowerwall());
    }

    @Test
    public void idleEarningsAreAFifthOfTheProductionForTheTimeAway() {
        prefs().edit().putInt("GAME_W", 2).commit();
        ManagerPower managerPower = newManager();
        // Two wind turbines at 5k/s each make 10k/s. A fifth of that over 1000, taken as
        // milliseconds, is 2k, and addIdleCoins adds it to the 1k start.
        assertEquals("2k", managerPower.getCoinProduction(1000));
        managerPower.addIdleCoins();
        assertEquals("3k", managerPower.getCoins());
        // 99 is under a second, so it gives 0.
        assertEquals("0", managerPower.getCoinProduction(99));
    }

    @Test
    public void gameLevelUpgradeNeedsTheLastStellaratorLevelBelowLevel9() {
        prefs().edit().putInt("GAME_ST_LVL", 49).commit();
        // Level 49 is one short of the last stellarator level, 50.
        assertFalse(newManager().getUpdateState());
        prefs().edit().putInt("GAME_ST_LVL", 50).commit();
        assertTrue(newManager().getUpdateState());
        assertFalse(newManager().maxGameLevel());
        prefs().edit().putInt("GAME_LEVEL", 9).commit();
        // Game level 9 is the top, so there is no further upgrade even with the stellarator at 50.
        assertFalse(newManager().getUpdateState());
        assertTrue(newManager().maxGameLevel());
    }
}
