/*
 * Keeps the whole economy of an Android idle power-plant game in one object: how many of each
 * plant type are placed, their upgrade levels and unlock flags, the coin balance and the last
 * production total, with the large amounts held as BigDecimal. updateData loads this state from
 * the "GAME_DATA" SharedPreferences and must run before update, save or any price or purchase
 * check, since the coin balance stays null until then; save, restart, saveTime and addPowerwall
 * write state back. Each update resets the production total, adds count × level-scaled output for
 * every plant type, and then sellPower turns that total into coins scaled by the powerwall
 * efficiency. Callers query prices, unlock state and per-second figures through switches keyed by
 * item id, and change counts, levels and coins through buyItemCheck, updateLVL and
 * updateRemoveCount. Two formatters, converterFromkW and convertCoins, shorten long digit strings
 * to a short head plus a unit suffix.
 */
package miderex.electricityreactor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Plant data sits in parallel fields per plant type rather than in arrays, so adding a plant type
 * means touching every id switch, the keys in updateData, save and restart, and the sums in
 * updateRemoveCount and getCoinProduction.
 */
public class ManagerPower {

    //region private int ids // Plant ids
    private final static int waterId = 0, groundId = 1, solarId = 2, windId = 3, hydroId = 4, wwaterId = 5;
    /**
     * These ids are only compared in switch cases, so the gaps between values such as 22, 47 and
     * 76 carry no meaning here; waterId, groundId and polutedId have no count, level or price, so
     * their cases do nothing or return defaults.
     */
    private final static int nuclearId = 6, coalId = 7, waveId = 8;
    private final static int geoId = 47;
    private final static int fusionId = 22;
    private final static int polutedId = 18, powerId = 10, stellaratorId = 76;
    //endregion

    private final int fps = 10;

//region Placed plant count
    private int solarCount = 0, windCount =  0, waterWindCount = 0, powerwallPlaced = 0, hydroCount = 0, waveCount = 0, coalCount = 0, geoCount = 0;
    /**
     * Placed counts per plant type, together with the line above: buyItemCheck raises them,
     * updateRemoveCount lowers them, and update and getCoinProduction multiply each plant's output
     * by its count; powerwallPlaced adds no output but raises the efficiency used when selling.
     */
    private int nuclearCount = 0, fusionCount = 0, stellaratorCount = 0;
//endregion
//region Energy production per sec
    private final String solarEp = "1", windEp = "500", waterWindEp = "1000000", hydroEp = "250000000000",
            waveEp = "1000000000000", coalEp = "300000000000000", geoEp = "600000000000000000", nuclearEp = "1000000000000000000000",
            fusionEp = "2000000000000000000000000", stellaratorEp = "20000000000000000000000000000";
    /**
     * Each plant's power method switches that plant on once bDCoins ≥ (count + 1) × Es; with every
     * Es at 0 that test passes whenever the balance is not negative. The Ep strings above are
     * output per plant per update at level 1, kept as text because the larger ones, such as
     * nuclearEp at 10^21, exceed the long range.
     */
    private final double solarEs = 0, windEs = 0, waterWindEs = 0, hydroEs = 0, waveEs = 0, coalEs = 0;
    private final double geoEs = 0, nuclearEs = 0, fusionEs = 0, stellaratorEs = 0;
//endregion

//region Plant level
    private int solarLVL = 1, windLVL = 1, waterWindLVL = 1, powerwallLVL = 1, hydroLVL = 1, waveLVL = 1, coalLVL = 1;
    /**
     * Levels start at 1 and rise through updateLVL up to maxLVL 50. Output per plant is Ep × (1 +
     * (LVL − 1) / 4), so level 5 doubles the base, level 25, the unlock threshold, gives 7×, and
     * level 50 gives 13.25×; the upgrade price is the stock price × 1.15^LVL.
     */
    private int geoLVL = 1, nuclearLVL = 1, fusionLVL = 1, stellaratorLVL = 1;
//endregion

//region Stock price
    private final String solarSp = "1000", windSp = "25000000", waterWindSp = "15000000000", powerwallSp = "0",
            hydroSp = "8000000000000", waveSp = "16000000000000000", coalSp = "7500000000000000000",
            geoSp = "2500000000000000000000", nuclearSp = "22000000000000000000000000",
            fusionSp = "10000000000000000000000000000", stellaratorSp = "90000000000000000000000000000000";
//endregion

//region Adds
    private final double adCoinsEf = 150;
//endregion

//region coins
    private BigDecimal bDCoins, bDkWatts, idleCoins, adCoins;
    /**
     * Minimum ad reward in getAdCoins, and the starting and floor coins in updateData, restart and
     * updateRemoveCount.
     */
    private final long defaultStart = 1000;
    private final double incomeGross = 4;
    /**
     * getCoinProduction multiplies offline output by this: 1,000 ms away with 100 output per
     * update gives 10 steps × 100 × 0.2 = 200 coins before efficiency.
     */
    private final double idleFactor = 0.2;//like 20%
//endregion

    private final int maxGameLevel = 9;

//region Level up
    private final int uLVL = 25, maxLVL = 50;
    /**
     * Upgrade cost grows by this factor per level. uLVL 25 unlocks the next plant; maxLVL 50 caps
     * upgrades.
     */
    private final double mLVL = 1.15;
//endregion

    private boolean sound = true;
    /**
     * Starts at 1 and is raised by restart; getUpdateState stops returning true once it reaches
     * maxGameLevel 9. Each level adds 100 to the powerwall figure, so efficiency is 1.0 at level 1
     * and 2.0 at level 2 before any powerwalls.
     */
    private int GAME_LEVEL = 1;
    /**
     * Used only to open the "GAME_DATA" preferences that updateData, save, restart, saveTime and
     * addPowerwall share.
     */
    private final Context context;
    private final long elapsedTime = 0;
    /**
     * Powerwalls allowed per powerwall rank; getPowerwallMaxCount multiplies it by
     * getPowerwallLVL.
     */
    private final int powerwallMaxCount = 5;
    /**
     * Each placed powerwall adds 2 to the powerwall figure, which is 0.02 on the factor from
     * getPowerwallEff.
     */
    private final int powerwallEp = 2;
    /**
     * Total powerwalls owned, placed or not; the unplaced stock is powerwallStored −
     * powerwallPlaced. addPowerwall commits it under GAME_PS at once.
     */
    private int powerwallStored = 0;
    /**
     * Display figure written by powerwallPower on each update and returned by getPowerwall, 0
     * before the first update; sellPower recomputes the same value through getPowerwallEff instead
     * of reading it.
     */
    private int powerwall;

    private boolean soldPower = true;

//region Production Working bools
    private boolean solarPanelsWorking = false, windTurbinesWorking = false, waterTurbinesWorking = false, hydroPlantWorking = false, wavePlantWorking = false, coalPlantsWorking = false, geoPlantsWorking = false,
            nuclearPlantsWorking = false, fusionPlantsWorking = false, stellaratorPlantsWorking = false;
//endregion

//region Refresh it self bool state
    private boolean solarWorking = true, windWorking = false, waterWorking = false, powerWorking = false, hydroWorking = false, waveWorking = false, coalWorking = false, geoWorking = false,
            nuclearWorking = false, fusionWorking = false, stellaratorWorking = false;
//endregion

    public ManagerPower(Context context){
        // Only adCoins gets a value here. bDCoins and bDkWatts stay null until updateData, and
        // idleCoins until getCoinProduction, so updateData has to run before update, save, the
        // price checks or the purchase methods.
        this.context = context;
        adCoins = new BigDecimal(0);
        Log.i("GAME","Started GameManager class");
    }

    /**
     * Recalculates production and sells the produced power
     */
    public void update(){

        // Production is summed from zero each tick, and the plant methods only add to it. They may
        // run in any order, but sellPower must come after all of them. At game level 1, two level
        // 1 solar panels give 2 and one level 2 wind turbine gives 625, so bDkWatts is 627 and
        // sellPower adds 627.00 coins.
        bDkWatts = BigDecimal.valueOf(0);

        //Update changes
        solarPower(solarCount);

        windTurbinePower(windCount);

        waterTurbinePower(waterWindCount);

        // Sets only the displayed powerwall figure and adds no watts; the efficiency used in the
        // sale is computed again from powerwallPlaced.
        powerwallPower(powerwallPlaced);

        hydroelectricPower(hydroCount);

        wavePower(waveCount);

        coalPlantPower(coalCount);

        geoPlantPower(geoCount);

        nuclearPlantPower(nuclearCount);

        fusionPlantPower(fusionCount);

        stellaratorPlantPower(stellaratorCount);

        // Runs last so the sale covers every plant added above; bDkWatts keeps this total
        // afterwards for getProducedCoins, getAdCoins and save.
        sellPower();

        Log.i("Plants", "w " + windCount + " ww " + waterWindCount +" h " + hydroCount);

    }

    /**
     * Decrements the placed count of the removed plant
     * @param id
     */
    public void updateRemoveCount(int id){
        // waterId, groundId, polutedId and unknown ids change no count, but the coin floor below
        // is still checked for them.
        switch(id){
            case waterId:
                break;
            case groundId:
                break;
            case solarId:
                solarCount--;
                break;
            case windId:
                windCount--;
                break;
            case hydroId:
                hydroCount--;
                break;
            case wwaterId:
                waterWindCount--;
                break;
            case waveId:
                waveCount--;
                break;
            case polutedId:
                break;
            case powerId:
                // Removing a placed powerwall returns it to the unplaced stock, since
                // getStoredPowerwallCount is stored minus placed.
                powerwallPlaced--;
                break;
            case coalId:
                coalCount--;
                break;
            case geoId:
                geoCount--;
                break;
            case nuclearId:
                nuclearCount--;
                break;
            case fusionId:
                fusionCount--;
                break;
            case stellaratorId:
                stellaratorCount--;
                break;
            default:
                break;
        }

        // Powerwalls are left out of this sum. With no production plants left and 1,000 coins or
        // fewer, the balance is lifted to defaultStart, exactly the solar stock price, so one
        // panel can always be bought again: 400 coins becomes 1,000, while 5,000 coins stays
        // 5,000.
        if((solarCount + windCount + hydroCount + waterWindCount + waveCount + coalCount + geoCount + nuclearCount + fusionCount + stellaratorCount) <= 0){
            if(bDCoins.compareTo(BigDecimal.valueOf(defaultStart)) <= 0){
                bDCoins = BigDecimal.valueOf(defaultStart);
            }
        }
    }

    /**
     * Updates data from the save
     * if it is first time then default values are used.
     */
    public void updateData(){
        Log.i("GAME", "Started updatingData");
        // The keys read here match those written by save and restart in the same "GAME_DATA" file.
        final SharedPreferences prefs = context.getSharedPreferences("GAME_DATA", Context.MODE_PRIVATE);
        Log.i("Times","Time0s");

        // Defaults match the field initializers, so a first run with no save starts at game level
        // 1 with zero plants, every level at 1, 1,000 coins and only solar unlocked.
        GAME_LEVEL = prefs.getInt("GAME_LEVEL",1);
        sound = prefs.getBoolean("GAME_SOUNDS",true);

        solarCount = prefs.getInt("GAME_S",0);
        windCount = prefs.getInt("GAME_W",0);
        waterWindCount = prefs.getInt("GAME_WW",0);
        powerwallPlaced = prefs.getInt("GAME_P",0);
        hydroCount = prefs.getInt("GAME_H",0);
        waveCount = prefs.getInt("GAME_WV",0);
        coalCount = prefs.getInt("GAME_C",0);
        geoCount = prefs.getInt("GAME_G",0);
        nuclearCount = prefs.getInt("GAME_N",0);
        fusionCount = prefs.getInt("GAME_F", 0);
        stellaratorCount = prefs.getInt("GAME_ST", 0);

        // getStoredPowerwallCount needs both powerwallStored and powerwallPlaced, and both come
        // from the same save.
        powerwallStored = prefs.getInt("GAME_PS", 0);

        Log.i("Plant", "s " + solarCount + " w " + windCount + " ww " + waterWindCount + " p " + powerwallPlaced +
                " h " + hydroCount + " wv "+ waveCount + " c " + coalCount + " n " + nuclearCount +
                " f " + fusionCount);
        //region plant upgrades
        solarLVL = prefs.getInt("GAME_S_LVL",1);
        windLVL = prefs.getInt("GAME_W_LVL",1);
        waterWindLVL = prefs.getInt("GAME_WW_LVL",1);
        powerwallLVL = prefs.getInt("GAME_P_LVL",1);
        hydroLVL = prefs.getInt("GAME_H_LVL",1);
        waveLVL = prefs.getInt("GAME_WV_LVL",1);
        coalLVL = prefs.getInt("GAME_C_LVL",1);
        geoLVL = prefs.getInt("GAME_G_LVL",1);
        nuclearLVL = prefs.getInt("GAME_N_LVL",1);
        fusionLVL = prefs.getInt("GAME_F_LVL",1);
        stellaratorLVL = prefs.getInt("GAME_ST_LVL",1);
        //endregion
        //region plant states
        solarWorking = prefs.getBoolean("GAME_S_W",true);
        windWorking = prefs.getBoolean("GAME_W_W",false);
        waterWorking = prefs.getBoolean("GAME_WW_W",false);
        powerWorking = prefs.getBoolean("GAME_P_W", false);
        hydroWorking = prefs.getBoolean("GAME_H_W", false);
        waveWorking = prefs.getBoolean("GAME_WV_W", false);
        coalWorking = prefs.getBoolean("GAME_C_W", false);
        geoWorking = prefs.getBoolean("GAME_G_W", false);
        nuclearWorking = prefs.getBoolean("GAME_N_W", false);
        fusionWorking = prefs.getBoolean("GAME_F_W", false);
        stellaratorWorking = prefs.getBoolean("GAME_ST_W", false);
        //endregion

        bDCoins = new BigDecimal(prefs.getString("GAME_bDCOINS",String.valueOf(defaultStart)));

        // Restoring the last production lets getProducedCoins and getAdCoins show a figure before
        // the first update replaces it.
        bDkWatts = new BigDecimal(prefs.getString("GAME_bDkWATTS","0"));

        Log.i("GAME","Supreme place");

    }

    /**
     * Resets the saved progress
     * and moves to the next game level
     */
    public void restart(){
        // Only the stored save is reset. Fields in memory other than GAME_LEVEL keep their old
        // values until updateData reloads them, and a save call before that would write those old
        // values back.
        final SharedPreferences prefs = context.getSharedPreferences("GAME_DATA", Context.MODE_PRIVATE);
        final SharedPreferences.Editor et = prefs.edit();
        // Incremented before writing so the save carries the new level; no cap is applied here,
        // and getUpdateState and maxGameLevel hold the limit of 9.
        GAME_LEVEL++;

        et.putInt("GAME_LEVEL",GAME_LEVEL);
        // Sound is the one setting carried over unchanged.
        et.putBoolean("GAME_SOUNDS",sound);
        et.putInt("GAME_S",0);
        et.putInt("GAME_W",0);
        et.putInt("GAME_WW",0);
        et.putInt("GAME_P",0);
        et.putInt("GAME_H",0);
        et.putInt("GAME_WV",0);
        et.putInt("GAME_C",0);
        et.putInt("GAME_G",0);
        et.putInt("GAME_N",0);
        et.putInt("GAME_F",0);
        et.putInt("GAME_ST",0);

        //region Plant upgrades
        et.putInt("GAME_S_LVL",1);
        et.putInt("GAME_W_LVL",1);
        et.putInt("GAME_WW_LVL",1);
        et.putInt("GAME_P_LVL",1);
        et.putInt("GAME_H_LVL",1);
        et.putInt("GAME_WV_LVL",1);
        et.putInt("GAME_C_LVL",1);
        et.putInt("GAME_G_LVL",1);
        et.putInt("GAME_N_LVL",1);
        et.putInt("GAME_F_LVL",1);
        et.putInt("GAME_ST_LVL",1);
        //endregion

        //region plant states
        et.putBoolean("GAME_S_W",true);
        et.putBoolean("GAME_W_W",false);
        et.putBoolean("GAME_WW_W",false);
        et.putBoolean("GAME_P_W",false);
        et.putBoolean("GAME_H_W",false);
        et.putBoolean("GAME_WV_W",false);
        et.putBoolean("GAME_C_W",false);
        et.putBoolean("GAME_G_W",false);
        et.putBoolean("GAME_N_W",false);
        et.putBoolean("GAME_F_W",false);
        et.putBoolean("GAME_ST_W",false);
        //endregion

        et.putString("GAME_bDCOINS",String.valueOf(defaultStart));
        et.putString("GAME_bDkWATTS","0");

        // Stored powerwalls are cleared too, so the next level starts with none.
        et.putInt("GAME_PS", 0);

        // commit writes synchronously before returning; its boolean result is not checked.
        et.commit();
    }

    /**
     * Saves the current game state
     */
    public void save(){
        // Writes every value updateData reads, under the same keys, and commits once at the end so
        // all keys change together.
        final SharedPreferences prefs = context.getSharedPreferences("GAME_DATA", Context.MODE_PRIVATE);
        final SharedPreferences.Editor et = prefs.edit();

        et.putInt("GAME_LEVEL", GAME_LEVEL);
        et.putBoolean("GAME_SOUNDS", sound);

        et.putInt("GAME_S", solarCount);
        et.putInt("GAME_W", windCount);
        et.putInt("GAME_WW", waterWindCount);
        et.putInt("GAME_P", powerwallPlaced);
        et.putInt("GAME_H", hydroCount);
        et.putInt("GAME_WV", waveCount);
        et.putInt("GAME_C", coalCount);
        et.putInt("GAME_G", geoCount);
        et.putInt("GAME_N", nuclearCount);
        et.putInt("GAME_F", fusionCount);
        et.putInt("GAME_ST", stellaratorCount);
        // addPowerwall also writes this key on its own; here it is saved with the rest.
        et.putInt("GAME_PS", powerwallStored);

        //region plant upgrades
        et.putInt("GAME_S_LVL", solarLVL);
        et.putInt("GAME_W_LVL", windLVL);
        et.putInt("GAME_WW_LVL", waterWindLVL);
        et.putInt("GAME_P_LVL", powerwallLVL);
        et.putInt("GAME_H_LVL", hydroLVL);
        et.putInt("GAME_WV_LVL", waveLVL);
        et.putInt("GAME_C_LVL", coalLVL);
        et.putInt("GAME_G_LVL", geoLVL);
        et.putInt("GAME_N_LVL", nuclearLVL);
        et.putInt("GAME_F_LVL", fusionLVL);
        et.putInt("GAME_ST_LVL", stellaratorLVL);
        //endregion
        //region plant states
        et.putBoolean("GAME_S_W", solarWorking);
        et.putBoolean("GAME_W_W", windWorking);
        et.putBoolean("GAME_WW_W", waterWorking);
        et.putBoolean("GAME_P_W", powerWorking);
        et.putBoolean("GAME_H_W", hydroWorking);
        et.putBoolean("GAME_WV_W", waveWorking);
        et.putBoolean("GAME_C_W", coalWorking);
        et.putBoolean("GAME_G_W", geoWorking);
        et.putBoolean("GAME_N_W", nuclearWorking);
        et.putBoolean("GAME_F_W", fusionWorking);
        et.putBoolean("GAME_ST_W", stellaratorWorking);
        //endregion

        et.putString("GAME_bDCOINS", bDCoins.toString());
        et.putString("GAME_bDkWATTS", bDkWatts.toString());
        et.commit();
    }

    /**
     * Stores only the current wall-clock time in milliseconds under GAME_MT and commits it alone,
     * leaving every other key as it was.
     */
    public void saveTime(){
        final SharedPreferences prefs = context.getSharedPreferences("GAME_DATA", Context.MODE_PRIVATE);
        final SharedPreferences.Editor et = prefs.edit();
        et.putLong("GAME_MT", System.currentTimeMillis());
        et.commit();
    }
    //region GAME EVENTS
    public boolean getSounds(){
        return sound;
    }

    /**
     * Changes sound in memory only; it reaches storage on the next save or restart.
     */
    public void updateSounds(boolean isOn){
        sound = isOn;
    }

    public int getGameLevel(){
        return GAME_LEVEL;
    }

    /**
     * True only when the game level is below maxGameLevel 9 and stellarator, the last plant in the
     * unlock chain, is at maxLVL 50: game level 8 with stellarator at 50 gives true, and game
     * level 9 gives false whatever the plants.
     */
    public boolean getUpdateState(){
        if((GAME_LEVEL >= maxGameLevel))
            return false;
        else if(stellaratorLVL == maxLVL)
            return true;
        else
            return false;
    }

    /**
     * True from game level 9 on, the same bound getUpdateState uses.
     */
    public boolean maxGameLevel(){
        if(GAME_LEVEL >= maxGameLevel){
            return true;
        } else
            return false;
    }
    //endregion

    //region Powerwall
    public int getPowerwallLVL(){
        // Walks the unlock chain from the top and returns the highest unlocked plant's rank, from
        // 1 for solar up to 10 for stellarator; getItemState(solarId) always returns true, so the
        // result is never below 1. Each getItemState call may also unlock a plant as a side
        // effect. With wave unlocked but coal still locked the result is 5.
        if(getItemState(stellaratorId))
            return 10;
        else if(getItemState(fusionId))
            return 9;
        else if(getItemState(nuclearId))
            return 8;
        else if(getItemState(geoId))
            return 7;
        else if(getItemState(coalId))
            return 6;
        else if(getItemState(waveId))
            return 5;
        else if(getItemState(hydroId))
            return 4;
        else if(getItemState(wwaterId))
            return 3;
        else if(getItemState(windId))
            return 2;
        else if(getItemState(solarId))
            return 1;
        else
            return 0;//PwrLVL 0
    }

    /**
     * Maximum number of powerwalls that can be stored
     * @return powerwall count
     */
    public int getPowerwallMaxCount(){
        // The cap grows with the unlock chain by 5 per rank: with coal as the highest unlocked
        // plant, rank 6, up to 30 powerwalls may be held.
        return (powerwallMaxCount * getPowerwallLVL());
    }

    /**
     * True while another powerwall may be added; addPowerwall does not test the cap itself. At
     * rank 2 with 10 stored this gives false.
     */
    public boolean powerwallEligibility(){
        return (powerwallStored < getPowerwallMaxCount());
    }

    /**
     * Commits GAME_PS straight away, so a new powerwall is kept even if no full save follows.
     */
    public void addPowerwall(){
        powerwallStored++;
        Log.i("Powerwalls", "Stored " + powerwallStored);
        final SharedPreferences prefs = context.getSharedPreferences("GAME_DATA", Context.MODE_PRIVATE);
        final SharedPreferences.Editor et = prefs.edit();
        et.putInt("GAME_PS", powerwallStored);
        et.commit();
    }

    /**
     * Total owned, placed ones included; getStoredPowerwall gives the unplaced part.
     */
    public String getPowerwallCount(){
        return (powerwallStored+"");
    }

    public String getStoredPowerwall(){
        return (getStoredPowerwallCount()+"");
    }

    /**
     * Unplaced stock: with 7 stored and 3 placed, 4 remain for buyItemCheck to place.
     */
    public int getStoredPowerwallCount(){
        Log.i("Powerwalls", "Count " + (powerwallStored - powerwallPlaced));
        return (powerwallStored - powerwallPlaced);
    }
    //endregion

    //region Plant stats
//region Get Level
    public String getSLVL(int itemId){
        return getLVL(itemId)+"";
    }

    /**
     * Ids without a level, such as waterId, groundId, polutedId or unknown ids, fall out of the
     * switch and get 1.
     */
    public int getLVL(int itemId){
        switch(itemId){
            case waterId:
                break;
            case groundId:
                break;
            case solarId:
                return solarLVL;
            case windId:
                return windLVL;
            case hydroId:
                return hydroLVL;
            case wwaterId:
                return waterWindLVL;
            case polutedId:
                break;
            case waveId:
                return waveLVL;
            case powerId:
                return powerwallLVL;
            case coalId:
                return coalLVL;
            case geoId:
                return geoLVL;
            case nuclearId:
                return nuclearLVL;
            case fusionId:
                return fusionLVL;
            case stellaratorId:
                return stellaratorLVL;
            default:
                break;
        }
        return 1;
    }
//endregion

//region Get price
    public String getSPrice(int itemId){
        // Only a level exactly equal to maxLVL shows "MAX LVL"; otherwise the rounded upgrade
        // price is formatted, so solar at level 1 gives "1150", shown as "1.15k".
        if(getLVL(itemId) == maxLVL)
            return "MAX LVL";
        return convertCoins(getUpgradePrice(itemId) + "");
    }
//endregion

 //region Upgrade section
    public void updateLVL(int itemId){
        Log.i("BigDecimal","updateLVL start " + bDCoins.toString());
        // Each case charges getUpgradePrice before raising the level, so the charge is for the
        // current level: solar at level 1 costs 1,150 and moves to level 2, whose next price is
        // 1,322. Neither the balance nor maxLVL is checked here; updateCheck holds those tests.
        switch (itemId){
            case powerId:
                bDCoins = bDCoins.subtract(new BigDecimal(getUpgradePrice(itemId)));
                powerwallLVL += 1; break;
            case solarId:
                bDCoins = bDCoins.subtract(new BigDecimal(getUpgradePrice(itemId)));
                solarLVL += 1; break;
            case windId:
                bDCoins = bDCoins.subtract(new BigDecimal(getUpgradePrice(itemId)));
                windLVL += 1; break;
            case wwaterId:
                bDCoins = bDCoins.subtract(new BigDecimal(getUpgradePrice(itemId)));
                waterWindLVL += 1; break;
            case hydroId:
                bDCoins = bDCoins.subtract(new BigDecimal(getUpgradePrice(itemId)));
                hydroLVL += 1; break;
            case waveId:
                bDCoins = bDCoins.subtract(new BigDecimal(getUpgradePrice(itemId)));
                waveLVL += 1; break;
            case coalId:
                bDCoins = bDCoins.subtract(new BigDecimal(getUpgradePrice(itemId)));
                coalLVL += 1; break;
            case geoId:
                bDCoins = bDCoins.subtract(new BigDecimal(getUpgradePrice(itemId)));
                geoLVL += 1; break;
            case nuclearId:
                bDCoins = bDCoins.subtract(new BigDecimal(getUpgradePrice(itemId)));
                nuclearLVL += 1; break;
            case fusionId:
                bDCoins = bDCoins.subtract(new BigDecimal(getUpgradePrice(itemId)));
                fusionLVL += 1; break;
            case stellaratorId:
                bDCoins = bDCoins.subtract(new BigDecimal(getUpgradePrice(itemId)));
                stellaratorLVL += 1; break;
            default:
                break;
        }
        Log.i("BigDecimal","updateLVL after " + bDCoins.toString());
    }

    /**
     * If upgrade level is max
     * @param itemId
     * @return
     */
    public boolean maxLVL(int itemId){
        // Only equality with maxLVL counts, as in getSPrice; powerwall is tested on its own level,
        // and ids without a level give false.
        switch(itemId){
            case solarId:
                if(solarLVL == maxLVL){
                    return true;
                }else
                    return false;
            case windId:
                if(windLVL == maxLVL){
                    return true;
                }else
                    return false;
            case wwaterId:
                if(waterWindLVL == maxLVL){
                    return true;
                }else
                    return false;
            case powerId:
                if(powerwallLVL == maxLVL){
                    return true;
                }else
                    return false;
            case hydroId:
                if(hydroLVL == maxLVL){
                    return true;
                }else
                    return false;
            case waveId:
                if(waveLVL == maxLVL){
                    return true;
                }else
                    return false;
            case coalId:
                if(coalLVL == maxLVL) {
                    return true;
                }else
                    return false;
            case geoId:
                if(geoLVL == maxLVL) {
                    return true;
                }else
                    return false;
            case nuclearId:
                if(nuclearLVL == maxLVL) {
                    return true;
                }else
                    return false;
            case fusionId:
                if(fusionLVL == maxLVL) {
                    return true;
                }else
                    return false;
            case stellaratorId:
                if(stellaratorLVL == maxLVL) {
                    return true;
                }else
                    return false;
            default:
                return false;
        }
    }

    /**
     * Gives the same result as getSPrice: wind at level 1 costs 25,000,000 × 1.15 = 28,750,000,
     * shown as "28.75M".
     */
    public String getUpgradeSPrice(int itemId){
        if(getLVL(itemId) == maxLVL)
            return "MAX LVL";
        return convertCoins(getUpgradePrice(itemId)+"");
    }

    /**
     * Gets upgrade price of the given plant
     * @param itemId plant id
     * @return string with upgrade price
     */
    public String getUpgradePrice(int itemId){
        Log.i("UpgradeDialogg", "getPrice Start");
        // Price = stock price × mLVL^level, rounded half-even to whole coins; solar at level 1
        // costs 1000 × 1.15 = 1150. Unknown ids give "0".
        switch(itemId){
            // powerwallSp is "0", so this case yields "0" at every level. Math.pow works in double
            // and BigDecimal.valueOf takes its decimal text, so the factor holds at most about 17
            // significant digits before setScale trims the product to whole coins.
            case powerId:
                return new BigDecimal(powerwallSp).multiply(BigDecimal.valueOf(Math.pow(mLVL, powerwallLVL))).setScale(0, RoundingMode.HALF_EVEN).toString();
            case solarId:
                return new BigDecimal(solarSp).multiply(BigDecimal.valueOf(Math.pow(mLVL, solarLVL))).setScale(0, RoundingMode.HALF_EVEN).toString();
            case windId:
                return new BigDecimal(windSp).multiply(BigDecimal.valueOf(Math.pow(mLVL, windLVL))).setScale(0, RoundingMode.HALF_EVEN).toString();
            case wwaterId:
                return new BigDecimal(waterWindSp).multiply(BigDecimal.valueOf(Math.pow(mLVL, waterWindLVL))).setScale(0, RoundingMode.HALF_EVEN).toString();
            case hydroId:
                return new BigDecimal(hydroSp).multiply(BigDecimal.valueOf(Math.pow(mLVL, hydroLVL))).setScale(0, RoundingMode.HALF_EVEN).toString();
            case waveId:
                return new BigDecimal(waveSp).multiply(BigDecimal.valueOf(Math.pow(mLVL, waveLVL))).setScale(0, RoundingMode.HALF_EVEN).toString();
            case coalId:
                return new BigDecimal(coalSp).multiply(BigDecimal.valueOf(Math.pow(mLVL, coalLVL))).setScale(0, RoundingMode.HALF_EVEN).toString();
            case geoId:
                return new BigDecimal(geoSp).multiply(BigDecimal.valueOf(Math.pow(mLVL, geoLVL))).setScale(0, RoundingMode.HALF_EVEN).toString();
            case nuclearId:
                return new BigDecimal(nuclearSp).multiply(BigDecimal.valueOf(Math.pow(mLVL, nuclearLVL))).setScale(0, RoundingMode.HALF_EVEN).toString();
            case fusionId:
                return new BigDecimal(fusionSp).multiply(BigDecimal.valueOf(Math.pow(mLVL, fusionLVL))).setScale(0, RoundingMode.HALF_EVEN).toString();
            case stellaratorId:
                return new BigDecimal(stellaratorSp).multiply(BigDecimal.valueOf(Math.pow(mLVL, stellaratorLVL))).setScale(0, RoundingMode.HALF_EVEN).toString();
            default:
                return "0";
        }
    }

    /**
     * Gets energy production
     * @param itemId
     * @return
     */
    public String getEnergyProduction(int itemId){
        Log.i("Production", "Start");
        // Each case shows one plant's output per second: base Ep × fps plus (LVL − 1) quarters of
        // it, with no powerwall efficiency. The result is a scale 0 integer string, the plain
        // digit form converterFromkW needs.
        switch (itemId){
            case powerId:
                Log.i("Shop", "BigDecimal p");
                return  "0/s";
            case solarId:
                Log.i("Shop", "BigDecimal s");
                BigDecimal bDCs = new BigDecimal(solarEp).multiply(BigDecimal.valueOf(fps));
                // divide(x, 4) passes rounding mode 4 (HALF_UP), not a scale, so the whole level
                // bonus is rounded to an integer once. Solar level 2: 10 + 10 / 4 = 12.5 → 13 →
                // "13W/s"; level 50: 132.5 → 133. Wind level 2: 5000 + 1250 → "6.25kW/s".
                return converterFromkW("" + (bDCs.add(new BigDecimal((solarLVL-1)+"").multiply(bDCs).divide(new BigDecimal(4),4))))+"/s";
            case windId:
                Log.i("Shop", "BigDecimal windfps");
                BigDecimal bDCw = new BigDecimal(windEp).multiply(BigDecimal.valueOf(fps));
                // Here the base is divided by 4 before it is multiplied by the levels. Every base
                // × fps except solar's is a multiple of 4, so these divisions are exact: wind
                // level 3 gives 5000 + 2 × 1250 = 7500, shown as "7.50kW/s".
                return converterFromkW("" + (bDCw.add(new BigDecimal((windLVL-1)+"").multiply(bDCw.divide(new BigDecimal(4),4)))))+"/s";
            case wwaterId:
                Log.i("Shop", "BigDecimal wwindfps");
                BigDecimal bDCww = new BigDecimal(waterWindEp).multiply(BigDecimal.valueOf(fps));
                return converterFromkW("" + (bDCww.add(new BigDecimal((waterWindLVL-1)+"").multiply(bDCww.divide(new BigDecimal(4),4)))))+"/s";
            case hydroId:
                Log.i("Shop", "BigDecimal h");
                BigDecimal bDCh = new BigDecimal(hydroEp).multiply(BigDecimal.valueOf(fps));
                return converterFromkW("" + (bDCh.add(new BigDecimal((hydroLVL-1)+"").multiply(bDCh.divide(new BigDecimal(4),4)))))+"/s";
            case waveId:
                Log.i("Shop", "BigDecimal wv");
                BigDecimal bDCwv = new BigDecimal(waveEp).multiply(BigDecimal.valueOf(fps));
                return converterFromkW("" + (bDCwv.add(new BigDecimal((waveLVL-1)+"").multiply(bDCwv.divide(new BigDecimal(4),4)))))+"/s";
            case coalId:
                Log.i("Shop", "BigDecimal c");
                BigDecimal bDCc = new BigDecimal(coalEp).multiply(BigDecimal.valueOf(fps));
                return converterFromkW("" + (bDCc.add(new BigDecimal((coalLVL-1)+"").multiply(bDCc.divide(new BigDecimal(4),4)))))+"/s";
            case geoId:
                Log.i("Shop", "BigDecimal g");
                BigDecimal bDCg = new BigDecimal(geoEp).multiply(BigDecimal.valueOf(fps));
                return converterFromkW("" + (bDCg.add(new BigDecimal((geoLVL-1)+"").multiply(bDCg.divide(new BigDecimal(4),4)))))+"/s";
            case nuclearId:
                Log.i("Shop", "BigDecimal n");
                BigDecimal bDCn = new BigDecimal(nuclearEp).multiply(BigDecimal.valueOf(fps));
                return converterFromkW("" + (bDCn.add(new BigDecimal((nuclearLVL-1)+"").multiply(bDCn.divide(new BigDecimal(4),4)))))+"/s";
            case fusionId:
                Log.i("Shop", "BigDecimal f");
                BigDecimal bDCf = new BigDecimal(fusionEp).multiply(BigDecimal.valueOf(fps));
                return converterFromkW("" + (bDCf.add(new BigDecimal((fusionLVL-1)+"").multiply(bDCf.divide(new BigDecimal(4),4)))))+"/s";
            case stellaratorId:
                Log.i("Shop", "BigDecimal st");
                BigDecimal bDCst = new BigDecimal(stellaratorEp).multiply(BigDecimal.valueOf(fps));
                return converterFromkW("" + (bDCst.add(new BigDecimal((stellaratorLVL-1)+"").multiply(bDCst.divide(new BigDecimal(4),4)))))+"/s";
            default:
                Log.i("Shop", "BigDecimal d");
                Log.i("Production", "default");
                // Unknown ids give only the unit text.
                return " W/s";
        }
    }
//endregion

//region Production

    public String getStockPrice(int itemId){
        // Unknown ids give " ".
        switch(itemId){
            // powerwallSp is "0", so this shows "0"; buyItemCheck also charges no coins for a
            // powerwall.
            case powerId:
                return convertCoins(powerwallSp);
            // The stock price is the fixed cost of one more plant, the same however many are
            // owned: "1000" shows as "1k" and windSp "25000000" as "25M".
            case solarId:
                return convertCoins(solarSp);
            case windId:
                return convertCoins(windSp);
            case hydroId:
                return convertCoins(hydroSp);
            case wwaterId:
                return convertCoins(waterWindSp);
            case waveId:
                return convertCoins(waveSp);
            case coalId:
                return convertCoins(coalSp);
            case geoId:
                return convertCoins(geoSp);
            case nuclearId:
                return convertCoins(nuclearSp);
            case fusionId:
                return convertCoins(fusionSp);
            case stellaratorId:
                return convertCoins(stellaratorSp);
            default:
                return " ";
        }
    }

    /**
     * Shows the same per-second figures as getEnergyProduction but with coin suffixes through
     * convertCoins; like it, it leaves out the powerwall efficiency that sellPower applies.
     */
    public String getCoinsProduction(int itemId){
        Log.i("Production", "Start");
        switch (itemId){
            case powerId:
                Log.i("Shop", "BigDecimal p");
                return  "0/s";
            case solarId:
                Log.i("Shop", "BigDecimal s");
                // Solar builds its quarters from an exact 1/4 = 0.25 and rounds only at the end,
                // HALF_UP: level 2 gives 1.25 × 10 = 12.5 → 13 → "13/s", and level 3 gives 15.
                return convertCoins("" + (new BigDecimal(1).add(new BigDecimal((solarLVL-1)+"").multiply(new BigDecimal("1").divide(new BigDecimal(4))))).multiply(BigDecimal.valueOf(fps)).setScale(0, RoundingMode.HALF_UP).toString())+"/s";
            case windId:
                Log.i("Shop", "BigDecimal w");
                BigDecimal bDCw = new BigDecimal(windEp).multiply(BigDecimal.valueOf(fps));
                // Wind level 1 gives 5000 → "5k/s"; level 2 gives 6250 → "6.25k/s".
                return convertCoins("" + (bDCw.add(new BigDecimal((windLVL-1)+"").multiply(bDCw.divide(new BigDecimal(4),4)))))+"/s";
            case wwaterId:
                Log.i("Shop", "BigDecimal ww");
                BigDecimal bDCww = new BigDecimal(waterWindEp).multiply(BigDecimal.valueOf(fps));
                return convertCoins("" + (bDCww.add(new BigDecimal((waterWindLVL-1)+"").multiply(bDCww.divide(new BigDecimal(4),4)))))+"/s";
            case hydroId:
                Log.i("Shop", "BigDecimal h");
                BigDecimal bDCh = new BigDecimal(hydroEp).multiply(BigDecimal.valueOf(fps));
                return convertCoins("" + (bDCh.add(new BigDecimal((hydroLVL-1)+"").multiply(bDCh.divide(new BigDecimal(4),4)))))+"/s";
            case waveId:
                Log.i("Shop", "BigDecimal wv");
                BigDecimal bDCwv = new BigDecimal(waveEp).multiply(BigDecimal.valueOf(fps));
                return convertCoins("" + (bDCwv.add(new BigDecimal((waveLVL-1)+"").multiply(bDCwv.divide(new BigDecimal(4),4)))))+"/s";
            case coalId:
                Log.i("Shop", "BigDecimal c");
                BigDecimal bDCc = new BigDecimal(coalEp).multiply(BigDecimal.valueOf(fps));
                return convertCoins("" + (bDCc.add(new BigDecimal((coalLVL-1)+"").multiply(bDCc.divide(new BigDecimal(4),4)))))+"/s";
            case geoId:
                Log.i("Shop", "BigDecimal g");
                BigDecimal bDCg = new BigDecimal(geoEp).multiply(BigDecimal.valueOf(fps));
                return convertCoins("" + (bDCg.add(new BigDecimal((geoLVL-1)+"").multiply(bDCg.divide(new BigDecimal(4),4)))))+"/s";
            case nuclearId:
                Log.i("Shop", "BigDecimal n");
                BigDecimal bDCn = new BigDecimal(nuclearEp).multiply(BigDecimal.valueOf(fps));
                return convertCoins("" + (bDCn.add(new BigDecimal((nuclearLVL-1)+"").multiply(bDCn.divide(new BigDecimal(4),4)))))+"/s";
            case fusionId:
                Log.i("Shop", "BigDecimal f");
                BigDecimal bDCf = new BigDecimal(fusionEp).multiply(BigDecimal.valueOf(fps));
                return convertCoins("" + (bDCf.add(new BigDecimal((fusionLVL-1)+"").multiply(bDCf.divide(new BigDecimal(4),4)))))+"/s";
            case stellaratorId:
                Log.i("Shop", "BigDecimal st");
                BigDecimal bDCst = new BigDecimal(stellaratorEp).multiply(BigDecimal.valueOf(fps));
                return convertCoins("" + (bDCst.add(new BigDecimal((stellaratorLVL-1)+"").multiply(bDCst.divide(new BigDecimal(4),4)))))+"/s";
            default:
                Log.i("Shop", "BigDecimal d");
                Log.i("Production", "default");
                // Unknown ids give only the unit text.
                return " /s";
        }
    }
//endregion

    /**
     * Upgrade check
     * @param itemId
     * @return
     */
    public boolean updateCheck(int itemId){
        // Each plant case needs its level below maxLVL and a balance of at least stock price ×
        // 1.15^LVL, compared here without the whole-coin rounding getUpgradePrice applies.
        // Powerwall and unknown ids always give false.
        switch (itemId){
            case powerId:
                return false;
            case solarId:
                // Solar level 1 needs 1000 × 1.15 = 1150: a balance of 1,149 gives false and 1,150
                // gives true.
                if(solarLVL >= maxLVL || (bDCoins.compareTo(new BigDecimal(solarSp).multiply(new BigDecimal(Math.pow(mLVL, solarLVL)+"")))) < 0){
                    return false;
                }
                return true;
            case windId:
                if(windLVL >= maxLVL || (bDCoins.compareTo(new BigDecimal(windSp).multiply(new BigDecimal(Math.pow(mLVL, windLVL)+"")))) < 0){
                    return false;
                }
                return true;
            case wwaterId:
                if(waterWindLVL >= maxLVL || (bDCoins.compareTo(new BigDecimal(waterWindSp).multiply(new BigDecimal(Math.pow(mLVL, waterWindLVL)+"")))) < 0){
                    return false;
                }
                return true;
            case hydroId:
                if(hydroLVL >= maxLVL || (bDCoins.compareTo(new BigDecimal(hydroSp).multiply(new BigDecimal(Math.pow(mLVL, hydroLVL)+"")))) < 0){
                    return false;
                }
                return true;
            case waveId:
                if(waveLVL >= maxLVL || (bDCoins.compareTo(new BigDecimal(waveSp).multiply(new BigDecimal(Math.pow(mLVL, waveLVL)+"")))) < 0){
                    return false;
                }
                return true;
            case coalId:
                if(coalLVL >= maxLVL || (bDCoins.compareTo(new BigDecimal(coalSp).multiply(new BigDecimal(Math.pow(mLVL, coalLVL)+"")))) < 0){
                    return false;
                }
                return true;
            case geoId:
                if(geoLVL >= maxLVL || (bDCoins.compareTo(new BigDecimal(geoSp).multiply(new BigDecimal(Math.pow(mLVL, geoLVL)+"")))) < 0){
                    return false;
                }
                return true;
            case nuclearId:
                if(nuclearLVL >= maxLVL || (bDCoins.compareTo(new BigDecimal(nuclearSp).multiply(new BigDecimal(Math.pow(mLVL, nuclearLVL)+"")))) < 0){
                    return false;
                }
                return true;
            case fusionId:
                if(fusionLVL >= maxLVL || (bDCoins.compareTo(new BigDecimal(fusionSp).multiply(new BigDecimal(Math.pow(mLVL, fusionLVL)+"")))) < 0){
                    return false;
                }
                return true;
            case stellaratorId:
                if(stellaratorLVL >= maxLVL || (bDCoins.compareTo(new BigDecimal(stellaratorSp).multiply(new BigDecimal(Math.pow(mLVL, stellaratorLVL)+"")))) < 0){
                    return false;
                }
                return true;
            default:
                return false;
        }
    }
//endregion

    /**
     * Solar Panels power production method
     * @param solarPanels count
     */
    private void solarPower(int solarPanels){
        // With solarEs at 0 this switches production on whenever the balance is not negative.
        // Nothing in the class sets the flag back to false, so once on it stays on for the
        // object's life.
        if((bDCoins.compareTo(BigDecimal.valueOf((solarPanels+1) * solarEs)) >= 0)){
            solarPanelsWorking = true;
        }
        if(solarPanelsWorking){
            // Each panel gives 1 + (LVL − 1) × 1 / 4. divide without a rounding mode must produce
            // a terminating result, which division by 4 always does. Level 3 with 4 panels adds
            // 1.5 × 4 = 6 per update.
            bDkWatts = bDkWatts.add((new BigDecimal("1").add(new BigDecimal((solarLVL-1)+"").multiply(new BigDecimal(solarEp)).divide(new BigDecimal(4)))).multiply(new BigDecimal(solarPanels+"")));
        }
    }

    /**
     * Adds turbine count × (500 + (LVL − 1) × 500 / 4); the division keeps scale 0 with HALF_UP,
     * and because 500 is a multiple of 4 it is exact. Level 3 with 2 turbines adds 750 × 2 =
     * 1,500.
     */
    private void windTurbinePower(int windTurbines){
        if((bDCoins.compareTo(BigDecimal.valueOf((windTurbines+1) * windEs)) >= 0)){
            windTurbinesWorking = true;
        }
        if(windTurbinesWorking){
            bDkWatts = bDkWatts.add(((new BigDecimal(windEp)).add(new BigDecimal((windLVL-1)+"").multiply(new BigDecimal(windEp)).divide(new BigDecimal(4),4))).multiply(new BigDecimal(windTurbines+"")));
        }
    }

    /**
     * Follows the same pattern as windTurbinePower with waterWindEp 1,000,000: level 2 gives
     * 1,250,000 per turbine.
     */
    private void waterTurbinePower(int waterTurbines){
        if((bDCoins.compareTo(BigDecimal.valueOf((waterTurbines+1) * waterWindEs)) >= 0)){
            waterTurbinesWorking = true;
        }
        if(waterTurbinesWorking){
            bDkWatts = bDkWatts.add(((new BigDecimal(waterWindEp)).add(new BigDecimal((waterWindLVL-1)+"").multiply(new BigDecimal(waterWindEp)).divide(new BigDecimal(4),4))).multiply(new BigDecimal(waterTurbines+"")));
        }
    }

    /**
     * Game level 1 with 3 powerwalls placed gives 100 + 6 = 106.
     */
    private void powerwallPower(int powerwallNum){
        powerwall = GAME_LEVEL * 100 + (powerwallNum * powerwallEp);
        Log.i("Powerwall", "Power " + powerwallNum);
    }

    /**
     * Gives the powerwall figure divided by 100: game level 2 with 5 placed gives 210 / 100 = 2.1.
     * It reads powerwallPlaced, not the powerwall field, so it does not depend on update having
     * run.
     */
    private double getPowerwallEff(){
        double ef = GAME_LEVEL * 100 + (powerwallPlaced * powerwallEp);
        ef = ef/100;
        return ef;
    }

    /**
     * Hydro level 5 gives 2.5 × 10^11 + 4 × 2.5 × 10^11 / 4 = 5 × 10^11 per plant, twice the base.
     */
    private void hydroelectricPower(int hydroPower){
        if((bDCoins.compareTo(BigDecimal.valueOf((hydroPower+1)*hydroEs)) >= 0)){
            hydroPlantWorking = true;
        }
        if(hydroPlantWorking){
            bDkWatts = bDkWatts.add(((new BigDecimal(hydroEp)).add(new BigDecimal((hydroLVL-1)+"").multiply(new BigDecimal(hydroEp)).divide(new BigDecimal(4),4))).multiply(new BigDecimal(hydroPower+"")));
        }
    }

    /**
     * A count of 0 adds 0, so calling every plant method on each update costs only the arithmetic
     * for unowned plant types.
     */
    private void wavePower(int wavePower){
        if((bDCoins.compareTo(BigDecimal.valueOf((wavePower+1)*waveEs)) >= 0)){
            wavePlantWorking = true;
        }
        if(wavePlantWorking){
            bDkWatts = bDkWatts.add(((new BigDecimal(waveEp)).add(new BigDecimal((waveLVL-1)+"").multiply(new BigDecimal(waveEp)).divide(new BigDecimal(4),4))).multiply(new BigDecimal(wavePower+"")));
        }
    }

    /**
     * Coal at level 25, the level that unlocks geo, gives 7 × 3 × 10^14 = 2.1 × 10^15 per plant.
     */
    private void coalPlantPower(int coalPower){
        if((bDCoins.compareTo(BigDecimal.valueOf((coalPower+1)*coalEs)) >= 0)){
            coalPlantsWorking = true;
        }
        if(coalPlantsWorking){
            bDkWatts = bDkWatts.add(((new BigDecimal(coalEp)).add(new BigDecimal((coalLVL-1)+"").multiply(new BigDecimal(coalEp)).divide(new BigDecimal(4),4))).multiply(new BigDecimal(coalPower+"")));
        }
    }

    /**
     * Production depends only on the placed count and the working flag, not on the unlock flags
     * set by getItemState.
     */
    private void geoPlantPower(int geoPower){
        if((bDCoins.compareTo(BigDecimal.valueOf((geoPower+1)*geoEs)) >= 0)){
            geoPlantsWorking = true;
        }
        if(geoPlantsWorking){
            bDkWatts = bDkWatts.add(((new BigDecimal(geoEp)).add(new BigDecimal((geoLVL-1)+"").multiply(new BigDecimal(geoEp)).divide(new BigDecimal(4),4))).multiply(new BigDecimal(geoPower+"")));
        }
    }

    private void nuclearPlantPower(int nuclearPower){
        if((bDCoins.compareTo(BigDecimal.valueOf((nuclearPower+1)*nuclearEs)) >= 0)){
            nuclearPlantsWorking = true;
        }
        if(nuclearPlantsWorking){
            bDkWatts = bDkWatts.add(((new BigDecimal(nuclearEp)).add(new BigDecimal((nuclearLVL-1)+"").multiply(new BigDecimal(nuclearEp)).divide(new BigDecimal(4),4))).multiply(new BigDecimal(nuclearPower+"")));
        }
    }

    private void fusionPlantPower(int fusionPower){
        if((bDCoins.compareTo(BigDecimal.valueOf((fusionPower+1)*fusionEs)) >= 0)){
            fusionPlantsWorking = true;
        }
        if(fusionPlantsWorking){
            bDkWatts = bDkWatts.add(((new BigDecimal(fusionEp)).add(new BigDecimal((fusionLVL-1)+"").multiply(new BigDecimal(fusionEp)).divide(new BigDecimal(4),4))).multiply(new BigDecimal(fusionPower+"")));
        }
    }

    /**
     * Stellarator has the largest base, 2 × 10^28; at maxLVL 50 one plant gives 13.25 × that, 2.65
     * × 10^29 per update.
     */
    private void stellaratorPlantPower(int stellaratorPower){
        if((bDCoins.compareTo(BigDecimal.valueOf((stellaratorPower+1)*stellaratorEs)) >= 0)){
            stellaratorPlantsWorking = true;
        }
        if(stellaratorPlantsWorking){
            bDkWatts = bDkWatts.add(((new BigDecimal(stellaratorEp)).add(new BigDecimal((stellaratorLVL-1)+"").multiply(new BigDecimal(stellaratorEp)).divide(new BigDecimal(4),4))).multiply(new BigDecimal(stellaratorPower+"")));
        }
    }

    /**
     * Adds the current production × getPowerwallEff, rounded HALF_EVEN to 2 decimals, so the
     * balance keeps cents. At game level 1 with no powerwalls, 627 production adds 627.00; at game
     * level 2 with 5 placed, the factor 2.1 makes it 1,316.70.
     */
    public void sellPower(){
        soldPower = (bDkWatts.compareTo(BigDecimal.valueOf(0)) >= 0);
        if(soldPower){
            double ef = getPowerwallEff();
            bDCoins = bDCoins.add(bDkWatts.multiply(BigDecimal.valueOf(ef)).setScale(2, RoundingMode.HALF_EVEN));
            Log.i("IdleII", "Ef: " + ef + " add: " + bDCoins);
            Log.i("Coins", "kWatts " + bDkWatts.toString() + " Coins " + bDCoins.toString());
        }
    }

    /**
     * Formats a plain digit string as a head of up to three digits, up to two decimals and a unit.
     * Every character counts as a digit, so the input must carry no sign or decimal point.
     * Decimals are cut, not rounded: "1234" → "1.23kW", "123456" → "123.45kW", "123" → "123W".
     * From 34 digits on there is no unit past QW and none is appended.
     */
    private String converterFromkW(String value){
        Log.i("Shop", "Converter start " + value);
        String skc, sks;
        int kc;
        // kM is the digit count divided by 3 and kc its whole part, the number of complete
        // three-digit groups; kc later picks the unit, one step per group.
        double kM = value.length();
        kM = kM/3;
        kc = (int) kM;
        StringBuilder size = new StringBuilder();

        Log.i("BigDecimalkw", " Pradinis string" + value);
        Log.i("BigDecimalkw", " Pradine" + kM + " " + kc);
        // A digit count that is a multiple of 3 and at least 5, so 6, 9, 12 and so on, takes a
        // full three-digit head plus the next two digits, and kc drops by one because the head is
        // itself a group: "123456" has kc 2 → 1, so the unit is kW.
        if((kM - kc) == 0 && (value.length() >= 5)){
            Log.i("BigDecimalkw", "if " + (kM - kc));
            skc = value.substring(0, 3);
            sks = value.substring(3, 5);
            size.append(skc).append(".").append(sks);
            kc -= 1;
        }else if( ((kM - kc) == 0) && (value.length() == 3)){
            skc = value;
            sks = "";
            size.append(skc).append(sks);
            kc -= 1;
        }else{
            Log.i("BigDecimalkw", " !=0");
            skc = value.substring(0, (value.length() - (kc * 3)));
            int endIndex = value.length() - (kc * 3) + 2;
            size.append(skc);
            if(value.length() >= endIndex){
                sks = value.substring(value.length() - (kc*3), endIndex);
                size.append(".");
                Log.i("BigDecimalkw", " " + (value.length() - (kc*3)) + " " + endIndex);
            }else
                sks = "";
            size.append(sks);
        }

        Log.i("BigDecimalkw", "Skaicius " + skc + "." + sks);

        Log.i("Shop", "Converter end " + value);
        // kc counts the groups after the head: 0 gives W, 1 gives kW, and so on up to 10, QW, for
        // 31 to 33 digits.
        switch(kc) {
            case 0:
                return size.append("W").toString();
            case 1:
                return size.append("kW").toString();
            case 2:
                return size.append("MW").toString();
            case 3:
                return size.append("GW").toString();
            case 4:
                return size.append("TW").toString();
            case 5:
                return size.append("PW").toString();
            case 6:
                return size.append("EW").toString();
            case 7:
                return size.append("ZW").toString();
            case 8:
                return size.append("YW").toString();
            case 9:
                return size.append("RW").toString();
            case 10:
                return size.append("QW").toString();

            default:
                break;
        }
        return size.toString();
    }

    /**
     * Formats a plain digit string with no sign or decimal point, grouping digits like
     * converterFromkW but adding short coin suffixes and leaving out decimals that are exactly
     * "00": "1000" → "1k", "1500" → "1.50k", "100000" → "100k", "123456" → "123.45k". Decimals are
     * cut, not rounded.
     */
    public String convertCoins(String value){

        Log.i("BigDecimal","convertCoins string start " + value);
        String skc = "";
        String sks = "";
        int endIndex;
        int kc;
        double kM = value.length();
        kM = kM/3;
        kc = (int) kM;
        StringBuilder size = new StringBuilder();

        Log.i("BigDecimal"," " + kM + " " + kc);
        if((kM - kc) == 0 && (value.length() >= 5)){
            Log.i("BigDecimal"," " + (kM - kc));
            skc = value.substring(0, 3);
            sks = value.substring(3, 5);
            size.append(skc);
            // Only an exact "00" is dropped, so "150000" gives "150k" while "123400" gives
            // "123.40k".
            if(!sks.equals("00")){
                size.append(".").append(sks);
            }
            kc -= 1;
        }else if( ((kM - kc) == 0) && (value.length() == 3)){
            skc = value;
            sks = "";
            size.append(skc).append(sks);
            kc -= 1;
        }else{
            Log.i("BigDecimal"," !=0");
            skc = value.substring(0, (value.length() - (kc * 3)));
            endIndex = value.length() - (kc * 3) + 2;
            size.append(skc);
            if(value.length() >= endIndex){
                sks = value.substring(value.length() - (kc*3), endIndex);
                // The point and the decimals are both skipped for "00", so "25000000" shows "25M"
                // and not "25.00M".
                if(!sks.equals("00"))
                size.append(".");
                Log.i("BigDecimal"," " + (value.length() - (kc*3)) + " " + endIndex);
            }else
                sks = "";
            if(!sks.equals("00"))
                size.append(sks);
        }

        Log.i("BigDecimal","Skaicius " + skc + "." + sks);

        // kc is tested after the adjustment above, so 61 to 63 digits still get "Nt" and 64 or
        // more digits give "X".
        if(kc > 20){
            return "X";
        }

        // Gives one suffix per three-digit group: k, M, B and T, then further single letters and
        // two-letter codes up to "Nt" at 20.
        switch(kc) {
            case 0:
                return size.append("").toString();
            case 1:
                return size.append("k").toString();
            case 2:
                return size.append("M").toString();
            case 3:
                return size.append("B").toString();
            case 4:
                return size.append("T").toString();
            case 5:
                return size.append("q").toString();
            case 6:
                return size.append("Q").toString();
            case 7:
                return size.append("s").toString();
            case 8:
                return size.append("S").toString();
            case 9:
                return size.append("o").toString();
            case 10:
                return size.append("N").toString();
            case 11:
                return size.append("d").toString();
            case 12:
                return size.append("U").toString();
            case 13:
                return size.append("D").toString();
            case 14:
                return size.append("Td").toString();
            case 15:
                return size.append("Qt").toString();
            case 16:
                return size.append("Qd").toString();
            case 17:
                return size.append("Sd").toString();
            case 18:
                return size.append("St").toString();
            case 19:
                return size.append("Od").toString();
            case 20:
                return size.append("Nt").toString();
            default:
                break;
        }
        return size.toString();
    }

    /**
     * Per-second production: the last update's total × fps, rounded HALF_UP to whole coins, before
     * efficiency. 627 production shows "6.27k", and a solar total of 1.5 shows "15". bDkWatts must
     * first be set by updateData or update.
     */
    public String getProducedCoins(){
        Log.i("asd", " " + bDkWatts.multiply(BigDecimal.valueOf(fps)).toString());
        return convertCoins(bDkWatts.multiply(BigDecimal.valueOf(fps)).setScale(0, RoundingMode.HALF_UP).toString());
    }

    /**
     * Computes the coins earned over elTime milliseconds and keeps them in idleCoins for
     * addIdleCoins: elTime / 100 steps × getPowerwallEff × the summed per-update output of every
     * plant × idleFactor 0.2. Unlike update, it ignores the working flags. One level 1 wind
     * turbine over 60,000 ms at game level 1 gives 600 × 500 × 0.2 = 60,000, shown as "60k".
     */
    public String getCoinProduction(long elTime){
        Log.i("IdleII", "Production");
        // Long division truncates to whole 100 ms steps, tenths of a second, the same unit that
        // fps 10 converts to per-second: 60,250 ms gives 602 steps.
        BigDecimal el = new BigDecimal(elTime/100);
        double ef = getPowerwallEff();
        // new BigDecimal(double) takes the exact binary value of ef, and idleFactor enters the
        // same way below, so idleCoins carries a long fraction until it is rounded.
        el = el.multiply(new BigDecimal(ef));
        // Each term is one plant type's per-update output × its count, the same formula the plant
        // power methods use, nested in one chain of add calls; a plant type with count 0 adds 0.
        idleCoins = el.multiply((new BigDecimal("1").add(new BigDecimal((solarLVL-1)+"").multiply(new BigDecimal("1")).divide(new BigDecimal(4)))).multiply(new BigDecimal(solarCount)).add(
                        (new BigDecimal(windEp).add(new BigDecimal((windLVL-1)+"").multiply(new BigDecimal(windEp)).divide(new BigDecimal(4),4))).multiply(new BigDecimal(windCount)).add(
                        (new BigDecimal(waterWindEp).add(new BigDecimal((waterWindLVL-1)+"").multiply(new BigDecimal(waterWindEp)).divide(new BigDecimal(4),4))).multiply(new BigDecimal(waterWindCount)).add(
                        (new BigDecimal(hydroEp).add(new BigDecimal((hydroLVL-1)+"").multiply(new BigDecimal(hydroEp)).divide(new BigDecimal(4),4))).multiply(new BigDecimal(hydroCount)).add(
                        (new BigDecimal(waveEp).add(new BigDecimal((waveLVL-1)+"").multiply(new BigDecimal(waveEp)).divide(new BigDecimal(4),4))).multiply(new BigDecimal(waveCount)).add(
                        (new BigDecimal(coalEp).add(new BigDecimal((coalLVL-1)+"").multiply(new BigDecimal(coalEp)).divide(new BigDecimal(4),4))).multiply(new BigDecimal(coalCount)).add(
                        (new BigDecimal(geoEp).add(new BigDecimal((geoLVL-1)+"").multiply(new BigDecimal(geoEp)).divide(new BigDecimal(4),4))).multiply(new BigDecimal(geoCount)).add(
                        (new BigDecimal(nuclearEp).add(new BigDecimal((nuclearLVL-1)+"").multiply(new BigDecimal(nuclearEp)).divide(new BigDecimal(4),4))).multiply(new BigDecimal(nuclearCount)).add(
                        (new BigDecimal(fusionEp).add(new BigDecimal((fusionLVL-1)+"").multiply(new BigDecimal(fusionEp)).divide(new BigDecimal(4),4))).multiply(new BigDecimal(fusionCount)).add(
                        (new BigDecimal(stellaratorEp).add(new BigDecimal((stellaratorLVL-1)+"").multiply(new BigDecimal(stellaratorEp)).divide(new BigDecimal(4),4))).multiply(new BigDecimal(stellaratorCount)))))))))))).multiply(new BigDecimal(idleFactor));
        // Only the returned text is rounded; idleCoins keeps the full value that addIdleCoins
        // adds.
        return convertCoins(idleCoins.setScale(0, RoundingMode.HALF_UP).toString()+"");
    }

    /**
     * Read-only counterpart of buyItemCheck: a powerwall needs unplaced stock, every plant needs a
     * balance of at least its fixed stock price, and other ids give false.
     */
    public boolean checkBuyEligibility(int itemId){
        switch (itemId){
            case powerId:
                if(getStoredPowerwallCount() > 0)
                    return true;
                else
                    return false;
            case solarId:
                if((bDCoins.compareTo(new BigDecimal(solarSp))) >= 0){
                    return true;
                }else
                    return false;
            case windId:
                if((bDCoins.compareTo(new BigDecimal(windSp))) >= 0){
                    return true;
                }else
                    return false;
            case hydroId:
                if((bDCoins.compareTo(new BigDecimal(hydroSp))) >= 0){
                    return true;
                }else
                    return false;
            case wwaterId:
                if((bDCoins.compareTo(new BigDecimal(waterWindSp))) >= 0){
                    return true;
                }else
                    return false;
            case waveId:
                if((bDCoins.compareTo(new BigDecimal(waveSp))) >= 0){
                    return true;
                }else
                    return false;
            case coalId:
                if((bDCoins.compareTo(new BigDecimal(coalSp))) >= 0){
                    return true;
                }else
                    return false;
            case geoId:
                if((bDCoins.compareTo(new BigDecimal(geoSp))) >= 0){
                    return true;
                }else
                    return false;
            case nuclearId:
                if((bDCoins.compareTo(new BigDecimal(nuclearSp))) >= 0){
                    return true;
                }else
                    return false;
            case fusionId:
                if((bDCoins.compareTo(new BigDecimal(fusionSp))) >= 0){
                    return true;
                }else
                    return false;
            case stellaratorId:
                if((bDCoins.compareTo(new BigDecimal(stellaratorSp))) >= 0){
                    return true;
                }else
                    return false;
            default:
                return false;
        }
    }

    /**
     * Makes the purchase after the same tests as checkBuyEligibility and returns whether it
     * happened. The stock price does not rise with the count: with 2,000 coins two solar panels
     * can be bought, leaving 0.
     */
    public boolean buyItemCheck(int itemId){
        switch (itemId){
            case powerId:
                if(getStoredPowerwallCount() > 0){
                    // A powerwall costs no coins; placing one moves it from stock to placed and
                    // raises the sale efficiency by 0.02.
                    powerwallPlaced++;
                    Log.i("Powerwall", "Powerwall " + powerwallPlaced);
                    return true;
                }
                else
                    return false;
            case solarId:
                if((bDCoins.compareTo(new BigDecimal(solarSp))) >= 0){
                    bDCoins = bDCoins.subtract(new BigDecimal(solarSp));
                    solarCount += 1;
                    return true;
                }else
                    return false;
            case windId:
                if((bDCoins.compareTo(new BigDecimal(windSp))) >= 0){
                    bDCoins = bDCoins.subtract(new BigDecimal(windSp));
                    windCount += 1;
                    Log.i("Powerwall", "WindTurbine " + windCount);
                    return true;
                }else
                    return false;
            case hydroId:
                if((bDCoins.compareTo(new BigDecimal(hydroSp))) >= 0){
                    bDCoins = bDCoins.subtract(new BigDecimal(hydroSp));
                    hydroCount += 1;
                    return true;
                }else
                    return false;
            case wwaterId:
                if((bDCoins.compareTo(new BigDecimal(waterWindSp))) >= 0){
                    bDCoins = bDCoins.subtract(new BigDecimal(waterWindSp));
                    waterWindCount += 1;
                    Log.i("Powerwall", "WaterTurbine " + waterWindCount);
                    return true;
                }else
                    return false;
            case waveId:
                if((bDCoins.compareTo(new BigDecimal(waveSp))) >= 0){
                    bDCoins = bDCoins.subtract(new BigDecimal(waveSp));
                    waveCount += 1;
                    return true;
                }else
                    return false;
            case coalId:
                if((bDCoins.compareTo(new BigDecimal(coalSp))) >= 0){
                    bDCoins = bDCoins.subtract(new BigDecimal(coalSp));
                    coalCount += 1;
                    return true;
                }else
                    return false;
            case geoId:
                if((bDCoins.compareTo(new BigDecimal(geoSp))) >= 0){
                    bDCoins = bDCoins.subtract(new BigDecimal(geoSp));
                    geoCount += 1;
                    return true;
                }else
                    return false;
            case nuclearId:
                if((bDCoins.compareTo(new BigDecimal(nuclearSp))) >= 0){
                    bDCoins = bDCoins.subtract(new BigDecimal(nuclearSp));
                    nuclearCount += 1;
                    return true;
                }else
                    return false;
            case fusionId:
                if((bDCoins.compareTo(new BigDecimal(fusionSp))) >= 0){
                    bDCoins = bDCoins.subtract(new BigDecimal(fusionSp));
                    fusionCount += 1;
                    return true;
                }else
                    return false;
            case stellaratorId:
                if((bDCoins.compareTo(new BigDecimal(stellaratorSp))) >= 0){
                    bDCoins = bDCoins.subtract(new BigDecimal(stellaratorSp));
                    stellaratorCount += 1;
                    return true;
                }else
                    return false;
            default:
                return false;
        }
    }

//region item unlock
    public boolean getItemState(int itemId){
        // Reports whether a plant is unlocked and, as a side effect, unlocks it once the plant
        // before it has reached uLVL 25. The chain runs solarId → windId → wwaterId → hydroId →
        // waveId → coalId → geoId → nuclearId → fusionId → stellaratorId. Flags are only ever set
        // true here, so an unlock lasts once save has written it.
        switch (itemId){
            // Powerwall and solar are always available and report true.
            case powerId:
                powerWorking = true;
                return powerWorking;
            case solarId:
                solarWorking = true;
                return solarWorking;
            case windId:
                // The test reads the predecessor's level, not its flag: solar at level 24 keeps
                // wind locked, and level 25 unlocks it.
                if(solarLVL >= uLVL){
                    windWorking = true;
                }
                return windWorking;
            case hydroId:
                if(waterWindLVL >= uLVL){
                    hydroWorking = true;
                }
                return hydroWorking;
            case wwaterId:
                if(windLVL >= uLVL){
                    waterWorking = true;
                }
                return waterWorking;
            case waveId:
                Log.i("Plant", "getItemState hlvl" + hydroLVL + " ulvl" + uLVL);
                if(hydroLVL >= uLVL){
                    waveWorking = true;
                }
                return waveWorking;
            case coalId:
                if(waveLVL >= uLVL){
                    coalWorking = true;
                }
                return coalWorking;
            case geoId:
                if(coalLVL >= uLVL){
                    geoWorking = true;
                }
                return geoWorking;
            case nuclearId:
                if(geoLVL >= uLVL){
                    nuclearWorking = true;
                }
                return nuclearWorking;
            case fusionId:
                if(nuclearLVL >= uLVL){
                    fusionWorking = true;
                }
                return fusionWorking;
            case stellaratorId:
                if(fusionLVL >= uLVL){
                    stellaratorWorking = true;
                }
                return stellaratorWorking;
            default:
                return false;
        }
    }

    /**
     * True when a plant is the next one waiting in the chain: still locked, with its predecessor
     * unlocked and still below uLVL. It reads the flags without refreshing them, so the answer
     * follows the last getItemState calls or the loaded save. Solar at level 10 with wind locked
     * gives true for windId, and ids outside the chain give true.
     */
    public boolean getUnlockInfo(int itemId){
        switch(itemId){
            case windId:
                if(windWorking || !solarWorking || solarLVL >= uLVL){
                    return false;
                }
                return true;
            case hydroId:
                if(hydroWorking || !waterWorking || waterWindLVL >= uLVL){
                    return false;
                }
                return true;
            case wwaterId:
                if(waterWorking || !windWorking || windLVL >= uLVL){
                    return false;
                }
                return true;
            case waveId:
                if(waveWorking || !hydroWorking || hydroLVL >= uLVL){
                    return false;
                }
                return true;
            case coalId:
                if(coalWorking || !waveWorking || waveLVL >= uLVL){
                    return false;
                }
                return true;
            case geoId:
                if(geoWorking || !coalWorking || coalLVL >= uLVL){
                    return false;
                }
                return true;
            case nuclearId:
                if(nuclearWorking || !geoWorking || geoLVL >= uLVL){
                    return false;
                }
                return true;
            case fusionId:
                if(fusionWorking || !nuclearWorking || nuclearLVL >= uLVL){
                    return false;
                }
                return true;
            case stellaratorId:
                if(stellaratorWorking || !fusionWorking || fusionLVL >= uLVL){
                    return false;
                }
                return true;
            default:
                return true;
        }
    }
//endregion

    //region Adds
    public void addIdleCoins(){
        // getCoinProduction must have run first, since idleCoins is null until then; the amount
        // added is the full, unrounded offline value.
        bDCoins = bDCoins.add(idleCoins);
    }

    /**
     * Adds the reward last set by getAdCoins; adCoins is 0 from the constructor, so nothing is
     * added before the first getAdCoins call. Any exception, such as one from a null balance
     * before updateData, is caught and the balance stays as it was.
     */
    public void addCoins(){
        try{
            if((adCoins.compareTo(BigDecimal.valueOf(0))) > 0)
                bDCoins = bDCoins.add(adCoins);
        } catch (Exception e){

        }
    }

    /**
     * Sets the ad reward to 150 seconds of production, the last per-update total × fps × 150, with
     * defaultStart 1,000 as the minimum, and returns it formatted: 627 production gives 627 × 10 ×
     * 150 = 940,500 → "940.50k", and no production gives 1,000 → "1k".
     */
    public String getAdCoins(){
        BigDecimal temp = new BigDecimal("0");
        try {
            // If bDkWatts is still null, multiply throws and the catch leaves temp at 0, which
            // then falls to the minimum below.
            temp = (bDkWatts.multiply(BigDecimal.valueOf(fps))).multiply(BigDecimal.valueOf(adCoinsEf)).setScale(0, RoundingMode.HALF_UP);
        } catch ( Exception r){

        }
        // A value equal to 1,000 also takes the else branch, so the reward is never below
        // defaultStart.
        if((temp.compareTo(new BigDecimal(defaultStart))) > 0){
            adCoins = temp;
        } else {
            adCoins = new BigDecimal(defaultStart);
        }

        Log.i("adCoins", " " + adCoins.setScale(2, RoundingMode.HALF_EVEN).toString() + " converted: " + convertCoins(adCoins.setScale(2, RoundingMode.HALF_EVEN).toString()));
        // adCoins already has scale 0 in both branches, so this setScale does not change its
        // value.
        return convertCoins(adCoins.setScale(0, RoundingMode.HALF_EVEN).toString());
    }

    //endregion

    //region GETCONVERTEDVALUE
    public String getCoins(){
        // Rounded HALF_UP to whole coins for display only; the balance keeps the two decimals that
        // sellPower adds.
        return convertCoins(bDCoins.setScale(0, RoundingMode.HALF_UP).toString());
    }

    /**
     * Returns the figure powerwallPower set on the last update, such as "106" at game level 1 with
     * 3 placed, and "0" before any update.
     */
    public String getPowerwall(){
        return (powerwall + "");
    }
    //endregion


}
