/*
 * Runs a falling-block puzzle game on AndEngine. onLoadResources reads saved options and progress
 * and loads every texture, font and sound; onLoadScene then builds all scenes and shows a splash
 * scene, which leads through timers to the menu. Key presses and touches are turned into scene
 * changes or game actions; touches run on the engine's update thread. The game keeps its state in
 * fields shared by all methods: tPlayBoard is a 7×12 grid of Tile cells, where a square of equal
 * cells merges into one larger root tile and its other cells point to it through cParent. Each
 * frame the game scene's update handler moves the falling piece, loose candies and flying sprites,
 * and checks the timer and the level goal. Landing calls bunnyDropped and growBunnies; a tap calls
 * clearBunny, which blanks a group, damages harrumph tiles near it, lets floating groups fall
 * through flattenBoard and merges again, while options, medals, stars and high scores go to one
 * SharedPreferences file.
 */
package com.talriza.sandy;

import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.text.format.Time;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends BaseGameActivity implements Scene.IOnSceneTouchListener {
  // ===========================================================
  // Constants
  // ===========================================================
  // Graphical Options
  private static final int CAMERA_WIDTH = 480;
  /**
   * The camera is a fixed 480×800 portrait space; every pixel position below, such as the centre
   * line x = 240 used for windows, is in these coordinates.
   */
  private static final int CAMERA_HEIGHT = 800;
  /**
   * Scales a 128-pixel texture down to one 50-pixel grid cell: 128 × 50/128 = 50, which is why
   * every board position is computed in steps of 50.
   */
  private static final float SCALE_RATIO = (float) 50 / 128;
  private static final int FONT_SIZE_LARGE = 32;
  private static final int FONT_SIZE_SMALL = 24;
  // Colors
  private static final int BUNNY_COUNT = 8;
  /**
   * Cell types 0 to 7 are blank plus seven colors and index the per-color texture arrays, which
   * hold eight entries. BUNNY_HARRUMPH (8) lies outside those arrays and is drawn from the
   * harrumph arrays instead.
   */
  private static final int BUNNY_BLANK = 0;
  private static final int BUNNY_RED = 1;
  private static final int BUNNY_ORANGE = 2;
  private static final int BUNNY_YELLOW = 3;
  private static final int BUNNY_GREEN = 4;
  private static final int BUNNY_BLUE = 5;
  private static final int BUNNY_PURPLE = 6;
  private static final int BUNNY_WHITE = 7;
  private static final int BUNNY_HARRUMPH = 8;
  /**
   * The carrot shares value 0 with the blank cell; it only means carrot when paired with a candy
   * flag or a candy sprite, because index 0 of the candy images loads the carrot picture.
   */
  private static final int BUNNY_CARROT = 0;

  /**
   * GAME_ERROR is only set by setError; the update handler acts only in GAME_PLAYING and
   * GAME_OVER, so an error freezes the board where it is.
   */
  private static final int GAME_PAUSED = 0;
  private static final int GAME_PLAYING = 1;
  private static final int GAME_OVER = 2;
  private static final int GAME_ERROR = 3;

  /**
   * The game type decides how loadGameTiles fills the color pool, timer and drop speed, and which
   * medals and score lists a finished game updates.
   */
  private static final int TYPE_CHALLENGE = 0;
  private static final int TYPE_SURVIVAL = 1;
  private static final int TYPE_ENDLESS = 2;

  /**
   * Values of a level's "goal" attribute. CLEAR, BOSS, BREAK and CANDY lower iEnemyHP through
   * hitBoss as things are cleared, while SCORE and SURVIVE recompute it every frame from the score
   * or the elapsed seconds.
   */
  private static final int WIN_CLEAR = 0;
  private static final int WIN_BOSS = 1;
  private static final int WIN_SCORE = 2;
  private static final int WIN_SURVIVE = 3;
  private static final int WIN_BREAK = 4;
  private static final int WIN_CANDY = 5;

  // Map options
  public static final int MAX_LEVELS = 30;
  /**
   * The board is 7 columns by 12 rows of 50-pixel cells whose top-left corner is (65, 100), so it
   * covers x 65 to 415 and y 100 to 700.
   */
  private static final int GRID_WIDTH = 7;
  private static final int GRID_HEIGHT = 12;
  public static final int GRID_START_X = 65;
  public static final int GRID_START_Y = 100;
  // Menu Ids
  private static final int MENU_MAIN = 0;
  /**
   * Menu ids choose which sprite group of the single menu scene is visible; mMenuMode holds the
   * current one and changeMenu swaps between them.
   */
  private static final int MENU_SURVIVAL = 1;
  private static final int MENU_ENDLESS = 2;
  private static final int MENU_PAGES = 3;
  private static final int MENU_PLAY = 4;
  // Preference Options
  public static final String PREFS_FILE = "AMB_Drop_Prefs";

  // ===========================================================
  // Fields
  // ===========================================================
  private Random rRand = new Random();

  // Camera
  private Camera mCamera;

  // Images and Sprites
  private Texture[] mBunnyTextures;
  /**
   * Each TextureRegion array runs parallel to the Texture array above it: entry i is the image
   * loaded into texture i.
   */
  private TextureRegion[] mBunnyRegions;
  private Texture[] mCandyTextures;
  private TextureRegion[] mCandyRegions;
  private Texture[] mBunnyCandyTextures;
  private TextureRegion[] mBunnyCandyRegions;
  private Texture[] mBunnyFallingTextures;
  private TextureRegion[] mBunnyFallingRegions;
  private Texture[] mHarrumphTextures;
  private TextureRegion[] mHarrumphRegions;
  private Texture[] mComboTextures;
  private TextureRegion[] mComboRegions;
  private Texture[] mBackgroundTextures;
  private TextureRegion[] mBackgroundRegions;
  private Texture[] mMenuBackTextures;
  private TextureRegion[] mMenuBackRegions;
  private Texture[] mMenuTextures;
  private TextureRegion[] mMenuRegions;
  private Texture[] mMedalTextures;
  private TextureRegion[] mMedalRegions;

  // Sprites
  private ChangeableSprite[] mMedalGrid;
  /**
   * Earned flags per medal, read from the "Medal<n>" keys; loadAchievementsScene uses them to show
   * the gold image.
   */
  private boolean[] mMedalList;
  /**
   * The piece currently falling. Its x is snapped to iDropColumn every frame and its y advances
   * with fDropSpeed.
   */
  private ChangeableSprite mDropping;
  /**
   * Preview of the piece that getNextBunny will promote next.
   */
  private ChangeableSprite mNext;
  private ChangeableSprite mGameBackground;
  private ChangeableSprite mMenuBack;
  /**
   * Translucent column highlight that shows where the falling piece will land; it is hidden while
   * a window is shown and restored by resumeGame.
   */
  private Rectangle rGuideBar;
  /**
   * Goal bar: hpTotal is the full 600-pixel red column and hpRemaining the green part, whose
   * height is iEnemyHP / iEnemyMaxHP of 600.
   */
  private Rectangle hpRemaining;
  private Rectangle hpTotal;
  private ChangeableText txtTimer;
  private ChangeableText txtScore;
  private ChangeableText txtError;
  private ChangeableText txtSpeed;
  private Sprite[] mMainMenu;
  private Sprite[] mSurvivalMenu;
  private Sprite[] mEndlessMenu;
  private Sprite[] mPlayMenu;
  private Sprite sprPause;
  private Sprite sprBackButton;
  private RelativeLayout relativeLayout;

  // TextureRegions
  private TextureRegion mHFSTextureRegion;
  private TextureRegion mLoadingTextureRegion;
  private TextureRegion mPauseRegion;
  private TextureRegion mRainRegion;
  private TextureRegion[] mLevelsRegion;
  private TextureRegion[] mStarsRegion;
  private TextureRegion[] mArrowsRegion;
  private TextureRegion[] mSurvivalRegion;
  private TextureRegion[] mPlayRegion;
  private TextureRegion mWindowRegion;
  private TextureRegion[] mEndlessRegion;

  // Scenes
  private Scene mSplashScene;
  private Scene mLoadingScene;
  private Scene mMenuScene;
  private Scene mInstructionScene;
  private Scene mScoreScene;
  private Scene mAchievementsScene;
  private Scene mCreditScene;
  private Scene mOptionScene;
  private Scene mGameScene;

  // Textures
  private Texture mHFSTexture;
  private Texture mLoadingTexture;
  private Texture mWindowTexture;
  private Texture mPauseTexture;
  private Texture mRainTexture;
  private Texture[] mLevels;
  private Texture[] mStars;
  private Texture[] mArrows;
  private Texture[] mSurvival;
  private ChangeableText mMedalTitle;
  private ChangeableText mMedalDescription;
  private ChangeableText mMedalProgressText;
  private ChangeableSprite mMedalWindow;
  private Sprite mWindow;
  private ChangeableText txtWindow;
  private ChangeableText txtSound;
  private ChangeableText txtLoose;
  private ChangeableText txtGuide;
  private ChangeableText txtDifficulty;
  private ChangeableText txtHighScores;
  private Texture[] mPlay;
  private Texture mTitleFontTexture;
  private Font mTitleFont;
  private Texture mNumberFontTexture;
  private Font mNumberFont;
  private Texture mGameFontTexture;
  private Font mGameFont;
  private Texture[] mEndless;

  // Data
  private Tile[][] tPlayBoard;
  /**
   * Start and end points of the current touch gesture; (-1, -1) means no gesture has begun.
   */
  private Coords cTapDown;
  private Coords cTapUp;

  /**
   * One of the GAME_* values; the touch handler and update handler both branch on it.
   */
  private int iGameState;
  /**
   * Color of the falling piece. When bDropCandy is set this is a candy of that color, and the
   * value 0 with a candy means a carrot.
   */
  private int iDropColor;
  private int iNextColor;
  private int iDropColumn;
  /**
   * iGameModeType keeps the index passed to gameReset (level number in challenge, variant 0–2
   * otherwise); gameOver uses it to pick the score list and medal numbers.
   */
  private int iGameType;
  private int iGameModeType;
  private int iSelectedLevel;
  private int iScore;
  /**
   * Goal counter: a challenge level is won once it reaches 0 or below; iEnemyMaxHP of 0 hides the
   * goal bar.
   */
  private int iEnemyHP;
  private int iEnemyMaxHP;
  /**
   * Counts merges since the last landing. bunnyDropped resets it to 0; completeGrow pays a combo
   * bonus only once it is above 0, so the first merge after a landing earns none.
   */
  private int iMultiplier;
  /**
   * Drop speed in pixels per second; fDropAccel is added to it on every cleared group.
   */
  private float fDropSpeed;
  private float fDropAccel;
  /**
   * Seconds played this game. fTimer is the time limit in challenge and survival, and 0 in
   * endless, where the shown time counts up instead.
   */
  private float fElapsedTime;
  private float fTimer;

  /**
   * Best difficulty finished per challenge level (0 none, 1 bronze, 2 silver, 3 gold), read from
   * "Lev<n>".
   */
  private int iLevelCompletion[];
  /**
   * High-score lists of five entries each, kept as strings split from the comma lists in
   * preferences; loadHighScores refreshes them and gameOver copies from them before inserting a
   * new result.
   */
  private String strS1Scores[];
  private String strS2Scores[];
  private String strS3Scores[];
  private String strE5Scores[];
  private String strE6Scores[];
  private String strE7Scores[];
  private String strE5Times[];
  private String strE6Times[];
  private String strE7Times[];

  /**
   * Pool of colors the next piece is drawn from uniformly; a color listed twice is twice as
   * likely.
   */
  private ArrayList<Integer> alGameTiles;
  /**
   * Reusable sprites for the clearing animation; bClearing marks a slot in use, and a free slot is
   * reused before a new Tile is added.
   */
  private ArrayList<Tile> alClearedTiles;
  /**
   * Reusable loose candies and carrots that fall down the board after landing beside a bunny of
   * another color.
   */
  private ArrayList<Tile> alDroppedCandies;
  /**
   * Combo badges; each counts down its own timer and is hidden when it runs out.
   */
  private ArrayList<ChangeableSprite> alCombos;

  private int iWinCondition;
  /**
   * Minimum group size that counts toward a WIN_CLEAR goal.
   */
  private int iTargetSize;
  /**
   * Percent chances, out of 100, used by getNextBunny for candy, carrot and harrumph pieces.
   */
  private int iCandyPer;
  private int iCarrotPer;
  private int iHarrumphPer;

  /**
   * 1 bronze, 2 silver, 3 gold. It selects which level variant loadStoryLevel reads and which star
   * a win records.
   */
  private int iDifficulty;
  /**
   * Challenge page 1–3. It indexes the menu backdrop and game background as page − 1, and page 1
   * uses a different clearing animation.
   */
  private int iCurrentPage;
  private int mMenuMode;
  /**
   * Best value recorded for each medal; a medal is earned when it reaches mMedalRequired, read
   * from the achievements XML.
   */
  private int[] mMedalProgress;
  private int[] mMedalRequired;
  private String[] mMedalTitles;
  private String[] mMedalDescriptions;

  private Music mMusic;
  private Sound mExplosion;
  private Sound mMunch;
  private Sound mGameOver;

  /**
   * Running totals that are seeded from medal progress in onLoadResources, so they carry on across
   * sessions.
   */
  private int iGamesPlayed;
  private int iClearBunniesGame;
  private int iClearBunniesTotal;
  private int iClearFatBunnies;
  private int iClearHarrumphTotal;
  /**
   * Clears per group size in this game, at index size − 1, so sizes 1 to 7 use indexes 0 to 6.
   */
  private int iClearSizeCount[];

  private int iClearCandied;
  private int iComboBunniesGame;
  private int iComboBunniesTotal;
  /**
   * Combos reached at multiplier 5 in this game.
   */
  private int iUltraCounterGame;
  /**
   * Highest speed level reached in this game; it only rises.
   */
  private int iGameSpeed;

  private boolean bDropCandy;
  private boolean bNextCandy;
  private boolean bGuideOn;
  private boolean bLooseOn;
  private boolean bSoundOn;
  private boolean bExpired;

  public static final String ADMOB_ID = "YOUR_ADMOB_ID";
  /**
   * Matches the 8 × 5 medal grid built in loadAchievementsScene and the medal loops in
   * onLoadResources.
   */
  public static final int ACHIEVEMENT_COUNT = 40;

  /**
   * Replaces the base layout with a RelativeLayout so the render surface fills the centre and an
   * ad banner sits over its bottom edge.
   */
  @Override
  protected void onSetContentView() {
    this.relativeLayout = new RelativeLayout(this);

    // Layout parameters of the actuall game
    final FrameLayout.LayoutParams relativeLayoutLayoutParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

    AdView adView = new AdView(this, AdSize.BANNER, ADMOB_ID);
    adView.setId(19);
    adView.loadAd(new AdRequest());

    // Setup the Surfaceview -> will be always in relativelayout
    this.mRenderSurfaceView = new RenderSurfaceView(this);
    // The engine created in onLoadEngine draws into this view.
    this.mRenderSurfaceView.setRenderer(this.mEngine);
    this.mRenderSurfaceView.setId(37);
    final RelativeLayout.LayoutParams surfaceViewLayoutParams = new RelativeLayout.LayoutParams(
        super.createSurfaceViewLayoutParams());
    surfaceViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    // The surface view is added first, so the ad view added next lies above it in the layout's
    // drawing order.
    this.relativeLayout.addView(this.mRenderSurfaceView, surfaceViewLayoutParams);

    // Add adView
    this.relativeLayout.addView(adView, createAdViewLayoutParams());

    this.setContentView(this.relativeLayout, relativeLayoutLayoutParams);
  }

  /**
   * Builds the engine with a fixed 480×800 portrait camera. RatioResolutionPolicy keeps that
   * aspect ratio on any screen, and music and sound must be enabled here for the factories in
   * onLoadResources to work.
   */
  @Override
  public Engine onLoadEngine() {
    this.mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
    return new Engine(new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT,
        new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), this.mCamera).setNeedsMusic(true)
        .setNeedsSound(true));
  }

  /**
   * Reads preferences before any sprite is built, because mMenuBack, the options scene and the
   * game background depend on the saved page and options. All textures are then loaded into the
   * engine's texture manager.
   */
  @Override
  public void onLoadResources() {

    // Placeholder arrays; loadHighScores replaces each with the split stored list.
    strS1Scores = new String[5];
    strS2Scores = new String[5];
    strS3Scores = new String[5];

    strE5Scores = new String[5];
    strE6Scores = new String[5];
    strE7Scores = new String[5];

    strE5Times = new String[5];
    strE6Times = new String[5];
    strE7Times = new String[5];

    SharedPreferences settings = this.getSharedPreferences(PREFS_FILE, 0);

    // set options
    bSoundOn = settings.getBoolean("soundOn", true);
    bLooseOn = settings.getBoolean("looseOn", true);
    bGuideOn = settings.getBoolean("guideOn", true);
    // Difficulty and page default to 1. The page is later used as page − 1 into three-entry
    // arrays, so it must stay within 1 to 3.
    iDifficulty = settings.getInt("Difficulty", 1);
    iCurrentPage = settings.getInt("Page", 1);

    iLevelCompletion = new int[MAX_LEVELS];
    for (int i = 0; i < MAX_LEVELS; i++) {
      iLevelCompletion[i] = settings.getInt("Lev" + i, 0);
    }

    mMedalList = new boolean[ACHIEVEMENT_COUNT];
    mMedalProgress = new int[ACHIEVEMENT_COUNT];
    // Loads each medal's earned flag and best progress; progress stays 0 for medals never
    // reported.
    for (int i = 0; i < ACHIEVEMENT_COUNT; i++) {
      mMedalList[i] = settings.getBoolean("Medal" + i, false);
      mMedalProgress[i] = settings.getInt("MedalProgress" + i, 0);
    }
    mMedalTitles = new String[ACHIEVEMENT_COUNT];
    mMedalDescriptions = new String[ACHIEVEMENT_COUNT];
    mMedalRequired = new int[ACHIEVEMENT_COUNT];
    // Fills titles, descriptions and thresholds; a parse error is ignored and leaves the arrays as
    // far as parsing got.
    try {
      loadMedalData();
    } catch (XmlPullParserException e) {
    }

    // These medal indexes are the same ones completeGrow, clearBunny, clearHarrumph and gameOver
    // report totals to, so the counters resume from the stored best.
    iComboBunniesTotal = mMedalProgress[14];
    iClearBunniesTotal = mMedalProgress[16];
    iClearFatBunnies = mMedalProgress[18];
    iClearHarrumphTotal = mMedalProgress[20];
    iGamesPlayed = mMedalProgress[26];

    // Each image is placed at (0, 0) of its own power-of-two texture, which must be at least as
    // large as the image.
    this.mHFSTexture = new Texture(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    this.mHFSTextureRegion = TextureRegionFactory.createFromAsset(this.mHFSTexture, this,
        "gfx/splashscreen.png", 0, 0);
    this.mEngine.getTextureManager().loadTexture(this.mHFSTexture);

    this.mLoadingTexture = new Texture(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    this.mLoadingTextureRegion = TextureRegionFactory.createFromAsset(this.mLoadingTexture, this,
        "gfx/titlescreen.png", 0, 0);
    this.mEngine.getTextureManager().loadTexture(this.mLoadingTexture);

    this.mWindowTexture = new Texture(256, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    this.mWindowRegion = TextureRegionFactory.createFromAsset(this.mWindowTexture, this,
        "gfx/window.png", 0, 0);
    this.mEngine.getTextureManager().loadTexture(this.mWindowTexture);

    mMenuBackTextures = new Texture[3];
    mMenuBackRegions = new TextureRegion[3];
    for (int i = 0; i < 3; i++) {
      mMenuBackTextures[i] = new Texture(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
      mMenuBackRegions[i] = TextureRegionFactory.createFromAsset(mMenuBackTextures[i], this,
          "gfx/menu_" + (i + 1) + ".png", 0, 0);
      this.mEngine.getTextureManager().loadTexture(mMenuBackTextures[i]);
    }
    // The sprite is sized from page 1's backdrop but shows the saved page's backdrop, so all three
    // backdrops are expected to share one size.
    mMenuBack = new ChangeableSprite(0, 0, mMenuBackRegions[0].getWidth(),
        mMenuBackRegions[0].getHeight(), mMenuBackRegions[iCurrentPage - 1]);

    // Seven main-menu buttons; loadMenuScene stacks them 90 pixels apart and the touch handler
    // hit-tests the same rows.
    mMenuTextures = new Texture[7];
    mMenuRegions = new TextureRegion[7];
    for (int i = 0; i < 7; i++) {
      mMenuTextures[i] = new Texture(256, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
      mMenuRegions[i] = TextureRegionFactory.createFromAsset(mMenuTextures[i], this,
          "gfx/menu_but_" + (i + 1) + ".png", 0, 0);
      this.mEngine.getTextureManager().loadTexture(mMenuTextures[i]);
    }

    // Mode icons for the play menu, in the order challenge, survival, endless; the touch handler
    // maps index 0 to the level pages, 1 to survival and 2 to endless.
    mPlay = new Texture[3];
    mPlayRegion = new TextureRegion[3];
    mPlay[0] = new Texture(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    mPlay[1] = new Texture(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    mPlay[2] = new Texture(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    mPlayRegion[0] = TextureRegionFactory.createFromAsset(mPlay[0], this, "gfx/challengemode.png",
        0, 0);
    mPlayRegion[1] = TextureRegionFactory.createFromAsset(mPlay[1], this, "gfx/survivalmode.png",
        0, 0);
    mPlayRegion[2] = TextureRegionFactory.createFromAsset(mPlay[2], this, "gfx/endlessmode.png", 0,
        0);
    this.mEngine.getTextureManager().loadTextures(mPlay[0], mPlay[1], mPlay[2]);

    // Survival variants by index; the index is passed to gameReset, where each step halves the
    // timer and raises the speed.
    mSurvival = new Texture[3];
    mSurvivalRegion = new TextureRegion[3];
    mSurvival[0] = new Texture(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    mSurvival[1] = new Texture(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    mSurvival[2] = new Texture(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    mSurvivalRegion[0] = TextureRegionFactory.createFromAsset(mSurvival[0], this,
        "gfx/endurancemode.png", 0, 0);
    mSurvivalRegion[1] = TextureRegionFactory.createFromAsset(mSurvival[1], this,
        "gfx/standardmode.png", 0, 0);
    mSurvivalRegion[2] = TextureRegionFactory.createFromAsset(mSurvival[2], this,
        "gfx/lightningmode.png", 0, 0);
    this.mEngine.getTextureManager().loadTextures(mSurvival[0], mSurvival[1], mSurvival[2]);

    // Endless variants: index i keeps 5 + i colors in the pool.
    mEndless = new Texture[3];
    mEndlessRegion = new TextureRegion[3];
    mEndless[0] = new Texture(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    mEndless[1] = new Texture(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    mEndless[2] = new Texture(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    mEndlessRegion[0] = TextureRegionFactory.createFromAsset(mEndless[0], this, "gfx/5color.png",
        0, 0);
    mEndlessRegion[1] = TextureRegionFactory.createFromAsset(mEndless[1], this, "gfx/6color.png",
        0, 0);
    mEndlessRegion[2] = TextureRegionFactory.createFromAsset(mEndless[2], this, "gfx/7color.png",
        0, 0);
    this.mEngine.getTextureManager().loadTextures(mEndless[0], mEndless[1], mEndless[2]);

    mLevels = new Texture[3];
    mLevelsRegion = new TextureRegion[3];
    for (int i = 0; i < 3; i++) {
      mLevels[i] = new Texture(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
      mLevelsRegion[i] = TextureRegionFactory.createFromAsset(mLevels[i], this, "gfx/pageicon_"
          + (i + 1) + ".png", 0, 0);
      this.mEngine.getTextureManager().loadTexture(mLevels[i]);
    }

    // Star images 0 to 3, one per completion level stored in iLevelCompletion.
    mStars = new Texture[4];
    mStarsRegion = new TextureRegion[4];
    for (int i = 0; i < 4; i++) {
      mStars[i] = new Texture(64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
      mStarsRegion[i] = TextureRegionFactory.createFromAsset(mStars[i], this, "gfx/star_" + i
          + ".png", 0, 0);
      this.mEngine.getTextureManager().loadTexture(mStars[i]);
    }

    // The left arrow doubles as the achievements back button created below.
    mArrows = new Texture[2];
    mArrowsRegion = new TextureRegion[2];
    mArrows[0] = new Texture(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    mArrowsRegion[0] = TextureRegionFactory.createFromAsset(mArrows[0], this, "gfx/leftarrow.png",
        0, 0);
    this.mEngine.getTextureManager().loadTexture(mArrows[0]);

    mArrows[1] = new Texture(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    mArrowsRegion[1] = TextureRegionFactory.createFromAsset(mArrows[1], this, "gfx/rightarrow.png",
        0, 0);
    this.mEngine.getTextureManager().loadTexture(mArrows[1]);

    // Centres the back button on x = 240 using the arrow's own width.
    sprBackButton = new Sprite(240 - mArrowsRegion[0].getWidth() / 2, 600, mArrowsRegion[0]);

    // Index 0 is the locked medal image, index 1 the earned one.
    mMedalTextures = new Texture[2];
    mMedalRegions = new TextureRegion[2];
    mMedalTextures[0] = new Texture(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    mMedalTextures[1] = new Texture(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    mMedalRegions[0] = TextureRegionFactory.createFromAsset(mMedalTextures[0], this,
        "gfx/blackbunny.png", 0, 0);
    mMedalRegions[1] = TextureRegionFactory.createFromAsset(mMedalTextures[1], this,
        "gfx/goldbunny.png", 0, 0);
    this.mEngine.getTextureManager().loadTexture(mMedalTextures[0]);
    this.mEngine.getTextureManager().loadTexture(mMedalTextures[1]);

    this.mBunnyTextures = new Texture[BUNNY_COUNT];
    this.mBunnyRegions = new TextureRegion[BUNNY_COUNT];
    this.mCandyTextures = new Texture[BUNNY_COUNT];
    this.mCandyRegions = new TextureRegion[BUNNY_COUNT];
    this.mBunnyCandyTextures = new Texture[BUNNY_COUNT];
    this.mBunnyCandyRegions = new TextureRegion[BUNNY_COUNT];
    this.mBunnyFallingTextures = new Texture[BUNNY_COUNT];
    this.mBunnyFallingRegions = new TextureRegion[BUNNY_COUNT];

    mHarrumphTextures = new Texture[4];
    mHarrumphRegions = new TextureRegion[4];
    // For each cell type 0–7 loads four looks: resting bunny, candy, candied bunny and falling
    // bunny. Index 0 gives the blank image except for candy, where it is the carrot.
    for (int i = 0; i < BUNNY_COUNT; i++) {
      this.mBunnyTextures[i] = new Texture(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
      this.mBunnyRegions[i] = TextureRegionFactory.createFromAsset(this.mBunnyTextures[i], this,
          getBunnyImage(i), 0, 0);
      this.mCandyTextures[i] = new Texture(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
      this.mCandyRegions[i] = TextureRegionFactory.createFromAsset(this.mCandyTextures[i], this,
          getCandyImage(i), 0, 0);
      this.mBunnyCandyTextures[i] = new Texture(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
      this.mBunnyCandyRegions[i] = TextureRegionFactory.createFromAsset(this.mBunnyCandyTextures[i],
          this, getBunnyCandyImage(i), 0, 0);
      this.mBunnyFallingTextures[i] = new Texture(128, 128,
          TextureOptions.BILINEAR_PREMULTIPLYALPHA);
      this.mBunnyFallingRegions[i] = TextureRegionFactory.createFromAsset(
          this.mBunnyFallingTextures[i], this, getBunnyFallingImage(i), 0, 0);

      this.mEngine.getTextureManager().loadTextures(this.mBunnyTextures[i],
          this.mCandyTextures[i], this.mBunnyCandyTextures[i], this.mBunnyFallingTextures[i]);
    }

    // Harrumph images 0–2 are health stages from full to nearly broken; image 3 is the falling
    // piece.
    for (int i = 0; i < 4; i++) {
      mHarrumphTextures[i] = new Texture(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
      mHarrumphRegions[i] = TextureRegionFactory.createFromAsset(mHarrumphTextures[i], this,
          getHarrumphImage(i), 0, 0);
      this.mEngine.getTextureManager().loadTexture(mHarrumphTextures[i]);
    }

    // Combo badges for multipliers 1 to 4; index 4 is used for every multiplier of 5 or more.
    mComboTextures = new Texture[5];
    mComboRegions = new TextureRegion[5];
    for (int i = 0; i < 5; i++) {
      mComboTextures[i] = new Texture(64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
      mComboRegions[i] = TextureRegionFactory.createFromAsset(mComboTextures[i], this, "gfx/combo_"
          + (i + 1) + ".png", 0, 0);
      this.mEngine.getTextureManager().loadTexture(mComboTextures[i]);
    }

    // One game background per challenge page, chosen as page − 1.
    mBackgroundTextures = new Texture[3];
    mBackgroundRegions = new TextureRegion[3];
    for (int i = 0; i < 3; i++) {
      mBackgroundTextures[i] = new Texture(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
      mBackgroundRegions[i] = TextureRegionFactory.createFromAsset(mBackgroundTextures[i], this,
          "gfx/bg_0" + (i + 1) + ".png", 0, 0);
      this.mEngine.getTextureManager().loadTexture(mBackgroundTextures[i]);
    }

    this.mPauseTexture = new Texture(64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    this.mPauseRegion = TextureRegionFactory.createFromAsset(this.mPauseTexture, this,
        "gfx/pause.png", 0, 0);
    this.mEngine.getTextureManager().loadTexture(this.mPauseTexture);

    this.mRainTexture = new Texture(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    this.mRainRegion = TextureRegionFactory.createFromAsset(this.mRainTexture, this, "gfx/drop.png",
        0, 0);
    this.mEngine.getTextureManager().loadTexture(this.mRainTexture);

    // Three sizes of one typeface: 32 for titles, 64 for numbers on the level pages, 24 in black
    // for game text.
    FontFactory.setAssetBasePath("fonts/");
    mTitleFontTexture = new Texture(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    mTitleFont = FontFactory.createFromAsset(mTitleFontTexture, this, "Ace Crikey.ttf",
        FONT_SIZE_LARGE, true, Color.WHITE);
    mEngine.getTextureManager().loadTexture(mTitleFontTexture);
    mEngine.getFontManager().loadFonts(mTitleFont);

    mNumberFontTexture = new Texture(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    mNumberFont = FontFactory.createFromAsset(mNumberFontTexture, this, "Ace Crikey.ttf",
        64, true, Color.WHITE);
    mEngine.getTextureManager().loadTexture(mNumberFontTexture);
    mEngine.getFontManager().loadFonts(mNumberFont);

    mGameFontTexture = new Texture(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    mGameFont = FontFactory.createFromAsset(mGameFontTexture, this, "Ace Crikey.ttf",
        FONT_SIZE_SMALL, true, Color.BLACK);
    mEngine.getTextureManager().loadTexture(mGameFontTexture);
    mEngine.getFontManager().loadFont(mGameFont);

    // Sounds Setup
    MusicFactory.setAssetBasePath("mfx/");
    SoundFactory.setAssetBasePath("mfx/");
    // Music loops at full volume; the three effects are played from completeGrow, clearBunny and
    // gameOver when sound is on.
    try {
      this.mMusic = MusicFactory.createMusicFromAsset(this.mEngine.getMusicManager(), this,
          "wagner_the_ride_of_the_valkyries.ogg");
      this.mMusic.setLooping(true);
      this.mMusic.setVolume(1.0f);
      this.mExplosion = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this,
          "explosion.ogg");
      this.mMunch = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this,
          "munch.ogg");
      this.mGameOver = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this,
          "game_over.ogg");
    } catch (final Exception e) {
    }

    // One text object shared by the score scene; its 600-character capacity holds the three score
    // tables built by loadHighScores.
    txtHighScores = new ChangeableText(5, 5, mGameFont, "", 600);
  }

  /**
   * Builds every scene up front. The menu and achievements scenes use sprites made in
   * onLoadResources, and the game scene must exist before any touch reaches it. The splash scene
   * is returned first and its timer leads onward.
   */
  @Override
  public Scene onLoadScene() {
    this.mEngine.registerUpdateHandler(new FPSLogger());

    this.loadSplashScene();
    this.loadLoadingScene();
    this.loadMenuScene();
    this.loadInstructionScene();
    this.loadScoreScene();
    this.loadAchievementsScene();
    this.loadCreditScene();
    this.loadOptionScene();
    this.loadGameScene();
    return this.mSplashScene;
  }

  @Override
  public void onLoadComplete() {
    // PopUp is given the window image and game font once the engine has loaded, before the first
    // exit prompt can be shown.
    PopUp.initializePopUp(mWindowRegion, mGameFont);
  }

  /**
   * Back and menu keys are handled here; returning true consumes the key, and only unhandled cases
   * reach the base class. Back while a game is playing matches no branch and falls through to
   * return true, so it is ignored.
   */
  @Override
  public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
    if (pKeyCode == KeyEvent.KEYCODE_BACK && pEvent.getAction() == KeyEvent.ACTION_DOWN) {
      // Information scenes and a finished game go straight back to the menu on back.
      if (mEngine.getScene().equals(mScoreScene) || mEngine.getScene().equals(mAchievementsScene)
          || mEngine.getScene().equals(mInstructionScene) || mEngine.getScene().equals(mOptionScene)
          || mEngine.getScene().equals(mCreditScene)
          || (mEngine.getScene().equals(mGameScene) && iGameState == GAME_OVER)) {
        mEngine.setScene(mMenuScene);
      } else if (mEngine.getScene().equals(mGameScene) && iGameState == GAME_PAUSED) {
        // Resuming is posted to the engine's update thread, the same thread that runs the game
        // scene's update handler, so the state change does not interleave with a frame.
        runOnUpdateThread(new Runnable() {
          @Override
          public void run() {
            resumeGame();
          }
        });
      } else if (mEngine.getScene().equals(mMenuScene) && mMenuMode == MENU_MAIN) {
        // Back on the main menu asks before exiting; the popup's second button ends the process in
        // onSceneTouchEvent.
        PopUp.showPopUp(mMenuScene, "Exit Amoebunnies?", "No", "Yes");
      } else if (mEngine.getScene().equals(mMenuScene) && mMenuMode == MENU_PLAY) {
        // From the play menu back returns to the main menu; from the level pages, survival or
        // endless menus it goes up one level to the play menu.
        changeMenu(MENU_MAIN);
      } else if (mEngine.getScene().equals(mMenuScene)) {
        changeMenu(MENU_PLAY);
      } else if (!(mEngine.getScene().equals(mGameScene) && iGameState == GAME_PLAYING)) {
        return super.onKeyDown(pKeyCode, pEvent);
      }
    } else if (pKeyCode == KeyEvent.KEYCODE_MENU && pEvent.getAction() == KeyEvent.ACTION_DOWN) {
      // The menu key acts as a pause toggle in game and as a shortcut to the main menu elsewhere.
      if (mEngine.getScene().equals(mScoreScene) || mEngine.getScene().equals(mInstructionScene)
          || mEngine.getScene().equals(mOptionScene) || mEngine.getScene().equals(mCreditScene)) {
        mEngine.setScene(mMenuScene);
      } else if (mEngine.getScene().equals(mGameScene) && iGameState == GAME_PAUSED) {
        runOnUpdateThread(new Runnable() {
          @Override
          public void run() {
            resumeGame();
          }
        });
      } else if (mEngine.getScene().equals(mGameScene) && iGameState == GAME_PLAYING) {
        runOnUpdateThread(new Runnable() {
          @Override
          public void run() {
            pauseGame();
          }
        });
      } else if (mEngine.getScene().equals(mMenuScene) && mMenuMode != MENU_MAIN) {
        changeMenu(MENU_MAIN);
      } else {
        return super.onKeyDown(pKeyCode, pEvent);
      }
    } else {
      return super.onKeyDown(pKeyCode, pEvent);
    }
    return true;
  }

  /**
   * Every touch is posted to the update thread and then consumed at once; the posted code routes
   * it by current scene, menu mode and game state.
   */
  @Override
  public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
    runOnUpdateThread(new Runnable() {
      @Override
      public void run() {

        // While the popup is open it takes every touch: button 0 closes it, button 1 closes it and
        // kills the process.
        if (PopUp.isActive()) {
          switch (PopUp.checkClick(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
            case 0:
              PopUp.hidePopUp(pScene);
              break;
            case 1:
              PopUp.hidePopUp(pScene);
              android.os.Process.killProcess(android.os.Process.myPid());
              break;
          }
        } else {
          if (pScene.equals(mMenuScene) && mMenuMode == MENU_MAIN && pSceneTouchEvent.isActionDown()) {
            // Main-menu buttons span x 112 to 368 and each is 64 pixels tall from y = (i + 1) ×
            // 90, matching loadMenuScene. For example, y = 200 falls in [180, 244), the second
            // button, which opens achievements.
            if (!bExpired && pSceneTouchEvent.getX() >= 112
                && pSceneTouchEvent.getX() < 368) {
              if (pSceneTouchEvent.getY() >= 90 && pSceneTouchEvent.getY() < 154) {
                changeMenu(MENU_PLAY);
              } else if (pSceneTouchEvent.getY() >= 180 && pSceneTouchEvent.getY() < 244) {
                mEngine.setScene(mAchievementsScene);
              } else if (pSceneTouchEvent.getY() >= 270 && pSceneTouchEvent.getY() < 334) {
                mEngine.setScene(mCreditScene);
              } else if (pSceneTouchEvent.getY() >= 360 && pSceneTouchEvent.getY() < 424) {
                mEngine.setScene(mInstructionScene);
                // Opening the instructions reports progress 1 for medal 0.
                updateAchievement(0, 1);
              } else if (pSceneTouchEvent.getY() >= 450 && pSceneTouchEvent.getY() < 514) {
                txtHighScores.setText(loadHighScores());
                mEngine.setScene(mScoreScene);
              } else if (pSceneTouchEvent.getY() >= 540 && pSceneTouchEvent.getY() < 604) {
                mEngine.setScene(mOptionScene);
              } else if (pSceneTouchEvent.getY() >= 630 && pSceneTouchEvent.getY() < 694) {
                PopUp.showPopUp(pScene, "Exit Amoebunnies?", "No", "Yes");
              }
            }
          } else if (pScene.equals(mMenuScene) && mMenuMode == MENU_PAGES
              && pSceneTouchEvent.isActionDown()) {
            // MenuPage returns the chosen level index, or -1 when the tap was not on a level, for
            // example on a page arrow.
            iSelectedLevel = MenuPage.processClick(pSceneTouchEvent.getX(),
                pSceneTouchEvent.getY());
            if (iSelectedLevel != -1) {
              // The game background follows the page the level was picked from, and iSelectedLevel
              // is kept so gameOver can store the star under "Lev<n>".
              mGameBackground.setTextureRegion(mBackgroundRegions[iCurrentPage - 1]);
              iGameType = TYPE_CHALLENGE;
              gameReset(iSelectedLevel);
              mEngine.setScene(mGameScene);
            } else {
              // A page change is saved at once so the menu reopens on the same page.
              if (MenuPage.getPage() != iCurrentPage) {
                iCurrentPage = MenuPage.getPage();
                mMenuBack.setTextureRegion(mMenuBackRegions[iCurrentPage - 1]);
                SharedPreferences settings = getSharedPreferences(PREFS_FILE, 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("Page", iCurrentPage);
                editor.commit();
              }
            }
          } else if (pScene.equals(mMenuScene) && mMenuMode == MENU_PLAY
              && pSceneTouchEvent.isActionDown()) {
            if (mPlayMenu[0].contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
              changeMenu(MENU_PAGES);
            } else if (mPlayMenu[1].contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
              changeMenu(MENU_SURVIVAL);
            } else if (mPlayMenu[2].contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
              changeMenu(MENU_ENDLESS);
            }
          } else if (pScene.equals(mMenuScene) && mMenuMode == MENU_SURVIVAL
              && pSceneTouchEvent.isActionDown()) {
            // Each survival icon starts a survival game with its own variant index 0–2.
            if (mSurvivalMenu[0].contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
              iGameType = TYPE_SURVIVAL;
              gameReset(0);
              mEngine.setScene(mGameScene);
            } else if (mSurvivalMenu[1].contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
              iGameType = TYPE_SURVIVAL;
              gameReset(1);
              mEngine.setScene(mGameScene);
            } else if (mSurvivalMenu[2].contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
              iGameType = TYPE_SURVIVAL;
              gameReset(2);
              mEngine.setScene(mGameScene);
            }
          } else if (pScene.equals(mMenuScene) && mMenuMode == MENU_ENDLESS
              && pSceneTouchEvent.isActionDown()) {
            if (mEndlessMenu[0].contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
              iGameType = TYPE_ENDLESS;
              gameReset(0);
              mEngine.setScene(mGameScene);
            } else if (mEndlessMenu[1].contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
              iGameType = TYPE_ENDLESS;
              gameReset(1);
              mEngine.setScene(mGameScene);
            } else if (mEndlessMenu[2].contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
              iGameType = TYPE_ENDLESS;
              gameReset(2);
              mEngine.setScene(mGameScene);
            }
          } else if (pScene.equals(mInstructionScene) && pSceneTouchEvent.isActionDown()) {
            mEngine.setScene(mMenuScene);
          } else if (pScene.equals(mScoreScene) && pSceneTouchEvent.isActionDown()) {
            mEngine.setScene(mMenuScene);
          } else if (pScene.equals(mAchievementsScene) && pSceneTouchEvent.isActionDown()) {
            // With the detail window hidden, a tap on a medal fills and shows it; any tap while it
            // is shown only hides it. Progress is shown with numFormat, for example 1500 of 10000
            // as "1,500/10,000".
            if (!mMedalWindow.isVisible()) {
              for (int i = 0; i < ACHIEVEMENT_COUNT; i++) {
                if (mMedalGrid[i].contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                  mMedalTitle.setText(mMedalTitles[i]);
                  mMedalDescription.setText(mMedalDescriptions[i]);
                  mMedalProgressText.setText(numFormat(mMedalProgress[i]) + "/"
                      + numFormat(mMedalRequired[i]));
                  // The window is 30 pixels wider than the wider of title and description, and 60
                  // pixels taller than the three lines together.
                  if (mMedalTitle.getWidth() > mMedalDescription.getWidth()) {
                    mMedalWindow.setWidth(mMedalTitle.getWidth() + 30);
                  } else {
                    mMedalWindow.setWidth(mMedalDescription.getWidth() + 30);
                  }
                  mMedalWindow.setHeight(mMedalDescription.getHeight() + mMedalTitle.getHeight()
                      + mMedalProgressText.getHeight() + 60);
                  mMedalWindow.setPosition(240 - mMedalWindow.getWidth() / 2, 150);
                  mMedalTitle.setPosition(240 - mMedalTitle.getWidth() / 2,
                      mMedalWindow.getY() + 10);
                  mMedalDescription.setPosition(240 - mMedalDescription.getWidth() / 2,
                      mMedalWindow.getY() + 45);
                  mMedalProgressText.setPosition(240 - mMedalProgressText.getWidth() / 2,
                      mMedalWindow.getY() + mMedalWindow.getHeight() - 40);
                  mMedalTitle.setVisible(true);
                  mMedalDescription.setVisible(true);
                  mMedalProgressText.setVisible(true);
                  mMedalWindow.setVisible(true);
                }
              }
              // The back button only works while no medal detail is shown.
              if (sprBackButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                mEngine.setScene(mMenuScene);
              }
            } else {
              mMedalTitle.setVisible(false);
              mMedalDescription.setVisible(false);
              mMedalProgressText.setVisible(false);
              mMedalWindow.setVisible(false);
            }

          } else if (pScene.equals(mCreditScene) && pSceneTouchEvent.isActionDown()) {
            mEngine.setScene(mMenuScene);
          } else if (pScene.equals(mOptionScene) && pSceneTouchEvent.isActionDown()) {
            // Each option label toggles on tap and is saved at once; a tap outside all four labels
            // leaves the options scene.
            if (txtSound.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
              SharedPreferences settings = getSharedPreferences(PREFS_FILE, 0);
              SharedPreferences.Editor editor = settings.edit();
              bSoundOn = !bSoundOn;
              if (bSoundOn) {
                txtSound.setText("Sound: On");
                mMusic.play();
              } else {
                txtSound.setText("Sound: Off");
                mMusic.pause();
              }
              editor.putBoolean("soundOn", bSoundOn);
              editor.commit();
            } else if (txtLoose.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
              SharedPreferences settings = getSharedPreferences(PREFS_FILE, 0);
              SharedPreferences.Editor editor = settings.edit();
              bLooseOn = !bLooseOn;
              if (bLooseOn) {
                txtLoose.setText("Control: Loose");
              } else {
                txtLoose.setText("Control: Tight");
              }
              editor.putBoolean("looseOn", bLooseOn);
              editor.commit();
            } else if (txtGuide.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
              SharedPreferences settings = getSharedPreferences(PREFS_FILE, 0);
              SharedPreferences.Editor editor = settings.edit();
              bGuideOn = !bGuideOn;
              if (bGuideOn) {
                txtGuide.setText("Guide Bar: On");
              } else {
                txtGuide.setText("Guide Bar: Off");
              }
              // The guide bar's visibility follows the option immediately, even during a paused
              // game.
              rGuideBar.setVisible(bGuideOn);
              editor.putBoolean("guideOn", bGuideOn);
              editor.commit();
            } else if (txtDifficulty.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
              SharedPreferences settings = getSharedPreferences(PREFS_FILE, 0);
              SharedPreferences.Editor editor = settings.edit();
              // Cycles 1 → 2 → 3 → 1: a value of 3 becomes 4, which is over 3, and is reset to 1.
              iDifficulty++;
              if (iDifficulty > 3 || iDifficulty == 1) {
                iDifficulty = 1;
                txtDifficulty.setText("Difficulty: Bronze");
              } else if (iDifficulty == 2) {
                txtDifficulty.setText("Difficulty: Silver");
              } else {
                txtDifficulty.setText("Difficulty: Gold");
              }
              editor.putInt("Difficulty", iDifficulty);
              editor.commit();
            } else {
              mEngine.setScene(mMenuScene);
            }
          } else if (pScene.equals(mGameScene)) {
            // In the game scene a down touch starts a gesture and an up touch ends it; a tap while
            // paused resumes.
            if (pSceneTouchEvent.isActionDown()) {
              if (iGameState == GAME_PLAYING) {
                processDownClick(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
              } else if (iGameState == GAME_PAUSED) {
                resumeGame();
              }
            } else if (pSceneTouchEvent.isActionMove()) {
              if (iGameState == GAME_PLAYING) {
                // A move with no recorded start, as after resumeGame cleared it, starts the
                // gesture here.
                if (cTapDown.getX() == -1 && cTapDown.getY() == -1) {
                  processDownClick(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
                } else if (bLooseOn) {
                  // In loose control, a drag of more than 480 / 8 = 60 pixels sideways ends a
                  // gesture at the start's height, which processUpClick reads as a slide. A new
                  // gesture then begins at the finger, so one drag can slide across several
                  // columns.
                  if (Math.abs(cTapDown.getX() - pSceneTouchEvent.getX()) > CAMERA_WIDTH / 8) {
                    processUpClick(pSceneTouchEvent.getX(), cTapDown.getY());
                    processDownClick(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
                  }
                }
              }
            } else if (pSceneTouchEvent.isActionUp()) {
              if (iGameState == GAME_PLAYING) {
                processUpClick(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
              }
            }
          }
        }
      }
    });
    return true;
  }

  // ===========================================================
  // Methods
  // ===========================================================
  private RelativeLayout.LayoutParams createAdViewLayoutParams() {
    // Anchors the ad banner at the bottom centre of the layout.
    final RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    adViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    return adViewLayoutParams;
  }

  // Menu System
  private void changeMenu(int iToMenu) {
    // Hides the current menu group before showing the new one; any exception is ignored and leaves
    // mMenuMode as far as it got.
    try {
      clearMenu(mMenuMode);
      mMenuMode = iToMenu;
      loadMenu(mMenuMode);
    } catch (Exception ex) {

    }
  }

  /**
   * Hides the sprites of one menu group; the level pages are closed through MenuPage.
   */
  private void clearMenu(int iMenuMode) {
    switch (iMenuMode) {
      case MENU_MAIN:
        for (int i = 0; i < mMainMenu.length; i++) {
          mMainMenu[i].setVisible(false);
        }
        break;
      case MENU_PLAY:
        for (int i = 0; i < mPlayMenu.length; i++) {
          mPlayMenu[i].setVisible(false);
        }
        break;
      case MENU_SURVIVAL:
        for (int i = 0; i < mSurvivalMenu.length; i++) {
          mSurvivalMenu[i].setVisible(false);
        }
        break;
      case MENU_ENDLESS:
        for (int i = 0; i < mEndlessMenu.length; i++) {
          mEndlessMenu[i].setVisible(false);
        }
        break;
      case MENU_PAGES:
        MenuPage.closePage();
        break;

    }
  }

  /**
   * Shows the sprites of one menu group; the level pages are opened through MenuPage.
   */
  private void loadMenu(int iMenuMode) {
    switch (iMenuMode) {
      case MENU_MAIN:
        for (int i = 0; i < mMainMenu.length; i++) {
          mMainMenu[i].setVisible(true);
        }
        break;
      case MENU_PLAY:
        for (int i = 0; i < mPlayMenu.length; i++) {
          mPlayMenu[i].setVisible(true);
        }
        break;
      case MENU_SURVIVAL:
        for (int i = 0; i < mSurvivalMenu.length; i++) {
          mSurvivalMenu[i].setVisible(true);
        }
        break;
      case MENU_ENDLESS:
        for (int i = 0; i < mEndlessMenu.length; i++) {
          mEndlessMenu[i].setVisible(true);
        }
        break;
      case MENU_PAGES:
        MenuPage.openPage();
        break;
    }
  }

  /**
   * Shows the splash image on black; after 5 seconds its timer switches to the loading scene.
   */
  private void loadSplashScene() {
    this.mSplashScene = new Scene(1);
    this.mSplashScene.setBackground(new ColorBackground(0.0f, 0.0f, 0.0f));
    this.mSplashScene.getLastChild().attachChild(
        new Sprite(0, 0, this.mHFSTextureRegion));

    this.mSplashScene.registerUpdateHandler(new TimerHandler(5.0f, new ITimerCallback() {
      @Override
      public void onTimePassed(final TimerHandler pTimerHandler) {
        MainActivity.this.mSplashScene.registerUpdateHandler(pTimerHandler);
        MainActivity.this.mEngine.setScene(MainActivity.this.mLoadingScene);
      }
    }));
  }

  /**
   * Shows the title image; after another 5 seconds its timer switches to the menu scene.
   */
  private void loadLoadingScene() {
    this.mLoadingScene = new Scene(1);
    this.mLoadingScene.setBackground(new ColorBackground(0.0f, 0.0f, 0.0f));
    this.mLoadingScene.getLastChild().attachChild(
        new Sprite(0, 0, this.mLoadingTextureRegion));

    this.mLoadingScene.registerUpdateHandler(new TimerHandler(5.0f, new ITimerCallback() {
      @Override
      public void onTimePassed(final TimerHandler pTimerHandler) {
        MainActivity.this.mLoadingScene.registerUpdateHandler(pTimerHandler);
        MainActivity.this.mEngine.setScene(MainActivity.this.mMenuScene);
      }
    }));
  }

  /**
   * Builds the menu scene with every menu group at once and hides all but the main buttons, so
   * changeMenu only has to toggle visibility. Music starts here when sound is on.
   */
  private void loadMenuScene() {
    this.mMenuScene = new Scene(1);
    this.mMenuScene.setBackground(new ColorBackground(0.0f, 0.0f, 0.0f));
    this.mMenuScene.getLastChild().attachChild(mMenuBack);

    mMenuMode = MENU_MAIN;
    Time timeNow = new Time();
    timeNow.setToNow();
    Time dateExpired = new Time();
    dateExpired.set(1, 11, 2011);
    Text txtVersion = new Text(10, 10, mTitleFont, "v0.3.0");
    mMenuScene.getLastChild().attachChild(txtVersion);
    if (bSoundOn) {
      mMusic.play();
    }

    mMainMenu = new Sprite[7];
    for (int i = 0; i < mMainMenu.length; i++) {
      // Buttons sit at x 112 and y 90, 180, …, 630; the hit boxes in onSceneTouchEvent use the
      // same rows, so moving either requires moving the other.
      mMainMenu[i] = new Sprite(112, (i + 1) * 90, mMenuRegions[i]);
      mMenuScene.getLastChild().attachChild(mMainMenu[i]);
    }

    // The play, survival and endless menus share one layout: one icon centred at the top and two
    // side by side below it.
    mPlayMenu = new Sprite[3];
    mPlayMenu[0] = new Sprite(176, 200, mPlayRegion[0]);
    mPlayMenu[1] = new Sprite(76, 400, mPlayRegion[1]);
    mPlayMenu[2] = new Sprite(276, 400, mPlayRegion[2]);
    for (int i = 0; i < 3; i++) {
      mPlayMenu[i].setVisible(false);
      mMenuScene.getLastChild().attachChild(mPlayMenu[i]);
    }

    mSurvivalMenu = new Sprite[3];
    mSurvivalMenu[0] = new Sprite(176, 200, mSurvivalRegion[0]);
    mSurvivalMenu[1] = new Sprite(76, 400, mSurvivalRegion[1]);
    mSurvivalMenu[2] = new Sprite(276, 400, mSurvivalRegion[2]);
    for (int i = 0; i < 3; i++) {
      mSurvivalMenu[i].setVisible(false);
      mMenuScene.getLastChild().attachChild(mSurvivalMenu[i]);
    }

    mEndlessMenu = new Sprite[3];
    mEndlessMenu[0] = new Sprite(176, 200, mEndlessRegion[0]);
    mEndlessMenu[1] = new Sprite(76, 400, mEndlessRegion[1]);
    mEndlessMenu[2] = new Sprite(276, 400, mEndlessRegion[2]);
    for (int i = 0; i < 3; i++) {
      mEndlessMenu[i].setVisible(false);
      mMenuScene.getLastChild().attachChild(mEndlessMenu[i]);
    }

    // MenuPage gets the level icons, stars, arrows and saved completion for the current page; the
    // touch handler then relies on its processClick and getPage results.
    MenuPage.buildMenuPage(iCurrentPage, mMenuScene, mLevelsRegion, mNumberFont, mStarsRegion,
        mArrowsRegion, iLevelCompletion);

    this.mMenuScene.setOnSceneTouchListener(this);
  }

  /**
   * Instruction text on black; any tap or back key returns to the menu.
   */
  private void loadInstructionScene() {
    this.mInstructionScene = new Scene(1);
    this.mInstructionScene.setBackground(new ColorBackground(0.0f, 0.0f, 0.0f));
    this.mInstructionScene.getLastChild().attachChild(
        new ChangeableText(5, 5, mTitleFont, "1. Drop Bunnies\n2. Clear Bunnies\n3. ????\n4. Profit", 300));
    this.mInstructionScene.setOnSceneTouchListener(this);
  }

  /**
   * Returns the stored comma list for a score key, seeding and saving a default list the first
   * time. The default is chosen by the third character of the key: "s1Scores" and "e6Scores" have
   * 'S' there and get point scores, and "e5Times" has 'T' and gets times in seconds.
   */
  private String loadScores(String sPrefName) {
    SharedPreferences settings = getSharedPreferences(PREFS_FILE, 0);
    SharedPreferences.Editor editor = settings.edit();
    String sScores = settings.getString(sPrefName, "");
    if (sScores == "") {
      if (sPrefName.charAt(2) == 'S') {
        sScores = "500000,400000,300000,200000,100000";
      } else if (sPrefName.charAt(2) == 'T') {
        sScores = "300,240,180,120,60";
      }
      editor.putString(sPrefName, sScores);
      editor.commit();
    }
    return sScores;
  }

  /**
   * Reloads all nine lists into their fields, which gameOver relies on before inserting a result,
   * and builds three tables with one row per rank. The seeded lists give first row "1.
   * 500,000/500,000/500,000" for survival and "1. 5:00/5:00/5:00" for times.
   */
  private String loadHighScores() {
    String strScores = "";
    strS1Scores = loadScores("s1Scores").split(",");
    strS2Scores = loadScores("s2Scores").split(",");
    strS3Scores = loadScores("s3Scores").split(",");

    strE5Scores = loadScores("e5Scores").split(",");
    strE6Scores = loadScores("e6Scores").split(",");
    strE7Scores = loadScores("e7Scores").split(",");

    strE5Times = loadScores("e5Times").split(",");
    strE6Times = loadScores("e6Times").split(",");
    strE7Times = loadScores("e7Times").split(",");

    strScores += "Survival (Endurance/Normal/Lightning)\n";
    for (int i = 0; i < strS1Scores.length; i++) {
      // Each row joins the same rank from the three variants with '/'; the loop length comes from
      // the first list, so all three are expected to hold five entries.
      strScores += (i + 1) + ". " + formatScore(Integer.parseInt(strS1Scores[i])) + "/"
          + formatScore(Integer.parseInt(strS2Scores[i])) + "/"
          + formatScore(Integer.parseInt(strS3Scores[i])) + "\n";
    }

    strScores += "\n";
    strScores += "Endless (5/6/7 Color)\n";
    for (int i = 0; i < strE5Scores.length; i++) {
      strScores += (i + 1) + ". " + formatScore(Integer.parseInt(strE5Scores[i])) + "/"
          + formatScore(Integer.parseInt(strE6Scores[i])) + "/"
          + formatScore(Integer.parseInt(strE7Scores[i])) + "\n";
    }
    strScores += "\n";
    strScores += "Endless Times (5/6/7 Color)\n";
    for (int i = 0; i < strE5Times.length; i++) {
      strScores += (i + 1) + ". " + formatTime(Integer.parseInt(strE5Times[i])) + "/"
          + formatTime(Integer.parseInt(strE6Times[i])) + "/"
          + formatTime(Integer.parseInt(strE7Times[i])) + "\n";
    }
    return strScores;
  }

  /**
   * Score text on white; the table is rebuilt each time the scene is opened from the menu.
   */
  private void loadScoreScene() {
    this.mScoreScene = new Scene(1);
    this.mScoreScene.setBackground(new ColorBackground(1.0f, 1.0f, 1.0f));
    txtHighScores.setText(loadHighScores());
    mScoreScene.getLastChild().attachChild(txtHighScores);
    this.mScoreScene.setOnSceneTouchListener(this);
  }

  /**
   * Shows 40 medals in 8 rows of 5, 60 pixels apart from (50, 100); medal n sits at row n / 5,
   * column n % 5. A medal detail window sits hidden above the grid until a medal is tapped.
   */
  private void loadAchievementsScene() {
    this.mAchievementsScene = new Scene(1);
    this.mAchievementsScene.setBackground(new ColorBackground(0.0f, 0.0f, 0.0f));
    mAchievementsScene.attachChild(new Sprite(0, 0, mMenuBackRegions[0]));
    mMedalGrid = new ChangeableSprite[ACHIEVEMENT_COUNT];
    mMedalWindow = new ChangeableSprite(0, 0, mWindowRegion.getHeight(), mWindowRegion.getWidth(),
        mWindowRegion);
    mMedalTitle = new ChangeableText(0, 0, mGameFont, "", 500);
    mMedalDescription = new ChangeableText(0, 0, mGameFont, "", 500);
    mMedalProgressText = new ChangeableText(0, 0, mGameFont, "", 500);

    for (int i = 0; i < 8; i++) {
      for (int j = 0; j < 5; j++) {
        mMedalGrid[i * 5 + j] = new ChangeableSprite(j * 60 + 50, i * 60 + 100,
            mMedalRegions[0].getWidth(), mMedalRegions[0].getHeight(), mMedalRegions[0]);
        mMedalGrid[i * 5 + j].setScale(SCALE_RATIO);
        mAchievementsScene.getLastChild().attachChild(mMedalGrid[i * 5 + j]);
      }
    }
    // Medals already earned start with the gold image; updateAchievement swaps it in for medals
    // earned later.
    for (int i = 0; i < ACHIEVEMENT_COUNT; i++) {
      if (mMedalList[i]) {
        mMedalGrid[i].setTextureRegion(mMedalRegions[1]);
      }
    }
    mMedalWindow.setVisible(false);
    mMedalTitle.setVisible(false);
    mMedalDescription.setVisible(false);
    mMedalProgressText.setVisible(false);
    mAchievementsScene.getLastChild().attachChild(sprBackButton);
    mAchievementsScene.getLastChild().attachChild(mMedalWindow);
    mAchievementsScene.getLastChild().attachChild(mMedalTitle);
    mAchievementsScene.getLastChild().attachChild(mMedalDescription);
    mAchievementsScene.getLastChild().attachChild(mMedalProgressText);
    mAchievementsScene.getLastChild().attachChild(
        new ChangeableText(5, 5, mTitleFont, "Achievements", 100));
    this.mAchievementsScene.setOnSceneTouchListener(this);
  }

  /**
   * Credit text on black; any tap returns to the menu.
   */
  private void loadCreditScene() {
    this.mCreditScene = new Scene(1);
    this.mCreditScene.setBackground(new ColorBackground(0.0f, 0.0f, 0.0f));
    this.mCreditScene.getLastChild().attachChild(
        new ChangeableText(5, 5, mTitleFont, "Programming\nAlex Carter\n\nGraphics\nRobin Hale\n\nGame Design\nMorgan Lee\nAlex Carter\nRobin Hale\n\niPhone Development\nCasey Lind\n\nGame Engine\nAndEngine",
            300));
    this.mCreditScene.setOnSceneTouchListener(this);
  }

  /**
   * Builds the four option labels 50 pixels apart from the loaded values; the touch handler
   * hit-tests these same objects and changes their text.
   */
  private void loadOptionScene() {
    this.mOptionScene = new Scene(1);
    this.mOptionScene.setBackground(new ColorBackground(0.0f, 0.0f, 0.0f));
    if (bSoundOn) {
      txtSound = new ChangeableText(5, 5, mTitleFont, "Sound: On", 150);
    } else {
      txtSound = new ChangeableText(5, 5, mTitleFont, "Sound: Off", 150);
    }
    if (bLooseOn) {
      txtLoose = new ChangeableText(5, 55, mTitleFont, "Control: Loose", 150);
    } else {
      txtLoose = new ChangeableText(5, 55, mTitleFont, "Control: Tight", 150);
    }
    if (bGuideOn) {
      txtGuide = new ChangeableText(5, 105, mTitleFont, "Guide Bar: On", 150);
    } else {
      txtGuide = new ChangeableText(5, 105, mTitleFont, "Guide Bar: Off", 150);
    }

    if (iDifficulty == 1) {
      txtDifficulty = new ChangeableText(5, 155, mTitleFont, "Difficulty: Bronze", 150);
    } else if (iDifficulty == 2) {
      txtDifficulty = new ChangeableText(5, 155, mTitleFont, "Difficulty: Silver", 150);
    } else {
      txtDifficulty = new ChangeableText(5, 155, mTitleFont, "Difficulty: Gold", 150);
    }

    mOptionScene.getLastChild().attachChild(txtSound);
    mOptionScene.getLastChild().attachChild(txtLoose);
    mOptionScene.getLastChild().attachChild(txtGuide);
    mOptionScene.getLastChild().attachChild(txtDifficulty);
    this.mOptionScene.setOnSceneTouchListener(this);
  }

  /**
   * Builds the game scene once; gameReset later reuses every object. Children are attached in
   * drawing order: background, pause button, guide bar, board cells, falling piece, then the
   * window, texts and goal bar on top.
   */
  private void loadGameScene() {
    this.mGameScene = new Scene(1);
    this.mGameScene.setBackground(new ColorBackground(0.0f, 0.0f, 0.0f));

    // The pause button sits at the left edge; processUpClick checks it before any other gesture.
    sprPause = new Sprite(0, 636, mPauseRegion);

    mGameBackground = new ChangeableSprite(0, 0, mBackgroundRegions[0].getWidth(),
        mBackgroundRegions[0].getHeight(), mBackgroundRegions[iCurrentPage - 1]);
    this.mGameScene.getLastChild().attachChild(mGameBackground);
    this.mGameScene.getLastChild().attachChild(sprPause);

    // Starts one column wide and 600 pixels tall; the update handler moves and resizes it each
    // frame.
    rGuideBar = new Rectangle(GRID_START_X + 150, GRID_START_Y, 50, 600);
    rGuideBar.setColor(1, 1, 0);
    rGuideBar.setAlpha(0.1f);
    rGuideBar.setVisible(bGuideOn);
    this.mGameScene.getLastChild().attachChild(rGuideBar);

    // The board is indexed [column][row], with row 0 at the top.
    tPlayBoard = new Tile[GRID_WIDTH][GRID_HEIGHT];
    // Each board cell is a Tile at its own column and row. For a merged group only the top-left
    // cell is a visible root, scaled to the group size; the other cells are hidden, carry the same
    // type and point to it through cParent.
    for (int i = 0; i < tPlayBoard.length; i++) {
      for (int j = 0; j < tPlayBoard[i].length; j++) {
        tPlayBoard[i][j] = new Tile(i, j, BUNNY_BLANK, 1, true, mBunnyRegions[0]);
        mGameScene.getLastChild().attachChild(tPlayBoard[i][j].sprImage);
      }
    }

    alGameTiles = new ArrayList<Integer>();
    alClearedTiles = new ArrayList<Tile>();
    alDroppedCandies = new ArrayList<Tile>();
    alCombos = new ArrayList<ChangeableSprite>();
    // (-1, -1) marks "no gesture in progress" for the touch code.
    cTapDown = new Coords(-1, -1);
    cTapUp = new Coords(-1, -1);
    txtTimer = new ChangeableText(GRID_START_X + 365, 5, mGameFont, "", 20);
    txtScore = new ChangeableText(140, 5, mGameFont, "", 20);
    txtError = new ChangeableText(5, 65, mGameFont, "", 20);
    txtSpeed = new ChangeableText(365 + GRID_START_X, 35, mGameFont, "", 20);
    // Both pieces start with whatever colors the fields hold, 0 at this point; gameReset and the
    // first frame's getNextBunny calls replace the images.
    mNext = new ChangeableSprite(5, 5, mBunnyRegions[iNextColor].getWidth(),
        mBunnyRegions[iNextColor].getHeight(), mBunnyRegions[iNextColor]);
    mNext.setScaleCenter(0, 0);
    mNext.setScale(SCALE_RATIO);

    mDropping = new ChangeableSprite(iDropColumn * 50 + GRID_START_X, 50,
        mBunnyRegions[iDropColor].getWidth(), mBunnyRegions[iDropColor].getHeight(),
        mBunnyRegions[iDropColor]);
    mDropping.setScaleCenter(0, 0);
    mDropping.setScale(SCALE_RATIO);
    mGameScene.getLastChild().attachChild(mDropping);

    // Goal bar: 10 pixels wide at x = 470, 12 × 50 = 600 pixels tall, the full board height.
    hpTotal = new Rectangle(470, GRID_START_Y, 10, GRID_HEIGHT * 50);
    hpTotal.setColor(1, 0, 0);
    hpRemaining = new Rectangle(470, GRID_START_Y, 10, GRID_HEIGHT * 50);
    hpRemaining.setColor(0, 1, 0);

    // The message window is centred on x = 240 and raised 100 pixels above the screen's middle.
    mWindow = new Sprite(240 - mWindowRegion.getWidth() / 2, 400 - mWindowRegion.getHeight() / 2
        - 100, mWindowRegion);
    txtWindow = new ChangeableText(0, 0, mGameFont, "", 150);
    txtWindow.setPosition(240 - txtWindow.getWidth() / 2, mWindow.getY() + 15);
    mWindow.setVisible(false);
    txtWindow.setVisible(false);

    mGameScene.getLastChild().attachChild(mWindow);
    mGameScene.getLastChild().attachChild(txtWindow);
    mGameScene.getLastChild().attachChild(txtTimer);
    mGameScene.getLastChild().attachChild(txtScore);
    mGameScene.getLastChild().attachChild(txtError);
    mGameScene.getLastChild().attachChild(txtSpeed);
    mGameScene.getLastChild().attachChild(mNext);
    mGameScene.getLastChild().attachChild(hpTotal);
    mGameScene.getLastChild().attachChild(hpRemaining);

    // Runs every frame. In GAME_OVER it only keeps flying sprites moving; in GAME_PLAYING it runs
    // the whole game step; any exception goes to setError, which sets GAME_ERROR and stops further
    // steps.
    this.mGameScene.registerUpdateHandler(new IUpdateHandler() {
      @Override
      public void reset() {

      }

      @Override
      public void onUpdate(final float pSecondsElapsed) {
        try {
          if (iGameState == GAME_OVER) {
            processClearing(pSecondsElapsed);
          } else if (iGameState == GAME_PLAYING) {
            if (bGuideOn) {
              // The bar runs from the top of the board down to the landing point:
              // checkDropHeight(checkHeight(column)) is the first occupied row, or 12 for an empty
              // column, which gives 12 × 50 = 600 pixels.
              rGuideBar.setPosition(iDropColumn * 50 + GRID_START_X, GRID_START_Y);
              rGuideBar.setHeight(50 * checkDropHeight(checkHeight(iDropColumn)));
            }
            // After gameReset both the current and next pieces are blank, so the first frame calls
            // getNextBunny twice: once to fill the preview and once to promote it. The loop also
            // stops on a carrot, which is type 0 but a candy.
            while (iDropColor == BUNNY_BLANK && !bDropCandy) {
              getNextBunny();
            }

            processClearing(pSecondsElapsed);

            // Moves each active loose candy. It falls at drop speed while its cell and the one
            // below are empty, otherwise creeps at 25 pixels per second. It is used up on a
            // matching bunny, on a harrumph if it is a carrot, or below y 700.
            for (int i = 0; i < alDroppedCandies.size(); i++) {
              if (alDroppedCandies.get(i).bClearing) {
                // Candy Code
                int iTempX = ((int) alDroppedCandies.get(i).sprImage.getX() - GRID_START_X) / 50;
                // The sprite's pixel position is turned into a cell by integer division: (215,
                // 330) gives column (215 − 65) / 50 = 3 and row (330 − 100) / 50 = 4.
                int iTempY = ((int) alDroppedCandies.get(i).sprImage.getY() - GRID_START_Y) / 50;
                if (iTempY + 1 < GRID_HEIGHT
                    && tPlayBoard[iTempX][iTempY + 1].iType == BUNNY_BLANK
                    && tPlayBoard[iTempX][iTempY].iType == BUNNY_BLANK) {
                  alDroppedCandies.get(i).sprImage.setPosition(
                      alDroppedCandies.get(i).sprImage.getX(),
                      alDroppedCandies.get(i).sprImage.getY() + fDropSpeed * pSecondsElapsed);
                } else {
                  alDroppedCandies.get(i).sprImage.setPosition(
                      alDroppedCandies.get(i).sprImage.getX(),
                      alDroppedCandies.get(i).sprImage.getY() + 25f * pSecondsElapsed);
                }
                // A colored candy touching an uncandied bunny of its color marks that bunny's
                // whole group as candied, through the root when the cell is a child.
                if (alDroppedCandies.get(i).iType != BUNNY_BLANK
                    && iTempY < GRID_HEIGHT
                    && iTempY >= 0
                    && tPlayBoard[iTempX][iTempY].iType == alDroppedCandies.get(i).iType
                    && tPlayBoard[iTempX][iTempY].getCandy() == false) {
                  if (tPlayBoard[iTempX][iTempY].bRoot) {
                    tPlayBoard[iTempX][iTempY].setCandy(true,
                        mBunnyCandyRegions[tPlayBoard[iTempX][iTempY].iType]);
                  } else {
                    int iParentX = (int) tPlayBoard[iTempX][iTempY].cParent.getX();
                    int iParentY = (int) tPlayBoard[iTempX][iTempY].cParent.getY();
                    tPlayBoard[iParentX][iParentY].setCandy(true,
                        mBunnyCandyRegions[tPlayBoard[iParentX][iParentY].iType]);
                  }
                  alDroppedCandies.get(i).bClearing = false;
                  alDroppedCandies.get(i).setVisibility(false);
                } else if (alDroppedCandies.get(i).iType == BUNNY_BLANK && iTempY < GRID_HEIGHT
                    && iTempY >= 0 && tPlayBoard[iTempX][iTempY].iType == BUNNY_HARRUMPH) {
                  // A carrot touching a harrumph works on the harrumph's root so the whole group
                  // is affected.
                  if (!tPlayBoard[iTempX][iTempY].bRoot) {
                    int iParentX = (int) tPlayBoard[iTempX][iTempY].cParent.getX();
                    int iParentY = (int) tPlayBoard[iTempX][iTempY].cParent.getY();
                    iTempX = iParentX;
                    iTempY = iParentY;
                  }
                  // The harrumph is restored to full health, then every non-blank group within one
                  // cell of its area is turned into harrumphs with 3 HP.
                  tPlayBoard[iTempX][iTempY].iHP = 3;
                  tPlayBoard[iTempX][iTempY].updateType(BUNNY_HARRUMPH, getHRegion(iTempX, iTempY));
                  int iTempSize = tPlayBoard[iTempX][iTempY].iSize;
                  // x and y run from one cell before the harrumph to one cell past it, a one-cell
                  // border; each group found is converted over its full square from its root, even
                  // where it reaches beyond the border.
                  for (int x = iTempX - 1; x <= iTempX + iTempSize; x++) {
                    if (x >= 0 && x < GRID_WIDTH) {
                      for (int y = iTempY - 1; y <= iTempY + iTempSize; y++) {
                        if (y >= 0 && y < GRID_HEIGHT && tPlayBoard[x][y].iType != BUNNY_BLANK) {
                          for (int a = (int) tPlayBoard[x][y].cParent.getX(); a < (int) tPlayBoard[x][y].cParent
                              .getX()
                              + tPlayBoard[x][y].iSize; a++) {
                            for (int b = (int) tPlayBoard[x][y].cParent.getY(); b < (int) tPlayBoard[x][y].cParent
                                .getY()
                                + tPlayBoard[x][y].iSize; b++) {
                              tPlayBoard[a][b].iType = BUNNY_HARRUMPH;
                              tPlayBoard[a][b].iHP = 3;
                              tPlayBoard[a][b].setCandy(false, mHarrumphRegions[0]);
                              tPlayBoard[a][b].sprImage.setTextureRegion(mHarrumphRegions[0]);
                            }
                          }
                        }
                      }
                    }
                  }
                  // Newly converted harrumph cells next to each other can now merge into larger
                  // harrumphs.
                  growBunnies();
                  alDroppedCandies.get(i).bClearing = false;
                  alDroppedCandies.get(i).setVisibility(false);
                } else if (alDroppedCandies.get(i).sprImage.getY() > 700) {
                  // A candy that found nothing is retired once it passes y 700, the bottom edge of
                  // the board.
                  alDroppedCandies.get(i).bClearing = false;
                  alDroppedCandies.get(i).setVisibility(false);
                }
              }
            }

            // Badges stay attached and are only hidden when their timer runs out; gameReset
            // detaches them.
            for (int i = 0; i < alCombos.size(); i++) {
              if (alCombos.get(i).fTimer > 0) {
                alCombos.get(i).fTimer -= pSecondsElapsed;
              } else {
                alCombos.get(i).setVisible(false);
              }
            }

            fElapsedTime += pSecondsElapsed;

            // x is recomputed from the column every frame, so a slide takes effect at once; at 125
            // pixels per second and 60 frames a second the piece moves about 2.08 pixels a frame.
            mDropping.setPosition(iDropColumn * 50 + GRID_START_X, mDropping.getY()
                + fDropSpeed * pSecondsElapsed);
            // Once the cell under the piece's bottom edge is filled or off the board, the piece is
            // placed.
            if (hitBottom(mDropping.getY(), iDropColumn)) {
              bunnyDropped();
            }

            txtScore.setText(formatScore(iScore));
            txtScore.setPosition(240 - txtScore.getWidth() / 2, 5);
            // Speed level is floor(speed / 25) − 1: 50 gives level 1, 125 gives 4, 200 gives 7.
            txtSpeed.setText("Speed: "
                + Integer.toString((int) (Math.floor(fDropSpeed / 25) - 1)));
            txtSpeed.setPosition(CAMERA_WIDTH - txtSpeed.getWidth() - 5, 35);
            // Outside challenge, medal 24 records the highest speed level reached.
            if (iGameType != TYPE_CHALLENGE) {
              if (iGameSpeed < (int) (Math.floor(fDropSpeed / 25) - 1)) {
                iGameSpeed = (int) (Math.floor(fDropSpeed / 25) - 1);
                updateAchievement(24, iGameSpeed);
              }
            }
            // Endless shows time counting up; challenge and survival show the time left.
            if (iGameType == TYPE_ENDLESS) {
              txtTimer.setText(formatTime(Math.round(fTimer + fElapsedTime)));
            } else {
              if (iGameType == TYPE_CHALLENGE) {
                txtTimer.setText(formatTime(Math.round(fTimer - fElapsedTime)));
                // In challenge, running out of time loses.
                if (fTimer - fElapsedTime < 0) {
                  gameOver(false);
                }
                // The score and survive goals count down by the points scored and the seconds
                // played.
                if (iWinCondition == WIN_SCORE) {
                  // hitBoss subtracts its argument, so this sets iEnemyHP to max − score; with a
                  // 50,000-point goal and 12,000 scored, HP becomes 38,000. The survive goal below
                  // does the same with whole seconds played.
                  hitBoss(iEnemyHP - (iEnemyMaxHP - iScore));
                } else if (iWinCondition == WIN_SURVIVE) {
                  hitBoss(iEnemyHP - (iEnemyMaxHP - (int) fElapsedTime));
                }
                // Any goal counter at 0 or below wins the level.
                if (iEnemyHP <= 0) {
                  gameOver(true);
                }
              } else {
                // In survival, outlasting the timer wins.
                txtTimer.setText(formatTime(Math.round(fTimer - fElapsedTime)));
                if (fTimer - fElapsedTime < 0) {
                  gameOver(true);
                }
              }
            }
            // Timer text is kept flush with the right edge after its width changes.
            txtTimer.setPosition(CAMERA_WIDTH - txtTimer.getWidth() - 5, 5);
          }
        } catch (Exception ex) {
          setError("GAMEUPDATE", ex);
        }
      }
    });
    this.mGameScene.setOnSceneTouchListener(this);
  }

  /**
   * Formats with comma groups of three, padding inner groups with zeros. 1,005,000 → "000", then
   * "005,000", then "1,005,000".
   */
  private String numFormat(int iNumber) {
    String sNumber = "";

    while (iNumber >= 1000) {
      if (sNumber == "") {
        sNumber = leadZeros(iNumber % 1000);
      } else {
        sNumber = leadZeros(iNumber % 1000) + "," + sNumber;
      }
      iNumber /= 1000;
    }
    if (sNumber == "") {
      sNumber = Integer.toString(iNumber % 1000);
    } else {
      sNumber = Integer.toString(iNumber % 1000) + "," + sNumber;
    }
    return sNumber;
  }

  /**
   * Pads to three digits, so 5 becomes "005"; longer numbers are unchanged.
   */
  private String leadZeros(int iNumber) {
    String sNumber = Integer.toString(iNumber);
    while (sNumber.length() < 3) {
      sNumber = "0" + sNumber;
    }
    return sNumber;
  }

  /**
   * Subtracts the damage and redraws the green bar as a share of 600 pixels, pinned to the bottom
   * of the board. At 30 of 40 HP it is 450 pixels tall at y = 100 + 600 − 450 = 250. Negative
   * damage raises HP.
   */
  private void hitBoss(int iDamage) {
    try {
      iEnemyHP -= iDamage;
      hpRemaining.setHeight((int) (iEnemyHP * 600.0 / iEnemyMaxHP));
      hpRemaining.setPosition(470, GRID_START_Y
          + (GRID_HEIGHT * 50 - hpRemaining.getHeight()));
    } catch (Exception ex) {
      setError("HITBOSS", ex);
    }
  }

  /**
   * Maps a cell type to its resting image; a value outside 0–7 yields just the folder path.
   */
  private String getBunnyImage(int iBunnyNum) {
    String strPath = "gfx/";
    switch (iBunnyNum) {
      case BUNNY_BLANK:
        strPath += "blankbunny.png";
        break;
      case BUNNY_RED:
        strPath += "redbunny.png";
        break;
      case BUNNY_ORANGE:
        strPath += "orangebunny.png";
        break;
      case BUNNY_YELLOW:
        strPath += "yellowbunny.png";
        break;
      case BUNNY_GREEN:
        strPath += "greenbunny.png";
        break;
      case BUNNY_BLUE:
        strPath += "bluebunny.png";
        break;
      case BUNNY_PURPLE:
        strPath += "purplebunny.png";
        break;
      case BUNNY_WHITE:
        strPath += "whitebunny.png";
        break;
    }

    return strPath;
  }

  /**
   * Maps a type to its candy image; type 0 is the carrot.
   */
  private String getCandyImage(int iCandyNum) {
    String strPath = "gfx/";
    switch (iCandyNum) {
      case BUNNY_CARROT:
        strPath += "carrot.png";
        break;
      case BUNNY_RED:
        strPath += "redcandy.png";
        break;
      case BUNNY_ORANGE:
        strPath += "orangecandy.png";
        break;
      case BUNNY_YELLOW:
        strPath += "yellowcandy.png";
        break;
      case BUNNY_GREEN:
        strPath += "greencandy.png";
        break;
      case BUNNY_BLUE:
        strPath += "bluecandy.png";
        break;
      case BUNNY_PURPLE:
        strPath += "purplecandy.png";
        break;
      case BUNNY_WHITE:
        strPath += "whitecandy.png";
        break;
    }

    return strPath;
  }

  /**
   * Maps a type to its candied bunny image; type 0 keeps the blank image.
   */
  private String getBunnyCandyImage(int iBunnyCandyNum) {
    String strPath = "gfx/";
    switch (iBunnyCandyNum) {
      case BUNNY_BLANK:
        strPath += "blankbunny.png";
        break;
      case BUNNY_RED:
        strPath += "redbunnycandy.png";
        break;
      case BUNNY_ORANGE:
        strPath += "orangebunnycandy.png";
        break;
      case BUNNY_YELLOW:
        strPath += "yellowbunnycandy.png";
        break;
      case BUNNY_GREEN:
        strPath += "greenbunnycandy.png";
        break;
      case BUNNY_BLUE:
        strPath += "bluebunnycandy.png";
        break;
      case BUNNY_PURPLE:
        strPath += "purplebunnycandy.png";
        break;
      case BUNNY_WHITE:
        strPath += "whitebunnycandy.png";
        break;
    }
    return strPath;
  }

  /**
   * Maps a type to the falling-piece image used while the piece drops.
   */
  private String getBunnyFallingImage(int iBunnyFallingNum) {
    String strPath = "gfx/";
    switch (iBunnyFallingNum) {
      case BUNNY_BLANK:
        strPath += "blankbunny.png";
        break;
      case BUNNY_RED:
        strPath += "redbunnyfall.png";
        break;
      case BUNNY_ORANGE:
        strPath += "orangebunnyfall.png";
        break;
      case BUNNY_YELLOW:
        strPath += "yellowbunnyfall.png";
        break;
      case BUNNY_GREEN:
        strPath += "greenbunnyfall.png";
        break;
      case BUNNY_BLUE:
        strPath += "bluebunnyfall.png";
        break;
      case BUNNY_PURPLE:
        strPath += "purplebunnyfall.png";
        break;
      case BUNNY_WHITE:
        strPath += "whitebunnyfall.png";
        break;
    }
    return strPath;
  }

  /**
   * Harrumph images by index: three health stages from full to nearly broken, then the falling
   * piece.
   */
  private String getHarrumphImage(int iHarrumphNum) {
    String strPath = "gfx/";
    switch (iHarrumphNum) {
      case 0:
        strPath += "harrumph1.png";
        break;
      case 1:
        strPath += "harrumph2.png";
        break;
      case 2:
        strPath += "harrumph3.png";
        break;
      case 3:
        strPath += "harrumphfall.png";
        break;
    }
    return strPath;
  }

  /**
   * Restarts the game scene for the chosen mode index. It clears flying sprites, blanks every cell
   * and resets counters, then loadGameTiles sets pool, speed, timer and goal. The state is left at
   * GAME_PAUSED, so nothing moves until the player taps the start window.
   */
  private void gameReset(int iModeLevel) {
    try {
      // Flying sprites are detached and dropped; loose candies are kept for reuse but retired
      // below.
      for (int i = 0; i < alClearedTiles.size(); i++) {
        mGameScene.getLastChild().detachChild(alClearedTiles.get(i).sprImage);
      }
      alClearedTiles.clear();
      for (int i = 0; i < GRID_WIDTH; i++) {
        for (int j = 0; j < GRID_HEIGHT; j++) {
          tPlayBoard[i][j].reset(mBunnyRegions[0]);
          tPlayBoard[i][j].setVisibility(true);
        }
      }
      // Paused so the start window waits for a tap; resumeGame switches to playing.
      iGameState = GAME_PAUSED;
      cTapDown = new Coords(-1, -1);
      cTapUp = new Coords(-1, -1);
      iDropColumn = 3;
      iDropColor = BUNNY_BLANK;
      iNextColor = BUNNY_BLANK;
      bDropCandy = false;
      bNextCandy = false;
      iScore = 0;
      fElapsedTime = 0;
      iEnemyHP = 0;
      iEnemyMaxHP = 0;
      iMultiplier = 0;

      for (int i = 0; i < alCombos.size(); i++) {
        mGameScene.getLastChild().detachChild(alCombos.get(i));
      }
      alCombos.clear();

      iUltraCounterGame = 0;
      iComboBunniesGame = 0;
      iClearBunniesGame = 0;
      iClearCandied = 0;
      iGameSpeed = 0;

      // Allocated on first use with seven counters, one per group size 1 to 7.
      if(iClearSizeCount==null || iClearSizeCount.length==0) { iClearSizeCount = new int[GRID_WIDTH]; }
      for (int i = 0; i < iClearSizeCount.length; i++) {
        iClearSizeCount[i] = 0;
      }
      // Sets iGameModeType after loading so gameOver can tell which list and medals the finished
      // game belongs to.
      loadGameTiles(iModeLevel);
      iGameModeType = iModeLevel;
      // Only modes with a goal counter show the bar; survival and endless keep iEnemyMaxHP at 0.
      if (iEnemyMaxHP > 0) {
        hpTotal.setVisible(true);
        hpRemaining.setVisible(true);
        hpTotal.setHeight(GRID_HEIGHT * 50);
        hpTotal.setPosition(470, GRID_START_Y);
        hpRemaining.setHeight((int) (iEnemyHP * 600.0 / iEnemyMaxHP));
        hpRemaining.setPosition(470, GRID_START_Y);
      } else {
        hpTotal.setVisible(false);
        hpRemaining.setVisible(false);
      }
      txtTimer.setText("");
      txtScore.setText("");
      txtError.setText("");
      txtSpeed.setText("");
      for (int i = 0; i < alClearedTiles.size(); i++) {
        if (alClearedTiles.get(i).bClearing) {
          alClearedTiles.get(i).bClearing = false;
          alClearedTiles.get(i).setVisibility(false);
        }
      }
      // Active loose candies from the last game are hidden and freed for reuse.
      for (int i = 0; i < alDroppedCandies.size(); i++) {
        if (alDroppedCandies.get(i).bClearing) {
          alDroppedCandies.get(i).bClearing = false;
          alDroppedCandies.get(i).setVisibility(false);
        }
      }
      // Both pieces show the blank image until the first frame's getNextBunny calls give them
      // colors.
      mDropping.setTextureRegion(mBunnyRegions[iDropColor]);
      mDropping.setScaleCenter(0, 0);
      mDropping.setScale(SCALE_RATIO);
      mNext.setTextureRegion(mBunnyRegions[iNextColor]);
      mNext.setScaleCenter(0, 0);
      mNext.setScale(SCALE_RATIO);
    } catch (Exception ex) {
      setError("gameReset", ex);
    }
  }

  /**
   * Fills the color pool and sets timer, speed, acceleration and piece chances for the current
   * game type. Every branch ends by showing the start window through prepStart.
   */
  private void loadGameTiles(int iModeLevel) {
    try {
      alGameTiles.clear();
      // Challenge levels come from the levels XML. If no element matches, the pool stays empty and
      // the first getNextBunny call ends in setError.
      if (iGameType == TYPE_CHALLENGE) {
        try {
          loadStoryLevel(iModeLevel);
        } catch (XmlPullParserException e) {
          e.printStackTrace();
        }
      } else if (iGameType == TYPE_SURVIVAL) {
        // Survival uses six of the seven colors, one removed at random.
        alGameTiles.add(BUNNY_RED);
        alGameTiles.add(BUNNY_ORANGE);
        alGameTiles.add(BUNNY_YELLOW);
        alGameTiles.add(BUNNY_GREEN);
        alGameTiles.add(BUNNY_BLUE);
        alGameTiles.add(BUNNY_PURPLE);
        alGameTiles.add(BUNNY_WHITE);
        iCandyPer = 4;
        iCarrotPer = 1;
        alGameTiles.remove(rRand.nextInt(alGameTiles.size()));
        fTimer = 600;
        fDropSpeed = 50f;
        iHarrumphPer = 4;
        // Each variant step halves the timer and harrumph chance and adds 75 to the speed: variant
        // 0 gives 600 s, 50 px/s, 4%; variant 1 gives 300 s, 125, 2%; variant 2 gives 150 s, 200,
        // 1%.
        for (int i = 0; i < iModeLevel; i++) {
          fTimer /= 2;
          fDropSpeed += 75f;
          iHarrumphPer /= 2;
        }
        fDropAccel = 1f;
        txtWindow.setText("Tap to begin");
        prepStart();
      } else if (iGameType == TYPE_ENDLESS) {
        alGameTiles.add(BUNNY_RED);
        alGameTiles.add(BUNNY_ORANGE);
        alGameTiles.add(BUNNY_YELLOW);
        alGameTiles.add(BUNNY_GREEN);
        alGameTiles.add(BUNNY_BLUE);
        alGameTiles.add(BUNNY_PURPLE);
        alGameTiles.add(BUNNY_WHITE);
        fTimer = 0; // Counts up until the game is over
        iCandyPer = 4;
        iCarrotPer = 1;
        iHarrumphPer = 1;
        fDropAccel = 1f / 3f;
        // Removes 7 − (index + 5) colors: index 0 keeps 5 colors with acceleration 1 and harrumph
        // chance 4%, index 1 keeps 6 with 2/3 and 2%, index 2 keeps all 7 with 1/3 and 1%.
        for (int i = 0; i < 7 - (iModeLevel + 5); i++) {
          alGameTiles.remove(rRand.nextInt(alGameTiles.size()));
          fDropAccel += 1f / 3f;
          iHarrumphPer *= 2;
        }
        fDropSpeed = 50f;
        txtWindow.setText("Tap to begin");
        prepStart();
      }
    } catch (Exception ex) {
      setError("loadGameTiles", ex);
    }
  }

  /**
   * Sizes the message window to the text plus 20 pixels on each side and shows it; the guide bar
   * stays hidden until resumeGame.
   */
  private void prepStart() {
    try {
      mWindow.setWidth(txtWindow.getWidth() + 40);
      mWindow.setHeight(txtWindow.getHeight() + 40);
      mWindow.setPosition(240 - mWindow.getWidth() / 2, 400 - mWindow.getHeight() / 2 - 100);
      mWindow.setVisible(true);
      txtWindow.setPosition(mWindow.getX() + 20, mWindow.getY() + 20);
      txtWindow.setVisible(true);
      rGuideBar.setVisible(false);
    } catch (Exception ex) {
      setError("prepStart", ex);
    }
  }

  /**
   * Stores progress only when it beats the saved value, so the record is a maximum: with 5 saved,
   * reporting 3 does nothing and reporting 8 stores 8. Reaching the medal's threshold marks it
   * earned and shows the gold image.
   */
  private void updateAchievement(int iMedalNum, int iMedalProgress) {
    SharedPreferences settings = getSharedPreferences(PREFS_FILE, 0);
    SharedPreferences.Editor editor = settings.edit();
    // Compares with the stored preference, not with mMedalProgress, so the saved file is what
    // counts.
    if (iMedalProgress > settings.getInt("MedalProgress" + iMedalNum, 0)) {
      editor.putInt("MedalProgress" + iMedalNum, iMedalProgress);
      mMedalProgress[iMedalNum] = iMedalProgress;
      if (iMedalProgress >= mMedalRequired[iMedalNum]) {
        mMedalGrid[iMedalNum].setTextureRegion(mMedalRegions[1]);
        editor.putBoolean("Medal" + iMedalNum, true);
      }
      editor.commit();
    }
  }

  /**
   * Reads the achievements XML resource and fills title, description and threshold for each medal
   * in order. An element is taken only if its "number" attribute equals the next expected number,
   * starting at 1; out-of-order elements are skipped.
   */
  private void loadMedalData() throws XmlPullParserException {
    int iMedalNumber = 0;

    XmlResourceParser xmlMedals = getResources().getXml(R.xml.achievements);

    try {
      // Moves past the start of the document before reading the first event type.
      xmlMedals.next();
      int eventType = xmlMedals.getEventType();
      String strTagName;

      while (eventType != XmlPullParser.END_DOCUMENT) {
        if (eventType == XmlPullParser.START_TAG) {
          strTagName = xmlMedals.getName();
          if (strTagName.compareToIgnoreCase("achievement") == 0
              && xmlMedals.getAttributeValue(null, "number").equalsIgnoreCase(
                  Integer.toString(iMedalNumber + 1))) {
            mMedalTitles[iMedalNumber] = xmlMedals.getAttributeValue(null, "name");
            mMedalDescriptions[iMedalNumber] = xmlMedals.getAttributeValue(null, "text");
            mMedalRequired[iMedalNumber] = Integer.parseInt(xmlMedals
                .getAttributeValue(null, "limit"));
            iMedalNumber++;
          }
        }
        eventType = xmlMedals.next();
      }
    } catch (IOException ex) {
      setError("loadMedalData", ex);
    } finally {
      xmlMedals.close();
    }
  }

  /**
   * Scans the whole levels XML for the chosen level. A "level" element must match both level
   * number (index + 1) and current difficulty; a "preload" element only needs the number and fills
   * the starting board.
   */
  private void loadStoryLevel(int iModeLevel) throws XmlPullParserException {
    XmlResourceParser xmlLevel = getResources().getXml(R.xml.levels);

    try {
      xmlLevel.next();
      int eventType = xmlLevel.getEventType();
      String strTagName;

      while (eventType != XmlPullParser.END_DOCUMENT) {
        if (eventType == XmlPullParser.START_TAG) {
          strTagName = xmlLevel.getName();
          if (strTagName.compareToIgnoreCase("level") == 0
              && xmlLevel.getAttributeValue(null, "number").equalsIgnoreCase(
                  Integer.toString(iModeLevel + 1))
              && xmlLevel.getAttributeValue(null, "difficulty").equalsIgnoreCase(
                  Integer.toString(iDifficulty))) {
            String strForcedColors = xmlLevel.getAttributeValue(null, "colors");
            // Each listed color goes into the pool, so "1,1,2" gives red two chances in three.
            for (int i = 0; i < strForcedColors.split(",").length; i++) {
              alGameTiles.add(Integer.parseInt(strForcedColors.split(",")[i]));
            }
            iCandyPer = Integer.parseInt(xmlLevel.getAttributeValue(null, "candies"));
            iCarrotPer = Integer.parseInt(xmlLevel.getAttributeValue(null, "carrots"));
            iHarrumphPer = Integer.parseInt(xmlLevel.getAttributeValue(null, "harrumphs"));
            fTimer = Float.parseFloat(xmlLevel.getAttributeValue(null, "timer"));
            iEnemyMaxHP = Integer.parseInt(xmlLevel.getAttributeValue(null, "bosshp"));
            iEnemyHP = iEnemyMaxHP;
            fDropSpeed = Float.parseFloat(xmlLevel.getAttributeValue(null, "speed"));
            iWinCondition = Integer.parseInt(xmlLevel.getAttributeValue(null, "goal"));
            iTargetSize = Integer.parseInt(xmlLevel.getAttributeValue(null, "target"));
            switch (iWinCondition) {
              case WIN_CLEAR:
                txtWindow.setText("Clear " + iEnemyMaxHP + " bunnies\n\nAt Least size "
                    + iTargetSize);
                break;
              case WIN_BOSS:
                txtWindow.setText("Defeat the boss\n\n(Tap to start)");
                break;
              case WIN_SCORE:
                txtWindow.setText("Score " + iEnemyMaxHP + " points");
                break;
              case WIN_SURVIVE:
                txtWindow.setText("Survive " + iEnemyMaxHP + " seconds");
                break;
              case WIN_BREAK:
                txtWindow.setText("Clear " + iEnemyMaxHP + " harrumphs");
                break;
              case WIN_CANDY:
                txtWindow.setText("Clear " + iEnemyMaxHP + " candies");
                break;
            }
            prepStart();
          }
          // The preload has attributes f0 to f11, one per row from the top, each a comma list of
          // cell values by column: 0 leaves the cell blank, 8 places a harrumph with 3 HP, and
          // other values place that color.
          if (strTagName.compareToIgnoreCase("preload") == 0
              && xmlLevel.getAttributeValue(null, "number").equalsIgnoreCase(
                  Integer.toString(iModeLevel + 1))) {
            for (int i = 0; i < GRID_HEIGHT; i++) {
              try {
                // A missing or malformed row attribute throws, and that row is skipped by the
                // empty catch.
                String[] strFloorTiles = xmlLevel.getAttributeValue(null, "f" + i).split(",");
                for (int j = 0; j < strFloorTiles.length; j++) {
                  if (Integer.parseInt(strFloorTiles[j]) != 0) {
                    // Detaching and re-attaching moves the cell's sprite to the end of the layer,
                    // so it is drawn after earlier children.
                    mGameScene.getLastChild().detachChild(tPlayBoard[j][i].sprImage);
                    if (Integer.parseInt(strFloorTiles[j]) == BUNNY_HARRUMPH) {
                      tPlayBoard[j][i].updateType(BUNNY_HARRUMPH, mHarrumphRegions[0]);
                      tPlayBoard[j][i].iHP = 3;
                    } else {
                      tPlayBoard[j][i].updateType(Integer.parseInt(strFloorTiles[j]),
                          mBunnyRegions[Integer.parseInt(strFloorTiles[j])]);
                    }
                    mGameScene.getLastChild().attachChild(tPlayBoard[j][i].sprImage);
                  }
                }
              } catch (Exception ex) {
              }
            }
          }
        }

        eventType = xmlLevel.next();
      }
    } catch (IOException ex) {
      setError("loadStoryLevel", ex);
    } finally {
      xmlLevel.close();
    }
  }

  /**
   * Formats seconds: under a minute as plain seconds, otherwise m:ss. For example 45 → "45", 125 →
   * "2:05", 600 → "10:00".
   */
  private String formatTime(int iTime) {
    try {
      if (iTime < 60) {
        return Integer.toString(iTime);
      } else if (iTime % 60 < 10) {
        return Integer.toString(iTime / 60) + ":0" + Integer.toString(iTime % 60);
      } else {
        return Integer.toString(iTime / 60) + ":" + Integer.toString(iTime % 60);
      }
    } catch (Exception ex) {
      setError("formatTime", ex);
      return "";
    }
  }

  /**
   * Adds at most two commas: 1234567 → "1234,567" → "1,234,567". Longer values keep extra digits
   * in the first group, as in "1234,567,890".
   */
  private String formatScore(int intScore) {
    String s = "";
    try {
      s = Integer.toString(intScore);
      if (s.length() > 3)
        s = s.substring(0, s.length() - 3) + "," + s.substring(s.length() - 3, s.length());
      if (s.length() > 7)
        s = s.substring(0, s.length() - 7) + "," + s.substring(s.length() - 7, s.length());
    } catch (Exception ex) {
      setError("formatScore", ex);
      s = "";
    }
    return s;
  }

  /**
   * Returns the y one cell above the highest occupied cell's iDrawY in the column. An empty column
   * gives 650, the top of the bottom row, and a column off the board gives 0.
   */
  private float checkHeight(int iColNum) {
    float fColHeight = 0;
    if (iColNum >= 0 && iColNum < GRID_WIDTH) {
      fColHeight = GRID_START_Y + 50 * (GRID_HEIGHT - 1);
      try {
        for (int i = tPlayBoard[iColNum].length - 1; i >= 0; i--) {
          if (tPlayBoard[iColNum][i].iType != BUNNY_BLANK) {
            if (tPlayBoard[iColNum][i].iDrawY - 50 < fColHeight) {
              fColHeight = tPlayBoard[iColNum][i].iDrawY - 50;
            }
          }
        }
      } catch (Exception ex) {
        setError("checkHeight", ex);
        fColHeight = 0;
      }
    }
    return fColHeight;
  }

  /**
   * Converts a y into a row and walks down past blank cells of the current drop column, returning
   * the first occupied row or 12 when none is left. Rows above the board start negative and are
   * stepped over.
   */
  private int checkDropHeight(float fDropHeight) {
    try {
      int i = (int) Math.floor((fDropHeight - GRID_START_Y) / 50);
      // Rows above the grid count as empty
      while (i < GRID_HEIGHT
          && (i < 0 || i >= GRID_HEIGHT || tPlayBoard[iDropColumn][i].iType == BUNNY_BLANK)) {
        i++;
      }
      return i;
    } catch (Exception ex) {
      setError("CHECKDROPHEIGHT", ex);
      return 0;
    }
  }

  /**
   * Places the falling piece where it stands. Score gains the distance still to fall plus 1000, so
   * an early drop earns more: a drop from y 50 into an empty column adds 650 − 50 + 1000 = 1600.
   * Afterwards merges are checked and the next piece starts in column 3.
   */
  private void bunnyDropped() {
    try {
      int iDistance = (int) (checkHeight(iDropColumn) - mDropping.getY());
      iMultiplier = 0;
      // iGridY is the empty row just above the first occupied one; -1 means the column is full to
      // the top.
      int iGridY = checkDropHeight(mDropping.getY()) - 1;
      // A bunny or harrumph with no room loses the game; a candy can still land on the top group.
      if (iGridY < 0 && bDropCandy == false) {
        gameOver(false);
      } else {
        // A candy on an uncandied bunny of its own color marks that group candied through its
        // root.
        if (bDropCandy && iGridY < GRID_HEIGHT - 1
            && iDropColor == tPlayBoard[iDropColumn][iGridY + 1].iType
            && tPlayBoard[iDropColumn][iGridY + 1].getCandy() == false) {
          if (tPlayBoard[iDropColumn][iGridY + 1].bRoot) {
            tPlayBoard[iDropColumn][iGridY + 1].setCandy(true,
                mBunnyCandyRegions[tPlayBoard[iDropColumn][iGridY + 1].iType]);
          } else {
            int iParentX = (int) tPlayBoard[iDropColumn][iGridY + 1].cParent.getX();
            int iParentY = (int) tPlayBoard[iDropColumn][iGridY + 1].cParent.getY();
            tPlayBoard[iParentX][iParentY].setCandy(true,
                mBunnyCandyRegions[tPlayBoard[iParentX][iParentY].iType]);
          }
        } else if (bDropCandy && iGridY < GRID_HEIGHT - 1) {
          // Any other candy becomes a loose candy at the landing cell, reusing a free slot before
          // adding a new one; the update handler then moves it.
          int iClearIndex = -1;
          for (int x = 0; x < alDroppedCandies.size(); x++) {
            if (alDroppedCandies.get(x).bClearing == false) {
              iClearIndex = x;
              alDroppedCandies.get(x).bClearing = true;
              alDroppedCandies.get(x).updateType(iDropColor, mCandyRegions[iDropColor]);
              alDroppedCandies.get(x).setVisibility(true);
              if (iGridY >= 0) {
                alDroppedCandies.get(x).sprImage.setPosition(
                    tPlayBoard[iDropColumn][iGridY].sprImage.getX(),
                    tPlayBoard[iDropColumn][iGridY].sprImage.getY());
              }
              alDroppedCandies.get(x).setScale(1);
              break;
            }
          }
          if (iClearIndex == -1) {
            iClearIndex = alDroppedCandies.size();
            alDroppedCandies.add(new Tile(iDropColumn, iGridY, iDropColor, 1, true,
                mCandyRegions[iDropColor]));
            alDroppedCandies.get(iClearIndex).bClearing = true;
            mGameScene.getLastChild().attachChild(alDroppedCandies.get(iClearIndex).sprImage);
          }
        } else if (bDropCandy == false) {
          // Harrumphs start with 3 HP and the full-health image.
          if (iDropColor == BUNNY_HARRUMPH) {
            tPlayBoard[iDropColumn][iGridY].updateType(iDropColor, mHarrumphRegions[0]);
            tPlayBoard[iDropColumn][iGridY].iHP = 3;
          } else {
            tPlayBoard[iDropColumn][iGridY].updateType(iDropColor, mBunnyRegions[iDropColor]);
          }
        }
        // iMultiplier was reset above, so merges caused by this landing start a fresh combo count.
        growBunnies();
        iDropColumn = 3;
        getNextBunny();
        iScore += iDistance + 1000;
      }

    } catch (Exception ex) {
      setError("bunnyDropped", ex);
    }
  }

  /**
   * Promotes the preview to the falling piece at y 50, one row above the board, then rolls the
   * next piece. It takes a color from the pool and one roll r from 0 to 99: r below the candy
   * chance makes a candy, and r at or above 100 minus the harrumph chance makes a harrumph. A
   * separate roll can turn it into a carrot.
   */
  private void getNextBunny() {
    try {
      iDropColor = iNextColor;
      bDropCandy = bNextCandy;
      if (bDropCandy) {
        mDropping.setTextureRegion(mCandyRegions[iDropColor]);
        mDropping.setPosition(iDropColumn * 50 + GRID_START_X, 50);
      } else if (iDropColor == BUNNY_HARRUMPH) {
        mDropping.setTextureRegion(mHarrumphRegions[3]);
        mDropping.setPosition(iDropColumn * 50 + GRID_START_X, 50);
      } else {
        mDropping.setTextureRegion(mBunnyFallingRegions[iDropColor]);
        mDropping.setPosition(iDropColumn * 50 + GRID_START_X, 50);
      }
      mDropping.setScaleCenter(0, 0);
      mDropping.setScale(SCALE_RATIO);
      // Uniform draw from the pool; a pool listing a color twice makes it twice as likely.
      iNextColor = alGameTiles.get(rRand.nextInt(alGameTiles.size()));
      int iRandom = rRand.nextInt(100);
      if (iRandom < iCandyPer) {
        bNextCandy = true;
      } else {
        bNextCandy = false;
      }
      if (bNextCandy) {
        mNext.setTextureRegion(mCandyRegions[iNextColor]);
      } else {
        // With 4% candy and 4% harrumph, rolls 0–3 give a candy and 96–99 a harrumph; if the two
        // ranges overlap, candy wins.
        if (iRandom >= (100 - iHarrumphPer)) {
          iNextColor = BUNNY_HARRUMPH;
          mNext.setTextureRegion(mHarrumphRegions[0]);
        } else {
          mNext.setTextureRegion(mBunnyRegions[iNextColor]);
        }
      }
      // The carrot roll is independent and replaces whatever was chosen, as a type-0 candy.
      if (iCarrotPer > rRand.nextInt(100)) {
        iNextColor = BUNNY_CARROT;
        bNextCandy = true;
        mNext.setTextureRegion(mCandyRegions[iNextColor]);
      }
      mNext.setScaleCenter(0, 0);
      mNext.setScale(SCALE_RATIO);
    } catch (Exception ex) {
      setError("getNextBunny", ex);
    }
  }

  /**
   * Full-board merge pass; the start (0, 0) with moved size 1 never equals a real merge size, so
   * every merge found here counts toward combos.
   */
  private void growBunnies() {
    try {
      growBunnies(0, 0, 1);
    } catch (Exception ex) {
      setError("growBunnies()", ex);
    }
  }

  /**
   * Looks for square groups from size 7 down to 2, so the largest square forms first, starting
   * from the given cell. Each new square hides all its cells, makes (i, j) the root scaled to the
   * size and keeps candy if any cell had it. Four red cells at (2, 9), (3, 9), (2, 10), (3, 10)
   * become one 2×2 rooted at (2, 9).
   */
  private void growBunnies(int iStart, int jStart, int iMovedSize) {
    for (int iSize = GRID_WIDTH; iSize >= 2; iSize--) {
      for (int i = iStart; i < GRID_WIDTH - (iSize - 1); i++) {
        for (int j = jStart; j < GRID_HEIGHT - (iSize - 1); j++) {
          boolean bHasCandy = false;
          try {
            if (tPlayBoard[i][j].iType != BUNNY_BLANK && tPlayBoard[i][j].iType != BUNNY_HARRUMPH
                && isMatch(i, j, iSize)) {
              // A square already formed at this exact size is skipped, so repeated passes do not
              // re-merge it.
              if (iSize != tPlayBoard[i][j].iSize) {
                for (int x = i; x < i + iSize; x++) {
                  for (int y = j; y < j + iSize; y++) {
                    tPlayBoard[x][y].setScale(1);
                    tPlayBoard[x][y].setVisibility(false);
                    tPlayBoard[x][y].setRoot(false, i, j);

                    bHasCandy = bHasCandy || tPlayBoard[x][y].getCandy();
                    tPlayBoard[x][y].setCandy(false, mBunnyCandyRegions[0]);
                  }
                }
                tPlayBoard[i][j].setScale(iSize);
                tPlayBoard[i][j].setVisibility(true);
                tPlayBoard[i][j].setRoot(true, i, j);
                tPlayBoard[i][j].setCandy(bHasCandy, mBunnyCandyRegions[tPlayBoard[i][j].iType]);
                // Re-forming a group that flattenBoard just moved, at its own position and size,
                // is not counted as a combo.
                if (i == iStart && j == jStart && iSize == iMovedSize) {
                  completeGrow(i, j, false);
                } else {
                  completeGrow(i, j, true);
                }
              }
            } else if (tPlayBoard[i][j].iType == BUNNY_HARRUMPH && isMatch(i, j, iSize)) {
              // Harrumphs merge like bunnies but get size² × 5 HP: 20 for a 2×2, 45 for a 3×3, 125
              // for a 5×5. Their merges are never combo-eligible.
              if (iSize != tPlayBoard[i][j].iSize) {
                for (int x = i; x < i + iSize; x++) {
                  for (int y = j; y < j + iSize; y++) {
                    tPlayBoard[x][y].setScale(1);
                    tPlayBoard[x][y].setVisibility(false);
                    tPlayBoard[x][y].setRoot(false, i, j);
                    tPlayBoard[x][y].iHP = 0;

                    bHasCandy = bHasCandy || tPlayBoard[x][y].getCandy();
                    tPlayBoard[x][y].setCandy(false, mBunnyCandyRegions[0]);
                  }
                }
                tPlayBoard[i][j].setScale(iSize);
                tPlayBoard[i][j].setVisibility(true);
                tPlayBoard[i][j].setRoot(true, i, j);
                tPlayBoard[i][j].iHP = (int) Math.pow(iSize, 2) * 5;
                // A 5×5 harrumph is the boss. On a boss level its HP becomes the goal counter, so
                // hitting it fills the goal bar.
                if (iSize == 5 && iWinCondition == WIN_BOSS) {
                  iEnemyMaxHP = tPlayBoard[i][j].iHP;
                  iEnemyHP = iEnemyMaxHP;
                }
                tPlayBoard[i][j].setCandy(bHasCandy, mHarrumphRegions[0]);
                tPlayBoard[i][j].updateType(BUNNY_HARRUMPH, getHRegion(i, j));
                completeGrow(i, j, false);
              }
            }
          } catch (Exception ex) {
            setError("growBunnies(i,i,i)", ex);
            return;
          }
        }
      }
    }
  }

  /**
   * Plays the munch sound and, when eligible, advances the combo. The first eligible merge after a
   * landing only raises iMultiplier from 0 to 1; later ones add 100000 × multiplier − 1 points and
   * show a badge for 2 seconds, so the next merge earns 99,999 and the one after 199,999.
   */
  private void completeGrow(int x, int y, boolean bComboEligible) {
    try {
      if (bSoundOn) {
        mMunch.play();
      }
      if (bComboEligible) {
        if (iMultiplier > 0) {
          iScore += 100000 * iMultiplier - 1;
          // Badges 1 to 4 follow the multiplier; multiplier 5 and above reuse the last badge.
          if (iMultiplier < 5) {
            alCombos
                .add(new ChangeableSprite(x * 50 + GRID_START_X, y * 50 + GRID_START_Y, 64, 64,
                    mComboRegions[iMultiplier - 1]));
          } else {
            alCombos.add(new ChangeableSprite(x * 50 + GRID_START_X, y * 50 + GRID_START_Y, 64, 64,
                mComboRegions[4]));
          }
          // Combo medals are tracked only outside challenge levels; medals 10 and 11 receive
          // multiplier + 1.
          if (iGameType != TYPE_CHALLENGE) {
            updateAchievement(10, iMultiplier + 1);
            updateAchievement(11, iMultiplier + 1);
            iComboBunniesGame++;
            iComboBunniesTotal++;
            updateAchievement(13, iComboBunniesGame);
            updateAchievement(14, iComboBunniesTotal);
            if (iMultiplier == 5) {
              iUltraCounterGame++;
              updateAchievement(12, iUltraCounterGame);
            }
          }
          alCombos.get(alCombos.size() - 1).setTimer(2);
          mGameScene.getLastChild().attachChild(alCombos.get(alCombos.size() - 1));
        }
        iMultiplier++;
      }
    } catch (Exception ex) {
      setError("completeGrow", ex);
    }
  }

  /**
   * Clears the group at (i, j) and returns its points. A child cell redirects to its root; a lone
   * 1×1 is cleared only if candied or when forced by a carrot. Points are size³ × (size − 1) ×
   * 5000: a 2×2 gives 40,000, a 3×3 270,000, a forced 1×1 0. The board is then blanked, nearby
   * harrumphs hurt, flattened and regrown.
   */
  private int clearBunny(int i, int j, boolean bSingleOverride) {
    try {
      if (tPlayBoard[i][j].iType != BUNNY_BLANK && tPlayBoard[i][j].iType != BUNNY_HARRUMPH) {
        if (!tPlayBoard[i][j].bRoot) {
          return clearBunny((int) tPlayBoard[i][j].cParent.getX(),
              (int) tPlayBoard[i][j].cParent.getY(), bSingleOverride);
        } else {
          if (tPlayBoard[i][j].iSize != 1 || tPlayBoard[i][j].getCandy() || bSingleOverride) {
            if (this.iWinCondition == WIN_BOSS) {
              // Boss damage is 2 × size² × (size − 1): 8 for a 2×2, 36 for a 3×3.
              hitBoss(2 * (tPlayBoard[i][j].iSize * tPlayBoard[i][j].iSize * (tPlayBoard[i][j].iSize - 1)));
            }
            if (iWinCondition == WIN_CLEAR && tPlayBoard[i][j].iSize >= iTargetSize) {
              hitBoss(1);
            }
            // For the "candies" goal, each candied square counts as one.
            if (iWinCondition == WIN_CANDY && tPlayBoard[i][j].getCandy()) {
              hitBoss(1);
            }
            // A candied group hits harrumphs up to its own size away; a plain one hits only
            // adjacent cells.
            int iDamageRange = 1;
            if (tPlayBoard[i][j].getCandy()) {
              iDamageRange = tPlayBoard[i][j].iSize;
            }
            int iSize = tPlayBoard[i][j].iSize;
            // A group the full board width (7) counts toward the fat-bunny medals.
            if (iGameType != TYPE_CHALLENGE && iSize == GRID_WIDTH) {
              updateAchievement(17, 1);
              iClearFatBunnies++;
              updateAchievement(18, iClearFatBunnies);
              updateAchievement(39, iClearFatBunnies);
            }
            if (iGameType != TYPE_CHALLENGE) {
              if (tPlayBoard[i][j].getCandy()) {
                iClearCandied++;
              }
            }
            // On challenge page 1 a clear leaves two motionless sprites, the bunny and a drop,
            // which then fall under processClearing's gravity without spinning. Elsewhere it
            // bursts into small spinning bunnies.
            if (iGameType == TYPE_CHALLENGE && iCurrentPage == 1) {
              for (int iRain = 0; iRain < 2; iRain++) {
                int iClearIndex = -1;
                float fHVel = 0f;
                float fVVel = 0f;
                for (int x = 0; x < alClearedTiles.size(); x++) {
                  if (alClearedTiles.get(x).bClearing == false) {
                    iClearIndex = x;
                    alClearedTiles.get(x).bClearing = true;
                    if (iRain == 1) {
                      alClearedTiles.get(x).updateType(tPlayBoard[i][j].iType, mRainRegion);
                    } else {
                      if (tPlayBoard[i][j].getCandy()) {
                        alClearedTiles.get(x).updateType(tPlayBoard[i][j].iType,
                            mBunnyCandyRegions[tPlayBoard[i][j].iType]);
                      } else {
                        alClearedTiles.get(x).updateType(tPlayBoard[i][j].iType,
                            mBunnyRegions[tPlayBoard[i][j].iType]);
                      }
                    }
                    alClearedTiles.get(x).sprImage.setPosition(tPlayBoard[i][j].sprImage.getX(),
                        tPlayBoard[i][j].sprImage.getY());
                    alClearedTiles.get(x).setScale(tPlayBoard[i][j].iSize);
                    alClearedTiles.get(x).setVisibility(true);
                    alClearedTiles.get(x).setVelocities(fHVel, fVVel);
                    break;
                  }
                }
                if (iClearIndex == -1) {
                  iClearIndex = alClearedTiles.size();
                  if (iRain == 1) {
                    alClearedTiles.add(new Tile(i, j, tPlayBoard[i][j].iType, 1, true, mRainRegion));
                  } else {
                    if (tPlayBoard[i][j].getCandy()) {
                      alClearedTiles.add(new Tile(i, j, tPlayBoard[i][j].iType, 1, true,
                          mBunnyCandyRegions[tPlayBoard[i][j].iType]));
                    } else {
                      alClearedTiles.add(new Tile(i, j, tPlayBoard[i][j].iType, 1, true,
                          mBunnyRegions[tPlayBoard[i][j].iType]));
                    }
                  }
                  alClearedTiles.get(iClearIndex).sprImage.setPosition(
                      tPlayBoard[i][j].sprImage.getX(), tPlayBoard[i][j].sprImage.getY());
                  alClearedTiles.get(iClearIndex).clear();
                  alClearedTiles.get(iClearIndex).setVelocities(fHVel, fVVel);
                  alClearedTiles.get(iClearIndex).setScale(tPlayBoard[i][j].iSize);
                  mGameScene.getLastChild().attachChild(alClearedTiles.get(iClearIndex).sprImage);
                }
              }
            } else {
              // A group of size s bursts into s² small sprites, two for a 1×1.
              double dMiniBunnies = Math.pow(iSize, 2);
              if (dMiniBunnies == 1) {
                dMiniBunnies *= 2;
              }
              for (int y = 0; y < dMiniBunnies; y++) {
                // Horizontal velocity is in [-1, 1) and vertical in [-4, 0), so every burst sprite
                // starts moving upward before gravity pulls it back.
                float fHVel = (rRand.nextFloat() * 2) - 1;
                float fVVel = (rRand.nextFloat() * 4) - 4;
                int iClearIndex = -1;
                for (int x = 0; x < alClearedTiles.size(); x++) {
                  if (alClearedTiles.get(x).bClearing == false) {
                    iClearIndex = x;
                    alClearedTiles.get(x).bClearing = true;
                    if (tPlayBoard[i][j].getCandy()) {
                      alClearedTiles.get(x).updateType(tPlayBoard[i][j].iType,
                          mBunnyCandyRegions[tPlayBoard[i][j].iType]);
                    } else {
                      alClearedTiles.get(x).updateType(tPlayBoard[i][j].iType,
                          mBunnyRegions[tPlayBoard[i][j].iType]);
                    }
                    // Starts from the group's centre: offset (size − 1) × 25 from the root, drawn
                    // at 25/128 of the texture, which is 25 pixels.
                    alClearedTiles.get(x).sprImage.setPosition(
                        tPlayBoard[i][j].sprImage.getX() + (iSize - 1) * 25,
                        tPlayBoard[i][j].sprImage.getY() + (iSize - 1) * 25);
                    alClearedTiles.get(x).setScale(1);
                    alClearedTiles.get(x).setVisibility(true);
                    alClearedTiles.get(x).setVelocities(fHVel, fVVel);
                    alClearedTiles.get(x).sprImage.setScale(25f / 128f);
                    break;
                  }
                }
                if (iClearIndex == -1) {
                  iClearIndex = alClearedTiles.size();
                  if (tPlayBoard[i][j].getCandy()) {
                    alClearedTiles.add(new Tile(i, j, tPlayBoard[i][j].iType, 1, true,
                        mBunnyCandyRegions[tPlayBoard[i][j].iType]));
                  } else {
                    alClearedTiles.add(new Tile(i, j, tPlayBoard[i][j].iType, 1, true,
                        mBunnyRegions[tPlayBoard[i][j].iType]));
                  }
                  alClearedTiles.get(iClearIndex).sprImage.setPosition(
                      tPlayBoard[i][j].sprImage.getX() + (iSize - 1) * 25,
                      tPlayBoard[i][j].sprImage.getY() + (iSize - 1) * 25);
                  alClearedTiles.get(iClearIndex).clear();
                  alClearedTiles.get(iClearIndex).setVelocities(fHVel, fVVel);
                  alClearedTiles.get(iClearIndex).sprImage.setScale(25f / 128f);
                  mGameScene.getLastChild().attachChild(alClearedTiles.get(iClearIndex).sprImage);
                }
              }
            }

            // Every cell of the group becomes a blank 1×1 root before harrumph damage is applied,
            // so the loop below meets only harrumph cells.
            for (int x = i; x < i + iSize; x++) {
              for (int y = j; y < j + iSize; y++) {
                tPlayBoard[x][y].setRoot(true, x, y);
                tPlayBoard[x][y].setScale(1);
                tPlayBoard[x][y].setVisibility(true);
                tPlayBoard[x][y].updateType(BUNNY_BLANK, mBunnyRegions[BUNNY_BLANK]);
                tPlayBoard[x][y].setCandy(false, mBunnyCandyRegions[tPlayBoard[x][y].iType]);
              }
            }
            // Each harrumph cell inside the band costs its root 1 HP, so a larger harrumph loses
            // one HP per cell it has in range; a 2×2 fully inside loses 4.
            for (int x = i - iDamageRange; x < i + iSize + iDamageRange; x++) {
              for (int y = j - iDamageRange; y < j + iSize + iDamageRange; y++) {
                if ((x >= 0 && x < GRID_WIDTH) && (y >= 0 && y < GRID_HEIGHT)) {
                  // Damage neighbouring harrumphs
                  if (tPlayBoard[x][y].iType == BUNNY_HARRUMPH) {
                    int pX = (int) tPlayBoard[x][y].cParent.getX();
                    int pY = (int) tPlayBoard[x][y].cParent.getY();
                    tPlayBoard[pX][pY].iHP--;
                    // On a boss level, each hit on the 5×5 boss also lowers the goal counter.
                    if (tPlayBoard[pX][pY].iSize == 5 && iWinCondition == WIN_BOSS) {
                      hitBoss(1);
                    }
                    tPlayBoard[pX][pY].updateType(BUNNY_HARRUMPH, getHRegion(pX, pY));
                    // A broken harrumph is cleared at once; its cells become blank, so later cells
                    // of the same loop no longer hit it.
                    if (tPlayBoard[pX][pY].iHP <= 0) {
                      if (iWinCondition == WIN_BREAK) {
                        hitBoss(1);
                      }
                      clearHarrumph(pX, pY);
                    }
                  }
                }
              }
            }
            // flattenBoard returns true while anything fell, so this repeats until no group can
            // drop further.
            while (flattenBoard()) {
            }
            growBunnies();
            if (bSoundOn) {
              mExplosion.play();
            }
            // Each clear speeds up later pieces by fDropAccel.
            fDropSpeed += fDropAccel;
            if (iGameType != TYPE_CHALLENGE) {
              iClearBunniesGame++;
              iClearBunniesTotal++;
              updateAchievement(15, iClearBunniesGame);
              updateAchievement(16, iClearBunniesTotal);
            }
            // Records this size for the all-sizes medal that gameOver checks on a won level.
            iClearSizeCount[iSize - 1]++;
            return (int) Math.pow(iSize, 3) * (iSize - 1) * 5000;
          }
        }
      }
    } catch (Exception ex) {
      setError("clearBunny", ex);
      return 0;
    }
    return 0;
  }

  /**
   * Blanks every cell of a broken harrumph, reports the harrumph medals (20 for the total, 21 for
   * a size of 3 or more) and sends one spinning sprite of the harrumph's size flying.
   */
  private void clearHarrumph(int x, int y) {
    try {
      int iTempSize = tPlayBoard[x][y].iSize;
      for (int i = x; i < x + iTempSize; i++) {
        for (int j = y; j < y + iTempSize; j++) {
          tPlayBoard[i][j].setRoot(true, i, j);
          tPlayBoard[i][j].setScale(1);
          tPlayBoard[i][j].setVisibility(true);
          tPlayBoard[i][j].updateType(BUNNY_BLANK, mBunnyRegions[BUNNY_BLANK]);
          tPlayBoard[i][j].setCandy(false, mBunnyCandyRegions[tPlayBoard[i][j].iType]);
          tPlayBoard[i][j].iHP = 0;
        }
      }
      iClearHarrumphTotal++;
      updateAchievement(20, iClearHarrumphTotal);
      if (iTempSize >= 3) {
        updateAchievement(21, 1);
      }

      int iClearIndex = -1;
      float fHVel = (rRand.nextFloat() * 2) - 1;
      float fVVel = (rRand.nextFloat() * 4) - 4;
      for (int i = 0; i < alClearedTiles.size(); i++) {
        if (alClearedTiles.get(i).bClearing == false) {
          iClearIndex = i;
          alClearedTiles.get(i).bClearing = true;

          alClearedTiles.get(i).updateType(BUNNY_HARRUMPH, mHarrumphRegions[2]);
          alClearedTiles.get(i).sprImage.setPosition(tPlayBoard[x][y].sprImage.getX(),
              tPlayBoard[x][y].sprImage.getY());
          alClearedTiles.get(i).setScale(iTempSize);
          alClearedTiles.get(i).setVisibility(true);
          alClearedTiles.get(i).setVelocities(fHVel, fVVel);
          break;
        }
      }
      if (iClearIndex == -1) {
        iClearIndex = alClearedTiles.size();
        alClearedTiles.add(new Tile(x, y, BUNNY_HARRUMPH, iTempSize, true, mHarrumphRegions[2]));
        alClearedTiles.get(iClearIndex).sprImage.setPosition(tPlayBoard[x][y].sprImage.getX(),
            tPlayBoard[x][y].sprImage.getY());
        alClearedTiles.get(iClearIndex).clear();
        alClearedTiles.get(iClearIndex).setVelocities(fHVel, fVVel);
        mGameScene.getLastChild().attachChild(alClearedTiles.get(iClearIndex).sprImage);
      }
    } catch (Exception ex) {
      setError("CLEARHARRUMPH", ex);
    }
  }

  /**
   * Picks the harrumph image from remaining health. For a 1×1, HP 3 is stage 0 and HP 2 stage 1,
   * anything else stage 2. Larger harrumphs compare with thirds of their size² × 5 starting HP: a
   * 2×2 at 14–20 HP is stage 0, at 7–13 stage 1, below that stage 2.
   */
  private TextureRegion getHRegion(int pX, int pY) {
    try {
      if (tPlayBoard[pX][pY].iSize == 1) {
        return tPlayBoard[pX][pY].iHP == 3 ? mHarrumphRegions[0]
            : tPlayBoard[pX][pY].iHP == 2 ? mHarrumphRegions[1] : mHarrumphRegions[2];
      } else {
        return tPlayBoard[pX][pY].iHP > (Math.pow(tPlayBoard[pX][pY].iSize, 2) * 10 / 3) ? mHarrumphRegions[0]
            : tPlayBoard[pX][pY].iHP > (Math.pow(tPlayBoard[pX][pY].iSize, 2) * 5 / 3) ? mHarrumphRegions[1]
                : mHarrumphRegions[2];
      }
    } catch (Exception ex) {
      setError("GETHREGION", ex);
      return mHarrumphRegions[0];
    }
  }

  /**
   * Drops every root group whose row directly below is blank across its width by one row and
   * re-forms it with growBunnies from its new corner. Rows are scanned top to bottom, so a group
   * moved to row j + 1 is met again in the same pass and can keep falling. Returns whether
   * anything moved.
   */
  private boolean flattenBoard() {
    boolean bValidDrop = false;
    for (int i = 0; i < GRID_WIDTH; i++) {
      for (int j = 0; j < GRID_HEIGHT; j++) {
        try {
          if (tPlayBoard[i][j].iType != BUNNY_BLANK && tPlayBoard[i][j].bRoot) {
            int iTempSize = tPlayBoard[i][j].iSize;
            int iTempType = tPlayBoard[i][j].iType;
            int iTempHP = tPlayBoard[i][j].iHP;
            boolean bHasCandy = tPlayBoard[i][j].getCandy();
            boolean bEmptyRow;
            // Groups that already touch the bottom row cannot fall.
            if (j + iTempSize < GRID_HEIGHT) {
              bEmptyRow = true;
              for (int x = i; x < i + iTempSize; x++) {
                if (tPlayBoard[x][j + iTempSize].iType != BUNNY_BLANK) {
                  bEmptyRow = false;
                }
              }
              if (bEmptyRow) {
                for (int x = i; x < i + iTempSize; x++) {
                  // The group's old top row becomes blank and the rows below are refilled as
                  // separate 1×1 cells of the group's type, which growBunnies then merges back
                  // into one group.
                  for (int y = j; y < j + iTempSize + 1; y++) {
                    if (y == j) {
                      tPlayBoard[x][y].setRoot(true, x, y);
                      tPlayBoard[x][y].setScale(1);
                      tPlayBoard[x][y].setVisibility(true);
                      tPlayBoard[x][y].iHP = 0;
                      tPlayBoard[x][y].updateType(BUNNY_BLANK, mBunnyRegions[BUNNY_BLANK]);
                      tPlayBoard[x][y].setCandy(false, mBunnyCandyRegions[BUNNY_BLANK]);
                    } else {
                      tPlayBoard[x][y].setRoot(true, x, y);
                      tPlayBoard[x][y].setScale(1);
                      tPlayBoard[x][y].setVisibility(true);
                      if (iTempType == BUNNY_HARRUMPH) {
                        tPlayBoard[x][y].iHP = iTempHP;
                        tPlayBoard[x][y].updateType(iTempType, mHarrumphRegions[0]);
                        tPlayBoard[x][y].setCandy(false, mHarrumphRegions[0]);
                        tPlayBoard[x][y].updateType(BUNNY_HARRUMPH, getHRegion(x, y));
                      } else {
                        tPlayBoard[x][y].updateType(iTempType, mBunnyRegions[iTempType]);
                        tPlayBoard[x][y]
                            .setCandy(false, mBunnyCandyRegions[tPlayBoard[x][y].iType]);
                        tPlayBoard[x][y].iHP = 0;
                      }
                    }
                    bValidDrop = true;
                  }
                }
                // Candy is moved onto the new top-left cell so the re-formed root keeps it.
                if (iTempType == BUNNY_HARRUMPH) {
                  tPlayBoard[i][j + 1].setCandy(bHasCandy, mHarrumphRegions[0]);
                } else {
                  tPlayBoard[i][j + 1].setCandy(bHasCandy,
                      mBunnyCandyRegions[tPlayBoard[i][j + 1].iType]);
                }
                growBunnies(i, j + 1, iTempSize);
              }
            }
          }
        } catch (Exception ex) {
          setError("flattenBoard", ex);
          return bValidDrop;
        }
      }
    }
    return bValidDrop;
  }

  /**
   * True when the size × size square at (i, j) has one type throughout and does not cut across an
   * existing group. A root inside must fit with its whole group, and a child's parent must not lie
   * above or left of (i, j). Testing a 2×2 at (2, 5) fails if (2, 5) belongs to a group rooted at
   * (1, 5).
   */
  private boolean isMatch(int i, int j, int iSize) {
    try {
      int iType = tPlayBoard[i][j].iType;
      for (int x = i; x < i + iSize; x++) {
        for (int y = j; y < j + iSize; y++) {
          if (iType != tPlayBoard[x][y].iType
              || (tPlayBoard[x][y].bRoot && (x - i + tPlayBoard[x][y].iSize > iSize || y - j
                  + tPlayBoard[x][y].iSize > iSize))
              || (!tPlayBoard[x][y].bRoot && (tPlayBoard[x][y].cParent.getX() < i || tPlayBoard[x][y].cParent
                  .getY() < j))) {
            return false;
          }
        }
      }
      return true;
    } catch (Exception ex) {
      setError("isMatch", ex);
    }
    return false;
  }

  /**
   * Records where the gesture began; processUpClick classifies it when the finger lifts.
   */
  private void processDownClick(float fClickX, float fClickY) {
    try {
      cTapDown.setCoords(fClickX, fClickY);
    } catch (Exception ex) {
      setError("processDownClick", ex);
    }
  }

  /**
   * Ends a gesture. A release on the pause button toggles pause; otherwise Coords.directionTo
   * gives the kind of gesture. A tap clears the tapped group or uses a tapped carrot, a sideways
   * swipe slides the piece one column and a downward swipe drops it at once.
   */
  private void processUpClick(float fClickX, float fClickY) {
    if (sprPause.contains(fClickX, fClickY)) {
      if (iGameState == GAME_PLAYING) {
        pauseGame();
      } else {
        resumeGame();
      }
    } else {
      try {
        // Only a gesture with a recorded start is acted on.
        if (cTapDown.getX() != -1 && cTapDown.getY() != -1) {
          cTapUp.setCoords(fClickX, fClickY);
          Coords cClick;
          // 0 = click, 2 = left, 3 = right, 4 = down
          switch (cTapDown.directionTo(cTapUp)) {
            case 0:
              cClick = findClick(cTapDown, cTapUp);
              boolean bCarrotClick = false;
              // A tap inside an active loose carrot sprite looks for a color beside it. It checks
              // the cell under its centre, then under its top edge, then under its bottom edge.
              for (int i = 0; i < alDroppedCandies.size(); i++) {
                if (alDroppedCandies.get(i).bClearing
                    && alDroppedCandies.get(i).iType == BUNNY_BLANK
                    && alDroppedCandies.get(i).sprImage.getX() < cTapDown.getX()
                    && alDroppedCandies.get(i).sprImage.getX() + 50f > cTapDown.getX()
                    && alDroppedCandies.get(i).sprImage.getY() < cTapDown.getY()
                    && alDroppedCandies.get(i).sprImage.getY() + 50f > cTapDown.getY()) {
                  cTapDown.setCoords(25 + alDroppedCandies.get(i).sprImage.getX(),
                      alDroppedCandies.get(i).sprImage.getY() + 25);
                  cTapUp.setCoords(25 + alDroppedCandies.get(i).sprImage.getX(),
                      alDroppedCandies.get(i).sprImage.getY() + 25);
                  cClick = findClick(cTapDown, cTapUp);
                  if (cClick.getY() >= 0 && cClick.getY() < GRID_HEIGHT) {
                    int iFullClearType = tPlayBoard[(int) cClick.getX()][(int) cClick.getY()].iType;
                    // If that cell is empty or a harrumph, the cell under its top edge is tried
                    // next, and then the cell under its bottom edge while that is on the board.
                    if (iFullClearType == BUNNY_BLANK || iFullClearType == BUNNY_HARRUMPH) {
                      cTapDown.setCoords(25 + alDroppedCandies.get(i).sprImage.getX(),
                          alDroppedCandies.get(i).sprImage.getY());
                      cTapUp.setCoords(25 + alDroppedCandies.get(i).sprImage.getX(),
                          alDroppedCandies.get(i).sprImage.getY());
                      cClick = findClick(cTapDown, cTapUp);
                      iFullClearType = tPlayBoard[(int) cClick.getX()][(int) cClick.getY()].iType;
                    }
                    if ((iFullClearType == BUNNY_BLANK || iFullClearType == BUNNY_HARRUMPH)
                        && cClick.getY() + 1 < GRID_HEIGHT) {
                      cTapDown.setCoords(25 + alDroppedCandies.get(i).sprImage.getX(),
                          alDroppedCandies.get(i).sprImage.getY() + 50);
                      cTapUp.setCoords(25 + alDroppedCandies.get(i).sprImage.getX(),
                          alDroppedCandies.get(i).sprImage.getY() + 50);
                      cClick = findClick(cTapDown, cTapUp);
                      iFullClearType = tPlayBoard[(int) cClick.getX()][(int) cClick.getY()].iType;
                    }
                    // Every cell of that color is cleared with the override, so even plain 1×1
                    // bunnies go. Clearing a group blanks its other cells first, so the count
                    // grows once for each cell still of that color when the scan reaches it.
                    if (iFullClearType != BUNNY_BLANK && iFullClearType != BUNNY_HARRUMPH) {
                      int iCarrotClearCount = 0;
                      for (int x = 0; x < GRID_WIDTH; x++) {
                        for (int y = 0; y < GRID_HEIGHT; y++) {
                          if (tPlayBoard[x][y].iType == iFullClearType) {
                            int iPoints = clearBunny(x, y, true);
                            iScore += iPoints;
                            iCarrotClearCount++;
                          }
                        }
                      }
                      if (iGameType != TYPE_CHALLENGE) {
                        updateAchievement(22, iCarrotClearCount);
                      }
                      alDroppedCandies.get(i).bClearing = false;
                      alDroppedCandies.get(i).setVisibility(false);
                      bCarrotClick = true;
                      break;
                    }
                  }
                }
              }
              // Without a carrot, the tap clears the group at the tapped cell if it is on the
              // board.
              if (bCarrotClick == false) {
                if (cClick.getX() >= 0 && cClick.getX() < GRID_WIDTH) {
                  if (cClick.getY() >= 0 && cClick.getY() < GRID_HEIGHT) {
                    int iPoints = clearBunny((int) cClick.getX(), (int) cClick.getY(), false);
                    iScore += iPoints;
                  }
                }
              }
              break;
            case 2:
              // A slide moves the piece only if validSlide finds room in the neighbouring column.
              if (validSlide(mDropping.getY(), iDropColumn - 1)) {
                iDropColumn--;
              }
              break;
            case 3:
              if (validSlide(mDropping.getY(), iDropColumn + 1)) {
                iDropColumn++;
              }
              break;
            case 4:
              bunnyDropped();
              break;
          }
        }
        // The gesture is finished only once an end point was recorded, leaving a start with no end
        // in place.
        if (cTapUp.getX() != -1 && cTapUp.getY() != -1) {
          cTapDown.setCoords(-1, -1);
          cTapUp.setCoords(-1, -1);
        }
      } catch (Exception ex) {
        setError("processUpClick", ex);
      }
    }
  }

  private boolean hitBottom(float fDropHeight, int iTargetColumn) {
    try {
      // Row under the piece's bottom edge: y 598 gives floor(548 / 50) = row 10, and y 650 gives
      // row 12, which is past the board.
      int iDropHeight = (int) Math.floor((fDropHeight + 50 - GRID_START_Y) / 50);
      // Returns false only while that row is on the board and blank; anything else means the piece
      // has landed.
      if (iDropHeight < GRID_HEIGHT && tPlayBoard[iTargetColumn][iDropHeight].iType == BUNNY_BLANK) {
        return false;
      } else {
        return true;
      }
    } catch (Exception ex) {
      setError("hitBottom", ex);
    }
    return true;
  }

  /**
   * Checks that the target column is on the board and blank in the row at the piece's top and the
   * row below it. Above the board (row -1, for example y 50) only row 0 is checked; at y 120 rows
   * 0 and 1 are checked.
   */
  private boolean validSlide(float fDropHeight, int iTargetColumn) {
    try {
      int iDropHeight = (int) Math.floor((fDropHeight - GRID_START_Y) / 50);
      if (iTargetColumn >= 0 && iTargetColumn < GRID_WIDTH) {
        if (iDropHeight < 0) {
          if (tPlayBoard[iTargetColumn][iDropHeight + 1].iType != BUNNY_BLANK) {
            return false;
          }
        } else if ((tPlayBoard[iTargetColumn][iDropHeight].iType != BUNNY_BLANK)
            || (tPlayBoard[iTargetColumn][iDropHeight + 1].iType != BUNNY_BLANK)) {
          return false;
        }
      } else {
        return false;
      }
    } catch (Exception ex) {
      setError("VALIDSLIDE", ex);
      return false;
    }
    return true;
  }

  /**
   * Returns the cell a tap hit only when it went down and up in the same cell, otherwise (-1, -1);
   * callers still range-check the result. floor keeps points above or left of the board negative.
   */
  private Coords findClick(Coords cDown, Coords cUp) {
    Coords cClick = new Coords(-1, -1);
    try {
      int iDownX = (int) Math.floor((cDown.getX() - GRID_START_X) / 50);
      int iDownY = (int) Math.floor((cDown.getY() - GRID_START_Y) / 50);
      int iUpX = (int) Math.floor((cUp.getX() - GRID_START_X) / 50);
      int iUpY = (int) Math.floor((cUp.getY() - GRID_START_Y) / 50);
      if (iDownX == iUpX && iDownY == iUpY) {
        cClick.setCoords(iDownX, iDownY);
      }
    } catch (Exception ex) {
      setError("findClick", ex);
    }
    return cClick;
  }

  /**
   * Ends the game and shows the result window. It stores stars and medals for a won level, or
   * merges the score into the survival or endless lists, then reports the games-played medals
   * outside challenge. The state changes first, so the update handler from then on only animates
   * flying sprites.
   */
  private void gameOver(boolean bGameWon) {
    try {
      iGameState = GAME_OVER;
      if (bSoundOn) {
        mGameOver.play();
      }
      // The window and text are detached here and attached again below so they are drawn above
      // everything added to the layer during play.
      mGameScene.getLastChild().detachChild(mWindow);
      mGameScene.getLastChild().detachChild(txtWindow);

      if (iGameType == TYPE_CHALLENGE) {
        if (bGameWon) {
          txtWindow.setText("Level Complete!");
          SharedPreferences settings = getSharedPreferences(PREFS_FILE, 0);
          SharedPreferences.Editor editor = settings.edit();
          // A star is stored only when this difficulty beats the saved one for the level.
          if (settings.getInt("Lev" + iSelectedLevel, 0) < iDifficulty) {
            MenuPage.setStar(MenuPage.getPage(), iSelectedLevel, iDifficulty, mStarsRegion);
            editor.putInt("Lev" + iSelectedLevel, iDifficulty);
            editor.commit();
          }

          // Counts the page's ten levels at bronze or better, silver or better and gold. Page p
          // reports medals 3(p − 1) + 1 to + 3, so page 2 uses levels 10–19 and medals 4, 5, 6.
          int iBronze = 0;
          int iSilver = 0;
          int iGold = 0;
          for (int i = (iCurrentPage - 1) * 10; i < iCurrentPage * 10; i++) {
            if (settings.getInt("Lev" + i, 0) >= 3) {
              iGold++;
            }
            if (settings.getInt("Lev" + i, 0) >= 2) {
              iSilver++;
            }
            if (settings.getInt("Lev" + i, 0) >= 1) {
              iBronze++;
            }
          }
          updateAchievement((iCurrentPage - 1) * 3 + 1, iBronze);
          updateAchievement((iCurrentPage - 1) * 3 + 2, iSilver);
          updateAchievement((iCurrentPage - 1) * 3 + 3, iGold);

          // Medal 19 needs at least one clear of every size from 1 to 7 in this game.
          boolean gotAllSizesAchievement = true;
          for (int i = 0; i < iClearSizeCount.length; i++) {
            if (iClearSizeCount[i] == 0) {
              gotAllSizesAchievement = false;
            }
          }

          if (gotAllSizesAchievement) {
            updateAchievement(19, 1);
          }
        } else {
          txtWindow.setText("Try Again!");
        }
      } else if (iGameType == TYPE_SURVIVAL) {
        // Survival counts as made only if the timer ran out; a full column gives "Game over!" and
        // no score entry.
        if (fTimer - fElapsedTime <= 0) {
          txtWindow.setText("You made it!");
          // Refreshes the lists from preferences before copying the one for this variant.
          loadHighScores();
          String sTemp[] = new String[5];
          if (iGameModeType == 0) {
            sTemp = strS1Scores.clone();
            updateAchievement(30, iScore);
          } else if (iGameModeType == 1) {
            sTemp = strS2Scores.clone();
            updateAchievement(31, iScore);
          } else if (iGameModeType == 2) {
            sTemp = strS3Scores.clone();
            updateAchievement(32, iScore);
          }
          SharedPreferences settings = getSharedPreferences(PREFS_FILE, 0);
          SharedPreferences.Editor editor = settings.edit();
          String sFull = updateHighScores(sTemp, Integer.toString(iScore));
          editor.putString("s" + (iGameModeType + 1) + "Scores", sFull);
          editor.commit();
        } else {
          txtWindow.setText("Game over!");
        }
      } else if (iGameType == TYPE_ENDLESS) {
        txtWindow.setText("Game Over!");
        loadHighScores();
        String[] sTemp = new String[5];
        if (iGameModeType == 0) {
          sTemp = strE5Scores.clone();
          updateAchievement(33, iScore);
        } else if (iGameModeType == 1) {
          sTemp = strE6Scores.clone();
          updateAchievement(34, iScore);
        } else if (iGameModeType == 2) {
          sTemp = strE7Scores.clone();
          updateAchievement(35, iScore);
        }
        SharedPreferences settings = getSharedPreferences(PREFS_FILE, 0);
        SharedPreferences.Editor editor = settings.edit();
        String sFull = updateHighScores(sTemp, Integer.toString(iScore));
        editor.putString("e" + (iGameModeType + 5) + "Scores", sFull);
        editor.commit();

        // Endless keeps a second list of survival times; the time medals receive whole minutes
        // rounded, so 150 seconds report 3.
        sTemp = new String[5];
        if (iGameModeType == 0) {
          sTemp = strE5Times.clone();
          updateAchievement(36, Math.round(fElapsedTime / 60));
        } else if (iGameModeType == 1) {
          sTemp = strE6Times.clone();
          updateAchievement(37, Math.round(fElapsedTime / 60));
        } else if (iGameModeType == 2) {
          sTemp = strE7Times.clone();
          updateAchievement(38, Math.round(fElapsedTime / 60));
        }
        sFull = updateHighScores(sTemp, Integer.toString(Math.round(fElapsedTime)));
        editor.putString("e" + (iGameModeType + 5) + "Times", sFull);
        editor.commit();
      } else {
        txtWindow.setText("Game Over!");
      }
      // Same sizing as prepStart: text plus 20 pixels on each side, centred and raised 100 pixels.
      mWindow.setWidth(txtWindow.getWidth() + 40);
      mWindow.setHeight(txtWindow.getHeight() + 40);
      mWindow.setPosition(240 - mWindow.getWidth() / 2, 400 - mWindow.getHeight() / 2 - 100);
      mGameScene.getLastChild().attachChild(mWindow);
      mWindow.setVisible(true);
      txtWindow.setPosition(mWindow.getX() + 20, mWindow.getY() + 20);
      mGameScene.getLastChild().attachChild(txtWindow);
      txtWindow.setVisible(true);
      rGuideBar.setVisible(false);
      // All four games-played medals receive the same running total, so they differ only in their
      // thresholds.
      if (iGameType != TYPE_CHALLENGE) {
        if (iGameType == TYPE_ENDLESS) {
          updateAchievement(25, 1);
        }
        iGamesPlayed++;
        updateAchievement(23, iClearCandied);
        updateAchievement(26, iGamesPlayed);
        updateAchievement(27, iGamesPlayed);
        updateAchievement(28, iGamesPlayed);
        updateAchievement(29, iGamesPlayed);
      }

    } catch (Exception ex) {
      setError("gameOver", ex);
    }
  }

  /**
   * Inserts a score into a descending list and returns the comma list with the same length,
   * dropping the last entry. A new score equal to an entry goes ahead of it. Inserting "350" into
   * 500,400,300,200,100 gives "500,400,350,300,200".
   */
  private String updateHighScores(String[] sScores, String sNewScore) {
    try {
      String s = "";
      String sSpacer = "";
      for (int i = 0; i < sScores.length; i++) {
        if (Integer.parseInt(sNewScore) < Integer.parseInt(sScores[i])) {
          s += sSpacer + sScores[i];
        } else {
          s += sSpacer + sNewScore;
          sNewScore = sScores[i];
        }
        sSpacer = ",";
      }
      return s;
    } catch (Exception ex) {
      setError("GAMEUPDATE", ex);
      return "";
    }
  }

  /**
   * Shows an error window with the given tag, the top stack frame's line number and the message,
   * and sets GAME_ERROR. Game touches act only when playing or paused, so the board stays frozen.
   */
  private void setError(String strFunctionName, Exception ex) {
    iGameState = GAME_ERROR;
    String strBuildErrorText = "ERROR:\n";
    strBuildErrorText += "FN (" + strFunctionName + ")\n";
    strBuildErrorText += "Line: " + ex.getStackTrace()[0].getLineNumber() + "\n";
    strBuildErrorText += ex.getMessage() + "\n";
    txtWindow.setText(strBuildErrorText);

    mWindow.setWidth(txtWindow.getWidth() + 40);
    mWindow.setHeight(txtWindow.getHeight() + 40);
    mWindow.setPosition(240 - mWindow.getWidth() / 2, 400 - mWindow.getHeight() / 2 - 100);
    mGameScene.getLastChild().attachChild(mWindow);
    mWindow.setVisible(true);
    txtWindow.setPosition(mWindow.getX() + 20, mWindow.getY() + 20);
    mGameScene.getLastChild().attachChild(txtWindow);
    txtWindow.setVisible(true);
    rGuideBar.setVisible(false);
  }

  /**
   * Detaches and re-attaches the window so it is drawn on top, shows "Paused", and hides the guide
   * bar and pause button until resumeGame.
   */
  private void pauseGame() {
    mGameScene.getLastChild().detachChild(mWindow);
    mGameScene.getLastChild().detachChild(txtWindow);

    iGameState = GAME_PAUSED;
    txtWindow.setText("Paused");
    mWindow.setWidth(txtWindow.getWidth() + 40);
    mWindow.setHeight(txtWindow.getHeight() + 40);
    mWindow.setPosition(240 - mWindow.getWidth() / 2, 400 - mWindow.getHeight() / 2 - 100);
    mGameScene.getLastChild().attachChild(mWindow);
    mWindow.setVisible(true);
    txtWindow.setPosition(mWindow.getX() + 20, mWindow.getY() + 20);
    mGameScene.getLastChild().attachChild(txtWindow);
    txtWindow.setVisible(true);
    rGuideBar.setVisible(false);
    sprPause.setVisible(false);
  }

  /**
   * Animates the flying sprites. Each spins about its centre at 500 degrees a second, except
   * bunnies in page-1 challenge, and moves by its velocity times 300 pixels a second sideways and
   * 150 down. Gravity adds 2 a second to the vertical velocity, so a sprite starting at -4 climbs
   * for 2 seconds before falling.
   */
  private void processClearing(float pSecondsElapsed) {
    for (int i = 0; i < alClearedTiles.size(); i++) {
      if (alClearedTiles.get(i).bClearing) {
        alClearedTiles.get(i).setVisibility(true);
        if (alClearedTiles.get(i).iType == BUNNY_HARRUMPH) {
          alClearedTiles.get(i).sprImage.setRotationCenter(alClearedTiles.get(i).iSize * 25,
              alClearedTiles.get(i).iSize * 25);
        } else {
          alClearedTiles.get(i).sprImage.setRotationCenter(alClearedTiles.get(i).iSize * 12,
              alClearedTiles.get(i).iSize * 12);
        }
        // Page-1 challenge bunnies and drops do not spin; harrumphs spin everywhere.
        if (iGameType != TYPE_CHALLENGE || iCurrentPage != 1
            || alClearedTiles.get(i).iType == BUNNY_HARRUMPH) {
          alClearedTiles.get(i).sprImage.setRotation(alClearedTiles.get(i).sprImage.getRotation()
              + 500 * pSecondsElapsed);
        }
        alClearedTiles.get(i).sprImage.setPosition(alClearedTiles.get(i).sprImage.getX()
            + alClearedTiles.get(i).fHoriz * (pSecondsElapsed * 300), alClearedTiles.get(i).sprImage
            .getY()
            + alClearedTiles.get(i).fVert * (pSecondsElapsed * 150));
        alClearedTiles.get(i).setVelocities(alClearedTiles.get(i).fHoriz,
            alClearedTiles.get(i).fVert + (2 * pSecondsElapsed));
        // A sprite is freed once it leaves past either side or below the screen; upward exits are
        // not checked because gravity brings sprites back down.
        if (alClearedTiles.get(i).sprImage.getX() > CAMERA_WIDTH
            || alClearedTiles.get(i).sprImage.getX() < -50
            || alClearedTiles.get(i).sprImage.getY() > CAMERA_HEIGHT) {
          alClearedTiles.get(i).bClearing = false;
          alClearedTiles.get(i).setVisibility(false);
        }
      }
    }
  }

  /**
   * Clears any gesture start made while paused, so the first touch after resuming begins a fresh
   * gesture, and hides the message window.
   */
  private void resumeGame() {
    cTapDown.setCoords(-1, -1);
    iGameState = GAME_PLAYING;
    mWindow.setVisible(false);
    txtWindow.setVisible(false);
    rGuideBar.setVisible(bGuideOn);
    sprPause.setVisible(true);
  }
}
