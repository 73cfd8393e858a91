/*
 * Tests the upgrade dialog and the ManagerPower level methods. Each tier's upgrade price grows by
 * a factor of 1.15 per level, and levels stop at 50. Reaching level 25 in one tier unlocks the
 * next tier in a fixed chain. The dialog tests tap the running game; the rest call ManagerPower
 * built from seeded preferences.
 */
package miderex.electricityreactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest extends GameTestSupport {

    @Test
    public void solarCardBuysOneLevel() throws Exception {
        prefs().edit().putString("GAME_bDCOINS", "5000").commit();
        start();
        tapButton(UPGRADE);
        assertEquals("1", text(R.id.lvlSolarPanel));
        // The next level costs 1000 * 1.15 = 1150 for solar and 25M * 1.15 = 28.75M for wind.
        assertEquals("1.15k", text(R.id.twSolarPrice));
        assertEquals("1", text(R.id.lvlWind));
        assertEquals("28.75M", text(R.id.twWindPrice));

        click(R.id.solarPanels);
        assertEquals("2", text(R.id.lvlSolarPanel));
        // 1150 * 1.15 = 1322.5, shown as 1.32k.
        assertEquals("1.32k", text(R.id.twSolarPrice));
        frames(2);
        // 5000 - 1150 = 3850.
        assertEquals(0, coins().compareTo(new BigDecimal(3850)));

        click(R.id.solarPanels);
        click(R.id.solarPanels);
        click(R.id.solarPanels);
        // Levels 3 and 4 cost about 1.32k and 1.52k, which leaves near 1k, under the next price of
        // about 1.75k.
        assertEquals("Not enough money", toast());
        assertEquals("4", text(R.id.lvlSolarPanel));

        click(R.id.btn);
        assertFalse(dialog().isShowing());
        controller.pause();
    }

    @Test
    public void cardsFollowTheChainAndTheLevelCap() throws Exception {
        // Solar is one level short of 25, with enough coins for that level.
        prefs().edit().putInt("GAME_S_LVL", 24).putString("GAME_bDCOINS", "100000").commit();
        start();
        tapButton(UPGRADE);
        click(R.id.windTurbines);
        assertEquals("Upgrade Solar Panel to 25LVL", toast());
        assertFalse(dialog().findViewById(R.id.windTurbines2).isEnabled());

        click(R.id.solarPanels);
        assertEquals("25", text(R.id.lvlSolarPanel));
        // Wind is open now and its card tries the upgrade; the water turbine is next in the chain
        click(R.id.windTurbines);
        // Wind is unlocked, but 28.75M is more than the 100k held.
        assertEquals("Not enough money", toast());
        assertTrue(dialog().findViewById(R.id.windTurbines2).isEnabled());
        click(R.id.windTurbines2);
        assertEquals("Upgrade Wind Turbine to 25LVL", toast());
        controller.pause().stop().destroy();

        prefs().edit().putInt("GAME_S_LVL", 50).commit();
        start();
        tapButton(UPGRADE);
        // Level 50 is the cap, so there is no price and no tag.
        assertEquals("MAX LVL", text(R.id.twSolarPrice));
        assertEquals("", text(R.id.twSolarPriceTag));
        click(R.id.solarPanels);
        assertEquals("Max level reached", toast());
        assertEquals("50", text(R.id.lvlSolarPanel));
        controller.pause();
    }

    @Test
    public void updateCheckNeedsTheUpgradePriceBelowTheCap() {
        ManagerPower managerPower = newManager("1149.99");
        // 1149.99 is a cent short of the 1150 price.
        assertFalse(managerPower.updateCheck(2));
        managerPower = newManager("1150");
        assertTrue(managerPower.updateCheck(2));
        // updateCheck refuses the powerwall id 10 and ground id 1.
        assertFalse(managerPower.updateCheck(10));
        assertFalse(managerPower.updateCheck(1));

        managerPower.updateLVL(2);
        assertEquals("0", managerPower.getCoins());
        assertEquals("2", managerPower.getSLVL(2));

        prefs().edit().putInt("GAME_S_LVL", 49).commit();
        managerPower = newManager("1000000000");
        assertFalse(managerPower.maxLVL(2));
        assertTrue(managerPower.updateCheck(2));
        managerPower.updateLVL(2);
        // Level 49 plus one reaches the cap of 50, after which no price is shown.
        assertTrue(managerPower.maxLVL(2));
        assertFalse(managerPower.updateCheck(2));
        assertEquals("MAX LVL", managerPower.getUpgradeSPrice(2));
    }

    @Test
    public void upgradePriceGrowsByAFactorPerLevel() {
        ManagerPower managerPower = newManager("1000");
        assertEquals("1150", managerPower.getUpgradePrice(2));
        assertEquals("28750000", managerPower.getUpgradePrice(3));
        // The powerwall's upgrade price is 0.
        assertEquals("0", managerPower.getUpgradePrice(10));
        prefs().edit().putInt("GAME_S_LVL", 2).commit();
        managerPower = newManager("1000");
        // The level 2 price of 1322.5 comes out as 1322 in the full form and 1.32k in the short
        // one.
        assertEquals("1322", managerPower.getUpgradePrice(2));
        assertEquals("1.32k", managerPower.getSPrice(2));
    }

    @Test
    public void level25OfEachTierUnlocksTheNext() {
        // The unlock chain: each id opens when the id before it reaches level 25, and levels[i -
        // 1] names the level key of chain[i - 1].
        int[] chain = {2, 3, 5, 4, 8, 7, 47, 6, 22, 76};
        String[] levels = {"GAME_S_LVL", "GAME_W_LVL", "GAME_WW_LVL", "GAME_H_LVL", "GAME_WV_LVL",
                "GAME_C_LVL", "GAME_G_LVL", "GAME_N_LVL", "GAME_F_LVL"};
        ManagerPower managerPower = newManager("1000");
        assertTrue(managerPower.getItemState(2));
        assertFalse(managerPower.getItemState(3));
        // getUnlockInfo is true only for the next locked item in the chain.
        assertTrue(managerPower.getUnlockInfo(3));
        assertFalse(managerPower.getUnlockInfo(5));
        assertEquals(1, managerPower.getPowerwallLVL());

        for (int i = 1; i < chain.length; i++) {
            prefs().edit().putInt(levels[i - 1], 25).commit();
            managerPower = newManager("1000");
            for (int j = 1; j <= i; j++) {
                assertTrue(managerPower.getItemState(chain[j]));
                assertFalse(managerPower.getUnlockInfo(chain[j]));
            }
            if (i + 1 < chain.length) {
                assertFalse(managerPower.getItemState(chain[i + 1]));
                assertTrue(managerPower.getUnlockInfo(chain[i + 1]));
            }
            // The powerwall level equals the number of open tiers.
            assertEquals(i + 1, managerPower.getPowerwallLVL());
        }
        // With every tier open, the powerwall limit is 50.
        assertEquals(50, managerPower.getPowerwallMaxCount());
    }
}
