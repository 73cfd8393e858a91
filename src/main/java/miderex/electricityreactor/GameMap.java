/*
 * Keeps a width-by-height grid of tile ids, indexed as map[x][y]. render fills it from the saved
 * string, or calls defaultMap when the saved row or cell counts do not match the size. Placement
 * goes through canPlace, which lets water-based plants only onto plain water and the rest only
 * onto plain ground, and then update writes the id. removeTile reports the id to ManagerPower
 * before putting terrain back. saveMap writes the grid in the same row and cell order render
 * reads, so render must run first to set the size.
 */
package miderex.electricityreactor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Holds the tile map: one tile id per cell, with the ids GameView and ManagerPower use. Water,
 * ground and polluted ground are terrain; every other id is a built tile standing on terrain.
 * The map is saved in "GAME_DATA" as rows split by ';' and cells split by ','.
 */
public class GameMap {

    private static final int waterId = 0, groundId = 1, solarId = 2, windId = 3, hydroId = 4, wwaterId = 5;
    private static final int nuclearId = 6, coalId = 7, waveId = 8, powerId = 10, polutedId = 18;
    private static final int fusionId = 22, geoId = 47, stellaratorId = 76;

    private final Context context;
    private final ManagerPower managerPower;

    private int width, height;
    /**
     * Stays empty, with width and height at zero, until render runs; until then insideMap is false
     * everywhere and getTile answers water.
     */
    private int[][] map = new int[0][0];

    public GameMap(Context context, int screenX, int screenY, ManagerPower managerPower){
        this.context = context;
        this.managerPower = managerPower;
        Log.i("GAME","Started GameMap class");
    }

    /**
     * Sets the map size in tiles and loads the saved map of that size, else the default map.
     */
    public void render(int width, int height){
        this.width = width;
        this.height = height;

        SharedPreferences prefs = context.getSharedPreferences("GAME_DATA", Context.MODE_PRIVATE);
        String[] rows = prefs.getString("GAME_MAP", "").split(";");

        // A row count that differs from height drops the whole saved map.
        if(rows.length != height){
            defaultMap();
            return;
        }
        // Cells go into a fresh array, and a later row with the wrong cell count makes defaultMap
        // replace it, so rows already parsed are not kept.
        map = new int[width][height];
        for(int y = 0; y < height; y++){
            String[] cells = rows[y].split(",");
            if(cells.length != width){
                defaultMap();
                return;
            }
            for(int x = 0; x < width; x++){
                map[x][y] = Integer.parseInt(cells[x]);
            }
        }
    }

    /**
     * The starting layout: ground over the upper two thirds with a few polluted tiles in it, and
     * water below.
     */
    public void defaultMap(){
        map = new int[width][height];
        for(int x = 0; x < width; x++){
            for(int y = 0; y < height; y++){
                // With height 34, 34 * 2 / 3 is 22, so rows 22 to 33 are water. This test comes
                // first, so (3, 22) stays water though it fits the polluted pattern.
                if(y >= height * 2 / 3){
                    map[x][y] = waterId;
                }else if(x % 7 == 3 && y % 6 == 4){
                    map[x][y] = polutedId;
                }else{
                    map[x][y] = groundId;
                }
            }
        }
    }

    public boolean insideMap(int x, int y){
        return x >= 0 && x < width && y >= 0 && y < height;
    }

    /**
     * Cells outside the map answer water, as the gap rows around it are drawn.
     */
    public int getTile(int x, int y){
        if(!insideMap(x, y)){
            return waterId;
        }
        return map[x][y];
    }

    public boolean canPlace(int item, int x, int y){
        if(!insideMap(x, y)){
            return false;
        }
        // Each item needs exact terrain, so a cell already built on, polluted ground, and any
        // terrain or unknown id all give false.
        switch(item){
            case wwaterId:
            case hydroId:
            case waveId:
                return map[x][y] == waterId;
            case solarId:
            case windId:
            case nuclearId:
            case coalId:
            case powerId:
            case fusionId:
            case geoId:
            case stellaratorId:
                return map[x][y] == groundId;
            default:
                return false;
        }
    }

    public void update(int item, int x, int y){
        // The cell must be inside the map, or Java throws ArrayIndexOutOfBoundsException; canPlace
        // is what holds the terrain rules for this write.
        map[x][y] = item;
    }

    /**
     * Takes the built tile off the count and puts its terrain back.
     */
    public void removeTile(int x, int y){
        int id = map[x][y];
        // The id is read and reported before the cell is overwritten, since afterwards only
        // terrain would be left to count.
        managerPower.updateRemoveCount(id);

        if(id == wwaterId || id == hydroId || id == waveId){
            map[x][y] = waterId;
        }else{
            map[x][y] = groundId;
        }
    }

    public void saveMap(){
        StringBuilder data = new StringBuilder();
        // Rows run by y and cells by x, matching render, so a 3 by 2 map comes out as a,b,c;d,e,f.
        for(int y = 0; y < height; y++){
            if(y > 0){
                data.append(';');
            }
            for(int x = 0; x < width; x++){
                if(x > 0){
                    data.append(',');
                }
                data.append(map[x][y]);
            }
        }

        SharedPreferences.Editor et = context.getSharedPreferences("GAME_DATA", Context.MODE_PRIVATE).edit();
        et.putString("GAME_MAP", data.toString());
        // commit writes synchronously, so a read of GAME_MAP straight after returns this map.
        et.commit();
    }
}
