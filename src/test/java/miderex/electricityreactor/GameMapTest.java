/*
 * Checks GameMap two ways: by driving the running game with taps and reading the saved map, and by
 * calling a 20 by 34 map directly. The direct tests rely on the default layout, with ground at (0,
 * 0), polluted ground at (3, 4) and water at (0, 30).
 */
package miderex.electricityreactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameMapTest extends GameTestSupport {

    /**
     * The solar card closes the shop and leaves the game waiting for a tile tap, so the next tap
     * places the panel.
     */
    private void buySolarAt(int x, int row) {
        tapButton(SHOP);
        click(R.id.solarPanels);
        tapTile(x, row);
    }

    @Test
    public void deleteButtonThenTapPutsTheTerrainBack() throws Exception {
        start();
        buySolarAt(5, 5);
        // The game thread saves every frame, so after two frames tile and prefs read the state
        // that follows the taps.
        frames(2);
        assertEquals(2, tile(5, 5));
        // GAME_S holds the solar count, which removing the panel takes back to zero.
        assertEquals(1, prefs().getInt("GAME_S", 0));

        tapButton(DELETE);
        tapTile(5, 5);
        // water, ground and polluted ground stay
        tapTile(5, 30);
        tapTile(6, 6);
        tapTile(3, 4);
        frames(2);
        assertEquals(1, tile(5, 5));
        assertEquals(0, prefs().getInt("GAME_S", -1));
        assertEquals(0, tile(5, 30));
        assertEquals(1, tile(6, 6));
        assertEquals(18, tile(3, 4));
        controller.pause();
    }

    @Test
    public void placedPlantSurvivesANewStart() throws Exception {
        start();
        buySolarAt(5, 5);
        frames(2);
        controller.pause().stop().destroy();

        start();
        frames(2);
        controller.pause();
        // Map row 5 lies below the 3 water rows, so it is screen row 8; this pixel is the centre
        // of tile (5, 5), drawn from the reloaded map.
        assertEquals(Color.parseColor("#283593"), display.getBitmap().getPixel(5 * 20 + 10, 8 * 20 + 10));
        assertEquals(1, prefs().getInt("GAME_S", 0));
    }

    private static GameMap newMap() {
        GameMap map = new GameMap(RuntimeEnvironment.getApplication(), 400, 800, newManager());
        // Height 34 makes rows from 34 * 2 / 3 = 22 downward water, which puts (0, 30) in water.
        map.render(20, 34);
        return map;
    }

    @Test
    public void canPlaceMatchesEachItemToItsTerrain() {
        GameMap map = newMap();
        // ground (0,0), polluted ground (3,4), water (0,30)
        for (int land : new int[] {2, 3, 6, 7, 10, 22, 47, 76}) {
            assertTrue(map.canPlace(land, 0, 0));
            assertFalse(map.canPlace(land, 0, 30));
            assertFalse(map.canPlace(land, 3, 4));
        }
        for (int water : new int[] {4, 5, 8}) {
            assertTrue(map.canPlace(water, 0, 30));
            assertFalse(map.canPlace(water, 0, 0));
        }
        for (int none : new int[] {0, 1, 18, -1, -18}) {
            assertFalse(map.canPlace(none, 0, 0));
            assertFalse(map.canPlace(none, 0, 30));
        }
        assertFalse(map.canPlace(2, -1, 0));
        // Row 34 equals the height, so it is outside the map.
        assertFalse(map.canPlace(5, 0, 34));

        map.update(2, 0, 0);
        map.update(5, 0, 30);
        // A built tile is neither plain ground nor plain water, so nothing goes on top of it.
        assertFalse(map.canPlace(3, 0, 0));
        assertFalse(map.canPlace(8, 0, 30));
    }

    @Test
    public void outsideTheMapIsWaterAndNotInside() {
        GameMap map = newMap();
        assertEquals(0, map.getTile(0, -1));
        assertEquals(0, map.getTile(-1, 0));
        assertEquals(0, map.getTile(20, 0));
        assertEquals(0, map.getTile(0, 34));
        assertFalse(map.insideMap(0, -1));
        assertFalse(map.insideMap(20, 33));
        assertTrue(map.insideMap(19, 33));
    }

    @Test
    public void removeTilePutsWaterUnderWaterPlantsAndGroundUnderTheRest() {
        GameMap map = newMap();
        map.update(4, 0, 30);
        map.update(8, 1, 30);
        map.update(5, 2, 30);
        map.update(10, 0, 0);
        map.update(76, 1, 0);
        map.removeTile(0, 30);
        map.removeTile(1, 30);
        map.removeTile(2, 30);
        map.removeTile(0, 0);
        map.removeTile(1, 0);
        assertEquals(0, map.getTile(0, 30));
        assertEquals(0, map.getTile(1, 30));
        assertEquals(0, map.getTile(2, 30));
        assertEquals(1, map.getTile(0, 0));
        assertEquals(1, map.getTile(1, 0));
    }

    @Test
    public void savedMapOfAnotherSizeGivesTheDefaultMap() {
        GameMap map = newMap();
        map.update(2, 0, 0);
        map.saveMap();
        GameMap again = newMap();
        // The save matches 20 by 34, so render reads it back instead of building the default map.
        assertEquals(2, again.getTile(0, 0));

        // Thirty rows differ from the 34 saved, so the default map returns; 30 * 2 / 3 = 20 makes
        // row 29 water.
        again.render(20, 30);
        assertEquals(1, again.getTile(0, 0));
        assertEquals(0, again.getTile(0, 29));
    }
}
