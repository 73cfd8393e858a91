/*
 * Runs the play screen of a power-plant building game. The view's own thread loops through update,
 * draw and a sleep that pads each pass to 100 ms. Each pass advances and saves the ManagerPower
 * economy and paints the GameMap grid, the turbine animations, the HUD and a four-button bar.
 * Touches arrive on the UI thread: they open the menu, upgrade and shop dialogs, toggle delete
 * mode, or set item, and map taps then pass item to updateMap to build or remove tiles. Rewarded
 * ads are loaded into one shared field, and a watched ad pays the reward picked by a flag set just
 * before it showed. The two threads share plain fields such as item, restartGame and the
 * pressed-button flags, and pause must join the thread that resume started.
 */
package miderex.electricityreactor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.net.MalformedURLException;
import java.net.URL;

// The GameView class extends android View and here is where the magic happens for drawing
// We also respond directly to user input here
public class GameView extends SurfaceView implements Runnable{

    /**
     * The one loaded rewarded ad, or null while none is ready. loadAd's callback sets it, and it
     * is cleared as soon as an ad shows, fails to show or is dismissed, so the same ad is never
     * offered twice. Every button that offers an ad checks it for null before calling showAd.
     */
    private RewardedAd mRewardedAd;
    private final String TAG = "GameView";
    private boolean loadingAd = false;
    /**
     * These flags pick which reward the next earned ad pays. Each ad button sets exactly one of
     * the three to true, and the other two to false, just before showAd. The matching grant method
     * clears its own flag after paying.
     */
    private boolean rewardDouble = false;
    private boolean rewardPower = false;
    private boolean rewardCoins = false;
    /**
     * True while the welcome dialog is open. loadAdUI changes the welcome dialog's ad button only
     * while this holds, and clears it whenever the dialog or button field is missing.
     */
    private boolean welcomeInfo = false;
    /**
     * True while the shop dialog is open. It is set when the shop opens and cleared when an item
     * is chosen or the shop is closed, and it gates loadAdUI's changes to the shop's ad views.
     */
    private boolean shopInfo = false;
    /**
     * Kept in a field so the form's own load listener can call show on it once loading has
     * finished.
     */
    private ConsentForm form;
    /**
     * Privacy policy address, used both to build the consent form and by the menu's privacy policy
     * link.
     */
    private final String url = "https://privacy.example/home";

    /* Game map attributes */
    private int blockSize;

    // How big will the game map be
    private int numBlocksWide;
    /**
     * The map grid is numBlocksWide tiles by numBlocksHigh rows, each tile blockSize pixels
     * square. configureDisplay sets all of these once from the screen size.
     */
    private int numBlocksHigh;
    /**
     * Whole tile rows the screen holds beyond the map's height. They are split into numTopGaps
     * above and numBottomGaps below the map. draw fills them with water, and both drawing and
     * touch handling shift the map down by numTopGaps rows.
     */
    private int numGapTiles;
    private int numTopGaps=0;
    private int numBottomGaps=0;

    /* Game threads and logic */

    private Thread gameThread = null;

    // Game elements and constructs
    private final ManagerPower managerPower;
    /**
     * Grid of tile codes. draw reads it through getTile, updateMap changes it, and canPlace
     * decides both where a build is allowed and which tiles get the placement outline.
     */
    private final GameMap gameMap;

    /**
     * Which bottom-bar button is drawn with its pressed image. Opening a button's dialog or mode
     * sets its own flag and clears the other three. btnShopIsPressed also switches on the
     * placement outline in draw.
     */
    private boolean btnUpgradeIsPressed = false;
    private boolean btnShopIsPressed = false;
    private boolean btnDeleteIsPressed = false;
    private boolean btnMenuIsPressed = false;

    /**
     * The latest welcome and shop dialogs. The ad callbacks test dialogShop for null to decide
     * whether to refresh the shop. Nothing here sets it back to null, so once the shop has opened
     * that branch is taken from then on.
     */
    private AlertDialog dialogWelcome = null;
    private AlertDialog dialogShop = null;

    // Tile bitmaps, re-sized to match the tile size
    private Bitmap groundBitmap, waterBitmap;

    // New Bitmaps
    private Bitmap pground;
    private Bitmap solarBitmap;
    private Bitmap windTurbine, windTurbineAnim;
    private Bitmap waterTurbine, waterTurbineAnim;
    private Bitmap powerBitmap;
    /**
     * Outline bitmap drawn over each tile where the selected shop item can be placed.
     */
    private Bitmap frameBitmap;
    private Bitmap hydroBitmap;
    private Bitmap waveBitmap;
    private Bitmap coalBitmap;
    private Bitmap geoBitmap;
    private Bitmap nuclearBitmap;
    private Bitmap fusionBitmap;
    private Bitmap stellaratorBitmap;
    private Bitmap energyBitmap;
    private Bitmap moneyBitmap;
    private Bitmap buttonShop1Bitmap;
    private Bitmap buttonShop2Bitmap;
    private Bitmap buttonDelete1Bitmap;
    private Bitmap buttonDelete2Bitmap;
    private Bitmap buttonUpgrade1Bitmap;
    private Bitmap buttonUpgrade2Bitmap;
    private Bitmap buttonMenu1Bitmap;
    private Bitmap buttonMenu2Bitmap;

    // All drawing
    private final SurfaceHolder surfaceHolder;
    /**
     * One Paint is shared by every drawing call. draw sets its colour, text size and shadow for
     * the HUD, then resets colour and shadow before the buttons and lines.
     */
    private final Paint paint;
    /**
     * Size of one animation frame in the scaled turbine strips, set at the end of
     * configureDisplay. Because each strip is scaled to numFrames tiles wide and one tile high,
     * both values come out at one blockSize.
     */
    private int frameWidth,  frameHeight;
    /**
     * Current animation frame for each turbine type, from 0 to numFrames - 1. Both start at 0 and
     * are stepped together once per draw, so they always hold the same value.
     */
    private int frameNumberWind, frameNumberWater;
    private final int numFrames =4;
    /**
     * Source rectangle inside an animation strip, rebuilt for each turbine tile drawn.
     */
    private Rect rectToBeDrawn;
    /**
     * Tile codes stored in the map. They are also the item ids passed to ManagerPower: draw picks
     * a bitmap by them, updateMap checks where each may go, and the dialogs look up price, level
     * and production with them.
     */
    private static final int windId = 3;
    private static final int waterId = 0;
    private static final int wwaterId = 5;
    private static final int hydroId = 4;
    private static final int waveId = 8;
    private static final int coalId = 7;
    private static final int geoId = 47;
    private static final int nuclearId = 6;
    private static final int fusionId = 22;
    private static final int stellaratorId = 76;
    private static final int solarId = 2;
    private static final int groundId = 1;
    private static final int powerId = 10;
    private static final int polutedId = 18;

    /**
     * Used for dialogs, preferences, layout inflation and starting activities. showAd casts
     * getContext() to Activity, so this view must be created with an Activity context.
     */
    private final Context context;
    /**
     * Loop condition for run. resume sets it to true before starting the thread, and pause sets it
     * to false before waiting for the thread to end.
     */
    private boolean playing;

    /**
     * Locked from surfaceHolder at the start of each draw and posted back at its end; it is only
     * valid between those two calls.
     */
    private Canvas canvas;

    /**
     * Pixel size of the drawing area, given to the constructor. The tile size, gap rows, button
     * bar and touch regions are all derived from these two values.
     */
    private final int screenX, screenY;

    /**
     * HUD strings refreshed from managerPower on every draw, just before they are painted.
     */
    private String watts = "W";
    private String Coins;
    private String powerwall;

    /**
     * Current selection for map taps. -1 means none and -18 means delete mode; any other value is
     * a tile code to build. onTouchEvent passes it to updateMap on every touch event while it is
     * not -1.
     */
    private int item=0;

    // sounds
    private SoundPool soundPool;
    /**
     * Sample ids returned by SoundPool.load in configureSounds. They belong to the pool that
     * loaded them and are reloaded each time the pool is rebuilt.
     */
    private int soundID_button;
    private int soundID_build;
    private int soundID_pbuild;
    private int soundID_wbuild;
    private int soundID_destroy;
    private int soundID_pdestroy;
    private int soundID_upgrade;
    /**
     * Holds 1 or 0 from the sound setting and is passed as both the left and right volume, so
     * every sound plays at full volume or not at all.
     */
    private int soundVol;

    /**
     * The last toast shown, kept so showToast can cancel it and only one message is ever on
     * screen.
     */
    private Toast toast = null;

    // Scaler
    private final float scale=1f;

    /**
     * Tiles across the screen. blockSize is screenX / blocks in integer math, so a 1080 pixel wide
     * screen gives 54 pixel tiles and a 1000 pixel screen gives 50.
     */
    private final int blocks=20;

    /**
     * Minimum length of one game-loop pass in milliseconds. control sleeps off whatever remains,
     * which holds the loop near 10 passes a second at most.
     */
    private final int fTime = 100;
    /**
     * How long the game was away, in milliseconds, measured in resume. welcomeBox shows and
     * credits idle earnings only when this is above one minute.
     */
    private long elapsedTime;

    // Btn Double
    private Button btnDouble = null;
    /**
     * btnDouble belongs to the welcome dialog and btnPowerwall to the shop. Each is replaced
     * whenever its dialog is inflated. loadAdUI relabels them WATCH AD when an ad arrives, and
     * their click handlers act only on that exact label.
     */
    private Button btnPowerwall = null;

    // Dialog UI
    private ImageView imgWind;
    private ImageView imgWWind;
    private ImageView imgHydro;
    private ImageView imgWave;
    private ImageView imgCoal;
    private ImageView imgGeo;
    private ImageView imgNuclear;
    private ImageView imgFusion;
    private ImageView imgStellarator;
    private ImageView imgSound;

    /**
     * Menu dialog views, found each time the menu opens so that updateMenuDialog can refresh the
     * game-level and sound texts while the dialog is up.
     */
    private TextView twUpgradeLVL, twUpgrade, twUpgradeTag, twUpgradeShow, twUpgradeTitle;
    private TextView twSound;

    /**
     * Per-plant text views. The upgrade dialog and the shop dialog both assign the shared price
     * fields, such as twSolarPrice and twWindPrice, so each update method writes into whichever of
     * the two dialogs was inflated last. Run updateShopDialog only after a shop has been inflated,
     * and setUpgradeDialog only after an upgrade dialog.
     */
    private TextView twStellarator, twStellaratorPrice, twStellaratorPriceTag,  twStellaratorLVL, twStellaratorLVLTag, twStellaratorE;
    private TextView twSolarLVL;
    private TextView twSolarPrice;
    private TextView twSolarPriceTag;
    private TextView twWind, twWindPrice, twWindPriceTag, twWindLVL, twWindLVLTag;
    private TextView twWWind, twWaterPrice, twWWindPriceTag, twWaterLVL, twWWindLVLTag;
    private TextView twHydro, twHydroPrice, twHydroPriceTag, twHydroLVL, twHydroLVLTag;
    private TextView twWave, twWavePrice, twWavePriceTag, twWaveLVL, twWaveLVLTag;
    private TextView twCoal, twCoalPrice, twCoalPriceTag, twCoalLVL, twCoalLVLTag;
    private TextView twGeo, twGeoPrice, twGeoPriceTag, twGeoLVL, twGeoLVLTag;
    private TextView twNuclear, twNuclearPrice, twNuclearPriceTag, twNuclearLVL, twNuclearLVLTag;
    private TextView twFusion, twFusionPrice, twFusionPriceTag, twFusionLVL, twFusionLVLTag;

    /**
     * Production text views. Only the shop dialog assigns them, and only updateShopDialog fills
     * them.
     */
    private TextView twSolarE;
    private TextView twWindE;
    private TextView twWaterE;
    private TextView twHydroE;
    private TextView twWaveE;
    private TextView twCoalE;
    private TextView twGeoE;
    private TextView twNuclearE;
    private TextView twFusionE;

    /**
     * Shop views for the ad rewards: the bonus coin amount, the powerwall count over its maximum,
     * and a line shown only while stored powerwalls are waiting to be placed.
     */
    private TextView twCoins;
    private TextView twPowerwallStored;
    private TextView twPowerwallStoredTag;
    private TextView twPowerwallStoredTag2;
    private TextView twPowerLVL;
    private TextView twPowerLVLTag;

    // All Cards
    private CardView solarPanels;
    private CardView windTurbines;
    private CardView waterTurbines;
    /**
     * The shop's watch-an-ad-for-coins card. updateShopDialog hides it while no ad is loaded, and
     * loadAdUI shows it when one arrives.
     */
    private CardView coins;
    private CardView hydroPlants;
    private CardView wavePlants;
    private CardView coalPlants;
    private CardView geothermalPlants;
    private CardView nuclearPlants;
    private CardView fusionPlants;
    private CardView stellaratorPlants;

    // All RelativeLayouts
    private RelativeLayout rlSolar;
    private RelativeLayout rlWind;
    private RelativeLayout rlWater;
    private RelativeLayout rlHydro;
    private RelativeLayout rlCoal;
    private RelativeLayout rlNuclear;
    private RelativeLayout rlFusion;
    private RelativeLayout waveRL;
    private RelativeLayout geothermalRL;
    private RelativeLayout stellaratorRL;

    // Banners
    private AdView mAdView;

    /**
     * These guards stop repeated taps from stacking dialogs. Each is set false when its dialog
     * opens and back to true on that dialog's exit path. shopDialog also stays false through
     * placement mode after an item is chosen, and deleteButton instead toggles delete mode on and
     * off.
     */
    private boolean menuDialog = true;
    private boolean shopDialog = true;
    private boolean upgradeDialog = true;
    private boolean deleteButton = true;
    /**
     * Set by the menu's upgrade card on the UI thread and consumed by update on the game thread.
     * update resets the economy and the map once, then clears it.
     */
    private boolean restartGame = false;

    // Here is where we initialise everything and prepare it for the user to see when they load the screen
    public GameView(Context context, int x, int y){
        // SurfaceView needs the context before getHolder or getResources can be used further down.
        super(context);

        // Set up reference to main activity
        this.context = context;

        // Initialize screen sizes
        screenX = x;
        screenY = y;

        Log.i("GAME", "Started GameView class");

        // Checking for eu consent EU CONSENT
        SharedPreferences loadGame = context.getSharedPreferences("GAME_DATA", Context.MODE_PRIVATE);
        // Consent reads 1 when nothing has been stored yet. europeConsent writes 2, so the consent
        // form is requested automatically only on the first launch; after that it opens only from
        // the menu.
        int check = loadGame.getInt("Consent", 1);

        if(check == 1){
            europeConsent();
        }

        // The SDK initialises in the background. The completion callback is empty, and loading
        // goes ahead without waiting for it.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // ADS
        loadAd();

        // Create the object for the Backend
        managerPower = new ManagerPower(context);
        // GameMap receives the same ManagerPower instance that the rest of this view uses, and the
        // screen size in pixels.
        gameMap = new GameMap(context, screenX, screenY, managerPower);
        // Run once after both objects exist, before anything reads prices or levels for display.
        managerPower.updateData();

        Log.i("GAME", "Created ManagerPower, GameMap classes");

        // Initialize the objects for displaying
        surfaceHolder = getHolder();
        // A single Paint object reused for the whole frame; see the paint field for how draw
        // changes its state.
        paint = new Paint();

        // configureDisplay must come after gameMap is created, because it calls gameMap.render
        // with the grid size. It must also come before the first draw, which needs blockSize, the
        // gap rows and the scaled bitmaps.
        configureDisplay();
        // Builds the first sound pool. resume builds another one and releases this one first.
        configureSounds();
    }

    /**
     * Body of the game thread. Each pass runs one update, one draw, and then control pads the pass
     * to fTime. playing is checked only at the top of the loop, so after pause clears it the
     * current pass still finishes before run returns.
     */
    @Override
    public void run(){
        Log.i("GAME", "Run");
        while(playing){
            // Capture the current time in milliseconds in startFrameTime
            long startFrameTime = System.currentTimeMillis();

            // update runs before draw, so each frame shows the state after this pass's changes,
            // including a restart requested from the menu.
            update();
            draw();

            // Calculate the frame rate
            control(startFrameTime);
        }
    }

    /**
     * Advances the economy once per pass and saves both the economy and the map every pass, about
     * ten times a second, so saved state is at most one pass old. When the menu has asked for a
     * restart, that pass skips saving and instead calls restart, updateData and defaultMap.
     */
    private void update(){
        managerPower.update();

        if(!restartGame) {
            managerPower.save();
            gameMap.saveMap();
        }else{
            // Cleared first, so the reset runs exactly once per request even if the menu sets it
            // again later.
            restartGame = false;
            managerPower.restart();
            managerPower.updateData();
            gameMap.defaultMap();
        }
    }

    /**
     * Called from every resume. When the game has been away more than a minute, it credits idle
     * coins at once and shows a dialog with the time away and the earnings. The dialog's ad button
     * can credit the same earnings a second time through doubleCoins.
     */
    private void welcomeBox(){
        Log.i("GAME", "Started welcomeBox method");

        // The earnings text is fetched from elapsedTime before addIdleCoins runs below, and it is
        // what the dialog shows.
        String idle = managerPower.getCoinProduction(elapsedTime);
        // Splits elapsedTime into display parts, each wrapped to its own unit. For 93,784,000 ms:
        // 93784 s gives sec 4, 1563 minutes % 60 gives min 3, 26 hours % 24 gives h 2, and d is 1,
        // so the dialog shows 1D 2H 3M 4S. Days wrap at 365.
        int sec = (int) (elapsedTime / 1000) % 60;
        int min = (int) (elapsedTime / (1000*60)) % 60;
        int h = (int) (elapsedTime / (1000*60*60)) % 24;
        int d = (int) (elapsedTime / (1000*60*60*24)) % 365;

        // 60000 ms is one minute. Any absence of a minute or less, including the 0 set when no
        // leave time was stored, shows nothing and credits nothing.
        if(elapsedTime > 60000) {
            welcomeInfo = true;

            // put straight into managerPower
            managerPower.addIdleCoins();

            // A fresh dialog is built on each qualifying resume, so the button and dialog fields
            // always refer to the latest one.
            dialogWelcome = new AlertDialog.Builder(context).create();

            // This will be needed to set the background transparent
            try{dialogWelcome.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));}catch(Exception e){}

            // Inflated with no parent; the dialog supplies the window through setView below.
            View mView = LayoutInflater.from(context).inflate(R.layout.welcome_dialog,null);

            // Buttons and textViews
            btnDouble = mView.findViewById(R.id.btnDouble);
            // Both buttons come from this layout and are wired up below, before show.
            Button btnPlay = mView.findViewById(R.id.btnPlay);
            TextView time = mView.findViewById(R.id.textViewTime);
            TextView coins = mView.findViewById(R.id.textViewCoinsValue);

            // Leading zero units are dropped. With 0 days and 0 hours only minutes and seconds
            // show. With 0 days and some hours, hours lead. Otherwise all four parts show, even
            // when the hour is zero.
            if (d == 0 && h == 0) {
                time.setText(min + "M " + sec + "S");
            } else if (d == 0 && h != 0) {
                time.setText(h + "H " + min + "M " + sec+"S");
            } else {
                time.setText(d + "D " + h + "H " + min + "M " + sec + "S");
            }
            coins.setText(idle);

            // Immersive Mode
            int uiVisibility;
            // Hides the navigation bar while this dialog's view is visible. Below KitKat no flags
            // are set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
            } else {
                uiVisibility = 0;
            }
            mView.setSystemUiVisibility(uiVisibility);


            // Ad is loaded
            if (mRewardedAd != null) {
                Log.i("Adt", "welcome dialog ad loaded");
                btnDouble.setClickable(true);
                btnDouble.setText("WATCH AD");
            }else{
                Log.i("Adt", "welcome dialog ad not loaded");
                btnDouble.setClickable(false);
                btnDouble.setText("Loading");

                Log.i("Adt", "Load ad from welcome dialog");
                loadAd();
            }

            btnDouble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only when the label reads WATCH AD and an ad is loaded, so the Loading
                    // state is rejected here whatever the button's clickability.
                    if(btnDouble.getText().toString().equals("WATCH AD") && mRewardedAd != null){
                        Log.i("Adt", "welcome dialog SHOW AD");
                        soundPool.play(soundID_button, soundVol, soundVol, 0, 0, 1);
                        // Shows the ad
                        // then gives reward
                        rewardDouble = true;
                        // Only the doubling reward may be paid for this ad; the other two flags
                        // are cleared so that an earlier choice made in the shop cannot also pay
                        // out.
                        rewardPower = false;
                        rewardCoins = false;

                        showAd();
                        // Cleared before closing so that a later ad load does not relabel this
                        // dialog's button.
                        welcomeInfo = false;
                        dialogWelcome.cancel();
                    }
                }
            });

            // Closes the dialog without an ad. The idle coins credited when the box opened are
            // kept.
            btnPlay.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    soundPool.play(soundID_button, soundVol, soundVol, 0, 0, 1);
                    welcomeInfo = false;
                    dialogWelcome.cancel();
                }
            });

            // The custom view replaces the dialog's default content; show must come after setView
            // for the layout to appear.
            dialogWelcome.setView(mView);
            dialogWelcome.show();
        }

    }

    /**
     * Shows the loaded ad and pays the reward picked by the flags. This method calls
     * setFullScreenContentCallback on mRewardedAd before its own null check, so callers must have
     * confirmed that an ad is loaded, as every button handler does.
     */
    private void showAd(){

        // Every outcome clears mRewardedAd so the same ad is never offered again, and a new load
        // has to follow before the next offer.
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "Ad was shown.");
                Log.i("Adt", "Ad showed");
                mRewardedAd = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.d(TAG, "Ad failed to show.");
                Log.i("Adt", "ad failed");
                mRewardedAd = null;

                // Refreshing the shop also starts a new load, because updateShopDialog calls
                // loadAd whenever no ad is held.
                if(dialogShop != null){
                    updateShopDialog();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                Log.d(TAG, "Ad was dismissed.");
                Log.i("Adt", "ad closed");

                mRewardedAd = null;

                // If a shop dialog has ever been created, updateShopDialog starts the reload.
                // Otherwise the load is started here, so the welcome button can offer an ad next
                // time.
                if(dialogShop != null){
                    updateShopDialog();
                }else {
                    Log.i("Adt", "Loading ad from ad closed");
                    // ADS
                    loadAd();
                }
            }
        });

        // Guards the show call itself. When no ad is loaded, only a log line is written and no
        // reward is paid.
        if (mRewardedAd!= null) {
            // The cast requires the view's context to be an Activity, since the ad shows full
            // screen over it.
            mRewardedAd.show((Activity) getContext(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    Log.d("TAG", "The user earned the reward.");
                    Log.i("Adt", "onUserEarnedReward");

                    //Give rewards
                    if(rewardDouble){
                        // The earned-reward listener runs only when the user earns the reward. The
                        // flags set by the button decide which grant runs, and each grant clears
                        // its own flag, so a later ad cannot pay the same reward again by mistake.
                        doubleCoins();
                    }

                    if(rewardPower){
                        addPowerwall();
                    }

                    if(rewardCoins){
                        addCoins();
                    }
                }
            });
        } else {
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
        }
    }

    /**
     * Requests one rewarded ad. Several calls can overlap, for example from the welcome box and
     * the shop, and each callback writes mRewardedAd, so the last one to return wins. On success,
     * loadAdUI brings any open dialog's ad buttons up to date. On failure the field stays null and
     * the buttons keep their waiting labels until another load is started.
     */
    private void loadAd(){
        Log.i("Ad", "loadAd method start");
        // A default request with no extra targeting or options.
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error.
                        Log.d(TAG, "onAdFailedToLoad"+loadAdError.getMessage());
                        // Leaves the field null, so every offer path keeps showing its Loading
                        // state and tries loadAd again the next time it runs.
                        mRewardedAd = null;
                        Log.i("Adt", "failed load ad");
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        // Stored before loadAdUI runs, because loadAdUI and the click handlers
                        // test this field.
                        mRewardedAd = rewardedAd;
                        Log.i("Adt", "loaded ad");

                        // Relabels the buttons of any open dialog at once; dialogs opened later
                        // read mRewardedAd themselves.
                        loadAdUI();

                        Log.d(TAG, "onAdLoaded");
                    }
                });

    }

    /**
     * Brings open dialogs up to date when an ad arrives. Each step needs its open flag plus
     * non-null dialog and view fields. If any is missing, the flag is cleared, so a dialog that is
     * closed or was never opened is left alone.
     */
    private void loadAdUI(){
        Log.i("Adt", "updating UI");

        // The welcome button becomes clickable and reads WATCH AD, the exact label its click
        // handler checks for.
        if(welcomeInfo && dialogWelcome != null && btnDouble != null){
            Log.i("Adt", "updating welcomeDialog UI");
            btnDouble.setClickable(true);
            btnDouble.setText("WATCH AD");
        }else{
            welcomeInfo = false;
        }

        // The powerwall button is refreshed only while the shop is open and its button exists.
        if(shopInfo && dialogShop != null && btnPowerwall != null){
            Log.i("Adt", "updating powerwal UI");

            // Even with an ad ready, the powerwall offer stays disabled and reads Limit reached
            // once powerwallEligibility returns false.
            if(managerPower.powerwallEligibility()){
                btnPowerwall.setClickable(true);
                btnPowerwall.setText("WATCH AD");
            }else{
                btnPowerwall.setClickable(false);
                btnPowerwall.setText("Limit reached");
            }
        }else{
            shopInfo = false;
        }

        // If the check above has already cleared shopInfo, this step is skipped and the coins card
        // keeps its current visibility.
        if(shopInfo && dialogShop != null && coins != null){
           Log.i("Adt", "updating coins UI");
           coins.setVisibility(View.VISIBLE);
       }else{
            shopInfo = false;
        }
    }

    /**
     * Grant for the welcome ad. It calls addIdleCoins a second time (welcomeBox made the first
     * call when the box opened), which is what doubles the idle earnings.
     */
    public void doubleCoins(){
        Log.i("Adt", "double coins RRRRREEEEEEEWWWWWAAAAARRRRRRDDDDDDDD");
        showToast("Coins doubled");
        // Adds the idle earnings again; the amount comes from ManagerPower, not from anything
        // passed in here.
        managerPower.addIdleCoins();
        rewardDouble = false;
    }

    /**
     * Grant for the shop's powerwall ad. It refreshes the shop afterwards, so the powerwall count
     * and the button state reflect the new total.
     */
    public void addPowerwall(){
        Log.i("Adt", "add powerwall RRRRRRRRREEEEEEEEWWWWWWWWWAAAAARRRRRRDDDDDDDD");
        showToast("Powerwall added");
        // Adds one powerwall through ManagerPower; the new count appears in the shop on the
        // refresh below.
        managerPower.addPowerwall();
        rewardPower = false;

        // Writes into the most recently inflated shop views, which assumes a shop dialog has been
        // created; this grant is only offered from the shop.
        updateShopDialog();
    }

    /**
     * Grant for the shop's coins ad. It refreshes the shop afterwards, so the bonus amount and
     * card visibility are current.
     */
    public void addCoins(){
        Log.i("Adt", "add coins RRRRRRRRREEEEEEEEWWWWWWWWWAAAAARRRRRRDDDDDDDD");
        showToast("Coins added");
        // Credits the ad coin bonus through ManagerPower; updateShopDialog later shows the amount
        // with a plus sign.
        managerPower.addCoins();
        rewardCoins = false;

        updateShopDialog();
    }

    /**
     * Shows a custom-layout toast at the bottom of the screen, raised 50 pixels, for the short
     * duration. Cancelling the previous toast first stops rapid messages from queuing up behind
     * each other.
     */
    private void showToast(String info){

        // toast is null until the first message, so the first call skips the cancel.
        if(toast != null){
            toast.cancel();
        }

        // Create Toast
        View view = LayoutInflater.from(context)
                .inflate(R.layout.toast_layout,
                        findViewById(R.id.toast_root));
        // The message goes into the layout's toast_text view; the rest of the toast's look comes
        // from toast_layout.
        TextView textView = view.findViewById(R.id.toast_text);
        textView.setText(info);
        // A new Toast is created on each call, because a cancelled one is not reused.
        toast = new Toast(context);

        // Gravity.BOTTOM with a y offset of 50 places it 50 pixels above the bottom edge,
        // horizontally centred.
        toast.setGravity(Gravity.BOTTOM, 0, 50);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /***********************************************************************/
    /***********************************************************************/
    /***********************************************************************/
    // Here we will set up anything and everything drawing related
    private void draw(){
        Log.i("GAME", "Started draw method");
        // Draws only while the surface exists. When it does not, the whole frame is skipped,
        // including the animation step, so the turbines resume from the same frame. Drawing order
        // is top water, map, bottom water, HUD, buttons, lines; each later layer paints over the
        // earlier ones.
        if(surfaceHolder.getSurface().isValid()) {
            // Lock the canvas ready to draw
            canvas = surfaceHolder.lockCanvas();

            // Clear the screen with my favorite color
            canvas.drawColor(Color.WHITE);

            // Set the scale - could let user do this
            canvas.scale(scale,scale);

            // Do animation logic
            // Animation rectangle is flexible might change works with different sprites
            frameNumberWind++;
            // Frame counters wrap from 3 back to 0. At about 10 passes a second, each turbine runs
            // through its 4 frames about 2.5 times a second.
            if(frameNumberWind == numFrames){
                frameNumberWind = 0;
            }

            frameNumberWater++;
            if(frameNumberWater == numFrames){
                frameNumberWater = 0;
            }

            // Draw game map
            // We are going to draw water to fill the gaps first
            Log.i("Gaps", "Gap: "+numGapTiles+" Top: "+numTopGaps+" Bottom: "+numBottomGaps);

            // Top gap rows 0 to numTopGaps - 1 are filled with water across the full width, so the
            // area above the map is never left white.
            for(int x=0;x<numBlocksWide;x++) {
                for (int y = 0; y < numTopGaps; y++) {
                    canvas.drawBitmap(waterBitmap, x * blockSize,
                            (y) * blockSize, paint);
                }
            }

            // Screen row y starts at numTopGaps while row counts map rows from 0, so map row r is
            // drawn at screen row r + numTopGaps. With 3 top gap rows, map row 0 sits at y = 3.
            for(int x=0;x<numBlocksWide;x++) {
                int row = 0;
                for(int y = numTopGaps; y< numBlocksHigh+numTopGaps; y++){
                    // Reads with the map row, not the screen row; mixing the two would shift the
                    // map by the gap rows.
                    int data = gameMap.getTile(x,row);

                    switch(data){
                        // Turbines draw one slice of their numFrames-wide strip. For frame 2 with
                        // 54 pixel frames, the source spans x 108 to 162, and it is drawn into the
                        // tile's 54 by 54 destination.
                        case windId:
                            //Animation
                            rectToBeDrawn = new Rect(frameNumberWind * frameWidth,
                                    0, (frameNumberWind * frameWidth) + frameWidth,
                                    frameHeight);

                            Rect destRect = new Rect(x * blockSize,
                                    y * blockSize, (x * blockSize) + blockSize,
                                    (y * blockSize) + blockSize);

                            // Stretch animation for speed
                            canvas.drawBitmap(windTurbineAnim, rectToBeDrawn, destRect, paint);
                            break;
                        // Polluted ground has its own bitmap; updateMap treats it as neither
                        // buildable nor deletable.
                        case polutedId:
                            canvas.drawBitmap(pground, x*blockSize,
                                    (y)*blockSize, paint);
                            break;
                        case fusionId:
                            canvas.drawBitmap(fusionBitmap, x*blockSize,
                                    y*blockSize, paint);
                            break;
                        // Water turbines use their own strip but the same frame size as the wind
                        // strip, read from windTurbineAnim in configureDisplay.
                        case wwaterId:
                            // New Water TURBINE
                            //Animation
                            rectToBeDrawn = new Rect(frameNumberWater * frameWidth,
                                    0, (frameNumberWater * frameWidth) + frameWidth,
                                    frameHeight);

                            destRect = new Rect(x * blockSize,
                                    y * blockSize, (x * blockSize) + blockSize,
                                    (y * blockSize) + blockSize);

                            // Stretch animation for speed
                            canvas.drawBitmap(waterTurbineAnim, rectToBeDrawn, destRect, paint);
                            break;
                        case solarId:
                            canvas.drawBitmap(solarBitmap, x*blockSize,
                                    y*blockSize, paint);
                            break;
                        case hydroId:
                            canvas.drawBitmap(hydroBitmap, x*blockSize,
                                    y*blockSize, paint);
                            break;
                        // Plain water; hydro, wave and water turbine builds are allowed only on
                        // tiles with this code.
                        case waterId:
                            canvas.drawBitmap(waterBitmap, x*blockSize,
                                    y*blockSize, paint);
                            break;
                        case waveId:
                            canvas.drawBitmap(waveBitmap, x*blockSize,
                                    y*blockSize, paint);
                            break;
                        case coalId:
                            canvas.drawBitmap(coalBitmap, x*blockSize,
                                    y*blockSize, paint);
                            break;
                        case geoId:
                            canvas.drawBitmap(geoBitmap, x*blockSize,
                                    y*blockSize, paint);
                            break;
                        case nuclearId:
                            canvas.drawBitmap(nuclearBitmap, x*blockSize,
                                    y*blockSize, paint);
                            break;
                        // Plain ground, the only tile other build items may be placed on.
                        case groundId:
                            canvas.drawBitmap(groundBitmap, x*blockSize,
                                    y*blockSize, paint);
                            break;
                        case powerId:
                            canvas.drawBitmap(powerBitmap, x*blockSize,
                                    y*blockSize, paint);
                            break;
                        case stellaratorId:
                            canvas.drawBitmap(stellaratorBitmap, x*blockSize,
                                    y*blockSize, paint);
                            break;
                        // Any code without a case of its own is drawn as water.
                        default:
                            canvas.drawBitmap(waterBitmap, x*blockSize,
                                    y*blockSize, paint);
                            break;
                    }

                    // Mark the tiles where the selected shop item can be placed
                    try {
                        // While placement mode is on, canPlace is asked for every tile on every
                        // frame. An exception thrown from it only skips the outline for that tile.
                        if (btnShopIsPressed && gameMap.canPlace(item, x, row)) {
                            canvas.drawBitmap(frameBitmap, x * blockSize,
                                    (y) * blockSize, paint);
                        }
                    }catch(Exception e){}
                    // Advances the map row in step with the screen row.
                    row++;
                }
            }

            // Fills numBottomGaps + 3 rows below the map with water. The extra rows also cover the
            // partial row left when screenY is not a multiple of blockSize; anything drawn past
            // the screen edge is clipped.
            for(int x=0;x<numBlocksWide;x++) {
                for (int y = numBlocksHigh + numTopGaps; y < numBlocksHigh + numBottomGaps + numTopGaps + 3; y++) {
                    canvas.drawBitmap(waterBitmap, x * blockSize,
                            (y) * blockSize, paint);
                }
            }

            /* MY OWN HUD */
            Coins = managerPower.getCoins();
            // These getters return display strings, so draw does no number formatting of its own.
            watts = managerPower.getProducedCoins();
            powerwall = managerPower.getPowerwall();

            paint.setColor(Color.WHITE);
            // Text is 1.27 tiles tall with its baseline at 1.5 tiles, inside the 2-tile HUD strip.
            // With 54 pixel tiles that is about 68.6 pixel text at y 81.
            paint.setTextSize((float) (blockSize*1.27));
            paint.setFakeBoldText(true);
            // A light drop shadow for the HUD text only; it is switched off again after the coins
            // text.
            paint.setShadowLayer(2f,1f,1f,getResources().getColor(R.color.shadowLight));
            canvas.drawBitmap(energyBitmap,0,0,paint);
            // The energy line sits to the right of the 2 by 2 tile energy icon at the origin and
            // joins production per second with the powerwall value and a percent sign.
            canvas.drawText(watts+"/s|"+powerwall+"%", blockSize*2,
                    blockSize*2-(blockSize/2f),paint);
            // The coins icon starts at tile 12 and its yellow text at tile 14, on the same
            // baseline as the energy line.
            canvas.drawBitmap(moneyBitmap,blockSize*12,0,paint);
            paint.setColor(getResources().getColor(R.color.yellow));
            canvas.drawText(Coins,blockSize*14f,blockSize*2-(blockSize/2f),paint);

            // Colour and shadow are reset so the buttons and divider lines below draw white with
            // no shadow.
            paint.setColor(Color.WHITE);
            paint.setShadowLayer(0f,0f,0f,Color.WHITE);


            // Draw buttons
            final int size;
            // With two or more bottom gap rows, the whole button bar is lifted one tile into the
            // gap area. Touch handling applies the same lift to its hit band.
            if(numBottomGaps>=2){
                size = -(blockSize);
            }else{
                size = 0;
            }

            // A small margin of blockSize * 6 / 54 in integer math; values outside 2 to 6 fall
            // back to 6. Tiles of 54 pixels give 6, 27 give 3, 108 give 12 and fall back to 6, and
            // 9 give 1 and fall back to 6.
            int upgradeBtnSize = (blockSize*6/54);
            if(upgradeBtnSize>6 || upgradeBtnSize<=1){
                upgradeBtnSize = 6;
            }

            // All four buttons share one top edge at screenY + size - 2 tiles - margin. With
            // screenY 2160, 54 pixel tiles, 3 bottom gaps and a margin of 6, that is 2160 - 54 -
            // 108 - 6 = 1992. Each quarter of the width holds one button, 5/6 of a tile in from
            // its left edge: menu, delete, upgrade, shop.
            if(!btnUpgradeIsPressed){
                canvas.drawBitmap(buttonUpgrade1Bitmap,screenX/2f+(blockSize*5/6f),screenY+size -(blockSize*2) -upgradeBtnSize ,paint);

            }else {
                canvas.drawBitmap(buttonUpgrade2Bitmap,screenX/2f+(blockSize*5/6f),screenY+size -(blockSize*2) -upgradeBtnSize ,paint);
            }

            if(!btnShopIsPressed){
                canvas.drawBitmap(buttonShop1Bitmap,screenX/2f+screenX/4f+(blockSize*5/6f),screenY+size -(blockSize*2) -upgradeBtnSize ,paint);
            }else{
                canvas.drawBitmap(buttonShop2Bitmap,screenX/2f+screenX/4f+(blockSize*5/6f),screenY+size -(blockSize*2) -upgradeBtnSize ,paint);
            }

            if(!btnDeleteIsPressed){
                canvas.drawBitmap(buttonDelete1Bitmap,screenX/4f+(blockSize*5/6f),screenY+size -(blockSize*2) -upgradeBtnSize ,paint);
            }else{
                canvas.drawBitmap(buttonDelete2Bitmap,screenX/4f+(blockSize*5/6f),screenY+size -(blockSize*2) -upgradeBtnSize ,paint);
            }

            if(!btnMenuIsPressed){
                canvas.drawBitmap(buttonMenu1Bitmap,(blockSize*5/6f),screenY+size -(blockSize*2) -upgradeBtnSize ,paint);
            }else{
                canvas.drawBitmap(buttonMenu2Bitmap,(blockSize*5/6f),screenY+size -(blockSize*2) -upgradeBtnSize ,paint);
            }

            // Draw lines
            canvas.drawLine(blockSize, blockSize*2, screenX-blockSize, blockSize*2, paint);
            // Lines are drawn under the HUD at 2 tiles, along the top at the margin, and at the
            // top and bottom of the button bar. Three vertical dividers at the quarter points
            // separate the four buttons.
            canvas.drawLine(blockSize, upgradeBtnSize, screenX-blockSize, upgradeBtnSize, paint);
            canvas.drawLine(blockSize, screenY + size -(blockSize*2) -upgradeBtnSize, screenX-blockSize, screenY + size - (blockSize*2) -upgradeBtnSize, paint);
            canvas.drawLine(blockSize, screenY + size - upgradeBtnSize, screenX-blockSize, screenY + size - upgradeBtnSize, paint);

            canvas.drawLine(screenX/2f+screenX/4f, screenY + size - upgradeBtnSize, screenX/2f+screenX/4f, screenY + size -(blockSize*2) -upgradeBtnSize, paint);
            canvas.drawLine(screenX/2f, screenY + size - upgradeBtnSize, screenX/2f, screenY + size -(blockSize*2) -upgradeBtnSize, paint);
            canvas.drawLine(screenX/4f, screenY + size - upgradeBtnSize, screenX/4f, screenY + size -(blockSize*2) -upgradeBtnSize, paint);

            // Now unlock and draw scene
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    // Sleeps for the rest of the frame time
    private void control(long startFrameTime){
        // Wall-clock time spent on update and draw in this pass.
        long timeThisFrame = System.currentTimeMillis() - startFrameTime;
        // A 30 ms pass sleeps 70 ms. A pass of 100 ms or more does not sleep at all, and the lost
        // time is not made up later.
        long timeTowait = (fTime - timeThisFrame);

        // Sleeps only for a positive wait, since Thread.sleep rejects negative values.
        if(timeTowait > 0){
            try{
                Thread.sleep(timeTowait);
            }catch(InterruptedException e){
                e.printStackTrace();
            }
        }
    }

    // This method stops the game loop thread
    public void pause(){
        // The leave time is saved before anything is torn down. resume later reads the stored
        // GAME_MT value to measure the absence.
        managerPower.saveTime();

        Log.i("GAME","Game paused");

        // Releases the pool while the game is paused; resume builds a new one through
        // configureSounds.
        soundPool.release();

        // Stops the loop after its current pass. This is a plain field written here and read on
        // the game thread.
        playing = false;

        try{
            // join blocks until run has finished its pass and seen playing as false, so no update
            // or draw runs after pause returns. resume must have run first, because gameThread is
            // only created there.
            gameThread.join();
        }catch(InterruptedException e){
            e.printStackTrace();
        }
    }

    /**
     * Starts a fresh thread each time, since a Thread that has finished cannot be started again.
     * It then rebuilds the sound pool released by pause, measures how long the game was away and
     * offers the welcome box.
     */
    public void resume(){
        Log.i("GAME", "Game resume");
        // Rebuild the thread
        Log.i("IdleII","resume");
        // Set before the thread starts, so run's first check sees true.
        playing = true;
        // The thread runs this view's run method; the previous thread, if any, has already been
        // joined in pause.
        gameThread = new Thread(this);
        gameThread.start();

        // Rebuilds the pool, since pause released it. The first resume also replaces the pool
        // built by the constructor.
        configureSounds();


        // How long was the game asleep
        SharedPreferences loadGame = context.getSharedPreferences("GAME_DATA", Context.MODE_PRIVATE);
        // A stored GAME_MT of 0, the default when nothing is stored, means there is no earlier
        // leave time. elapsedTime is then 0 and the welcome box stays closed.
        if(loadGame.getLong("GAME_MT", 0) == 0){
            elapsedTime = 0;
        }else {

            // Otherwise this is the wall-clock gap in milliseconds. If the clock has been set back
            // it can be negative, which also keeps the welcome box closed.
            elapsedTime = System.currentTimeMillis() - loadGame.getLong("GAME_MT", 0);
        }

        Log.i("IdleII","El:"+elapsedTime+" System.current: "+System.currentTimeMillis()+" Saved: "+loadGame.getLong("GAME_MT", 0));
        Log.i("Times", "Times"+elapsedTime/1000+"sec");

        // Runs on every resume, not only at launch, so coming back from another app after more
        // than a minute also shows and credits idle earnings.
        welcomeBox();
    }

    /**
     * Refreshes the menu's game-level text and sound toggle. It writes to the views found when the
     * menu last opened, so it must not run before the menu has been shown once.
     */
    public void updateMenuDialog(){
        // The upgrade's effect label is fixed text; only the level part below changes.
        twUpgrade.setText("+100%");
        // The leading space separates the number from the label next to it in the layout.
        String level = " "+managerPower.getGameLevel();
        // At the top game level the level reads MAX and the extra upgrade text is hidden;
        // otherwise the current level shows and the extra text is visible.
        if(managerPower.maxGameLevel()){
            twUpgradeShow.setVisibility(View.GONE);
            twUpgradeLVL.setText(" MAX");
        }else{
            twUpgradeShow.setVisibility(View.VISIBLE);
            twUpgradeLVL.setText(level);
        }

        // The label and icon follow the saved setting, so after a toggle this call shows the new
        // state.
        if(managerPower.getSounds()){
            twSound.setText("ON");
            imgSound.setBackgroundResource(R.drawable.ic_volume_up_white);
        }else{
            twSound.setText("OFF");
            imgSound.setBackgroundResource(R.drawable.ic_volume_mute_white);
        }


    }

    /**
     * Fills each of the ten plant rows of the upgrade dialog with its current level and next
     * upgrade price. The price tag is blanked for any type already at its maximum level. It must
     * run after the upgrade dialog has assigned these fields.
     */
    public void setUpgradeDialog(){
        Log.i("UpgradeDialogg","Start LVL");
        // Levels and prices come back as display strings and are set as they are.
        twSolarLVL.setText(managerPower.getSLVL(solarId));
        twSolarPrice.setText(managerPower.getUpgradeSPrice(solarId));
        // The tag is only blanked here, never restored. Each upgrade dialog is freshly inflated,
        // so the tag starts with the layout's own text.
        if(managerPower.maxLVL(solarId))
            twSolarPriceTag.setText("");

        twWindLVL.setText(managerPower.getSLVL(windId));
        twWindPrice.setText(managerPower.getUpgradeSPrice(windId));
        if(managerPower.maxLVL(windId))
            twWindPriceTag.setText("");

        twWaterLVL.setText(managerPower.getSLVL(wwaterId));
        twWaterPrice.setText(managerPower.getUpgradeSPrice(wwaterId));
        if(managerPower.maxLVL(wwaterId))
            twWWindPriceTag.setText("");

        twHydroLVL.setText(managerPower.getSLVL(hydroId));
        twHydroPrice.setText(managerPower.getUpgradeSPrice(hydroId));
        if(managerPower.maxLVL(hydroId))
            twHydroPriceTag.setText("");

        twWaveLVL.setText(managerPower.getSLVL(waveId));
        twWavePrice.setText(managerPower.getUpgradeSPrice(waveId));
        if(managerPower.maxLVL(waveId))
            twWavePriceTag.setText("");

        twCoalLVL.setText(managerPower.getSLVL(coalId));
        twCoalPrice.setText(managerPower.getUpgradeSPrice(coalId));
        if(managerPower.maxLVL(coalId))
            twCoalPriceTag.setText("");

        twGeoLVL.setText(managerPower.getSLVL(geoId));
        twGeoPrice.setText(managerPower.getUpgradeSPrice(geoId));
        if(managerPower.maxLVL(geoId))
            twGeoPriceTag.setText("");

        twNuclearLVL.setText(managerPower.getSLVL(nuclearId));
        twNuclearPrice.setText(managerPower.getUpgradeSPrice(nuclearId));
        if(managerPower.maxLVL(nuclearId))
            twNuclearPriceTag.setText("");

        twFusionLVL.setText(managerPower.getSLVL(fusionId));
        twFusionPrice.setText(managerPower.getUpgradeSPrice(fusionId));
        if(managerPower.maxLVL(fusionId))
            twFusionPriceTag.setText("");

        twStellaratorLVL.setText(managerPower.getSLVL(stellaratorId));
        twStellaratorPrice.setText(managerPower.getUpgradeSPrice(stellaratorId));
        if(managerPower.maxLVL(stellaratorId))
            twStellaratorPriceTag.setText("");

        Log.i("UpgradeDialogg","End LVL");
    }

    /**
     * Refreshes the shop: price and production for all ten plant types, the powerwall ad button,
     * the coins ad card, the stored powerwall line, the bonus coin amount and the powerwall count.
     * The price and production fields must point at a shop's views, so this runs only after a shop
     * has been inflated.
     */
    public void updateShopDialog(){
        // Shop prices come from getStockPrice, the build price, not from the upgrade price shown
        // in the upgrade dialog.
        twSolarPrice.setText(managerPower.getStockPrice(solarId));
        twSolarE.setText(managerPower.getCoinsProduction(solarId));

        twWindPrice.setText(managerPower.getStockPrice(windId));
        twWindE.setText(managerPower.getCoinsProduction(windId));

        twWaterPrice.setText(managerPower.getStockPrice(wwaterId));
        twWaterE.setText(managerPower.getCoinsProduction(wwaterId));


        // The powerwall ad is offered when the player is eligible and an ad is ready. While an ad
        // loads, the button reads Loading ad and keeps its earlier clickability, but its click
        // handler needs the label WATCH AD, so a tap then does nothing.
        if(managerPower.powerwallEligibility()){
            if(mRewardedAd != null) {
                Log.i("Adt","Button watch ad powerwall");
                btnPowerwall.setClickable(true);
                btnPowerwall.setText("WATCH AD");
            }else{
                Log.i("Adt","Loading powerwall ad from shop");

                // Text only; loadAdUI relabels the button once the requested ad arrives while the
                // shop is open.
                btnPowerwall.setText("Loading ad");


                // ADS
                loadAd();
            }
        }else {
            // Past the limit, the button is disabled whether or not an ad is loaded.
            btnPowerwall.setClickable(false);
            btnPowerwall.setText("Limit reached");
        }

        // The coins card is hidden until an ad is loaded. When no ad is held, both this branch and
        // the powerwall branch call loadAd, so one refresh can start two loads.
        if(mRewardedAd != null) {
            Log.i("Adt", "Button watch ad coins");
            coins.setVisibility(View.VISIBLE);
        }else{
            Log.i("Adt", "Loading coins ad from shop");
            // GONE also removes the card's space from the layout until an ad arrives.
            coins.setVisibility(View.GONE);

            loadAd();
        }

        // Show only if storedPower != 0
        int stored = Integer.parseInt(managerPower.getStoredPowerwall());
        // The stored count comes back as a String and is parsed; a non-numeric value would throw
        // NumberFormatException here. A count of 0 hides the extra line completely.
        if(stored != 0){
            twPowerwallStoredTag2.setText(stored+" PLACE TO USE");
            twPowerwallStoredTag2.setVisibility(View.VISIBLE);
        }else{
            twPowerwallStoredTag2.setText("");
            twPowerwallStoredTag2.setVisibility(View.GONE);
        }

        // The bonus amount is shown with a plus sign, for example +500 when getAdCoins returns
        // 500.
        twCoins.setText("+"+managerPower.getAdCoins());
        // Reads as count over maximum, for example 2/5.
        twPowerwallStored.setText(managerPower.getPowerwallCount()+"/"+managerPower.getPowerwallMaxCount());

        // The remaining types follow the same price-then-production pattern as the first three.
        twHydroPrice.setText(managerPower.getStockPrice(hydroId));
        twHydroE.setText(managerPower.getCoinsProduction(hydroId));

        twWavePrice.setText(managerPower.getStockPrice(waveId));
        twWaveE.setText(managerPower.getCoinsProduction(waveId));

        twCoalPrice.setText(managerPower.getStockPrice(coalId));
        twCoalE.setText(managerPower.getCoinsProduction(coalId));

        twGeoPrice.setText(managerPower.getStockPrice(geoId));
        twGeoE.setText(managerPower.getCoinsProduction(geoId));

        twNuclearPrice.setText(managerPower.getStockPrice(nuclearId));
        twNuclearE.setText(managerPower.getCoinsProduction(nuclearId));

        twFusionPrice.setText(managerPower.getStockPrice(fusionId));
        twFusionE.setText(managerPower.getCoinsProduction(fusionId));

        twStellaratorPrice.setText(managerPower.getStockPrice(stellaratorId));
        twStellaratorE.setText(managerPower.getCoinsProduction(stellaratorId));
    }

    /**
     * Colours and enables every upgrade card by its item state. For each later type, a card that
     * is not yet available stays clickable only while getUnlockInfo returns true. Its click
     * handler answers that case with a hint toast naming the previous type to raise to level 25,
     * instead of upgrading. With both item state and getUnlockInfo false, the card is disabled.
     */
    public void updateUpgradeCards(){

        // SOLAR PANEL
        if(managerPower.getItemState(solarId)){
            // Solar has no unlock requirement and no greyed text, so only its enabled state and
            // background depend on the item state.
            solarPanels.setEnabled(true);
            rlSolar.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_unlocked, null));
        }else {
            solarPanels.setEnabled(false);
            rlSolar.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_locked, null));
        }

        // WIND TURBINES
        if(managerPower.getItemState(windId)){
            // Unlocked types get a white title, coin-coloured numbers, no image filter and the
            // unlocked background.
            windTurbines.setEnabled(true);
            twWind.setTextColor(getResources().getColor(R.color.white));
            twWindPrice.setTextColor(getResources().getColor(R.color.coins));
            twWindPriceTag.setTextColor(getResources().getColor(R.color.white));
            twWindLVL.setTextColor(getResources().getColor(R.color.coins));
            twWindLVLTag.setTextColor(getResources().getColor(R.color.white));
            // Any exception from getting or clearing the drawable is swallowed, so the card still
            // updates its text and background.
            try{imgWind.getDrawable().clearColorFilter();}catch(Exception e){}
            rlWind.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_unlocked, null));
        }else {
            // Locked: the card is enabled only so the hint toast can appear, the texts go grey,
            // the image is darkened with a shade MULTIPLY filter and the locked background is set.
            windTurbines.setEnabled(managerPower.getUnlockInfo(windId));
            twWind.setTextColor(getResources().getColor(R.color.grey));
            twWindPrice.setTextColor(getResources().getColor(R.color.grey));
            twWindPriceTag.setTextColor(getResources().getColor(R.color.grey));
            twWindLVL.setTextColor(getResources().getColor(R.color.grey));
            twWindLVLTag.setTextColor(getResources().getColor(R.color.grey));
            try{imgWind.getDrawable().setColorFilter(getResources().getColor(R.color.shade), PorterDuff.Mode.MULTIPLY);}catch(Exception e){}
            rlWind.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_locked, null));
        }

        // WATER TURBINES
        if(managerPower.getItemState(wwaterId)){
            // Water turbine rows reuse the wind naming for their title and tags (twWWind and the
            // like); the styling rules are the same as for wind.
            waterTurbines.setEnabled(true);
            twWWind.setTextColor(getResources().getColor(R.color.white));
            twWaterPrice.setTextColor(getResources().getColor(R.color.coins));
            twWWindPriceTag.setTextColor(getResources().getColor(R.color.white));
            twWaterLVL.setTextColor(getResources().getColor(R.color.coins));
            twWWindLVLTag.setTextColor(getResources().getColor(R.color.white));
            try{imgWWind.getDrawable().clearColorFilter();}catch(Exception e){}
            rlWater.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_unlocked, null));
        }else {
            waterTurbines.setEnabled(managerPower.getUnlockInfo(wwaterId));
            twWWind.setTextColor(getResources().getColor(R.color.grey));
            twWaterPrice.setTextColor(getResources().getColor(R.color.grey));
            twWWindPriceTag.setTextColor(getResources().getColor(R.color.grey));
            twWaterLVL.setTextColor(getResources().getColor(R.color.grey));
            twWWindLVLTag.setTextColor(getResources().getColor(R.color.grey));
            try{imgWWind.getDrawable().setColorFilter(getResources().getColor(R.color.shade), PorterDuff.Mode.MULTIPLY);}catch(Exception e){}
            rlWater.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_locked, null));
        }

        // HYDRO PLANTS
        if(managerPower.getItemState(hydroId)){
            // Hydro, wave, coal, geothermal, nuclear, fusion and stellarator repeat the same
            // two-state styling, each against its own tile code.
            hydroPlants.setEnabled(true);
            twHydro.setTextColor(getResources().getColor(R.color.white));
            twHydroPrice.setTextColor(getResources().getColor(R.color.coins));
            twHydroPriceTag.setTextColor(getResources().getColor(R.color.white));
            twHydroLVL.setTextColor(getResources().getColor(R.color.coins));
            twHydroLVLTag.setTextColor(getResources().getColor(R.color.white));
            try{imgHydro.getDrawable().clearColorFilter();}catch(Exception e){}
            rlHydro.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_unlocked, null));
        }else {
            hydroPlants.setEnabled(managerPower.getUnlockInfo(hydroId));
            twHydro.setTextColor(getResources().getColor(R.color.grey));
            twHydroPrice.setTextColor(getResources().getColor(R.color.grey));
            twHydroPriceTag.setTextColor(getResources().getColor(R.color.grey));
            twHydroLVL.setTextColor(getResources().getColor(R.color.grey));
            twHydroLVLTag.setTextColor(getResources().getColor(R.color.grey));
            try{imgHydro.getDrawable().setColorFilter(getResources().getColor(R.color.shade), PorterDuff.Mode.MULTIPLY);}catch(Exception e){}
            rlHydro.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_locked, null));
        }

        // WAVE PLANTS
        if(managerPower.getItemState(waveId)){
            wavePlants.setEnabled(true);
            twWave.setTextColor(getResources().getColor(R.color.white));
            twWavePrice.setTextColor(getResources().getColor(R.color.coins));
            twWavePriceTag.setTextColor(getResources().getColor(R.color.white));
            twWaveLVL.setTextColor(getResources().getColor(R.color.coins));
            twWaveLVLTag.setTextColor(getResources().getColor(R.color.white));
            try{imgWave.getDrawable().clearColorFilter();}catch(Exception e){}
            waveRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_unlocked, null));
        }else {
            wavePlants.setEnabled(managerPower.getUnlockInfo(waveId));
            twWave.setTextColor(getResources().getColor(R.color.grey));
            twWavePrice.setTextColor(getResources().getColor(R.color.grey));
            twWavePriceTag.setTextColor(getResources().getColor(R.color.grey));
            twWaveLVL.setTextColor(getResources().getColor(R.color.grey));
            twWaveLVLTag.setTextColor(getResources().getColor(R.color.grey));
            try{imgWave.getDrawable().setColorFilter(getResources().getColor(R.color.shade), PorterDuff.Mode.MULTIPLY);}catch(Exception e){}
            waveRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_locked, null));
        }

        // COAL PLANTS
        if(managerPower.getItemState(coalId)){
            coalPlants.setEnabled(true);
            twCoal.setTextColor(getResources().getColor(R.color.white));
            twCoalPrice.setTextColor(getResources().getColor(R.color.coins));
            twCoalPriceTag.setTextColor(getResources().getColor(R.color.white));
            twCoalLVL.setTextColor(getResources().getColor(R.color.coins));
            twCoalLVLTag.setTextColor(getResources().getColor(R.color.white));
            try{imgCoal.getDrawable().clearColorFilter();}catch(Exception e){}
            rlCoal.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_unlocked, null));
        }else {
            coalPlants.setEnabled(managerPower.getUnlockInfo(coalId));
            twCoal.setTextColor(getResources().getColor(R.color.grey));
            twCoalPrice.setTextColor(getResources().getColor(R.color.grey));
            twCoalPriceTag.setTextColor(getResources().getColor(R.color.grey));
            twCoalLVL.setTextColor(getResources().getColor(R.color.grey));
            twCoalLVLTag.setTextColor(getResources().getColor(R.color.grey));
            try{imgCoal.getDrawable().setColorFilter(getResources().getColor(R.color.shade), PorterDuff.Mode.MULTIPLY);}catch(Exception e){}
            rlCoal.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_locked, null));
        }

        // GEO PLANTS
        if(managerPower.getItemState(geoId)){
            geothermalPlants.setEnabled(true);
            twGeo.setTextColor(getResources().getColor(R.color.white));
            twGeoPrice.setTextColor(getResources().getColor(R.color.coins));
            twGeoPriceTag.setTextColor(getResources().getColor(R.color.white));
            twGeoLVL.setTextColor(getResources().getColor(R.color.coins));
            twGeoLVLTag.setTextColor(getResources().getColor(R.color.white));
            try{imgGeo.getDrawable().clearColorFilter();}catch(Exception e){}
            geothermalRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_unlocked, null));
        }else {
            geothermalPlants.setEnabled(managerPower.getUnlockInfo(geoId));
            twGeo.setTextColor(getResources().getColor(R.color.grey));
            twGeoPrice.setTextColor(getResources().getColor(R.color.grey));
            twGeoPriceTag.setTextColor(getResources().getColor(R.color.grey));
            twGeoLVL.setTextColor(getResources().getColor(R.color.grey));
            twGeoLVLTag.setTextColor(getResources().getColor(R.color.grey));
            try{imgGeo.getDrawable().setColorFilter(getResources().getColor(R.color.shade), PorterDuff.Mode.MULTIPLY);}catch(Exception e){}
            geothermalRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_locked, null));
        }

        // NUCLEAR PLANTS
        if(managerPower.getItemState(nuclearId)){
            nuclearPlants.setEnabled(true);
            twNuclear.setTextColor(getResources().getColor(R.color.white));
            twNuclearPrice.setTextColor(getResources().getColor(R.color.coins));
            twNuclearPriceTag.setTextColor(getResources().getColor(R.color.white));
            twNuclearLVL.setTextColor(getResources().getColor(R.color.coins));
            twNuclearLVLTag.setTextColor(getResources().getColor(R.color.white));
            try{imgNuclear.getDrawable().clearColorFilter();}catch(Exception e){}
            rlNuclear.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_unlocked, null));
        }else {
            nuclearPlants.setEnabled(managerPower.getUnlockInfo(nuclearId));
            twNuclear.setTextColor(getResources().getColor(R.color.grey));
            twNuclearPrice.setTextColor(getResources().getColor(R.color.grey));
            twNuclearPriceTag.setTextColor(getResources().getColor(R.color.grey));
            twNuclearLVL.setTextColor(getResources().getColor(R.color.grey));
            twNuclearLVLTag.setTextColor(getResources().getColor(R.color.grey));
            try{imgNuclear.getDrawable().setColorFilter(getResources().getColor(R.color.shade), PorterDuff.Mode.MULTIPLY);}catch(Exception e){}
            rlNuclear.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_locked, null));
        }

        // Fusion PLANTS
        if(managerPower.getItemState(fusionId)){
            fusionPlants.setEnabled(true);
            twFusion.setTextColor(getResources().getColor(R.color.white));
            twFusionPrice.setTextColor(getResources().getColor(R.color.coins));
            twFusionPriceTag.setTextColor(getResources().getColor(R.color.white));
            twFusionLVL.setTextColor(getResources().getColor(R.color.coins));
            twFusionLVLTag.setTextColor(getResources().getColor(R.color.white));
            try{imgFusion.getDrawable().clearColorFilter();}catch(Exception e){}
            rlFusion.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_unlocked, null));
        }else {
            fusionPlants.setEnabled(managerPower.getUnlockInfo(fusionId));
            twFusion.setTextColor(getResources().getColor(R.color.grey));
            twFusionPrice.setTextColor(getResources().getColor(R.color.grey));
            twFusionPriceTag.setTextColor(getResources().getColor(R.color.grey));
            twFusionLVL.setTextColor(getResources().getColor(R.color.grey));
            twFusionLVLTag.setTextColor(getResources().getColor(R.color.grey));
            try{imgFusion.getDrawable().setColorFilter(getResources().getColor(R.color.shade), PorterDuff.Mode.MULTIPLY);}catch(Exception e){}
            rlFusion.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_locked, null));
        }

        // Stellarator PLANTS
        if(managerPower.getItemState(stellaratorId)){
            stellaratorPlants.setEnabled(true);
            twStellarator.setTextColor(getResources().getColor(R.color.white));
            twStellaratorPrice.setTextColor(getResources().getColor(R.color.coins));
            twStellaratorPriceTag.setTextColor(getResources().getColor(R.color.white));
            twStellaratorLVL.setTextColor(getResources().getColor(R.color.coins));
            twStellaratorLVLTag.setTextColor(getResources().getColor(R.color.white));
            try{imgStellarator.getDrawable().clearColorFilter();}catch(Exception e){}
            stellaratorRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_unlocked, null));
        }else {
            stellaratorPlants.setEnabled(managerPower.getUnlockInfo(stellaratorId));
            twStellarator.setTextColor(getResources().getColor(R.color.grey));
            twStellaratorPrice.setTextColor(getResources().getColor(R.color.grey));
            twStellaratorPriceTag.setTextColor(getResources().getColor(R.color.grey));
            twStellaratorLVL.setTextColor(getResources().getColor(R.color.grey));
            twStellaratorLVLTag.setTextColor(getResources().getColor(R.color.grey));
            try{imgStellarator.getDrawable().setColorFilter(getResources().getColor(R.color.shade), PorterDuff.Mode.MULTIPLY);}catch(Exception e){}
            stellaratorRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_locked, null));
        }


    }

    /**
     * Handles a tap on an upgrade card. When updateCheck allows it, the level rises by one, the
     * upgrade sound plays, and only that type's level and price views change. Otherwise a toast
     * explains why, with max level taking priority over lack of money. updateUpgradeCards runs in
     * both cases, so a type unlocked by this upgrade lights up at once.
     */
    public void updateUpgradeDialog(int id){
        // Check if it is unlocked
        if(managerPower.updateCheck(id)){
            // Then add one to stolevel
            managerPower.updateLVL(id);
            // The sound plays only on a successful upgrade; refusals are told by toast.
            soundPool.play(soundID_upgrade, soundVol, soundVol, 0, 0, 1);

            // Read after updateLVL, so it holds the new level.
            String lvl = managerPower.getSLVL(id);

            // Refreshes only the tapped type's row, leaving the other rows as setUpgradeDialog
            // filled them.
            switch(id){
                case solarId:
                    twSolarLVL.setText(lvl);
                    twSolarPrice.setText(managerPower.getSPrice(solarId));
                    if(managerPower.maxLVL(solarId))
                        twSolarPriceTag.setText("");

                    break;
                case windId:
                    twWindLVL.setText(lvl);
                    twWindPrice.setText(managerPower.getSPrice(windId));
                    if(managerPower.maxLVL(windId))
                        twWindPriceTag.setText("");

                    break;
                case wwaterId:
                    twWaterLVL.setText(lvl);
                    twWaterPrice.setText(managerPower.getSPrice(wwaterId));
                    if(managerPower.maxLVL(wwaterId))
                        twWWindPriceTag.setText("");

                    break;
                case hydroId:
                    twHydroLVL.setText(lvl);
                    twHydroPrice.setText(managerPower.getSPrice(hydroId));
                    if(managerPower.maxLVL(hydroId))
                        twHydroPriceTag.setText("");
                    break;
                // groundId has no row in the dialog, so nothing is refreshed for it.
                case groundId:
                    break;
                case waveId:
                    twWaveLVL.setText(lvl);
                    twWavePrice.setText(managerPower.getSPrice(waveId));
                    if(managerPower.maxLVL(waveId))
                        twWavePriceTag.setText("");
                    break;
                case coalId:
                    twCoalLVL.setText(lvl);
                    twCoalPrice.setText(managerPower.getSPrice(coalId));
                    if(managerPower.maxLVL(coalId))
                        twCoalPriceTag.setText("");
                    break;
                case geoId:
                    twGeoLVL.setText(lvl);
                    twGeoPrice.setText(managerPower.getSPrice(geoId));
                    if(managerPower.maxLVL(geoId))
                        twGeoPriceTag.setText("");
                    break;
                case nuclearId:
                    twNuclearLVL.setText(lvl);
                    twNuclearPrice.setText(managerPower.getSPrice(nuclearId));
                    if(managerPower.maxLVL(nuclearId))
                        twNuclearPriceTag.setText("");
                    break;
                case fusionId:
                    twFusionLVL.setText(lvl);
                    twFusionPrice.setText(managerPower.getSPrice(fusionId));
                    if(managerPower.maxLVL(fusionId))
                        twFusionPriceTag.setText("");
                    break;
                case stellaratorId:
                    twStellaratorLVL.setText(lvl);
                    twStellaratorPrice.setText(managerPower.getSPrice(stellaratorId));
                    if(managerPower.maxLVL(stellaratorId))
                        twStellaratorPriceTag.setText("");
                    break;
            }

        }else{
            // Refusals are told apart by maxLVL: at max level the toast says so, otherwise the
            // lack of money is assumed.
            if(managerPower.maxLVL(id)) {
                showToast("Max level reached");
            }else{
                showToast("Not enough money");
            }
        }

        // Runs even after a refusal, restyling every card from the current item states.
        updateUpgradeCards();
    }

    /***********************************************************************/
    /***********************************************************************/
    /***********************************************************************/
    // Here we will handle all the user input
    // All touch events bundled in a MotionEvent will be delivered here

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float touchX;
        float touchY;

        // Buttons only react to ACTION_DOWN
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
            touchX = motionEvent.getX();
            touchY = motionEvent.getY();
        }else{
            touchX = -1;
            touchY = -1;
        }

        // Raw touch position, used for placing and deleting tiles
        float thumbX = motionEvent.getX();
        // Because these take every event, dragging with a build item or delete mode selected acts
        // on each tile the finger crosses, while the buttons above fire only on the first touch.
        float thumbY = motionEvent.getY();

        // The button hit band runs from screenY - size to screenY - offset, normally the bottom
        // two tiles. With two or more bottom gap rows it moves up one tile, following the lift in
        // draw. With 54 pixel tiles, screenY 2160 and 3 bottom gaps, that band is y 1998 to 2106.
        int size = blockSize*2;
        int offset = 0;

        // Buttons are moved up one block if there are at least two bottom gaps
        if(numBottomGaps>=2){
            size += blockSize;
            offset += blockSize;
        }

        // MENU BUTTON
        if(touchX>0 && touchX<screenX/4f){
                // Menu: the leftmost quarter of the bar. The touchX > 0 test above also rejects
                // the -1 given to non-down events.
                if(touchY>screenY-size && touchY<screenY-offset){
                    Log.i("Button","Pressed"+menuDialog);

                    // menuDialog stops a second menu from opening while one is up. Close, the
                    // upgrade card and the privacy policy link each set it back to true.
                    if(menuDialog) {
                        menuDialog = false;

                        // Set default for an empty shop item
                        item = -1;

                        // Played before the dialog is built, so the click sound is heard at once.
                        soundPool.play(soundID_button, soundVol, soundVol, 0, 0, 1);

                        // Only the menu button shows as pressed while its dialog is up.
                        btnMenuIsPressed = true;
                        btnUpgradeIsPressed = false;
                        btnDeleteIsPressed = false;
                        btnShopIsPressed = false;

                        Log.i("Button", "Dialog started");

                        // Not cancelable, so back presses and outside taps do not close it.
                        // Leaving through its own buttons keeps menuDialog and btnMenuIsPressed in
                        // step.
                        final AlertDialog dialog = new AlertDialog.Builder(context).create();
                        dialog.setCancelable(false);

                        // This will be needed to set the background transparent
                        try{dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));}catch(Exception e){}

                        // Inflated with no parent; the dialog supplies the window through setView
                        // below.
                        View mView = LayoutInflater.from(context).inflate(R.layout.menu_dialog,null);
                        Button closeBtn = mView.findViewById(R.id.btn);

                        // Card
                        CardView updateCard = mView.findViewById(R.id.updateCard);

                        RelativeLayout rlUpgrade = mView.findViewById(R.id.animation);
                        ImageView upgradeImg = mView.findViewById(R.id.imgUpgrade);
                        // The upgrade card's text views are stored in fields so updateMenuDialog
                        // can refresh them after the sound toggle or a consent change.
                        twUpgradeTitle = mView.findViewById(R.id.twUpgradeTitle);

                        twUpgradeTag = mView.findViewById(R.id.twUpgradeTag);
                        twUpgradeShow = mView.findViewById(R.id.twUpgradeShow);
                        twUpgradeLVL = mView.findViewById(R.id.twUpgradeLVL);
                        TextView twTagJustShowLVL = mView.findViewById(R.id.twUpgradeLVLTag);
                        twUpgrade = mView.findViewById(R.id.twUpgrade);

                        // Card
                        CardView updateSound = mView.findViewById(R.id.updateSound);

                        twSound = mView.findViewById(R.id.twSound);
                        imgSound = mView.findViewById(R.id.imgSound);

                        // Card
                        CardView updateAD = mView.findViewById(R.id.updateAd);

                        // isRequestLocationInEeaOrUnknown decides whether the consent card is
                        // offered. Outside the EEA the card is hidden and made unclickable.
                        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
                        boolean inEurope = consentInformation.isRequestLocationInEeaOrUnknown();

                        // Privacy Policy TextView
                        TextView twPrivacyPolicy = mView.findViewById(R.id.twPrivacyPolicy);

                        // Immersive Mode
                        int uiVisibility;
                        // Hides the navigation bar while the menu is shown; below KitKat no flags
                        // are set.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            uiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
                        } else {
                            uiVisibility = 0;
                        }
                        mView.setSystemUiVisibility(uiVisibility);

                        // Must run after the views above are found, because it writes to them.
                        updateMenuDialog();

                            // getUpdateState decides whether the game-level upgrade card is live.
                            // Live means enabled, with white and blue text and the coins
                            // background; otherwise it is disabled, grey, filtered and uses the
                            // locked background.
                            if (managerPower.getUpdateState()) {
                                updateCard.setEnabled(true);

                                twUpgradeTitle.setTextColor(getResources().getColor(R.color.white));
                                twUpgradeTitle.setShadowLayer(2f,1f,1f,getResources().getColor(R.color.shade));
                                twUpgradeTag.setTextColor(getResources().getColor(R.color.white));
                                twUpgradeTag.setShadowLayer(2f,1f,1f,getResources().getColor(R.color.shade));

                                twUpgradeShow.setVisibility(View.GONE);
                                try{upgradeImg.getDrawable().clearColorFilter();}catch(Exception e){}
                                twUpgradeLVL.setTextColor(getResources().getColor(R.color.blue));
                                twUpgradeLVL.setShadowLayer(2f,1f,1f,getResources().getColor(R.color.shade));
                                twTagJustShowLVL.setTextColor(getResources().getColor(R.color.white));
                                twTagJustShowLVL.setShadowLayer(2f,1f,1f,getResources().getColor(R.color.shade));
                                twUpgrade.setTextColor(getResources().getColor(R.color.blue));
                                twUpgrade.setShadowLayer(2f,1f,1f,getResources().getColor(R.color.shade));

                                rlUpgrade.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_coins, null));

                            } else {
                                updateCard.setEnabled(false);
                                twUpgradeTitle.setTextColor(getResources().getColor(R.color.grey));
                                twUpgradeTitle.setShadowLayer(2f,1f,1f,getResources().getColor(R.color.black));
                                twUpgradeTag.setTextColor(getResources().getColor(R.color.grey));
                                twUpgradeTag.setShadowLayer(2f,1f,1f,getResources().getColor(R.color.black));

                                // In the disabled state, the extra upgrade text shows unless the
                                // top game level has been reached.
                                if (managerPower.maxGameLevel()) {
                                    twUpgradeShow.setVisibility(View.GONE);
                                } else {
                                    twUpgradeShow.setVisibility(View.VISIBLE);
                                }

                                try{upgradeImg.getDrawable().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.MULTIPLY);}catch(Exception e){}
                                twUpgradeLVL.setTextColor(getResources().getColor(R.color.white));
                                twUpgradeLVL.setShadowLayer(2f,1f,1f,getResources().getColor(R.color.black));
                                twTagJustShowLVL.setTextColor(getResources().getColor(R.color.grey));
                                twTagJustShowLVL.setShadowLayer(2f,1f,1f,getResources().getColor(R.color.black));
                                twUpgrade.setTextColor(getResources().getColor(R.color.coins));
                                twUpgrade.setShadowLayer(2f,1f,1f,getResources().getColor(R.color.black));

                                rlUpgrade.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_locked, null));
                            }

                            // Choosing the upgrade does not reset anything on the UI thread. It
                            // sets restartGame, and the game thread's next update performs the
                            // reset.
                            updateCard.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    /* THIS RUNS WHEN YOU CLICK UPDATE BTN */
                                    menuDialog = true;
                                    restartGame = true;
                                    btnMenuIsPressed=false;

                                    dialog.cancel();
                                }
                            });

                        // The sound card flips the saved setting, applies it to soundVol and
                        // refreshes the label and icon, leaving the menu open.
                        updateSound.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                /* THIS RUNS WHEN YOU CLICK sound BTN */

                                managerPower.updateSounds(!managerPower.getSounds());
                                // Re-reads the setting into soundVol, so the change is heard at
                                // once.
                                updateSounds();
                                updateMenuDialog();

                            }
                        });

                        // The consent card reopens the consent form on request; europeConsent
                        // builds and loads a new form each time.
                        if(inEurope){
                            updateAD.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    /* THIS RUNS WHEN YOU CLICK consent BTN */
                                    europeConsent();
                                    updateMenuDialog();
                                }
                            });
                        }else{
                            // INVISIBLE keeps the card's space in the layout, so the menu's
                            // arrangement does not shift.
                            updateAD.setVisibility(View.INVISIBLE);
                            updateAD.setClickable(false);
                        }
                        // Opens the policy in an outside app and sets menuDialog back to true,
                        // although the menu dialog itself stays open.
                        twPrivacyPolicy.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                /* THIS RUNS WHEN YOU CLICK privacy policy */
                                menuDialog = true;

                                // ACTION_VIEW with a web address lets the system pick an app that
                                // can show it.
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                // Started from this view's context; it relies on that being an
                                // Activity, as showAd does.
                                context.startActivity(i);

                            }
                        });

                        // Resets the guard and the pressed image before closing, so the next tap
                        // on the menu button opens a new dialog.
                        closeBtn.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                /* THIS RUNS WHEN YOU CLICK CLOSE BTN */
                                menuDialog = true;
                                btnMenuIsPressed=false;

                                dialog.cancel();
                            }
                        });

                        dialog.setView(mView);
                        dialog.show();
                    }
        }
        }

        // UPGRADE
        // CHECK IF PRESSED
        if(touchX > screenX/2f && touchX < screenX/2f+screenX/4f){
            // Upgrade: the third quarter of the bar. upgradeDialog is part of this test, so taps
            // here are ignored until it is set back to true.
            if(touchY>screenY-size && touchY<screenY-offset && upgradeDialog){

                // WHEN UPGRADE IS PRESSED
                upgradeDialog = false;

                // Set default for an empty shop item
                item = -1;

                // Played only when the dialog is about to open.
                soundPool.play(soundID_button, soundVol, soundVol, 0, 0, 1);

                // Only the upgrade button shows as pressed; shop placement mode is not switched
                // off here.
                btnShopIsPressed = false;
                btnUpgradeIsPressed = true;
                btnDeleteIsPressed = false;
                btnMenuIsPressed = false;

                // Not cancelable; the close button is the exit that restores upgradeDialog and the
                // button image.
                AlertDialog dialog = new AlertDialog.Builder(context).create();
                dialog.setCancelable(false);

                // This will be needed to set the background transparent
                try{dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));}catch(Exception e){}

                // A fresh layout on every opening, so the card and text fields below always point
                // at this dialog.
                View mView = LayoutInflater.from(context).inflate(R.layout.upgrade_dialog,null);
                Button closeBtn = mView.findViewById(R.id.btn);

                // Each view field is reassigned from this dialog's layout. The update methods
                // write through these fields, and the price fields are shared with the shop
                // dialog.
                solarPanels = mView.findViewById(R.id.solarPanels);
                rlSolar = mView.findViewById(R.id.rl1);
                twSolarLVL = mView.findViewById(R.id.lvlSolarPanel);
                twSolarPrice = mView.findViewById(R.id.twSolarPrice);
                twSolarPriceTag = mView.findViewById(R.id.twSolarPriceTag);

                windTurbines = mView.findViewById(R.id.windTurbines);
                imgWind = mView.findViewById(R.id.imgWindTurbine);
                rlWind = mView.findViewById(R.id.rl2);
                twWind = mView.findViewById(R.id.twWind);
                twWindLVL = mView.findViewById(R.id.lvlWind);
                twWindLVLTag = mView.findViewById(R.id.twWindLVLTag);
                twWindPrice = mView.findViewById(R.id.twWindPrice);
                twWindPriceTag = mView.findViewById(R.id.twWindPriceTag);

                waterTurbines = mView.findViewById(R.id.windTurbines2);
                imgWWind = mView.findViewById(R.id.imgWaterTurbine);
                rlWater = mView.findViewById(R.id.rl3);
                twWWind = mView.findViewById(R.id.twWWind);
                twWaterLVL = mView.findViewById(R.id.lvlWWind);
                twWWindLVLTag = mView.findViewById(R.id.twWWindLVLTag);
                twWaterPrice = mView.findViewById(R.id.twWWindPrice);
                twWWindPriceTag = mView.findViewById(R.id.twWWindPriceTag);

                hydroPlants = mView.findViewById(R.id.hydroplants);
                imgHydro = mView.findViewById(R.id.imgHydro);
                rlHydro = mView.findViewById(R.id.rl5);
                twHydro = mView.findViewById(R.id.twHydro);
                twHydroLVL = mView.findViewById(R.id.lvlHydro);
                twHydroLVLTag = mView.findViewById(R.id.twHydroLVLTag);
                twHydroPrice = mView.findViewById(R.id.twHydroPrice);
                twHydroPriceTag = mView.findViewById(R.id.twHydroPriceTag);
                
                wavePlants = mView.findViewById(R.id.waveplants);
                imgWave = mView.findViewById(R.id.imgWave);
                waveRL = mView.findViewById(R.id.waveRL);
                twWave = mView.findViewById(R.id.twWave);
                twWaveLVL = mView.findViewById(R.id.lvlWave);
                twWaveLVLTag = mView.findViewById(R.id.twWaveLVLTag);
                twWavePrice = mView.findViewById(R.id.twWavePrice);
                twWavePriceTag = mView.findViewById(R.id.twWavePriceTag);
                
                coalPlants = mView.findViewById(R.id.coalPlants);
                imgCoal = mView.findViewById(R.id.imgCoalPlant);
                rlCoal = mView.findViewById(R.id.rl6);
                twCoal = mView.findViewById(R.id.twCoal);
                twCoalLVL = mView.findViewById(R.id.lvlCoal);
                twCoalLVLTag = mView.findViewById(R.id.twCoalLVLTag);
                twCoalPrice = mView.findViewById(R.id.twCoalPrice);
                twCoalPriceTag = mView.findViewById(R.id.twCoalPriceTag);
                
                geothermalPlants = mView.findViewById(R.id.geothermalPlant);
                imgGeo = mView.findViewById(R.id.imgGeothermalPlant);
                geothermalRL = mView.findViewById(R.id.geothermalRL);
                twGeo = mView.findViewById(R.id.twGeothermal);
                twGeoLVL = mView.findViewById(R.id.lvlGeothermal);
                twGeoLVLTag = mView.findViewById(R.id.twGeothermalLVLTag);
                twGeoPrice = mView.findViewById(R.id.twGeothermalPrice);
                twGeoPriceTag = mView.findViewById(R.id.twGeothermalPriceTag);
                
                nuclearPlants = mView.findViewById(R.id.nuclearPlants);
                imgNuclear = mView.findViewById(R.id.imgNuclearPlant);
                rlNuclear = mView.findViewById(R.id.rl7);
                twNuclear = mView.findViewById(R.id.twNuclear);
                twNuclearLVL = mView.findViewById(R.id.lvlNuclear);
                twNuclearLVLTag = mView.findViewById(R.id.twNuclearLVLTag);
                twNuclearPrice = mView.findViewById(R.id.twNuclearPrice);
                twNuclearPriceTag = mView.findViewById(R.id.twNuclearPriceTag);

                fusionPlants = mView.findViewById(R.id.fusionReactors);
                imgFusion = mView.findViewById(R.id.imgFusion);
                rlFusion = mView.findViewById(R.id.rl8);
                twFusion = mView.findViewById(R.id.twFusion);
                twFusionLVL = mView.findViewById(R.id.lvlFusion);
                twFusionLVLTag = mView.findViewById(R.id.twFusionLVLTag);
                twFusionPrice = mView.findViewById(R.id.twFusionPrice);
                twFusionPriceTag = mView.findViewById(R.id.twFusionPriceTag);

                stellaratorPlants = mView.findViewById(R.id.stellaratorReactor);
                imgStellarator = mView.findViewById(R.id.imgStellarator);
                stellaratorRL = mView.findViewById(R.id.stellaratorRL);
                twStellarator = mView.findViewById(R.id.twStellarator);
                twStellaratorLVL = mView.findViewById(R.id.lvlStellarator);
                twStellaratorLVLTag = mView.findViewById(R.id.twStellaratorLVLTag);
                twStellaratorPrice = mView.findViewById(R.id.twStellaratorPrice);
                twStellaratorPriceTag = mView.findViewById(R.id.twStellaratorPriceTag);


                // Immersive Mode
                int uiVisibility;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE;
                } else {
                    uiVisibility = 0;
                }
                mView.setSystemUiVisibility(uiVisibility);


                // The banner in this dialog loads a new ad each time the dialog opens.
                mAdView = mView.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);


                // setUpgradeDialog fills the texts, then updateUpgradeCards colours and enables
                // the cards; both need the fields found above.
                setUpgradeDialog();
                updateUpgradeCards();

                // Solar has no unlock step, so a tap always tries the upgrade.
                solarPanels.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        upgradeDialog=true;

                        updateUpgradeDialog(solarId);
                    }
                });

                // Each later type is upgraded only when getUnlockInfo returns false. When it is
                // true, the toast names the previous type that must reach level 25. The chain runs
                // solar, wind, water turbine, hydro, wave, coal, geothermal, nuclear, fusion,
                // stellarator.
                windTurbines.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(!managerPower.getUnlockInfo(windId)) {
                            upgradeDialog = true;
                            updateUpgradeDialog(windId);
                        }else{
                            showToast("Upgrade Solar Panel to 25LVL");
                        }
                    }
                });

                waterTurbines.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(!managerPower.getUnlockInfo(wwaterId)) {
                            upgradeDialog = true;
                            updateUpgradeDialog(wwaterId);
                        }else{
                            showToast("Upgrade Wind Turbine to 25LVL");
                        }
                    }
                });

                hydroPlants.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(!managerPower.getUnlockInfo(hydroId)) {
                            upgradeDialog = true;
                            updateUpgradeDialog(hydroId);
                        }else{
                            showToast("Upgrade Water Turbine to 25LVL");
                        }
                    }
                });

                wavePlants.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(!managerPower.getUnlockInfo(waveId)) {
                            upgradeDialog = true;
                            updateUpgradeDialog(waveId);
                        }else{
                            showToast("Upgrade Hydro Dam to 25LVL");
                        }
                    }
                });

                coalPlants.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(!managerPower.getUnlockInfo(coalId)) {
                            upgradeDialog = true;
                            updateUpgradeDialog(coalId);
                        }else{
                            showToast("Upgrade Wave Plant to 25LVL");
                        }
                    }
                });

                geothermalPlants.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(!managerPower.getUnlockInfo(geoId)) {
                            upgradeDialog = true;
                            updateUpgradeDialog(geoId);
                        }else{
                            showToast("Upgrade Coal Plant to 25LVL");
                        }
                    }
                });

                nuclearPlants.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(!managerPower.getUnlockInfo(nuclearId)) {
                            upgradeDialog = true;
                            updateUpgradeDialog(nuclearId);
                        }else{
                            showToast("Upgrade Geothermal Plant to 25LVL");
                        }
                    }
                });

                fusionPlants.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(!managerPower.getUnlockInfo(fusionId)) {
                            upgradeDialog = true;
                            updateUpgradeDialog(fusionId);
                        }else{
                            showToast("Upgrade Nuclear Plant to 25LVL");
                        }
                    }
                });

                stellaratorPlants.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(!managerPower.getUnlockInfo(stellaratorId)) {
                            upgradeDialog = true;
                            updateUpgradeDialog(stellaratorId);
                        }else{
                            showToast("Upgrade Fusion Reactor to 25LVL");
                        }
                    }
                });

                // Restores the guard and the button image before closing, so a later tap can open
                // the dialog again.
                closeBtn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        /* THIS RUNS WHEN YOU CLICK CLOSE BTN */
                        upgradeDialog=true;
                        btnUpgradeIsPressed=false;

                        dialog.cancel();
                    }
                });

                // The layout replaces the default content; show after setView.
                dialog.setView(mView);
                dialog.show();

            }
        }



        // SHOP
        // CHECK IF PRESSED
        if(touchX > screenX-(blockSize*3)){
            // Shop: the rightmost three tiles of width, within the same height band as the other
            // buttons.
            if(touchY>screenY-size && touchY<screenY-offset){
                // shopDialog doubles as the placement-mode flag. It stays false after an item is
                // chosen, so the next shop tap takes the else branch at the end and leaves
                // placement mode instead of reopening the shop.
                if(shopDialog) {
                    // Cleared at once, so a second tap while the dialog is open takes the else
                    // branch.
                    shopDialog = false;

                    // Set default for an empty shop item
                    item = -1;

                    // Played only when the shop actually opens; leaving placement mode is silent.
                    soundPool.play(soundID_button, soundVol, soundVol, 0, 0, 1);

                    // Stays true after an item is picked, keeping the placement outline on in draw
                    // until placement mode ends.
                    btnShopIsPressed = true;
                    btnUpgradeIsPressed = false;
                    btnDeleteIsPressed = false;
                    btnMenuIsPressed = false;

                    // Lets loadAdUI update this dialog's ad views when an ad arrives.
                    shopInfo = true;


                    // Stored in a field so the card handlers, the ad callbacks and the grant
                    // methods can reach the current shop.
                    dialogShop = new AlertDialog.Builder(context).create();
                    dialogShop.setCancelable(false);

                    // This will be needed to set the background transparent
                    try {
                        dialogShop.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    } catch (Exception e) {
                    }

                    // A fresh layout on every opening; the fields below are rebound to it.
                    View mView = LayoutInflater.from(context).inflate(R.layout.market_dialog, null);

                    //DIALOG
                    Button closeBtn = mView.findViewById(R.id.btn);

                    // Solar
                    CardView solarCard = mView.findViewById(R.id.solarPanels);
                    RelativeLayout solarRL = mView.findViewById(R.id.animation);
                    // These price and production fields replace any bound by the upgrade dialog,
                    // so updateShopDialog writes to this shop.
                    twSolarPrice = mView.findViewById(R.id.twSolarPrice);
                    TextView solarPriceTag = mView.findViewById(R.id.twSolarPriceTag);
                    twSolarE = mView.findViewById(R.id.twSolarPanelE);

                    // WindTurbine
                    CardView windCard = mView.findViewById(R.id.windTurbines);
                    RelativeLayout windRL = mView.findViewById(R.id.animation1);
                    TextView windTitle = mView.findViewById(R.id.twWind);
                    ImageView windImg = mView.findViewById(R.id.imgWindTurbine);
                    twWindPrice = mView.findViewById(R.id.twWindPrice);
                    TextView windPriceTag = mView.findViewById(R.id.twWindPriceTag);
                    TextView windProduce = mView.findViewById(R.id.twWindProduceTag);
                    twWindE = mView.findViewById(R.id.twWindE);

                    // WaterTurbine
                    CardView waterCard = mView.findViewById(R.id.windTurbines2);
                    RelativeLayout waterRL = mView.findViewById(R.id.animation2);
                    TextView waterTitle = mView.findViewById(R.id.twWWind);
                    ImageView waterImg = mView.findViewById(R.id.imgWaterTurbine);
                    twWaterPrice = mView.findViewById(R.id.twWWindPrice);
                    TextView waterPriceTag = mView.findViewById(R.id.twWWindPriceTag);
                    TextView waterProduce = mView.findViewById(R.id.twWWindProduceTag);
                    twWaterE = mView.findViewById(R.id.twWWindE);

                    // Powerwall
                    CardView powerwallCard = mView.findViewById(R.id.powerwall);
                    RelativeLayout powerwallRL = mView.findViewById(R.id.rlPower);
                    // Stored in a field so loadAdUI and updateShopDialog can relabel it.
                    btnPowerwall = mView.findViewById(R.id.btnPower);
                    twPowerwallStored = mView.findViewById(R.id.twStored);
                    twPowerwallStoredTag = mView.findViewById(R.id.twStoredTag);
                    twPowerwallStoredTag2 = mView.findViewById(R.id.twStoredTag2);

                    // Coins
                    coins = mView.findViewById(R.id.coins);
                    RelativeLayout coinsRL = mView.findViewById(R.id.coinsRL);
                    twCoins = mView.findViewById(R.id.twCoin);

                    // Hydro
                    CardView hydroCard = mView.findViewById(R.id.hydroplants);
                    RelativeLayout hydroRL = mView.findViewById(R.id.animation3);
                    TextView hydroTitle = mView.findViewById(R.id.twHydro);
                    ImageView hydroImg = mView.findViewById(R.id.imgHydro);
                    twHydroPrice = mView.findViewById(R.id.twHydroPrice);
                    TextView hydroPriceTag = mView.findViewById(R.id.twHydroPriceTag);
                    TextView hydroProduce = mView.findViewById(R.id.twHydroProduceTag);
                    twHydroE = mView.findViewById(R.id.twHydroE);

                    // WavePlants
                    CardView waveCard = mView.findViewById(R.id.waveplants);
                    RelativeLayout waveLayout = mView.findViewById(R.id.waveRL);
                    TextView waveTitle = mView.findViewById(R.id.twWave);
                    ImageView waveImg = mView.findViewById(R.id.imgWave);
                    twWavePrice = mView.findViewById(R.id.twWavePrice);
                    TextView wavePriceTag = mView.findViewById(R.id.twWavePriceTag);
                    TextView waveProduce = mView.findViewById(R.id.twWaveProduceTag);
                    twWaveE = mView.findViewById(R.id.twWaveE);

                    // CoalPlant
                    CardView coalCard = mView.findViewById(R.id.coalPlants);
                    RelativeLayout coalRL = mView.findViewById(R.id.animation4);
                    TextView coalTitle = mView.findViewById(R.id.twCoal);
                    ImageView coalImg = mView.findViewById(R.id.imgCoalPlant);
                    twCoalPrice = mView.findViewById(R.id.twCoalPrice);
                    TextView coalPriceTag = mView.findViewById(R.id.twCoalPriceTag);
                    TextView coalProduce = mView.findViewById(R.id.twCoalProduceTag);
                    twCoalE = mView.findViewById(R.id.twCoalE);

                    // Geothermal Plants
                    CardView geoCard = mView.findViewById(R.id.geothermalPlant);
                    RelativeLayout geoRL = mView.findViewById(R.id.geothermalRL);
                    TextView geoTitle = mView.findViewById(R.id.twGeothermal);
                    ImageView geoImg = mView.findViewById(R.id.imgGeothermal);
                    twGeoPrice = mView.findViewById(R.id.twGeothermalPrice);
                    TextView geoPriceTag = mView.findViewById(R.id.twGeothermalPriceTag);
                    TextView geoProduce = mView.findViewById(R.id.twGeothermalProduceTag);
                    twGeoE = mView.findViewById(R.id.twGeothermalE);

                    // Nuclear Plants
                    CardView nuclearCard = mView.findViewById(R.id.nuclearPlants);
                    RelativeLayout nuclearRL = mView.findViewById(R.id.animation5);
                    TextView nuclearTitle = mView.findViewById(R.id.twNuclear);
                    ImageView nuclearImg = mView.findViewById(R.id.imgNuclearPlant);
                    twNuclearPrice = mView.findViewById(R.id.twNuclearPrice);
                    TextView nuclearPriceTag = mView.findViewById(R.id.twNuclearPriceTag);
                    TextView nuclearProduce = mView.findViewById(R.id.twNuclearProduceTag);
                    twNuclearE = mView.findViewById(R.id.twNuclearE);

                    // Fusion Plants
                    CardView fusionCard = mView.findViewById(R.id.fusionReactors);
                    RelativeLayout fusionRL = mView.findViewById(R.id.animation6);
                    TextView fusionTitle = mView.findViewById(R.id.twFusion);
                    ImageView fusionImg = mView.findViewById(R.id.imgFusion);
                    twFusionPrice = mView.findViewById(R.id.twFusionPrice);
                    TextView fusionPriceTag = mView.findViewById(R.id.twFusionPriceTag);
                    TextView fusionProduce = mView.findViewById(R.id.twFusionProduceTag);
                    twFusionE = mView.findViewById(R.id.twFusionE);

                    // Stellarator Plants
                    CardView stellaratorCard = mView.findViewById(R.id.stellaratorReactor);
                    RelativeLayout stellaratorLayout = mView.findViewById(R.id.stellaratorRL);
                    TextView stellaratorTitle = mView.findViewById(R.id.twStellarator);
                    ImageView stellaratorImg = mView.findViewById(R.id.imgStellarator);
                    twStellaratorPrice = mView.findViewById(R.id.twStellaratorPrice);
                    TextView stellaratorPriceTag = mView.findViewById(R.id.twStellaratorPriceTag);
                    TextView stellaratorProduce = mView.findViewById(R.id.twStellaratorProduceTag);
                    twStellaratorE = mView.findViewById(R.id.twStellaratorE);


                    // Immersive Mode
                    int uiVisibility;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        uiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE;
                    } else {
                        uiVisibility = 0;
                    }
                    mView.setSystemUiVisibility(uiVisibility);


                    // Banners go here if needed
                    mAdView = mView.findViewById(R.id.adView);
                    // The shop's banner loads a new ad on each opening.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);

                    // Needs btnPowerwall, coins and all the price and production views found
                    // above. It fills the texts, and the checks below colour the cards.
                    updateShopDialog();

                    // Update cards
                    if (managerPower.getItemState(solarId)) {
                        // Solar is styled only by its enabled state and background, as in the
                        // upgrade dialog.
                        solarCard.setEnabled(true);
                        solarRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_unlocked, null));
                    } else {
                        solarCard.setEnabled(false);
                        solarRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_locked, null));
                    }
                    // The same locked and unlocked styling as updateUpgradeCards, plus the
                    // production text in the production colour and its tag in white.
                    if (managerPower.getItemState(windId)) {
                        windCard.setEnabled(true);
                        windTitle.setTextColor(getResources().getColor(R.color.white));
                        twWindPrice.setTextColor(getResources().getColor(R.color.coins));
                        windPriceTag.setTextColor(getResources().getColor(R.color.white));
                        twWindE.setTextColor(getResources().getColor(R.color.production));
                        windProduce.setTextColor(getResources().getColor(R.color.white));
                        try {
                            windImg.getDrawable().clearColorFilter();
                        } catch (Exception e) {
                        }
                        windRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_unlocked, null));
                    } else {
                        windCard.setEnabled(managerPower.getUnlockInfo(windId));
                        windTitle.setTextColor(getResources().getColor(R.color.grey));
                        twWindPrice.setTextColor(getResources().getColor(R.color.grey));
                        windPriceTag.setTextColor(getResources().getColor(R.color.grey));
                        twWindE.setTextColor(getResources().getColor(R.color.grey));
                        windProduce.setTextColor(getResources().getColor(R.color.grey));
                        try {
                            windImg.getDrawable().setColorFilter(getResources().getColor(R.color.shade), PorterDuff.Mode.MULTIPLY);
                        } catch (Exception e) {
                        }
                        windRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_locked, null));
                    }
                    if (managerPower.getItemState(wwaterId)) {
                        waterCard.setEnabled(true);
                        waterTitle.setTextColor(getResources().getColor(R.color.white));
                        twWaterPrice.setTextColor(getResources().getColor(R.color.coins));
                        waterPriceTag.setTextColor(getResources().getColor(R.color.white));
                        twWaterE.setTextColor(getResources().getColor(R.color.production));
                        waterProduce.setTextColor(getResources().getColor(R.color.white));
                        try {
                            waterImg.getDrawable().clearColorFilter();
                        } catch (Exception e) {
                        }
                        waterRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_unlocked, null));
                    } else {
                        waterCard.setEnabled(managerPower.getUnlockInfo(wwaterId));
                        waterTitle.setTextColor(getResources().getColor(R.color.grey));
                        twWaterPrice.setTextColor(getResources().getColor(R.color.grey));
                        waterPriceTag.setTextColor(getResources().getColor(R.color.grey));
                        twWaterE.setTextColor(getResources().getColor(R.color.grey));
                        waterProduce.setTextColor(getResources().getColor(R.color.grey));
                        try {
                            waterImg.getDrawable().setColorFilter(getResources().getColor(R.color.shade), PorterDuff.Mode.MULTIPLY);
                        } catch (Exception e) {
                        }
                        waterRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_locked, null));
                    }
                    // The powerwall card follows the powerwall item state and uses the coins
                    // background when enabled.
                    if (managerPower.getItemState(powerId)) {
                        powerwallCard.setEnabled(true);
                        powerwallRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_coins, null));
                    } else {
                        powerwallCard.setEnabled(false);
                        powerwallRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_locked, null));
                    }
                    if (managerPower.getItemState(hydroId)) {
                        hydroCard.setEnabled(true);
                        hydroTitle.setTextColor(getResources().getColor(R.color.white));
                        twHydroPrice.setTextColor(getResources().getColor(R.color.coins));
                        hydroPriceTag.setTextColor(getResources().getColor(R.color.white));
                        twHydroE.setTextColor(getResources().getColor(R.color.production));
                        hydroProduce.setTextColor(getResources().getColor(R.color.white));
                        try {
                            hydroImg.getDrawable().clearColorFilter();
                        } catch (Exception e) {
                        }
                        hydroRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_unlocked, null));
                    } else {
                        hydroCard.setEnabled(managerPower.getUnlockInfo(hydroId));
                        hydroTitle.setTextColor(getResources().getColor(R.color.grey));
                        twHydroPrice.setTextColor(getResources().getColor(R.color.grey));
                        hydroPriceTag.setTextColor(getResources().getColor(R.color.grey));
                        twHydroE.setTextColor(getResources().getColor(R.color.grey));
                        hydroProduce.setTextColor(getResources().getColor(R.color.grey));
                        try {
                            hydroImg.getDrawable().setColorFilter(getResources().getColor(R.color.shade), PorterDuff.Mode.MULTIPLY);
                        } catch (Exception e) {
                        }
                        hydroRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_locked, null));
                    }
                    if (managerPower.getItemState(waveId)) {
                        // Logs the wave card's state each time the shop opens.
                        Log.i("Plant", " wave unlock " + managerPower.getItemState(waveId) + " waveId " + waveId);
                        waveCard.setEnabled(true);
                        waveTitle.setTextColor(getResources().getColor(R.color.white));
                        twWavePrice.setTextColor(getResources().getColor(R.color.coins));
                        wavePriceTag.setTextColor(getResources().getColor(R.color.white));
                        twWaveE.setTextColor(getResources().getColor(R.color.production));
                        waveProduce.setTextColor(getResources().getColor(R.color.white));
                        try {
                            waveImg.getDrawable().clearColorFilter();
                        } catch (Exception e) {
                        }
                        waveLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_unlocked, null));
                    } else {
                        waveCard.setEnabled(managerPower.getUnlockInfo(waveId));
                        waveTitle.setTextColor(getResources().getColor(R.color.grey));
                        twWavePrice.setTextColor(getResources().getColor(R.color.grey));
                        wavePriceTag.setTextColor(getResources().getColor(R.color.grey));
                        twWaveE.setTextColor(getResources().getColor(R.color.grey));
                        waveProduce.setTextColor(getResources().getColor(R.color.grey));
                        try {
                            waveImg.getDrawable().setColorFilter(getResources().getColor(R.color.shade), PorterDuff.Mode.MULTIPLY);
                        } catch (Exception e) {
                        }
                        waveLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_locked, null));
                    }
                    if (managerPower.getItemState(coalId)) {
                        coalCard.setEnabled(true);
                        coalTitle.setTextColor(getResources().getColor(R.color.white));
                        twCoalPrice.setTextColor(getResources().getColor(R.color.coins));
                        coalPriceTag.setTextColor(getResources().getColor(R.color.white));
                        twCoalE.setTextColor(getResources().getColor(R.color.production));
                        coalProduce.setTextColor(getResources().getColor(R.color.white));
                        try {
                            coalImg.getDrawable().clearColorFilter();
                        } catch (Exception e) {
                        }
                        coalRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_unlocked, null));
                    } else {
                        coalCard.setEnabled(managerPower.getUnlockInfo(coalId));
                        coalTitle.setTextColor(getResources().getColor(R.color.grey));
                        twCoalPrice.setTextColor(getResources().getColor(R.color.grey));
                        coalPriceTag.setTextColor(getResources().getColor(R.color.grey));
                        twCoalE.setTextColor(getResources().getColor(R.color.grey));
                        coalProduce.setTextColor(getResources().getColor(R.color.grey));
                        try {
                            coalImg.getDrawable().setColorFilter(getResources().getColor(R.color.shade), PorterDuff.Mode.MULTIPLY);
                        } catch (Exception e) {
                        }
                        coalRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_locked, null));
                    }
                    if (managerPower.getItemState(geoId)) {
                        geoCard.setEnabled(true);
                        geoTitle.setTextColor(getResources().getColor(R.color.white));
                        twGeoPrice.setTextColor(getResources().getColor(R.color.coins));
                        geoPriceTag.setTextColor(getResources().getColor(R.color.white));
                        twGeoE.setTextColor(getResources().getColor(R.color.production));
                        geoProduce.setTextColor(getResources().getColor(R.color.white));
                        try {
                            geoImg.getDrawable().clearColorFilter();
                        } catch (Exception e) {
                        }
                        geoRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_unlocked, null));
                    } else {
                        geoCard.setEnabled(managerPower.getUnlockInfo(geoId));
                        geoTitle.setTextColor(getResources().getColor(R.color.grey));
                        twGeoPrice.setTextColor(getResources().getColor(R.color.grey));
                        geoPriceTag.setTextColor(getResources().getColor(R.color.grey));
                        twGeoE.setTextColor(getResources().getColor(R.color.grey));
                        geoProduce.setTextColor(getResources().getColor(R.color.grey));
                        try {
                            geoImg.getDrawable().setColorFilter(getResources().getColor(R.color.shade), PorterDuff.Mode.MULTIPLY);
                        } catch (Exception e) {
                        }
                        geoRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_locked, null));
                    }
                    if (managerPower.getItemState(nuclearId)) {
                        nuclearCard.setEnabled(true);
                        nuclearTitle.setTextColor(getResources().getColor(R.color.white));
                        twNuclearPrice.setTextColor(getResources().getColor(R.color.coins));
                        nuclearPriceTag.setTextColor(getResources().getColor(R.color.white));
                        twNuclearE.setTextColor(getResources().getColor(R.color.production));
                        nuclearProduce.setTextColor(getResources().getColor(R.color.white));
                        try {
                            nuclearImg.getDrawable().clearColorFilter();
                        } catch (Exception e) {
                        }
                        nuclearRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_unlocked, null));
                    } else {
                        nuclearCard.setEnabled(managerPower.getUnlockInfo(nuclearId));
                        nuclearTitle.setTextColor(getResources().getColor(R.color.grey));
                        twNuclearPrice.setTextColor(getResources().getColor(R.color.grey));
                        nuclearPriceTag.setTextColor(getResources().getColor(R.color.grey));
                        twNuclearE.setTextColor(getResources().getColor(R.color.grey));
                        nuclearProduce.setTextColor(getResources().getColor(R.color.grey));
                        try {
                            nuclearImg.getDrawable().setColorFilter(getResources().getColor(R.color.shade), PorterDuff.Mode.MULTIPLY);
                        } catch (Exception e) {
                        }
                        nuclearRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_locked, null));
                    }
                    if (managerPower.getItemState(fusionId)) {
                        fusionCard.setEnabled(true);
                        fusionTitle.setTextColor(getResources().getColor(R.color.white));
                        twFusionPrice.setTextColor(getResources().getColor(R.color.coins));
                        fusionPriceTag.setTextColor(getResources().getColor(R.color.white));
                        twFusionE.setTextColor(getResources().getColor(R.color.production));
                        fusionProduce.setTextColor(getResources().getColor(R.color.white));
                        try {
                            fusionImg.getDrawable().clearColorFilter();
                        } catch (Exception e) {
                        }
                        fusionRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_unlocked, null));
                    } else {
                        fusionCard.setEnabled(managerPower.getUnlockInfo(fusionId));
                        fusionTitle.setTextColor(getResources().getColor(R.color.grey));
                        twFusionPrice.setTextColor(getResources().getColor(R.color.grey));
                        fusionPriceTag.setTextColor(getResources().getColor(R.color.grey));
                        twFusionE.setTextColor(getResources().getColor(R.color.grey));
                        fusionProduce.setTextColor(getResources().getColor(R.color.grey));
                        try {
                            fusionImg.getDrawable().setColorFilter(getResources().getColor(R.color.shade), PorterDuff.Mode.MULTIPLY);
                        } catch (Exception e) {
                        }
                        fusionRL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_locked, null));
                    }
                    if (managerPower.getItemState(stellaratorId)) {
                        stellaratorCard.setEnabled(true);
                        stellaratorTitle.setTextColor(getResources().getColor(R.color.white));
                        twStellaratorPrice.setTextColor(getResources().getColor(R.color.coins));
                        stellaratorPriceTag.setTextColor(getResources().getColor(R.color.white));
                        twStellaratorE.setTextColor(getResources().getColor(R.color.production));
                        stellaratorProduce.setTextColor(getResources().getColor(R.color.white));
                        try {
                            stellaratorImg.getDrawable().clearColorFilter();
                        } catch (Exception e) {
                        }
                        stellaratorLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_unlocked, null));
                    } else {
                        stellaratorCard.setEnabled(managerPower.getUnlockInfo(stellaratorId));
                        stellaratorTitle.setTextColor(getResources().getColor(R.color.grey));
                        twStellaratorPrice.setTextColor(getResources().getColor(R.color.grey));
                        stellaratorPriceTag.setTextColor(getResources().getColor(R.color.grey));
                        twStellaratorE.setTextColor(getResources().getColor(R.color.grey));
                        stellaratorProduce.setTextColor(getResources().getColor(R.color.grey));
                        try {
                            stellaratorImg.getDrawable().setColorFilter(getResources().getColor(R.color.shade), PorterDuff.Mode.MULTIPLY);
                        } catch (Exception e) {
                        }
                        stellaratorLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.card_locked, null));
                    }

                    // Like the welcome button, it acts only when labelled WATCH AD and an ad is
                    // loaded. After starting the ad it refreshes the shop, and the ad's own
                    // callbacks refresh it again when the ad closes or fails.
                    btnPowerwall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The label check also rules out the Loading ad and Limit reached
                            // states, whatever the button's clickability.
                            if (btnPowerwall.getText().toString().equals("WATCH AD") && mRewardedAd != null) {
                                Log.i("Adt", "SHOW AD for powerwall");

                                soundPool.play(soundID_button, soundVol, soundVol, 0, 0, 1);

                                // Shows the ad
                                // then gives reward
                                rewardPower = true;
                                rewardDouble = false;
                                rewardCoins = false;

                                // The shop stays open behind the ad, so its views can be refreshed
                                // when the ad ends.
                                showAd();

                                updateShopDialog();
                            }
                        }
                    });

                    // The coins card checks only for a loaded ad; its visibility, set by
                    // updateShopDialog and loadAdUI, hides it while none is ready. This handler
                    // plays no click sound.
                    coins.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mRewardedAd != null) {
                                Log.i("Adt", "SHOW AD for coins");

                                rewardPower = false;
                                rewardDouble = false;
                                rewardCoins = true;

                                showAd();

                                updateShopDialog();
                            }
                        }
                    });

                    // Picking a card only selects the item, after a funds check. The purchase
                    // itself happens on each map tap in updateMap, which checks funds again. The
                    // dialog closes, but shopDialog stays false and btnShopIsPressed stays true,
                    // which keeps the placement outline on.
                    solarCard.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {

                            // Check if eligible

                            if(managerPower.checkBuyEligibility(solarId)){
                                // From here every map tap tries to build this item until placement
                                // mode ends.
                                item = solarId;

                                // Cleared because the shop is closing; loadAdUI then leaves its
                                // views alone.
                                shopInfo = false;

                                // cancel closes the dialog; the map stays in placement mode.
                                dialogShop.cancel();

                            }else{
                                showToast("Not enough money");
                            }

                        }
                    });

                    // For locked types the unlock hint comes first and the money check second, so
                    // a locked type never reports lack of money.
                    windCard.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Set item to buy wind turbine
                            if(!managerPower.getUnlockInfo(windId)) {
                                if(managerPower.checkBuyEligibility(windId)){
                                    item = windId;

                                    shopInfo = false;

                                    dialogShop.cancel();
                                }else{
                                    showToast("Not enough money");
                                }
                            }else{
                                // The hint names the type before this one in the unlock chain.
                                showToast("Upgrade Solar Panel to 25LVL");
                            }
                        }
                    });

                    waterCard.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Set item to buy water turbine
                            if(!managerPower.getUnlockInfo(wwaterId)) {
                                if(managerPower.checkBuyEligibility(wwaterId)){
                                    item = wwaterId;

                                    shopInfo = false;

                                    dialogShop.cancel();

                                }else{
                                    showToast("Not enough money");
                                }
                            }else{
                                showToast("Upgrade Wind Turbine to 25LVL");
                            }
                        }
                    });

                    // Powerwalls come from ads, so a failed check suggests watching one rather
                    // than reporting lack of money.
                    powerwallCard.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Set item to place a powerwall
                            if(managerPower.checkBuyEligibility(powerId)){
                                // Powerwalls are placed like buildings, on ground tiles through
                                // updateMap's default branch.
                                item = powerId;

                                shopInfo = false;

                                dialogShop.cancel();

                            }else{
                                showToast("Watch ad to get more");
                            }
                        }
                    });

                    hydroCard.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Set item to buy Hydro dam
                            if(!managerPower.getUnlockInfo(hydroId)) {
                                if(managerPower.checkBuyEligibility(hydroId)){
                                    item = hydroId;

                                    shopInfo = false;

                                    dialogShop.cancel();

                                }else{
                                    showToast("Not enough money");
                                }
                            }else{
                                showToast("Upgrade Water Turbine to 25LVL");
                            }
                        }
                    });

                    waveCard.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Set item to buy Wave plants
                            if(!managerPower.getUnlockInfo(waveId)) {
                                if(managerPower.checkBuyEligibility(waveId)){
                                    item = waveId;

                                    shopInfo = false;

                                    dialogShop.cancel();

                                }else{
                                    showToast("Not enough money");
                                }
                            }else{
                                showToast("Upgrade Hydro Dam to 25LVL");
                            }
                        }
                    });

                    coalCard.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Set item to buy coal plants
                            if(!managerPower.getUnlockInfo(coalId)) {
                                if(managerPower.checkBuyEligibility(coalId)){
                                    item = coalId;

                                    shopInfo = false;

                                    dialogShop.cancel();

                                }else{
                                    showToast("Not enough money");
                                }
                            }else{
                                showToast("Upgrade Wave Plant to 25LVL");
                            }
                        }
                    });

                    geoCard.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Set item to buy geo plants
                            if(!managerPower.getUnlockInfo(geoId)) {
                                if(managerPower.checkBuyEligibility(geoId)){
                                    item = geoId;

                                    shopInfo = false;

                                    dialogShop.cancel();

                                }else{
                                    showToast("Not enough money");
                                }
                            }else{
                                showToast("Upgrade Coal Plant to 25LVL");
                            }
                        }
                    });

                    nuclearCard.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Set item to buy nuclear plants
                            if(!managerPower.getUnlockInfo(nuclearId)) {
                                if(managerPower.checkBuyEligibility(nuclearId)){
                                    item = nuclearId;

                                    shopInfo = false;

                                    dialogShop.cancel();

                                }else{
                                    showToast("Not enough money");
                                }
                            }else{
                                showToast("Upgrade Geo Plant to 25LVL");
                            }
                        }
                    });

                    fusionCard.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Set item to buy Fusion reactors
                            if(!managerPower.getUnlockInfo(fusionId)) {
                                if(managerPower.checkBuyEligibility(fusionId)){
                                    item = fusionId;

                                    shopInfo = false;

                                    dialogShop.cancel();

                                }else{
                                    showToast("Not enough money");
                                }
                            }else{
                                showToast("Upgrade Nuclear Plant to 25LVL");
                            }
                        }
                    });

                    stellaratorCard.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Set item to buy Stellarator Fusion reactors
                            if(!managerPower.getUnlockInfo(stellaratorId)) {
                                if(managerPower.checkBuyEligibility(stellaratorId)){
                                    item = stellaratorId;

                                    shopInfo = false;

                                    dialogShop.cancel();

                                }else{
                                    showToast("Not enough money");
                                }
                            }else{
                                showToast("Upgrade Fusion Reactor to 25LVL");
                            }
                        }
                    });

                    // Resets the guard, the button image and shopInfo before closing, so the next
                    // shop tap opens a new dialog.
                    closeBtn.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            /* THIS RUNS WHEN YOU CLICK CLOSE BTN */
                            shopDialog = true;
                            // Closing without a choice also turns off the placement outline; item
                            // stays -1 as set when the shop opened.
                            btnShopIsPressed = false;
                            shopInfo = false;


                            dialogShop.cancel();
                        }
                    });

                    dialogShop.setView(mView);
                    dialogShop.show();


                } else {
                    // Reached when the shop is tapped during placement mode. It ends placement and
                    // clears the selection without opening the dialog.
                    shopDialog = true;
                    btnShopIsPressed = false;

                    // Set default for an empty shop item
                    item = -1;
                }
            }
        }


        // CLEAR BTN

        if(touchX > screenX/4f && touchX < screenX/2f){
            // Delete: the second quarter of the bar. Each tap toggles delete mode, and the click
            // sound plays either way.
            if(touchY>screenY-size && touchY<screenY-offset){
                Log.i("Button","Delete button pressed");

                soundPool.play(soundID_button, soundVol, soundVol, 0, 0, 1);

                // deleteButton is true when delete mode is off, so this branch turns it on.
                if(deleteButton) {
                    // The next tap on this button takes the else branch and turns delete mode off.
                    deleteButton = false;

                    btnShopIsPressed = false;
                    btnUpgradeIsPressed = false;
                    btnDeleteIsPressed = true;
                    btnMenuIsPressed = false;

                    // Select deleting
                    item = -18;
                }else{
                    // Turning delete mode off returns to no selection, so map taps do nothing
                    // until something else is chosen.
                    deleteButton = true;

                    // Only the delete image is reset; the other buttons keep their state.
                    btnDeleteIsPressed = false;

                    // Reset the selection
                    item = -1;
                }
            }
        }



        // Coordinates are rounded to whole pixels and then divided by blockSize. With 54 pixel
        // tiles and 3 top gap rows, a touch at (300, 500) gives xSpot 5, ySpot 9 and map row 6.
        thumbX = Math.round(thumbX);
        thumbY = Math.round(thumbY);

        int xSpot = (int) thumbX/blockSize;
        int ySpot = (int) thumbY/blockSize;

        // With -1 nothing happens on the map. Both -18 and a tile code go to updateMap with the
        // row shifted by numTopGaps into map coordinates.
        if(item!=-1) {
            updateMap(item, xSpot, ySpot - numTopGaps);
        }

        Log.i("Bitmap",touchX+" "+xSpot+" "+touchY+" "+ySpot);
        // Always consumed, so the view keeps receiving the move and up events of each gesture.
        return true;
    }

    /**
     * Applies one map tap at map coordinates. The tile underneath decides what is allowed. Hydro,
     * wave and water turbines go only on water, and every other build item only on plain ground.
     * Delete mode removes anything that is not water, ground or polluted ground. Builds also need
     * canPlace, then checkBuyEligibility (which shows the money toast), then buyItemCheck, before
     * the map changes and the build sound plays.
     */
    public void updateMap(int item, int xSpot, int ySpot){
        // Check if we have enough money here and if not show toast

        int data = gameMap.getTile(xSpot,ySpot);

        // data is read before this bounds test, but it is only used once the test passes, so taps
        // in the gap rows or on the button bar leave the map alone.
        if(gameMap.insideMap(xSpot,ySpot)){
            // Items are grouped by the tile they need; delete mode has its own case.
            switch(item){
                case hydroId:
                case waveId:
                case wwaterId:
                    // Water-based builds need a plain water tile; any other tile is ignored
                    // without a toast.
                    if(data == waterId) {
                        // canPlace refusals are silent too; only a lack of funds is reported.
                        if(gameMap.canPlace(item,xSpot,ySpot)) {
                            if (managerPower.checkBuyEligibility(item)) {


                                // buyItemCheck is called only after the eligibility check has
                                // passed. If it returns false, nothing changes and no toast
                                // appears.
                                if (managerPower.buyItemCheck(item)) {
                                    // The map changes only after buyItemCheck returns true.
                                    gameMap.update(item, xSpot, ySpot);

                                    // Play the sound for buying a part here
                                    soundPool.play(soundID_wbuild, soundVol, soundVol, 0, 0, 1);
                                }
                            } else {
                                showToast("Not enough money");
                            }
                        }
                    }
                    break;
                // Deleting costs nothing. A removed powerwall gets its own sound; any other
                // removed building gets the general destroy sound.
                case -18:
                    // Bare terrain cannot be deleted, so deleting an empty tile plays no sound.
                    if(data != waterId && data != groundId && data != polutedId){
                        // data still holds the code from before removal, which picks the sound
                        // below.
                        gameMap.removeTile(xSpot,ySpot);
                        // Sound for deleting

                        if(data == powerId){
                            soundPool.play(soundID_pdestroy, soundVol, soundVol, 0, 0, 1);
                        }else {
                            soundPool.play(soundID_destroy, soundVol, soundVol, 0, 0, 1);
                        }
                    }
                    break;
                default:
                    // Every other build item, the powerwall included, needs a plain ground tile.
                    if (data == groundId) {
                        if (gameMap.canPlace(item, xSpot, ySpot)) {
                            if (managerPower.checkBuyEligibility(item)) {


                                if (managerPower.buyItemCheck(item)) {
                                    gameMap.update(item, xSpot, ySpot);

                                    // Play the sound for buying a part here
                                    if(item==powerId){
                                        // Powerwalls have their own build sound; every other
                                        // ground building plays the shared one.
                                        soundPool.play(soundID_pbuild, soundVol, soundVol, 0, 0, 1);
                                    }else {
                                        soundPool.play(soundID_build, soundVol, soundVol, 0, 0, 1);
                                    }
                                }
                            } else {
                                showToast("Not enough money");
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Maps the saved sound setting to soundVol, 1 or 0. It is called after each pool is built and
     * after the menu toggle.
     */
    public void updateSounds(){
        if(managerPower.getSounds()){
            soundVol = 1;
        }else{
            soundVol = 0;
        }
    }

    /**
     * This is called from the constructor and again on each resume, because pause releases the
     * previous pool. A pool still held, as the constructor's is on the first resume, is released
     * first.
     */
    public void configureSounds(){
        Log.i("GAME", "Configuring sounds");
        if(soundPool != null)
            soundPool.release();

        // From Lollipop on, the pool is tagged as game sonification; older versions use the
        // stream-type constructor. Both allow a single stream, so only one sound plays at a time.
        if(android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(audioAttributes)
                    .build();
        }else{
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        // Prepare the sounds in memory
        soundID_button = soundPool.load(context, R.raw.buttonsound, 1);
        soundID_upgrade = soundPool.load(context, R.raw.upgradesound, 1);
        soundID_build = soundPool.load(context, R.raw.buildsound, 1);
        soundID_pbuild = soundPool.load(context, R.raw.powerwall2sound, 1);
        // The water build loads the same file as the ground build, under its own id.
        soundID_wbuild = soundPool.load(context, R.raw.buildsound, 1);
        soundID_destroy = soundPool.load(context, R.raw.destroysound, 1);
        soundID_pdestroy = soundPool.load(context, R.raw.powerwallsound, 1);

        // Sets soundVol from the setting, so the new pool plays at the saved volume.
        updateSounds();
    }

    /**
     * Sets the grid geometry from the screen size, tells gameMap the grid size, and decodes every
     * bitmap, scaling each to whole tiles. It runs once from the constructor, before the first
     * draw.
     */
    public void configureDisplay() {
        Log.i("GAME", "Configuring display");

        // Integer division: 1080 / 20 = 54, and a 1000 pixel screen gives 50. Pixels left over on
        // the right stay undrawn.
        blockSize = screenX/blocks;

        Log.i("blockSize",""+blockSize);

        // Gaps at top and bottom;
        numBlocksWide = blocks;
        // The map is always 34 rows high; only the gap rows above and below it change with screen
        // height.
        numBlocksHigh = 34;

        // For example, screenY 2160 with 54 pixel tiles gives 40 whole rows, so 40 - 34 = 6 gap
        // rows.
        numGapTiles = screenY/blockSize - numBlocksHigh;

        if(numGapTiles > 0) {
            // An even count splits evenly: 6 gives 3 above and 3 below.
            if (numGapTiles % 2 == 0) {
                numTopGaps = numGapTiles / 2;
                numBottomGaps = numGapTiles / 2;
            } else {
                // An odd gap gives the extra tile to the top
                numTopGaps = numGapTiles / 2;
                numBottomGaps = numGapTiles / 2;
                // Adds the remainder to the top: 7 gives 3 and 3, then 7 - 3 - 3 = 1 more on top,
                // so 4 above and 3 below.
                numTopGaps += numGapTiles - numTopGaps - numBottomGaps;
            }
        }else{
            // Screens with 34 or fewer whole rows get no gap rows; a negative count is reset to
            // zero.
            numGapTiles = 0;
            numTopGaps = 0;
            numBottomGaps = 0;
        }

        Log.i("Tiles","Top: "+numTopGaps+" Bottom: "+numBottomGaps+" Total: "+numGapTiles);
        Log.i("Screensize","X: "+screenX/blockSize+" Y: "+screenY/blockSize);
        Log.i("Screensize",numBlocksWide+" "+numBlocksHigh);
        // Passes the grid size so the map matches the 20 by 34 grid drawn here.
        gameMap.render(numBlocksWide, numBlocksHigh);

        // Each decoded size is replaced below, where every bitmap is scaled to tile multiples.
        groundBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.ground);
        waterBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.water);
        frameBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.frame);
        pground = BitmapFactory.decodeResource(this.getResources(),R.drawable.pground);
        solarBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.solarpanel);
        windTurbineAnim = BitmapFactory.decodeResource(this.getResources(),R.drawable.windturbineanim2);
        windTurbine = BitmapFactory.decodeResource(this.getResources(),R.drawable.windturbine);
        waterTurbineAnim = BitmapFactory.decodeResource(this.getResources(),R.drawable.waterturbineanim);
        waterTurbine = BitmapFactory.decodeResource(this.getResources(),R.drawable.waterturbine);
        powerBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.powerwall);
        hydroBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.hydroplant2);
        waveBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.waveplant2);
        coalBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.coalplant);
        geoBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.geothermal3);
        nuclearBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.nuclearplant2);
        fusionBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.fusionplant);
        stellaratorBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.stellarator);

        // Logs the strip's size as decoded, before scaling.
        Log.i("Animak","just read w: "+windTurbineAnim.getWidth()+" h: "+windTurbineAnim.getHeight());

        energyBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.energy);
        moneyBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.coins);

        buttonShop1Bitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.buttonshop1transparent);
        buttonShop2Bitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.buttonshop2transparent);
        buttonDelete1Bitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.buttondeletetransparent);
        buttonDelete2Bitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.buttondelete2transparent);
        buttonUpgrade1Bitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.buttonupgradetransparent);
        buttonUpgrade2Bitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.buttonupgrade2transparent);
        buttonMenu1Bitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.buttonmenu1transparent);
        buttonMenu2Bitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.buttonmenu2transparent);

        // filter false scales without smoothing, keeping hard pixel edges on the tiles.
        groundBitmap = Bitmap.createScaledBitmap(groundBitmap,blockSize,blockSize,false);
        waterBitmap = Bitmap.createScaledBitmap(waterBitmap,blockSize,blockSize,false);
        frameBitmap = Bitmap.createScaledBitmap(frameBitmap,blockSize,blockSize,false);

        pground = Bitmap.createScaledBitmap(pground,blockSize,blockSize,false);
        solarBitmap = Bitmap.createScaledBitmap(solarBitmap,blockSize,blockSize,false);
        windTurbine = Bitmap.createScaledBitmap(windTurbine,blockSize,blockSize,false);
        // Each animation strip is scaled to numFrames blocks wide and 1 high, so each frame fills
        // exactly one tile.
        windTurbineAnim = Bitmap.createScaledBitmap(windTurbineAnim,blockSize*numFrames,blockSize,false);
        // The static turbine bitmaps are scaled to one tile like the others.
        waterTurbine = Bitmap.createScaledBitmap(waterTurbine,blockSize,blockSize,false);
        waterTurbineAnim = Bitmap.createScaledBitmap(waterTurbineAnim,blockSize*numFrames,blockSize,false);
        powerBitmap = Bitmap.createScaledBitmap(powerBitmap,blockSize,blockSize,false);
        hydroBitmap = Bitmap.createScaledBitmap(hydroBitmap,blockSize,blockSize,false);
        waveBitmap = Bitmap.createScaledBitmap(waveBitmap,blockSize,blockSize,false);
        coalBitmap = Bitmap.createScaledBitmap(coalBitmap,blockSize,blockSize,false);
        geoBitmap = Bitmap.createScaledBitmap(geoBitmap,blockSize,blockSize,false);
        nuclearBitmap = Bitmap.createScaledBitmap(nuclearBitmap,blockSize,blockSize,false);
        fusionBitmap = Bitmap.createScaledBitmap(fusionBitmap,blockSize,blockSize,false);
        stellaratorBitmap = Bitmap.createScaledBitmap(stellaratorBitmap,blockSize,blockSize,false);

        // HUD icons are 2 by 2 tiles and the four buttons 3 by 2 tiles; with 54 pixel tiles,
        // buttons are 162 by 108 pixels.
        energyBitmap = Bitmap.createScaledBitmap(energyBitmap,blockSize*2,blockSize*2,false);
        moneyBitmap = Bitmap.createScaledBitmap(moneyBitmap,blockSize*2,blockSize*2,false);

        // Pressed and unpressed images share one size, so swapping them in draw does not shift the
        // bar.
        buttonShop1Bitmap = Bitmap.createScaledBitmap(buttonShop1Bitmap,blockSize*3,blockSize*2,false);
        buttonShop2Bitmap = Bitmap.createScaledBitmap(buttonShop2Bitmap,blockSize*3,blockSize*2,false);

        buttonDelete1Bitmap = Bitmap.createScaledBitmap(buttonDelete1Bitmap,blockSize*3,blockSize*2,false);
        buttonDelete2Bitmap = Bitmap.createScaledBitmap(buttonDelete2Bitmap,blockSize*3,blockSize*2,false);

        buttonUpgrade1Bitmap = Bitmap.createScaledBitmap(buttonUpgrade1Bitmap,blockSize*3,blockSize*2,false);
        buttonUpgrade2Bitmap = Bitmap.createScaledBitmap(buttonUpgrade2Bitmap,blockSize*3,blockSize*2,false);

        buttonMenu1Bitmap = Bitmap.createScaledBitmap(buttonMenu1Bitmap,blockSize*3,blockSize*2,false);
        buttonMenu2Bitmap = Bitmap.createScaledBitmap(buttonMenu2Bitmap,blockSize*3,blockSize*2,false);


        // Animation stuff
        // Frame size is taken from the wind turbine animation and used for both animations

        // It can figure out how big each frame should be
        // based on the width of the bitmapAnim
        // divide by the number of frames
        frameWidth = windTurbineAnim.getWidth()/numFrames;

        // Both the width, 216 / 4 = 54 with 54 pixel tiles, and this height come to one tile, and
        // draw uses them for the water strip as well as the wind strip.
        frameHeight = windTurbineAnim.getHeight();

        Log.i("Animak","Frame w: "+frameWidth+" h: "+frameHeight);

        Log.i("Animak","After initialization: w: "+windTurbineAnim.getWidth()+" h: "+windTurbineAnim.getHeight());
    }

    /**
     * Starts a consent info update, records that consent was asked by writing Consent = 2, then
     * builds and loads a consent form that offers personalised and non-personalised ads. The form
     * shows itself from its load callback. It runs from the constructor on first launch and from
     * the menu's consent card.
     */
    public void europeConsent(){
        /* NEEDED TO FOR EU CONSENT */
        String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
        // ConsentInformation is a per-context singleton, so the menu and this method read the same
        // state.
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        // The update's result is not used; both callbacks are empty.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });

        // The same GAME_DATA preferences that the constructor reads the Consent flag from.
        SharedPreferences gameData = context.getSharedPreferences("GAME_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor gameEdit = gameData.edit();
        // Marks consent as already asked, so the constructor stops requesting it on later
        // launches.
        gameEdit.putInt("Consent", 2);
        // commit writes synchronously, so the flag is stored before this method goes on.
        gameEdit.commit();

        URL privacyUrl = null;
        // A malformed address prints a stack trace and leaves privacyUrl null, which is then
        // handed to the form builder.
        try {
            privacyUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // URL of the privacy policy
        form = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    // show is called from the load callback and reads the form field. build
                    // assigns that field before load is called below, so it is already set when
                    // the callback runs.
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        // load must follow the assignment of form. Showing happens later, once loading finishes.
        form.load();
    }

}
