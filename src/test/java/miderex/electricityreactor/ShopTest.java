/*
 * Tests buying from the shop: unlock hints, placement on the right terrain, powerwalls from ads,
 * and the ManagerPower checks and prices behind them. The running-game tests tap the shop and the
 * map, then read the saved game after some frames. The other tests seed coins, counts and levels
 * in preferences and call ManagerPower directly. Amounts are shown in short units such as k, M, B
 * and T.
 */
package miderex.electricityreactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class ShopTest extends GameTestSupport {

    @Test
    public void solarCardThenGroundTapPlacesAndSells() throws Exception {
        start();
        tapButton(SHOP);
        assertTrue(dialog().isShowing());
        assertEquals("1k", text(R.id.twSolarPrice));
        assertEquals("10/s", text(R.id.twSolarPanelE));
        assertEquals("25M", text(R.id.twWindPrice));
        // Wind is next in the chain and tells what unlocks it; the water turbine is not yet
        click(R.id.windTurbines);
        // Instead of buying, wind shows what unlocks it: solar level 25.
        assertEquals("Upgrade Solar Panel to 25LVL", toast());
        assertTrue(dialog().findViewById(R.id.windTurbines).isEnabled());
        assertFalse(dialog().findViewById(R.id.windTurbines2).isEnabled());

        click(R.id.solarPanels);
        assertFalse(dialog().isShowing());
        // Water is refused for a solar panel and the game keeps waiting, so the ground tap after
        // it still places the panel.
        tapTile(5, 30);
        tapTile(5, 5);
        frames(2);
        assertEquals(0, tile(5, 30));
        assertEquals(2, tile(5, 5));
        // Paying the 1k price leaves the balance under 1000, even though frames add sales.
        assertTrue(coins().compareTo(new BigDecimal(1000)) < 0);

        // The panel's watt is sold every frame
        BigDecimal sold = coins();
        frames(3);
        assertTrue(coins().compareTo(sold) > 0);
        // One panel gives 10/s, and with no powerwall built the powerwall shows 100%.
        assertEquals("10/s|100%", hud());

        tapButton(SHOP);
        tapTile(6, 5);
        tapButton(SHOP);
        click(R.id.solarPanels);
        // With less than 1k the solar card refuses, and tile (6, 5) stays ground.
        assertEquals("Not enough money", toast());
        frames(2);
        assertEquals(1, tile(6, 5));
        controller.pause();
    }

    @Test
    public void waterTurbineGoesOnWaterOnly() throws Exception {
        // Wind level 25 opens the water turbine, and 20 billion coins cover it.
        prefs().edit().putInt("GAME_W_LVL", 25).putString("GAME_bDCOINS", "20000000000").commit();
        start();
        tapButton(SHOP);
        click(R.id.windTurbines2);
        tapTile(5, 5);
        tapTile(5, 30);
        frames(2);
        controller.pause();
        // The water turbine skips ground and goes on water.
        assertEquals(1, tile(5, 5));
        assertEquals(5, tile(5, 30));
        assertTrue(coins().compareTo(new BigDecimal("6000000000")) < 0);
    }

    @Test
    public void adsGivePowerwallsAndCoins() throws Exception {
        start();
        tapButton(SHOP);
        Button watchAd = dialog().findViewById(R.id.btnPower);
        assertEquals("WATCH AD", watchAd.getText().toString());
        // Stored powerwalls out of a limit of 5; one ad stores one.
        assertEquals("0/5", text(R.id.twStored));
        watchAd.performClick();
        assertEquals("1/5", text(R.id.twStored));
        assertEquals("1 PLACE TO USE", text(R.id.twStoredTag2));

        assertEquals(View.VISIBLE, dialog().findViewById(R.id.coins).getVisibility());
        // With no production the coin card offers 1k, so the balance goes from 1000 to 2000.
        assertEquals("+1k", text(R.id.twCoin));
        click(R.id.coins);
        frames(2);
        assertEquals(0, coins().compareTo(new BigDecimal(2000)));

        click(R.id.powerwall);
        tapTile(5, 5);
        frames(2);
        assertEquals(10, tile(5, 5));
        // A placed powerwall raises the powerwall from 100% to 102%.
        assertEquals("0/s|102%", hud());
        // Placed for free, and the one stored is used up
        assertEquals(0, coins().compareTo(new BigDecimal(2000)));
        tapButton(SHOP);
        tapButton(SHOP);
        click(R.id.powerwall);
        // No stored powerwall is left, so the card asks for another ad.
        assertEquals("Watch ad to get more", toast());
        click(R.id.btn);
        assertFalse(dialog().isShowing());
        controller.pause();
    }

    @Test
    public void buyChecksNeedTheStockPriceOrAStoredPowerwall() {
        ManagerPower managerPower = newManager("25000000");
        // 25M is exactly the wind price. The water turbine costs more, a powerwall needs one
        // stored, and id 1 is ground, not an item.
        assertTrue(managerPower.checkBuyEligibility(3));
        assertFalse(managerPower.checkBuyEligibility(5));
        assertFalse(managerPower.checkBuyEligibility(10));
        assertFalse(managerPower.checkBuyEligibility(1));
        assertFalse(managerPower.buyItemCheck(5));
        assertEquals("25M", managerPower.getCoins());

        assertTrue(managerPower.buyItemCheck(3));
        assertEquals("0", managerPower.getCoins());
        // Buying wind spent all 25M, so even the 1k solar panel is refused.
        assertFalse(managerPower.checkBuyEligibility(2));
        assertFalse(managerPower.buyItemCheck(2));

        assertFalse(managerPower.buyItemCheck(10));
        managerPower.addPowerwall();
        assertTrue(managerPower.checkBuyEligibility(10));
        // One stored powerwall buys one powerwall, and after that none is left.
        assertTrue(managerPower.buyItemCheck(10));
        assertFalse(managerPower.checkBuyEligibility(10));
        managerPower.update();
        assertEquals("102", managerPower.getPowerwall());
    }

    @Test
    public void everyHydroPlantBoughtProducesAndRemovingOneKeepsTheOther() {
        ManagerPower managerPower = newManager("16000000000000");
        // Two hydro plants give 5T together; removing one halves it to 2.50T.
        assertTrue(managerPower.buyItemCheck(4));
        assertTrue(managerPower.buyItemCheck(4));
        managerPower.update();
        assertEquals("5T", managerPower.getProducedCoins());
        managerPower.updateRemoveCount(4);
        managerPower.update();
        assertEquals("2.50T", managerPower.getProducedCoins());
    }

    @Test
    public void removingTheLastPlantLeavesEnoughForASolarPanel() {
        ManagerPower managerPower = newManager("1000");
        managerPower.buyItemCheck(2);
        managerPower.updateRemoveCount(2);
        // Buying and then removing the panel brings the balance back to 1k.
        assertEquals("1k", managerPower.getCoins());
    }

    @Test
    public void stockPricesProductionAndTheAdReward() {
        prefs().edit().putInt("GAME_W", 2).commit();
        ManagerPower managerPower = newManager("1000");
        assertEquals("15B", managerPower.getStockPrice(5));
        assertEquals("90N", managerPower.getStockPrice(76));
        // The powerwall costs nothing in coins, and ground id 1 has a blank price.
        assertEquals("0", managerPower.getStockPrice(10));
        assertEquals(" ", managerPower.getStockPrice(1));
        // Production per plant: a wind turbine makes 5k/s and a powerwall 0/s.
        assertEquals("5k/s", managerPower.getCoinsProduction(3));
        assertEquals("0/s", managerPower.getCoinsProduction(10));
        // The ad gives 150 times the production per second once that is past 1000
        managerPower.update();
        // Two turbines make 10k/s, so the ad gives 150 * 10k = 1.5M.
        assertEquals("1.50M", managerPower.getAdCoins());
    }

    @Test
    public void convertCoinsKeepsThreeDigitsTwoDecimalsAndAUnit() {
        ManagerPower managerPower = newManager("1000");
        assertEquals("0", managerPower.convertCoins("0"));
        assertEquals("999", managerPower.convertCoins("999"));
        // Whole values drop the decimals: 1000 is 1k, but 1500 is 1.50k.
        assertEquals("1k", managerPower.convertCoins("1000"));
        assertEquals("1.50k", managerPower.convertCoins("1500"));
        // Extra digits are cut, not rounded: 1999 is 1.99k.
        assertEquals("1.99k", managerPower.convertCoins("1999"));
        assertEquals("12.34k", managerPower.convertCoins("12345"));
        assertEquals("123.45k", managerPower.convertCoins("123456"));
        assertEquals("100k", managerPower.convertCoins("100000"));
        // 10^63 is beyond the last unit, so it shows X.
        assertEquals("X", managerPower.convertCoins("1" + "0".repeat(63)));
    }
}
