/*
 * Runs a three-chapter game on a GameBase canvas as a state machine keyed by screenState. tick
 * reads keys and calls handleInput, and render draws the current screen. Each transition assigns
 * screenState and then calls enterState, which clears the soft keys and menu fields and loads what
 * the new screen needs. In play, state 15, chapterIndex picks the mode: chapter 0 walks a wanderer
 * between waypoints while the player fires before timeLeft runs out; chapter 1 is a scrolling hunt
 * whose logic lives in the draw methods called from paintHunt; chapter 2 spawns enemy rows from
 * waveTable, resolves shots and ends with a boss. Chapter resources come from loadChapter and are
 * freed through releaseChapter, menu sprites from loadMenuSprites and releaseMenuSprites, and much
 * of the state is static and shared between screens. chaptersUnlocked, chapterNames and highScores
 * are kept in record 0 through persistData.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class BattleGame extends GameBase {
    /**
     * Holds the six sounds loaded on event 0 under ids 0 to 5. playSound and stopSound always pass
     * 0 as the first argument, and playSound stops the current sound before it starts another.
     */
    private static SoundPlayer audio;
    /**
     * drawText and drawWrappedText pick fontSmall, fontMedium or fontLarge by font index 1, 2 or
     * 3. drawScrollText always uses fontLarge.
     */
    private BitmapFont fontSmall;
    private BitmapFont fontMedium;
    private BitmapFont fontLarge;
    
    /**
     * drawChapterMenu draws this beside the second chapter entry while chaptersUnlocked is below
     * 2, and beside the third while it is below 3.
     */
    public Image lockMarkerImage;
    /**
     * drawScrollText draws scrollUpImage while scrollOffset is above 0, and scrollDownImage while
     * lines remain below the visible box.
     */
    public Image scrollUpImage;
    public Image scrollDownImage;
    
    /**
     * One renderer serves every wrapped text. drawScrollText and drawWrappedText replace its text
     * on each call, so its line height, width and line count reflect the last text set; tick reads
     * getLineHeight to step scrollY.
     */
    private TextBox textRenderer;
    /**
     * Sized 2048. Every menu item, title, soft key label and scrolling body text is looked up here
     * by id.
     */
    private StringTable stringTable;
    
    /**
     * Shared by randomRange and so by uniqueRandom, startCombo, the hunt's spawn timing and the
     * chapter 2 wave layouts.
     */
    public static Random random;
    /**
     * Set on state 1 (select turns it on, back turns it off) and toggled from the settings and
     * pause menus. playSound does nothing while it is false.
     */
    public static boolean soundEnabled;
    
    /**
     * Current screen; render, handleInput and enterState each switch on this value. Assign it and
     * then call enterState. Resuming from the pause menu is the one path that sets 15 without
     * enterState, so the chapter already loaded keeps running as it was.
     */
    public static int screenState = 0;
    /**
     * Counts splash frames; drawSplash leaves the splash once the count passes 30.
     */
    public static int splashTicks;
    /**
     * String ids of the left and right soft key labels; -1 hides a label. enterState resets both
     * to -1 before each state sets its own.
     */
    public static int softKeyLeft;
    public static int softKeyRight;
    /**
     * String id of the screen title, or -1 for none. loadChapterImage and loadEndImage also set it
     * for the chapter title and chapter end screens.
     */
    public static int titleStringId;
    public static int titleY;
    public static int pictureId;
    
    public static int menuExtraB;
    public static int menuExtraA;
    /**
     * menuFirst to menuLast is the inclusive range of string ids that drawMenu lists.
     * menuSelection counts from 0 within that range, so string menuFirst + menuSelection is the
     * item that handleInput acts on.
     */
    public static int menuFirst;
    public static int menuLast;
    /**
     * Y of the first menu item. drawMenu and handleInput place the items and the cursor 23 px
     * apart from here.
     */
    public static int menuTop;
    public static int menuSpacing;
    public static int menuSelection;
    
    /**
     * 0, 1 or 2 for the current chapter. handleInput briefly sets it to -1 in state 45 while it
     * moves on to the next chapter.
     */
    public static int chapterIndex;
    public static int chapterCount;
    /**
     * String id of each chapter entry, 25, 26 and 27 by default. handleInput also switches on
     * these ids to choose chapterIndex in states 4 and 45, so each id also names its chapter.
     */
    public static int[] chapterNames;
    
    public static Image splashImage;
    private static Rect[] effectSprites;
    private static Rect[] titleSprites;
    SpriteFrame[] extraSprites;
    
    /**
     * Set when the boss halts at one of the five stop windows. While it is set the boss cannot
     * stop again until it turns at a screen edge or takes a hit.
     */
    public boolean enemyLaneBlocked;
    /**
     * Direction the boss resumes in when a stop anim ends: anim 8 when true, anim 4 when false.
     */
    private boolean facingRight = true;
    /**
     * Set once the boss's anim 5 has finished; anim 5 starts when any boss anim ends with
     * ravanHitCount at 9 or more.
     */
    private boolean enemyEscaped;
    /**
     * Chapter 2 boss-phase health, 20 at load. It drops by one each time the boss finishes a stop
     * anim. At 0 with fewer than ten boss hits the chapter is lost; after ten hits chapter2Score
     * is 100 times what remains.
     */
    private int playerHealth = 20;
    
    /**
     * Chapter 0 wanderer movement. atWaypoint is true while the wanderer waits at waypointIndex
     * and waitTicks counts that wait. stepX and stepY are its per-tick move towards
     * targetWaypoint, and posX and posY are its position.
     */
    private boolean atWaypoint = true;
    private int waitTicks = 0;
    private int stepX;
    private int stepY;
    private int posX;
    private int posY;
    private int waypointIndex;
    private int targetWaypoint;
    /**
     * Set when a chapter 0 projectile leaves the field. updateTargetPractice turns it into a
     * defeat, and while it is set the player cannot fire.
     */
    private boolean outOfBounds;
    /**
     * Chapter 2 result, shown on state 21 and kept in highScores[2].
     */
    private int chapter2Score;
    /**
     * Ticks before the letterbox starts to close after the tenth boss hit. State 47 sets it to 20
     * when play starts.
     */
    private int phaseTimer;
    
    /**
     * Frame time, read at the start of each tick. Menus and chapters 0 and 2 advance their sprites
     * by it; the hunt advances its sprites by fixed steps of 40, 100 or 125 instead.
     */
    public static int frameDelta;
    
    /**
     * Hunt speed. It is added to distanceTraveled each frame and divided per backdrop layer for
     * parallax. drawAimMeter sets it from powerLevel while no arrow flies; a hit sets 70 and the
     * end of the shot sets 0.
     */
    int scrollSpeed = 50;
    boolean scrolling = true;
    /**
     * Set by drawBackground when the hunt nears its end. While it is true, deerX moves back left
     * and no new flying objects spawn.
     */
    boolean finalApproach = false;
    /**
     * Set once aimPrompt starts draining powerLevel. While it is true and no arrow flies, drawDeer
     * moves deerX right by 10 px a frame, up to 264.
     */
    boolean deerShooting = false;
    boolean flagL = false;
    boolean flagM = false;
    static boolean flagN = false;
    /**
     * True from the moment the aim meter releases the arrow. It stops the powerLevel-to-speed
     * mapping, slides meterX back left, and makes drawHuntScene call drawArrowFlight.
     */
    static boolean arrowFlying = false;
    /**
     * Cleared by the first hit, so a shot counts once. If it is still true when scrollSpeed
     * reaches 0, a finished arrowTipSprite anim means defeat.
     */
    static boolean arrowCanHit = true;
    /**
     * 0 to 5, mapped to scrollSpeed by drawAimMeter. Combo answers keep it between 1 and 3, and
     * aimPrompt drains it to 0.
     */
    int powerLevel = 3;
    /**
     * 1 to 5, changed with up and down while the meter idles. Level n uses idle meter anim 9 + n,
     * shooting anim 4 + n, and its own hit and miss arrow anims.
     */
    int aimLevel = 1;
    /**
     * distanceTraveled (the player) and distanceTotal (the target) are kept in hundredths of a
     * unit and divided by 100 wherever they are compared. They start at 0 and 50 units.
     */
    int distanceTraveled = 0;
    int distanceTotal = 5000;
    
    /**
     * The hunt's length in units: drawBackground ends it there, and drawProgress scales its bar
     * to it.
     */
    public final int maxDistance = 350;
    /**
     * FlyingObjects in the hunt. drawFlyingObjects adds them and drops those that leave the
     * screen; resetHunt empties the list.
     */
    public static Vector flyingArrows;
    
    /**
     * Hunt score: 10 for each tick a correct combo key is held and 10 for catching a close flying
     * object. drawProgress and state 19 show it.
     */
    public int score = 0;
    
    Image playerIcon = null;
    Image targetIcon = null;
    AnimSprite aimMeter = null;
    
    AnimSprite progressSprite = null;
    AnimSprite deerSprite = null;
    AnimSprite arrowSprite = null;
    AnimSprite arrowTipSprite = null;
    AnimSprite hitSprite = null;
    AnimSprite sightSprite = null;
    
    /**
     * Frames of one sheet. Index 0 is drawn once as the fixed background; 1 to 5 are scrolling
     * layers, each drawn three times side by side.
     */
    SpriteFrame[] backdropLayers;
    Animation arrowSheet = null;
    Animation deerSheet = null;
    AnimSprite wanderer = null;
    
    /**
     * X of the three copies of backdrop layer 1. They start at 0, 176 and 352, one 176-px screen
     * width apart. The A, B and C fields of layers 2 to 5 below work the same way.
     */
    int layer1A = 0;
    int layer1Spare1 = 0;
    int layer1B = 176;
    int layer1Spare2 = 0;
    int layer1C = 352;
    
    int layer2Spare1 = 0;
    int layer2A = 0;
    int layer2Spare2 = 0;
    int layer2B = 176;
    int layer2Spare3 = 0;
    int layer2C = 352;
    
    int layer3Spare1 = 0;
    int layer3A = 0;
    int layer3Spare2 = 0;
    int layer3B = 176;
    int layer3Spare3 = 0;
    int layer3C = 352;
    
    int layer4Spare1 = 0;
    int layer4A = 0;
    int layer4Spare2 = 0;
    int layer4B = 176;
    int layer4Spare3 = 0;
    int layer4C = 352;
    
    int layer5Spare1 = 0;
    int layer5A = 0;
    int layer5Spare2 = 0;
    int layer5B = 176;
    int layer5Spare3 = 0;
    int layer5C = 352;
    
    int spareQ = 0;
    /**
     * X of aimMeter: -40 at load, 0 after resetHunt. Once deerArrived it slides right in 10-px
     * steps and stops at 180; while an arrow flies it slides left by scrollSpeed.
     */
    int meterX = -40;
    int spareS = 0;
    /**
     * X of deerSprite, starting 180 px left of the screen. Many checks compare it with 176, the
     * width of the 176 by 208 screen.
     */
    int deerX = -180;
    int spareU = 0;
    /**
     * Counts frames that deerSprite has stood still in the final approach; after more than 25 the
     * aim prompt begins.
     */
    int deerTicks = 0;
    boolean deerArrived = false;
    /**
     * True once the final approach ends. Distance stops growing, the banner shows, and powerLevel
     * drains to 0 so that the meter can be armed.
     */
    boolean aimPrompt = false;
    boolean flagY = false;
    AnimSprite spareSpriteZ = null;
    
    /**
     * Bounds of arrowSprite and arrowTipSprite. drawArrowFlight copies them in, and drawAimMeter
     * tests them again when the meter releases the arrow.
     */
    public static Rect arrowBox;
    public static Rect targetBox;
    /**
     * Frames the aim banner has shown; the banner stops after 15.
     */
    int introTicks;

    static int scoreTickA = 0;
    static int scoreTickB = 0;
    /**
     * Frames since the last spawn, capped at 20. A new flying object needs it above 19.
     */
    int spawnTimer = 0;
    /**
     * Pending combo prompt. leftCombo is 4 or rightCombo is 6 while a prompt shows; both are 0
     * when there is none.
     */
    int leftCombo = 0;
    int rightCombo = 0;
    /**
     * idleTicks counts frames without a prompt and comboTicks counts frames with one; drawCombo
     * uses both to start and to expire prompts.
     */
    int idleTicks = 0;
    int comboTicks = 0;
    int comboLevel = 5;
    public static Vector effectList;
    
    public int unitStep = 1;
    public int marginTop = 15;
    public int offsetX = -30;
    public int areaWidth = 140;
    public int areaOffset = 0;
    public final int boxWidth = 50;
    public final int boxHeight = 25;
    public final int boxPadding = 8;
    
    public int panelX = 50;
    public int panelY = 58;
    public int[][] anchorPoints = {{46, 70}, {97, 70}, {152, 70}};
    public final int anchorCount = 3;
    public int anchorIndex = 0;
    public int anchorTicks = 0;
    
    Image panelImage = null;
    Image panelImageLeft = null;
    Image panelImageRight = null;
    boolean flagA = false;
    boolean flagB = false;
    boolean showHint = true;
    int selectedA = -1;
    int selectedB = -1;
    int selectedC = -1;
    int selectedD = -1;
    int spareH = 0;
    static int savedX = -75;
    static int savedY = -1;
    static int savedState = 0;
    
    /**
     * Pictures for intro pages 1 to 3. They are loaded on entering state 5 and dropped when the
     * intro is left.
     */
    Image introDrona;
    Image introKauravas;
    Image introArjun;
    
    public Image chapterImage;
    int chapterStringId;
    /**
     * Intro page, 1 to 3, shown by drawIntro.
     */
    int introPage = 1;
    /**
     * Whether scrollSprite2 and scrollSprite1 are still playing on the chapter title. handleInput
     * ignores select and back in state 38 until both are false.
     */
    boolean scroll2Playing;
    boolean scroll1Playing;
    public Image endImage;
    int endStringId;
    
    static int spareCV = 0;
    int spareCW = 0;
    int spareCX = 0;
    
    long startTime = 0L;
    long lastTickTime = 0L;
    /**
     * Bitmask for uniqueRandom: bit n set means low + n has been returned since the last reset.
     * usedCount counts the set bits.
     */
    public static int usedBits;
    public static int usedCount;
    /**
     * Chapter 2 bonus. It is 2440 at load and again after startEndSequence, which first adds it
     * into totalScore; several defeat paths set it to 0. drawGame draws the end-sequence bar
     * bonusScore / 40 px wide.
     */
    public static int bonusScore;
    /**
     * Chapter 0 result, set to timeLeft * 10 on a hit and kept in highScores[0]. Chapter 2 adds
     * defenceHealth * 10 when the boss wave begins and bonusScore in startEndSequence.
     */
    public static int totalScore;
    
    /**
     * Chapter 2 sprites. enemyList holds the enemies and the boss plus hit and lock effects, which
     * the enemy loop removes when their anims end. enemyArrows holds enemy shots. projectiles
     * holds player arrows, any split arrows, and each trail or lock follower straight after its
     * arrow.
     */
    Vector enemyList;
    Vector enemyArrows;
    Vector projectiles;
    
    /**
     * Column sweep drawn from lockSheet. A lock shot starts it in anim 4 at a column chosen by
     * aimIndex, and any enemy it touches is replaced by a lock effect.
     */
    public AnimSprite sweepSprite;
    /**
     * trailFollower and lockFollower sit on the player's box. drawGame draws each one only in its
     * own shot mode and only while no projectile is out.
     */
    public AnimSprite trailFollower;
    public AnimSprite lockFollower;
    public AnimSprite spawnedArrow;
    public AnimSprite spareSpriteK;
    /**
     * Painted only while ravanActive, at its load position (88, 104).
     */
    public AnimSprite ravanBoss;
    public AnimSprite spareSpriteM;
    
    public Animation spareSheetN;
    /**
     * Animation for the boss enemy, loaded only when the boss wave begins.
     */
    public Animation bossSheet;
    public Animation sheetKind3;
    public Animation sheetKind1;
    public Animation sheetKind2;
    /**
     * Player arrow sheet: anim n is the arrow for aimIndex n, 0 to 10.
     */
    public Animation arrowTailSheet;
    /**
     * Effect anims added to enemyList: anim 1 when a kind-3 enemy is removed, anim 0 for other
     * enemy hits, anim 3 for a boss hit.
     */
    public Animation hitSheet;
    public Animation trailSheet;
    public Animation lockSheet;
    /**
     * Player sprite. Anims 11 to 21 aim at aimIndex 0 to 10, anims 0 to 10 shoot, and anim 22
     * plays when the boss finishes a stop. Anim 16 at load is the aim at the centre, aimIndex 5.
     */
    public AnimSprite playerMarker;
    public AnimSprite[] spareSprites;
    
    /**
     * Aim direction, with 5 at the centre. Chapter 2 allows 0 to 10; chapter 0 allows only 2 to 8.
     */
    public int aimIndex;
    public Image backgroundImage;
    public Image spareImageA;
    public Image groundFront;
    public Image tileImage;
    public Image groundNormal;
    public Image groundBack;
    public Image groundDark;
    public Image indicatorA;
    public Image indicatorB;
    public Image shotModeImage;
    public Image spareImageJ;
    public Image chapterBackground;
    
    /**
     * Shot mode: 0 plain, 1 with a trail follower (trailAmmo), 2 with a lock follower (lockAmmo),
     * 3 split shots (splitAmmo).
     */
    public static int shotMode;
    /**
     * Ammo for shot modes 1, 2 and 3, 10 each at load. A mode falls back to 0 when its ammo runs
     * out. The boss wave sets trailAmmo to 10000, and the end sequence sets it to 50000.
     */
    public static int trailAmmo;
    public static int lockAmmo;
    public static int splitAmmo;
    /**
     * 0 on the first pass through waveTable, when some slots stay empty; 1 after play restarts at
     * wave 3.
     */
    public static int cycleCount;
    /**
     * Hits on the boss. Ten end the chapter, and the health bar shrinks 5 px per hit.
     */
    public static int ravanHitCount;
    /**
     * Chapter 2 defence, 65 at load; at 0 the chapter is lost. It is also the pixel width of the
     * bottom bar.
     */
    public static int defenceHealth;
    /**
     * Raised by 5 per point of defence damage and counted down one per frame by drawGame.
     */
    public static int shakeTicks;
    /**
     * waveIndex is the current row of waveTable. waveStep equals it only until that row has
     * spawned, so each row spawns once.
     */
    public static int waveStep;
    public static int waveIndex;
    /**
     * Column spacing and row step for wave layouts: the frame 0 width of sheetKind3, and its
     * height less 10.
     */
    public static int slotSpacing;
    public static int slotStep;
    public boolean flagDX;
    /**
     * Set by startEndSequence. It stops shot-mode switching and makes drawGame draw ravanBoss and
     * the end bar.
     */
    public boolean ravanActive;
    /**
     * Height in px of the black bars that drawGame draws at the top and bottom in chapter 2.
     */
    public static int letterbox;
    public static int spareEa;
    
    /**
     * Enemy kinds per wave. The length of a row picks its layout: 1 at the centre, 3 in one row, 6
     * in two rows, 9 in three rows of three columns. The first value of row 0 becomes 4 for the
     * boss wave, and loadChapter sets it back to 1 because the array lasts as long as the game.
     */
    public byte[][] waveTable = {
        {1}, {2}, {3}, {1, 2, 1}, {2, 1, 2},
        {1, 3, 1}, {2, 3, 2}, {3, 1, 3}, {3, 2, 3},
        {1, 1, 1, 2, 2, 2}, {1, 3, 1, 2, 1, 2},
        {2, 3, 2, 2, 3, 2}, {2, 2, 2, 2, 2, 2, 2, 2, 2},
        {3, 3, 3, 2, 3, 2, 2, 3, 2}
    };
    
    boolean chapter0Done = false;
    /**
     * Stops that the chapter 0 wanderer moves between; indexes 0 to 14 match uniqueRandom(0, 14).
     */
    int[][] waypoints = {
        {78, 19}, {118, 19}, {144, 19},
        {50, 58}, {84, 58}, {118, 58}, {144, 58},
        {144, 58}, {30, 70}, {61, 70},
        {92, 70}, {119, 70}, {130, 70},
        {144, 70}, {105, 70}
    };
    boolean waypointsPicked = false;
    /**
     * Chapter 0 countdown, one per tick from 200; at -1 the chapter is lost.
     */
    int timeLeft = 200;
    boolean flagEM = false;
    
    /**
     * Reused bounds for the sweep, the player, the current projectile and the current enemy.
     * loadChapter creates them, and copyBounds fills them before each test.
     */
    public static Rect sweepBox;
    public static Rect playerBox;
    public static Rect boxAim;
    public static Rect enemyBox;
    public static Rect boxSpareG;
    public static Rect boxSpareH;
    
    public static int stateCounter = 2;
    
    /**
     * Menu sprites that share one sheet: bgSprite shows the backdrop (anim 4) or the logo (anim
     * 0), cursorSprite uses anim 1, and the two scroll sprites use anims 5 and 6 on the chapter
     * title.
     */
    AnimSprite bgSprite;
    AnimSprite cursorSprite;
    AnimSprite optionSprite1;
    AnimSprite optionSprite2;
    AnimSprite scrollSprite1;
    AnimSprite scrollSprite2;
    public int menuX = 30;
    public int menuY = 85;
    /**
     * True while bgSprite's logo anim still plays; select in state 2 waits for it to end.
     */
    boolean logoPlaying;
    
    /**
     * Four-letter name edited in state 16. nameCursor picks the letter, and nameChar is the letter
     * at that position.
     */
    public static String playerName = "ANON";
    public static StringBuffer nameBuffer = new StringBuffer("AAAA");
    public static int nameCursor;
    public static char nameChar = 'A';
    /**
     * Frame counter that makes the shot-mode indicators show one frame in ten.
     */
    public static int drawTicks;
    /**
     * Set while the display is wider than 240 px. render then shows a notice; when the display is
     * back, render replays the screen's sound and clears this flag.
     */
    public static boolean pendingResize;
    
    boolean flagED;
    public static boolean flagEE = false;
    public static boolean flagEF = false;
    public static boolean flagEG = false;
    public static boolean flagEH = false;
    /**
     * Ticks since enterState, capped at 10; text scrolling waits until it reaches 10.
     */
    public int menuAnimTicks;
    /**
     * Text box scroll state: scrollOffset is lines scrolled, scrollY the draw y, scrollMax the
     * line count, scrollPage the lines per box, scrollTotal the text height.
     */
    public static int scrollTotal;
    public static int scrollOffset;
    public static int scrollY;
    public static int scrollMax;
    public static int scrollPage;
    public int spareEO = 225;
    public int scrollPixels = 0;
    public int scrollHeight = 0;
    /**
     * stopSound resets lastSound to -1; lastSoundTime records when playSound last started a sound.
     */
    public static int lastSound = -1;
    public static long lastSoundTime = 0L;
    /**
     * Number of selectable chapters, counted from the top of chapterNames. It is 1 when there is
     * no saved record and grows by one per finished chapter, up to chapterCount.
     */
    public static int chaptersUnlocked;
    /**
     * Index 0 holds the chapter 0 result (totalScore, state 23), index 1 the hunt result (score,
     * state 19), and index 2 the chapter 2 result (chapter2Score, state 21).
     */
    public static int[] highScores = new int[3];
    
    public BattleGame(MIDlet midlet) {
        super(midlet);
    }
    
    /**
     * Event 0 sets up audio, fonts, images, strings and saved data. Event 1 stops sound and pauses
     * a running game, event 5 restarts the current screen's sound, and event 3 saves. GameBase
     * then receives every event as well.
     */
    public void onEvent(int eventType) {
        if (eventType == 0) {
            setFrameDelay(100);
            setIdleDelay(1000);
            // Six sounds are loaded under ids 0 to 5; playSound(id) starts them later.
            audio = new DeviceSoundPlayer(this, 6);
            audio.load(0, 13312, -1, 0);
            audio.load(1, 13313, -1, 0);
            audio.load(2, 13314, -1, 0);
            audio.load(3, 13315, -1, 0);
            audio.load(4, 1044, -1, 0);
            audio.load(5, 1045, 1, 0);
            audio.setEnabled(true);
            
            fontSmall = BitmapFont.create(Resources.loadModules(1029));
            fontMedium = BitmapFont.create(Resources.loadModules(1030));
            fontLarge = BitmapFont.create(Resources.loadModules(1028));
            effectSprites = Rect.createArray(null, 25);
            titleSprites = Rect.createArray(null, 5);
            effectList = new Vector(0, 0);
            flyingArrows = new Vector(0, 1);
            
            textRenderer = new TextBox(this);
            stringTable = new StringTable(2048);
            splashImage = Resources.getImage(1039);
            lockMarkerImage = Resources.getImage(1041);
            scrollDownImage = Resources.getImage(4102);
            scrollUpImage = Resources.getImage(4103);
            random = new Random();
            // chapterCount is counted up once per chapter entry, giving 3.
            chapterCount = 0;
            chapterCount++;
            chapterCount++;
            chapterCount++;
            chapterNames = new int[chapterCount];
            // The record is read after chapterNames is allocated because persistData fills it. The
            // loop below then writes 25, 26 and 27 over those entries, so from the record only
            // chaptersUnlocked and highScores stay in effect.
            persistData(0);
            // Each pass fills three slots, so the loop needs chapterCount to be a multiple of 3;
            // with 3 it runs once.
            int i = 0;
            while (i < chapterCount) {
                chapterNames[i++] = 25;
                chapterNames[i++] = 26;
                chapterNames[i++] = 27;
            }
        } else if (eventType == 1) {
            stopSound();
            if (screenState == 15) {
                scrollOffset = 0;
                scrollY = 0;
                scrollPixels = 0;
                screenState = 12;
                enterState();
            }
        } else if (eventType != 2) {
            // Event 5 restarts the sound that belongs to the current screen, using the same
            // screen-to-sound mapping as enterState and render.
            if (eventType == 5) {
                switch (screenState) {
                    case 2:
                        playSound(0);
                        break;
                    case 5:
                    case 38:
                    case 45:
                        playSound(1);
                        break;
                    case 15:
                        switch (chapterIndex) {
                            case 0:
                                playSound(4);
                                break;
                            case 1:
                                playSound(2);
                                break;
                            case 2:
                                playSound(3);
                                break;
                        }
                        break;
                    case 19:
                    case 21:
                    case 23:
                        playSound(5);
                        break;
                }
            } else if (eventType == 3) {
                // Event 3 saves progress and high scores to record 0.
                persistData(1);
            }
        }
        super.onEvent(eventType);
    }
    
    /**
     * Runs once per frame. It reads keys, scrolls any text box with up and down, lets handleInput
     * act on the current state, and then clears keys, except during chapter 0 and 2 play, where
     * updateGame reads held keys itself.
     */
    public void tick() {
        frameDelta = getFrameTime();
        // While the display is too wide, pressed keys are dropped instead of read, except during
        // chapter 0 and 2 play, where they are left untouched.
        if (!pendingResize) {
            updateKeys();
        } else if (screenState == 15) {
            if (chapterIndex != 0 && chapterIndex != 2) {
                consumeKeys();
            }
        } else {
            consumeKeys();
        }
        
        // On the main menu, handleInput uses up and down to move the selection, so here they only
        // reset the text scroll.
        if (screenState == 3) {
            if (isDownPressed()) {
                scrollOffset = 0;
                scrollPixels = 0;
            } else if (isUpPressed()) {
                scrollOffset = 0;
                scrollPixels = 0;
            } else if (screenState != 3) {
                if (isDownPressed()) {
                    if (scrollMax > scrollPage + scrollOffset) {
                        scrollOffset++;
                        scrollY -= textRenderer.getLineHeight();
                    }
                } else if (isUpPressed() && scrollOffset > 0) {
                    scrollOffset--;
                    scrollY += textRenderer.getLineHeight();
                }
            }
        } else {
            // On other screens up and down scroll text one line per tick, starting 10 ticks after
            // enterState so the press that opened the screen does not also scroll it. Down stops
            // once the last line is in view: with 10 lines and 4 per box, scrollOffset goes up to
            // 6.
            if (menuAnimTicks < 10) {
                menuAnimTicks++;
            }
            if (isDownPressed() && menuAnimTicks >= 10) {
                if (scrollMax > scrollPage + scrollOffset) {
                    scrollOffset++;
                    scrollY -= textRenderer.getLineHeight();
                }
            } else if (isUpPressed() && menuAnimTicks >= 10 && scrollOffset > 0) {
                scrollOffset--;
                scrollY += textRenderer.getLineHeight();
            }
        }
        
        // Keys are cleared after handling so a press acts once; chapter 1 play also clears them
        // before returning.
        handleInput();
        if (screenState == 15) {
            if (chapterIndex != 0 && chapterIndex != 2) {
                consumeKeys();
                return;
            }
        } else {
            consumeKeys();
        }
    }
    
    /**
     * Loads the hunt: backdropLayers, the icons, and the sprites that the draw methods advance
     * each frame. Each sprite pairs a sheet with its image modules. arrowBox and targetBox are
     * created here so that drawArrowFlight and drawAimMeter can copy bounds into them.
     */
    public void loadLevelSprites() {
        ImageModule[] frames;
        Animation sheet;
        
        frames = Resources.loadModules(20489);
        sheet = Resources.loadAnimation(20482);
        // Streams are released once the first sheet has been read; loadChapter releases them again
        // after all loads are done.
        Resources.releaseStreams();
        sheet.setModules(frames);
        
        // Every frame of the backdrop sheet becomes one layer; the draw methods use indexes 0 to
        // 5.
        int layerCount = sheet.frameCount();
        backdropLayers = new SpriteFrame[layerCount];
        for (int i = 0; i < layerCount; i++) {
            backdropLayers[i] = sheet.getFrame(i);
        }
        
        // The icons are created only when null; releaseChapter for chapter 1 is what nulls them.
        if (playerIcon == null) {
            playerIcon = Resources.getImage(20506);
        }
        if (targetIcon == null) {
            targetIcon = Resources.getImage(20501);
        }
        
        frames = Resources.loadModules(20493);
        sheet = Resources.loadAnimation(20486);
        sheet.setModules(frames);
        // The meter starts in anim 3 off screen at x -40 and slides in once deerArrived.
        aimMeter = new AnimSprite();
        aimMeter.setAnimation(sheet);
        aimMeter.setAnim(3);
        aimMeter.setX(-40);
        aimMeter.setY(183);
        
        frames = Resources.loadModules(20490);
        sheet = Resources.loadAnimation(20483);
        sheet.setModules(frames);
        deerSprite = new AnimSprite();
        deerSprite.setAnimation(sheet);
        deerSprite.setAnim(0);
        deerSprite.setX(-40);
        deerSprite.setY(193);
        
        frames = Resources.loadModules(20487);
        arrowSheet = Resources.loadAnimation(20480);
        arrowSheet.setModules(frames);
        arrowSprite = new AnimSprite();
        arrowSprite.setAnimation(arrowSheet);
        arrowSprite.setAnim(0);
        arrowSprite.setX(0);
        arrowSprite.setY(0);
        
        frames = Resources.loadModules(20488);
        sheet = Resources.loadAnimation(20481);
        sheet.setModules(frames);
        arrowTipSprite = new AnimSprite();
        arrowTipSprite.setAnimation(sheet);
        arrowTipSprite.setAnim(0);
        arrowTipSprite.setX(0);
        arrowTipSprite.setY(0);
        
        frames = Resources.loadModules(20492);
        sheet = Resources.loadAnimation(20485);
        sheet.setModules(frames);
        hitSprite = new AnimSprite();
        hitSprite.setAnimation(sheet);
        hitSprite.setAnim(0);
        hitSprite.setX(0);
        hitSprite.setY(0);
        
        // sightSprite loads the same sheet as hitSprite but starts in anim 6.
        frames = Resources.loadModules(20492);
        sheet = Resources.loadAnimation(20485);
        sheet.setModules(frames);
        sightSprite = new AnimSprite();
        sightSprite.setAnimation(sheet);
        sightSprite.setAnim(6);
        sightSprite.setX(0);
        sightSprite.setY(0);
        
        frames = Resources.loadModules(20491);
        sheet = Resources.loadAnimation(20484);
        sheet.setModules(frames);
        progressSprite = new AnimSprite();
        progressSprite.setAnimation(sheet);
        progressSprite.setAnim(0);
        progressSprite.setX(0);
        progressSprite.setY(0);
        
        arrowBox = new Rect();
        targetBox = new Rect();
        // aimLevel restarts at 1, which matches idle meter anim 10.
        aimLevel = 1;
    }
    
    public void paintHunt(Graphics graphics) {
        drawHuntScene(graphics);
    }
    
    /**
     * Paint order is also update order, since each step moves its own part of the hunt. It runs
     * the background and distance first, then layers 1, 2, 3, 5 and 4 so that layer 4 lies over
     * layer 5, then flying objects, the meter, deerSprite, combo prompts, progress, the arrow and
     * the banner.
     */
    public void drawHuntScene(Graphics graphics) {
        drawBackground(graphics);
        drawLayer1(graphics);
        drawLayer2(graphics);
        drawLayer3(graphics);
        drawLayer5(graphics);
        drawLayer4(graphics);
        drawFlyingObjects(graphics);
        drawAimMeter(graphics);
        drawDeer(graphics);
        if (!aimPrompt) {
            drawOverlay(graphics);
        }
        drawCombo(graphics);
        drawProgress(graphics);
        
        if (arrowFlying) {
            drawArrowFlight(graphics);
        }
        
        // The banner shows on a black box for the first 15 frames of the aim prompt.
        if (aimPrompt && introTicks < 15) {
            graphics.setColor(0);
            graphics.fillRect(25, 40, 100, 25);
            drawWrappedText(graphics, "Aim The Target", 130, 30, 46, 20, 2);
            introTicks++;
        }
    }
    
    /**
     * Adds scrollSpeed to distanceTraveled and 30 or 40 to the target's distanceTotal, then
     * decides whether the hunt ends. The target gains only 30 while powerLevel is at least 2 and
     * the gap exceeds 50 units. At powerLevel 3 (speed 40) the gap starts at 50, so the target
     * also gains 40 and the gap holds; at powerLevel 1 (speed 20) the gap widens by 0.2 units a
     * frame.
     */
    public void drawBackground(Graphics graphics) {
        if (!aimPrompt) {
            distanceTraveled += scrollSpeed;
            if (powerLevel >= 2 && distanceTotal / 100 - distanceTraveled / 100 > 50) {
                distanceTotal += 30;
            } else {
                distanceTotal += 40;
            }
        }
        
        // Past 250 units with the target under 100 units ahead, the final approach begins. Once
        // distanceTotal passes maxDistance with the target more than 100 units ahead, the hunt is
        // lost with state 20.
        if (distanceTraveled / 100 > 250 && distanceTotal / 100 - distanceTraveled / 100 < 100) {
            finalApproach = true;
        } else if (distanceTotal / 100 > maxDistance && distanceTotal / 100 - distanceTraveled / 100 > 100) {
            screenState = 20;
            enterState();
        }
        
        // Layer 0 is the fixed background under all the others.
        backdropLayers[0].draw(graphics, 0, 0, 0);
    }
    
    /**
     * Draws three copies of layer 1, wraps any copy that has gone fully past the left edge, then
     * moves all three left by scrollSpeed / 5. With scrollSpeed 40 that is 8 px a frame. Layers 2,
     * 3, 4 and 5 use / 4, / 3, / 2 and / 3, so each layer moves at its own speed.
     */
    public void drawLayer1(Graphics graphics) {
        backdropLayers[1].draw(graphics, layer1A, 0, 0);
        backdropLayers[1].draw(graphics, layer1B, 0, 0);
        backdropLayers[1].draw(graphics, layer1C, 0, 0);
        // A copy is wrapped after drawing and before moving, one width after its neighbour: A goes
        // after C, B after A, and C after B, so the strip shows no gap.
        if (layer1A < -backdropLayers[1].getWidth(0)) {
            layer1A = layer1C + backdropLayers[1].getWidth(0);
        }
        if (layer1B < -backdropLayers[1].getWidth(0)) {
            layer1B = layer1A + backdropLayers[1].getWidth(0);
        }
        if (layer1C < -backdropLayers[1].getWidth(0)) {
            layer1C = layer1B + backdropLayers[1].getWidth(0);
        }
        if (scrolling) {
            layer1A -= scrollSpeed / 5;
            layer1B -= scrollSpeed / 5;
            layer1C -= scrollSpeed / 5;
        }
    }
    
    /**
     * Same wrap as drawLayer1, drawn at y 25 and moving scrollSpeed / 4 a frame.
     */
    public void drawLayer2(Graphics graphics) {
        backdropLayers[2].draw(graphics, layer2A, 25, 0);
        backdropLayers[2].draw(graphics, layer2B, 25, 0);
        backdropLayers[2].draw(graphics, layer2C, 25, 0);
        if (layer2A < -backdropLayers[2].getWidth(0)) {
            layer2A = layer2C + backdropLayers[2].getWidth(0);
        }
        if (layer2B < -backdropLayers[2].getWidth(0)) {
            layer2B = layer2A + backdropLayers[2].getWidth(0);
        }
        if (layer2C < -backdropLayers[2].getWidth(0)) {
            layer2C = layer2B + backdropLayers[2].getWidth(0);
        }
        if (scrolling) {
            layer2A -= scrollSpeed / 4;
            layer2B -= scrollSpeed / 4;
            layer2C -= scrollSpeed / 4;
        }
    }
    
    /**
     * Same wrap as drawLayer1, moving scrollSpeed / 3 a frame.
     */
    public void drawLayer3(Graphics graphics) {
        backdropLayers[3].draw(graphics, layer3A, 0, 0);
        backdropLayers[3].draw(graphics, layer3B, 0, 0);
        backdropLayers[3].draw(graphics, layer3C, 0, 0);
        if (layer3A < -backdropLayers[3].getWidth(0)) {
            layer3A = layer3C + backdropLayers[3].getWidth(0);
        }
        if (layer3B < -backdropLayers[3].getWidth(0)) {
            layer3B = layer3A + backdropLayers[3].getWidth(0);
        }
        if (layer3C < -backdropLayers[3].getWidth(0)) {
            layer3C = layer3B + backdropLayers[3].getWidth(0);
        }
        if (scrolling) {
            layer3A -= scrollSpeed / 3;
            layer3B -= scrollSpeed / 3;
            layer3C -= scrollSpeed / 3;
        }
    }
    
    /**
     * Same wrap, moving scrollSpeed / 2 a frame, the fastest of the five; drawHuntScene draws it
     * after layer 5.
     */
    public void drawLayer4(Graphics graphics) {
        backdropLayers[4].draw(graphics, layer4A, 0, 0);
        backdropLayers[4].draw(graphics, layer4B, 0, 0);
        backdropLayers[4].draw(graphics, layer4C, 0, 0);
        if (layer4A < -backdropLayers[4].getWidth(0)) {
            layer4A = layer4C + backdropLayers[4].getWidth(0);
        }
        if (layer4B < -backdropLayers[4].getWidth(0)) {
            layer4B = layer4A + backdropLayers[4].getWidth(0);
        }
        if (layer4C < -backdropLayers[4].getWidth(0)) {
            layer4C = layer4B + backdropLayers[4].getWidth(0);
        }
        if (scrolling) {
            layer4A -= scrollSpeed / 2;
            layer4B -= scrollSpeed / 2;
            layer4C -= scrollSpeed / 2;
        }
    }
    
    /**
     * Same wrap, bottom-aligned on the 208-px screen by drawing at 208 minus the frame height, and
     * moving scrollSpeed / 3 a frame.
     */
    public void drawLayer5(Graphics graphics) {
        backdropLayers[5].draw(graphics, layer5A, 208 - backdropLayers[5].getHeight(0), 0);
        backdropLayers[5].draw(graphics, layer5B, 208 - backdropLayers[5].getHeight(0), 0);
        backdropLayers[5].draw(graphics, layer5C, 208 - backdropLayers[5].getHeight(0), 0);
        if (layer5A < -backdropLayers[5].getWidth(0)) {
            layer5A = layer5C + backdropLayers[5].getWidth(0);
        }
        if (layer5B < -backdropLayers[5].getWidth(0)) {
            layer5B = layer5A + backdropLayers[5].getWidth(0);
        }
        if (layer5C < -backdropLayers[5].getWidth(0)) {
            layer5C = layer5B + backdropLayers[5].getWidth(0);
        }
        if (scrolling) {
            layer5A -= scrollSpeed / 3;
            layer5B -= scrollSpeed / 3;
            layer5C -= scrollSpeed / 3;
        }
    }
    
    public void drawOverlay(Graphics graphics) {
    }
    
    /**
     * Runs the aim meter. It sets scrollSpeed from powerLevel, slides the meter, plays the
     * shooting anims, and near the end of a shooting anim decides whether the arrow hits and
     * releases it. When scrollSpeed is 0 it also runs arrowTipSprite, whose finished anim loses
     * the hunt if no hit has happened.
     */
    public void drawAimMeter(Graphics graphics) {
        if (!arrowFlying) {
            // Speed for powerLevel 0 to 5 is 0, 20, 30, 40, 35 and 45. The mapping is skipped
            // while an arrow flies, so the 70 set by a hit and the 0 set at the end stay in force.
            switch (powerLevel) {
                case 0:
                    scrollSpeed = 0;
                    break;
                case 1:
                    scrollSpeed = 20;
                    break;
                case 2:
                    scrollSpeed = 30;
                    break;
                case 3:
                    scrollSpeed = 40;
                    break;
                case 4:
                    scrollSpeed = 35;
                    break;
                case 5:
                    scrollSpeed = 45;
                    break;
            }
        }
        
        // Once deerArrived the meter slides in 10 px a frame until it stops at 180, and it slides
        // back out by scrollSpeed while the arrow flies.
        if (deerArrived && meterX <= 170 && !arrowFlying) {
            meterX += 10;
        }
        if (arrowFlying && meterX > -176) {
            meterX -= scrollSpeed;
        }
        
        // Anims 5 to 9 are the shooting meter for aimLevel 1 to 5. When one finishes, the meter
        // returns to that level's idle anim, 9 + aimLevel.
        if (aimMeter.getAnimIndex() == 5 || aimMeter.getAnimIndex() == 6 || aimMeter.getAnimIndex() == 7 || aimMeter.getAnimIndex() == 8 || aimMeter.getAnimIndex() == 9) {
            aimMeter.setX(meterX);
            if (!aimMeter.update(125)) {
                switch (aimLevel) {
                    case 1:
                        aimMeter.setAnim(10);
                        break;
                    case 2:
                        aimMeter.setAnim(11);
                        break;
                    case 3:
                        aimMeter.setAnim(12);
                        break;
                    case 4:
                        aimMeter.setAnim(13);
                        break;
                    case 5:
                        aimMeter.setAnim(14);
                }
            }
            
            // Release window: fewer than 3 frames left in the shooting anim. With a 10-frame anim
            // that covers frame indexes 8 and 9.
            if (aimMeter.getFrameCount() - aimMeter.getFrameIndex() < 3) {
                System.out.println(new StringBuffer(" anim_arrow_meter.getFrameIndex()============ ").append(arrowTipSprite.getFrameIndex()).toString());
                // The arrow anim depends on aimLevel and on whether arrowBox meets targetBox: hits
                // use anims 2 to 6 for levels 1 to 5, and misses use 1, 7, 8, 9 and 10. A hit also
                // sets speed 70 and clears arrowCanHit so it counts once.
                switch (aimLevel) {
                    case 1:
                        if (arrowBox.intersects(targetBox)) {
                            System.out.println("intersect 1");
                            arrowSprite.setAnim(2);
                            scrollSpeed = 70;
                            arrowCanHit = false;
                        } else {
                            arrowSprite.setAnim(1);
                        }
                        break;
                    case 2:
                        if (arrowBox.intersects(targetBox)) {
                            arrowSprite.setAnim(3);
                            System.out.println("intersect 2");
                            scrollSpeed = 70;
                            arrowCanHit = false;
                        } else {
                            arrowSprite.setAnim(7);
                        }
                        break;
                    case 3:
                        if (arrowBox.intersects(targetBox)) {
                            System.out.println("intersect 3");
                            arrowSprite.setAnim(4);
                            scrollSpeed = 70;
                            arrowCanHit = false;
                        } else {
                            arrowSprite.setAnim(8);
                        }
                        break;
                    case 4:
                        if (arrowBox.intersects(targetBox)) {
                            System.out.println("intersect 4");
                            arrowSprite.setAnim(5);
                            scrollSpeed = 70;
                            arrowCanHit = false;
                        } else {
                            arrowSprite.setAnim(9);
                        }
                        break;
                    case 5:
                        if (arrowBox.intersects(targetBox)) {
                            arrowSprite.setAnim(6);
                            System.out.println("intersect 5");
                            scrollSpeed = 70;
                            arrowCanHit = false;
                        } else {
                            arrowSprite.setAnim(10);
                        }
                        break;
                }
                
                // The arrow restarts at the origin, and arrowFlying makes drawHuntScene run
                // drawArrowFlight later in this same frame.
                arrowFlying = true;
                arrowSprite.setX(0);
                arrowSprite.setY(0);
            }
            aimMeter.paint(graphics);
        } else if (aimMeter.getAnimIndex() == 15) {
            aimMeter.setX(meterX);
            if (!aimMeter.update(125)) {
                aimMeter.setAnim(10);
            }
            aimMeter.paint(graphics);
        } else {
            aimMeter.setX(meterX);
            aimMeter.update(100);
            aimMeter.paint(graphics);
        }
        
        // At scrollSpeed 0 arrowTipSprite plays. If it finishes while arrowCanHit is still true
        // and deerX is past 176, the hunt is lost with state 20. It is painted only while deerX is
        // past 176.
        if (scrollSpeed == 0) {
            if (arrowCanHit && !arrowTipSprite.update(40) && deerX > 176) {
                screenState = 20;
                enterState();
            }
            if (scrollSpeed == 0 && deerX > 176) {
                arrowTipSprite.paint(graphics);
            }
        }
    }
    
    /**
     * Moves deerSprite through the hunt: in from the left until deerArrived, back left during the
     * final approach, and right again once the aim prompt drains powerLevel. It also arms the
     * meter once powerLevel reaches 0.
     */
    public void drawDeer(Graphics graphics) {
        // In 15-px steps from -180, deerX reaches 225 after 27 frames, and deerArrived is set on
        // the next frame.
        if (deerX < 216 && !deerArrived) {
            deerX += 15;
        } else {
            deerArrived = true;
        }
        
        // In the final approach powerLevel is held at 3 while deerX moves left 5 px a frame until
        // it is at most 176 - width + 50 (166 for a 60-px frame, so from 225 it stops at 165).
        // After more than 25 further frames the aim prompt starts and the final approach ends.
        if (finalApproach && deerArrived && !deerShooting) {
            powerLevel = 3;
            if (deerX > 176 - deerSprite.getCurrentFrame().getWidth(0) + 50) {
                deerX -= 5;
            } else {
                deerTicks++;
                if (deerTicks > 25) {
                    aimPrompt = true;
                    finalApproach = false;
                    deerTicks = 0;
                }
            }
        }
        
        // deerTicks is reset to 0 when the prompt starts, and nothing here advances it. The modulo
        // test therefore passes every frame, powerLevel falls 3, 2, 1, 0 over three frames, and
        // deerShooting is set on the first of them.
        if (aimPrompt) {
            if (deerTicks % 10 == 0 && powerLevel > 0) {
                deerShooting = true;
                powerLevel--;
            }
            
            // With powerLevel at 0, an idle meter in anims 0 to 4 switches to anim 16, and anim 16
            // becomes the ready anim 15 once deerX is past 176.
            if (powerLevel == 0 && (aimMeter.getAnimIndex() == 0 || aimMeter.getAnimIndex() == 1 || aimMeter.getAnimIndex() == 2 || aimMeter.getAnimIndex() == 3 || aimMeter.getAnimIndex() == 4)) {
                debugLog("Ready to shootttttttttttttttttttttttttt");
                aimMeter.setAnim(16);
            }
            if (powerLevel == 0 && aimMeter.getAnimIndex() == 16 && deerX > 176) {
                aimMeter.setAnim(15);
            }
        }
        
        // deerShooting carries deerX right 10 px a frame, up to 264, until an arrow flies.
        if (deerShooting && deerX < 264 && !arrowFlying) {
            deerX += 10;
        }
        
        deerSprite.setX(deerX);
        deerSprite.update(100);
        deerSprite.paint(graphics);
    }
    
    /**
     * Spawns FlyingObjects when the whole-unit distance is a multiple of a random 50, 60 or 70,
     * then moves, draws and culls each one.
     */
    public void drawFlyingObjects(Graphics graphics) {
        if (spawnTimer < 20) {
            spawnTimer++;
        }
        
        // randomRange(5, 7) * 10 gives 50, 60 or 70, drawn anew each frame.
        int spawnInterval = randomRange(5, 7) * 10;
        // A spawn needs deerArrived, more than 4 units travelled, no final approach, 20 frames
        // since the last spawn, and no catch anim (6, 7 or 8) running. Example: with an interval
        // of 50 at 100 units, 100 % 50 == 0 allows a spawn.
        if (deerArrived && distanceTraveled / 100 % spawnInterval == 0 && distanceTraveled / 100 > 4 && !finalApproach && spawnTimer > 19 && hitSprite.getAnimIndex() != 7 && hitSprite.getAnimIndex() != 6 && hitSprite.getAnimIndex() != 8) {
            flyingArrows.addElement(new FlyingObject(randomRange(0, 1)));
            spawnTimer = 0;
        }
        
        // Objects past x -88 on the left, or past 176 during the final approach, are dropped.
        for (int i = 0; i < flyingArrows.size(); i++) {
            FlyingObject arrow = (FlyingObject) flyingArrows.elementAt(i);
            arrow.move();
            arrow.draw(graphics);
            if (arrow.x < -88) {
                flyingArrows.removeElementAt(i);
            }
            if (finalApproach && arrow.x > 176) {
                flyingArrows.removeElementAt(i);
            }
        }
    }
    
    /**
     * A combo is one-sided: leftCombo (4) is answered with the left keys and rightCombo (6) with
     * the right keys in updateGame. Left unanswered, it expires after 10 frames and costs one
     * power level (never below 1). This method also starts hit anim 6 when a flying object comes
     * within hitRange of the meter.
     */
    public void drawCombo(Graphics graphics) {
        // idleTicks grows while no prompt is pending and comboTicks while one is.
        if (leftCombo == 0 && rightCombo == 0) {
            idleTicks++;
        }
        if (leftCombo != 0 || rightCombo != 0) {
            comboTicks++;
        }
        
        if (comboTicks > 10) {
            leftCombo = 0;
            rightCombo = 0;
            comboLevel = 0;
            idleTicks = 0;
            if (powerLevel > 1) {
                powerLevel--;
            }
            comboTicks = 0;
        }
        
        // A new prompt starts only when the screen is quiet: no prompt pending, no aim prompt,
        // more than 2 units travelled, no flying objects, meterX past 10 and deerX past 176.
        if (idleTicks > 1 && leftCombo == 0 && rightCombo == 0 && !aimPrompt && distanceTraveled / 100 > 2 && flyingArrows.size() == 0 && meterX > 10 && deerX > 176) {
            startCombo();
            idleTicks = 0;
            comboTicks = 0;
        }
        
        // The pending prompt value is printed as plain text near the top: leftCombo at x 10 and
        // rightCombo at x 100.
        graphics.setColor(0);
        // While a prompt is pending its hit anim plays. Once the anim for a correct answer (2 for
        // left, 3 for right) ends, both combos clear.
        if (leftCombo != 0) {
            graphics.drawString(new StringBuffer("   ").append(leftCombo).toString(), 10, 20, 20);
            if (hitSprite.getAnimIndex() == 2) {
                boolean playing = hitSprite.update(40);
                if (deerX > 176) {
                    hitSprite.paint(graphics);
                }
                if (!playing) {
                    leftCombo = 0;
                    rightCombo = 0;
                    idleTicks = 0;
                }
            } else {
                hitSprite.update(40);
                if (deerX > 176) {
                    hitSprite.paint(graphics);
                }
            }
        }
        
        if (rightCombo != 0) {
            graphics.drawString(new StringBuffer("  ").append(rightCombo).toString(), 100, 20, 20);
            if (hitSprite.getAnimIndex() == 3) {
                boolean playing = hitSprite.update(40);
                if (deerX > 176) {
                    hitSprite.paint(graphics);
                }
                if (!playing) {
                    leftCombo = 0;
                    rightCombo = 0;
                    idleTicks = 0;
                }
            } else {
                hitSprite.update(40);
                if (deerX > 176) {
                    hitSprite.paint(graphics);
                }
            }
        }
        
        // The catch anims 6, 7 and 8 keep playing on their own and are shown only while deerX is
        // past 176.
        if (hitSprite.getAnimIndex() == 6 || hitSprite.getAnimIndex() == 7 || hitSprite.getAnimIndex() == 8) {
            hitSprite.update(40);
            if (deerX > 176) {
                hitSprite.paint(graphics);
            }
        }
        
        // hitRange is how close in x a flying object must come to meterX to start catch anim 6:
        // 200 at powerLevel 3, 100 at 2, 90 otherwise. Example: an object at x 150 with meterX 20
        // is 130 away, close enough at level 3 but not at level 2.
        for (int i = 0; i < flyingArrows.size(); i++) {
            FlyingObject arrow = (FlyingObject) flyingArrows.elementAt(i);
            int hitRange = 0;
            if (powerLevel == 3) {
                hitRange = 200;
            } else if (powerLevel == 2) {
                hitRange = 100;
            } else {
                hitRange = 90;
            }
            
            if (arrow.x - meterX <= hitRange && hitSprite.getAnimIndex() != 6 && hitSprite.getAnimIndex() != 7 && hitSprite.getAnimIndex() != 8) {
                hitSprite.setAnim(6);
                hitSprite.setX(0);
                hitSprite.setY(0);
            }
        }
    }

    /**
     * Plays the released arrow and checks it against arrowTipSprite. While meterX is negative it
     * moves deerSprite in as the arrow anim runs out. The end of the arrow anim with meterX
     * negative completes the hunt with state 19.
     */
    public void drawArrowFlight(Graphics graphics) {
        boolean playing = arrowSprite.update(40);
        if (!playing) {
            arrowSprite.setAnim(0);
        }
        
        arrowSprite.copyBounds(arrowBox);
        arrowTipSprite.copyBounds(targetBox);
        // A hit here counts only if none has been counted yet. arrowTipSprite moves off screen to
        // x 240, and the arrow switches anim by aimLevel.
        if (arrowBox.intersects(targetBox) && arrowCanHit) {
            arrowTipSprite.setX(240);
            debugLog("arrow collision");
            // 2 + aimLevel gives anims 3 to 6 for levels 1 to 4; level 5 would give 7, so it is
            // set to 6 instead.
            if (aimLevel == 5) {
                arrowSprite.setAnim(6);
            } else {
                arrowSprite.setAnim(2 + aimLevel);
            }
            scrollSpeed = 70;
            arrowCanHit = false;
            arrowFlying = true;
            arrowSprite.setX(0);
            arrowSprite.setY(0);
        }
        
        // While meterX is negative, deerX jumps closer as fewer arrow frames remain: 132 under 30,
        // 118 under 20, and 68 under 10. The later test wins, so 15 frames left gives 118.
        if (meterX < 0) {
            int lastFrame = arrowSprite.getFrameCount() - arrowSprite.getFrameIndex();
            System.out.println(new StringBuffer("lastFrame===> ").append(lastFrame).toString());
            if (lastFrame < 30) {
                deerX = 132;
            }
            if (lastFrame < 20) {
                deerX = 118;
            }
            if (lastFrame < 10) {
                deerX = 68;
            }
            
            // On the last frame deerSprite switches to anim 1 and scrolling stops.
            switch (lastFrame) {
                case 1:
                    if (deerSprite.getAnimIndex() != 1) {
                        deerSprite.setAnim(1);
                    }
                    scrollSpeed = 0;
            }
            System.out.println(new StringBuffer(" deerX ").append(deerX).toString());
        }
        
        arrowSprite.paint(graphics);
        if (!playing && meterX < 0) {
            screenState = 19;
            enterState();
        }
    }
    
    /**
     * Places the player and target icons on a 114-px track starting at x 12, scaled to
     * maxDistance. Example: distanceTraveled 17500 is 175 units, and 114 * 175 / 350 = 57, so the
     * player icon sits at x 69. The score is drawn beside them.
     */
    public void drawProgress(Graphics graphics) {
        int distanceX = 114 * (distanceTraveled / 100) / maxDistance;
        int targetX = 114 * (distanceTotal / 100) / maxDistance;
        progressSprite.update(100);
        progressSprite.paint(graphics);
        graphics.drawImage(playerIcon, distanceX + 12, 8, 20);
        graphics.drawImage(targetIcon, targetX + 12, 8, 20);
        drawWrappedText(graphics, new StringBuffer().append(score).toString(), 60, 140, 4, 20, 3);
    }
    
    /**
     * Picks leftCombo (4, hit anim 0) or rightCombo (6, hit anim 1) with equal chance.
     */
    public void startCombo() {
        switch (randomRange(1, 2)) {
            case 1:
                leftCombo = 4;
                hitSprite.setAnim(0);
                hitSprite.setX(0);
                hitSprite.setY(0);
                return;
            case 2:
                rightCombo = 6;
                hitSprite.setAnim(1);
                hitSprite.setX(0);
                hitSprite.setY(0);
                break;
        }
    }
    
    /**
     * The remainder of nextInt by the range size lies strictly between minus and plus that size,
     * so its absolute value is 0 to size - 1, and adding low gives a value in [low, high].
     * Example: randomRange(5, 7) uses size 3 and returns 5, 6 or 7.
     */
    public int randomRange(int low, int high) {
        return Math.abs(random.nextInt() % (high + 1 - low)) + low;
    }
    
    /**
     * Loaded on entering state 5 for drawIntro; releaseIntroImages drops them when the intro is
     * left.
     */
    public void loadIntroImages() {
        introDrona = Resources.getImage(20507);
        introKauravas = Resources.getImage(20508);
        introArjun = Resources.getImage(20509);
    }
    
    public void releaseIntroImages() {
        introDrona = null;
        introKauravas = null;
        introArjun = null;
        extraSprites = null;
    }
    
    /**
     * Picks the chapter picture, title string and body string for drawChapterTitle; ids 34 to 36
     * and 39 to 41 belong to chapters 0 to 2 in order.
     */
    public void loadChapterImage() {
        if (chapterIndex == 0) {
            chapterImage = Resources.getImage(4096);
            titleStringId = 34;
            chapterStringId = 39;
        } else if (chapterIndex == 1) {
            chapterImage = Resources.getImage(4097);
            titleStringId = 35;
            chapterStringId = 40;
        } else if (chapterIndex == 2) {
            chapterImage = Resources.getImage(4098);
            titleStringId = 36;
            chapterStringId = 41;
        }
    }
    
    /**
     * Draws intro page introPage. Page 3 keeps only the left soft key, which matches handleInput
     * allowing back only on pages 1 and 2.
     */
    public void drawIntro(Graphics graphics) {
        drawMenuBackground(graphics);
        graphics.setColor(47, 0, 0);
        switch (introPage) {
            case 1:
                graphics.drawImage(introDrona, 28, 47, 20);
                drawWrappedText(graphics, "DRONA", 200, 88, 22, 17, 3);
                drawScrollText(graphics, 42, 125, 100, 60);
                break;
            case 2:
                graphics.drawImage(introKauravas, 28, 73, 20);
                drawWrappedText(graphics, "KAURAVAS", 200, 88, 22, 17, 3);
                drawWrappedText(graphics, "VS", 200, 88, 38, 17, 3);
                drawWrappedText(graphics, "PANDAVAS", 200, 88, 54, 17, 3);
                drawScrollText(graphics, 43, 150, 100, 40);
                break;
            case 3:
                graphics.drawImage(introArjun, 28, 47, 20);
                drawWrappedText(graphics, "ARJUN", 200, 88, 22, 17, 3);
                drawScrollText(graphics, 44, 125, 100, 60);
                softKeyLeft = 12;
                softKeyRight = -1;
                break;
        }
        drawSoftKeys(graphics);
    }
    
    /**
     * Opens the chapter title with scroll anims: chapters 1 and 2 play scrollSprite2 and then
     * scrollSprite1, and chapter 0 plays only scrollSprite1. The picture, titles, body and soft
     * keys appear once the anims have ended, and handleInput waits on the same flags.
     */
    public void drawChapterTitle(Graphics graphics) {
        drawMenuBackground(graphics);
        if (chapterIndex != 0 && chapterIndex < 3) {
            scroll2Playing = scrollSprite2.update(frameDelta);
            scrollSprite2.paint(graphics);
            // scrollSprite1 advances only after scrollSprite2 has finished, so the two play one
            // after the other.
            if (!scroll2Playing) {
                scroll1Playing = scrollSprite1.update(frameDelta);
                scrollSprite1.paint(graphics);
            }
            
            if (!scroll1Playing && !scroll2Playing) {
                graphics.drawImage(chapterImage, 28, 54, 20);
                if (chapterIndex == 1) {
                    drawWrappedText(graphics, "CHAPTER  II", 88, 50, 22, 20, 3);
                    drawWrappedText(graphics, stringTable.get(titleStringId), 200, 40, 40, 20, 3);
                } else if (chapterIndex == 2) {
                    drawWrappedText(graphics, "CHAPTER  III", 88, 50, 22, 20, 3);
                    drawWrappedText(graphics, stringTable.get(titleStringId), 200, 50, 40, 20, 3);
                }
                drawScrollText(graphics, chapterStringId, 128, 100, 60);
                drawSoftKeys(graphics);
            }
        } else {
            scroll1Playing = scrollSprite1.update(frameDelta);
            scrollSprite1.paint(graphics);
            if (!scroll1Playing) {
                graphics.drawImage(chapterImage, 28, 54, 20);
                if (chapterIndex == 0) {
                    drawWrappedText(graphics, "CHAPTER  I", 88, 50, 22, 20, 3);
                    drawWrappedText(graphics, stringTable.get(titleStringId), 200, 52, 40, 20, 3);
                }
                drawScrollText(graphics, chapterStringId, 128, 100, 60);
                drawSoftKeys(graphics);
            }
        }
    }
    
    /**
     * Picks the end picture, title and body for the chapter just finished; ids 45 to 47 and 48 to
     * 50 belong to chapters 0 to 2 in order.
     */
    public void loadEndImage() {
        if (chapterIndex == 0) {
            endImage = Resources.getImage(4099);
            titleStringId = 45;
            endStringId = 48;
        } else if (chapterIndex == 1) {
            endImage = Resources.getImage(4100);
            titleStringId = 46;
            endStringId = 49;
        } else if (chapterIndex == 2) {
            endImage = Resources.getImage(4101);
            titleStringId = 47;
            endStringId = 50;
        }
    }
    
    /**
     * Draws the chapter end story set up by loadEndImage, with the title in the large font and the
     * body as scrolling text.
     */
    public void drawChapterEnd(Graphics graphics) {
        drawMenuBackground(graphics);
        graphics.drawImage(endImage, 28, 50, 20);
        if (chapterIndex == 0) {
            drawWrappedText(graphics, stringTable.get(titleStringId), 200, 90, 25, 17, 3);
        } else if (chapterIndex == 1) {
            drawWrappedText(graphics, stringTable.get(titleStringId), 200, 90, 25, 17, 3);
        } else if (chapterIndex == 2) {
            drawWrappedText(graphics, stringTable.get(titleStringId), 200, 90, 25, 17, 3);
        }
        
        drawScrollText(graphics, endStringId, 128, 100, 60);
        drawSoftKeys(graphics);
    }
    
    /**
     * Forgets every value that uniqueRandom has returned.
     */
    public void resetUniqueRandom() {
        usedCount = 0;
        usedBits = 0;
    }
    
    // Random value in [low, high] that was not returned since the last reset.
    public int uniqueRandom(int low, int high) {
        int picked;
        do {
            // The pool resets first when every value in the range, or 32 values, have been used.
            // Draws repeat until one hits a clear bit, which is then marked. Bits are 1 << (picked
            // - low), so the range can be at most 32 wide. Example: five calls of uniqueRandom(0,
            // 4) return 0 to 4 once each in some order, and the sixth call resets the pool.
            if (usedCount >= 32 || usedCount >= high - low + 1) {
                resetUniqueRandom();
            }
            picked = randomRange(low, high);
        } while ((usedBits & (1 << (picked - low))) != 0);
        usedBits |= 1 << (picked - low);
        usedCount++;
        return picked;
    }
    
    /**
     * Advances one tick of play. Chapters 0 and 2 share one path: chapter 0 first runs
     * updateTargetPractice, while chapter 2 checks for defeat or the end, switches shot modes,
     * spawns a wave, moves enemies, resolves hits and advances waves. The player's aim and shot
     * code then runs for both. Chapter 1 only reads keys for the aim meter and the combo prompts,
     * and its draw methods act on them.
     */
    public void updateGame() {
        updateKeys();
        
        // Each direction counts as held when either its Pressed key or its Any keys are down.
        int upHeld = 0;
        if (isUpPressed() || isUpAny()) {
            upHeld = 1;
        }
        int downHeld = 0;
        if (isDownPressed() || isDownAny()) {
            downHeld = 1;
        }
        int leftHeld = 0;
        if (isLeftPressed() || isLeftAny()) {
            leftHeld = 1;
        }
        int rightHeld = 0;
        if (isRightPressed() || isRightAny()) {
            rightHeld = 1;
        }
        int shootHeld = 0;
        if (isFirePressed() || isFireAny()) {
            shootHeld = 1;
        }
        
        // softLeftHeld hides the hint just as fire does, switchHeld cycles the shot mode, and
        // leftAltHeld and rightAltHeld answer combo prompts in chapter 1.
        boolean softLeftHeld = isLeftSoftPressed();
        boolean switchHeld = isSwitchPressed();
        boolean leftAltHeld = isLeftAny();
        boolean rightAltHeld = isRightAny();
        
        if (shootHeld != 0 || softLeftHeld) {
            showHint = false;
        }
        
        // Chapters 0 and 2 share one case; the blocks that belong to chapter 2 test chapterIndex
        // themselves.
        switch (chapterIndex) {
            case 0:
            case 2:
                if (chapterIndex == 0) {
                    updateTargetPractice();
                }
                
                // In the boss wave, running out of playerHealth before ten boss hits is a defeat,
                // state 24, with the bonus set to 0.
                if (waveTable[waveIndex][0] == 4 && ravanHitCount < 10 && chapterIndex == 2 && playerHealth <= 0) {
                    bonusScore = 0;
                    screenState = 24;
                    setFrameDelay(100);
                    setIdleDelay(1000);
                    enterState();
                    return;
                }
                
                // defenceHealth is clamped at 0 before the defeat screen. It drops when an enemy
                // leaves past the bottom or an enemy arrow passes y 158.
                if (defenceHealth <= 0 && chapterIndex == 2) {
                    defenceHealth = 0;
                    screenState = 24;
                    setFrameDelay(100);
                    setIdleDelay(1000);
                    enterState();
                    return;
                }
                
                debugLog(new StringBuffer("raavanDieCount").append(ravanHitCount).append(enemyEscaped).toString());
                // After ten boss hits, phaseTimer (set to 20 by state 47) counts down, then
                // letterbox grows 5 px a tick. Bars of that height are drawn top and bottom, so
                // 104 covers the 208-px screen; from 0 that takes 21 steps, ending at 105.
                // chapter2Score is then 100 per remaining playerHealth.
                if (ravanHitCount >= 10 && chapterIndex == 2) {
                    if (letterbox >= 104) {
                        startEndSequence();
                        screenState = 21;
                        chapter2Score = playerHealth * 100;
                        enterState();
                        return;
                    }
                    phaseTimer--;
                    if (phaseTimer <= 0) {
                        phaseTimer = 0;
                        letterbox += 5;
                    }
                }
                
                // The switch key cycles the shot mode outside the boss wave while any ammo
                // remains. Each test adds a step when the ammo of the next mode is spent (trail for
                // mode 1, lock for 2, split for 3), then one more step is taken; from 3 the mode
                // wraps to 0. consumeKeys stops the held key from switching again next tick.
                if (!ravanActive && waveTable[waveIndex][0] != 4 && chapterIndex == 2 && switchHeld && (trailAmmo > 0 || lockAmmo > 0 || splitAmmo > 0)) {
                    if (trailAmmo <= 0 && shotMode == 0) {
                        shotMode++;
                    }
                    if (lockAmmo <= 0 && shotMode == 1) {
                        shotMode++;
                    }
                    if (splitAmmo <= 0 && shotMode == 2) {
                        shotMode++;
                    }
                    
                    if (shotMode == 3) {
                        shotMode = 0;
                    } else {
                        shotMode++;
                    }
                    consumeKeys();
                }
                
                // Spawn the enemies of the current wave.
                if (waveStep == waveIndex && chapterIndex == 2) {
                    waveStep++;
                    // Row offsets for the three-enemy layout, -2 until chosen. Each kind picks -1
                    // or 0 once per row, so enemies of one kind share a row.
                    int kind1Row = -2;
                    int kind2Row = -2;
                    int kind3Row = -2;
                    byte[] wave = waveTable[waveIndex];
                    byte waveLength = (byte) wave.length;
                    
                    for (byte pos = 0; pos < waveLength; pos++) {
                        switch (waveLength) {
                            // A single-enemy row places its enemy at the centre column, x 88, at y
                            // 0.
                            case 1:
                                switch (wave[pos]) {
                                    case 1: {
                                        AnimSprite created = new AnimSprite();
                                        created.setAnimation(sheetKind1);
                                        created.setAnim(0);
                                        created.setX(88);
                                        created.setY(0);
                                        enemyList.addElement(created);
                                        break;
                                    }
                                    case 2: {
                                        AnimSprite created = new AnimSprite();
                                        created.setAnimation(sheetKind2);
                                        created.setAnim(0);
                                        created.setX(88);
                                        created.setY(0);
                                        enemyList.addElement(created);
                                        break;
                                    }
                                    case 3: {
                                        AnimSprite created = new AnimSprite();
                                        created.setAnimation(sheetKind3);
                                        created.setAnim(0);
                                        created.setX(88);
                                        created.setY(0);
                                        enemyList.addElement(created);
                                        break;
                                    }
                                    // The boss wave forces shot mode 1 with 10000 trail shots. The
                                    // boss starts walking in anim 8 at y 74, from x 206 when
                                    // uniqueRandom(0, 5) is below 3 and from -30 otherwise, and
                                    // then the uniqueRandom pool is reset.
                                    case 4: {
                                        shotMode = 1;
                                        trailAmmo = 10000;
                                        AnimSprite created = new AnimSprite();
                                        created.setAnimation(bossSheet);
                                        created.setAnim(8);
                                        if (uniqueRandom(0, 5) < 3) {
                                            created.setX(206);
                                        } else {
                                            created.setX(-30);
                                        }
                                        created.setY(74);
                                        enemyList.addElement(created);
                                        resetUniqueRandom();
                                        break;
                                    }
                                }
                                break;
                            // Three-enemy row: pos - 1 gives the columns 88 - slotSpacing, 88 and
                            // 88 + slotSpacing, at y 0 or -slotStep / 2. On the first cycle the
                            // centre slot, pos 1, stays empty.
                            case 3:
                                switch (wave[pos]) {
                                    case 1: {
                                        if (cycleCount == 0 && pos == 1) {
                                            continue;
                                        }
                                        if (kind1Row == -2) {
                                            kind1Row = randomRange(-1, 0);
                                        }
                                        AnimSprite created = new AnimSprite();
                                        created.setAnimation(sheetKind1);
                                        created.setAnim(0);
                                        created.setX(88 + (pos - 1) * slotSpacing);
                                        created.setY(kind1Row * slotStep / 2);
                                        enemyList.addElement(created);
                                        break;
                                    }
                                    case 2: {
                                        if (cycleCount == 0 && pos == 1) {
                                            continue;
                                        }
                                        if (kind2Row == -2) {
                                            kind2Row = randomRange(-1, 0);
                                        }
                                        AnimSprite created = new AnimSprite();
                                        created.setAnimation(sheetKind2);
                                        created.setAnim(0);
                                        created.setX(88 + (pos - 1) * slotSpacing);
                                        created.setY(kind2Row * slotStep / 2);
                                        enemyList.addElement(created);
                                        break;
                                    }
                                    case 3: {
                                        if (cycleCount == 0 && pos == 1) {
                                            continue;
                                        }
                                        if (kind3Row == -2) {
                                            kind3Row = randomRange(-1, 0);
                                        }
                                        AnimSprite created = new AnimSprite();
                                        created.setAnimation(sheetKind3);
                                        created.setAnim(0);
                                        created.setX(88 + (pos - 1) * slotSpacing);
                                        created.setY(kind3Row * slotStep / 2);
                                        enemyList.addElement(created);
                                        break;
                                    }
                                }
                                break;
                            // Six-enemy row in a 3 by 2 grid. The x term gives columns -1, 0, 1
                            // for pos 0 to 2 and again for pos 3 to 5; for pos 3, (3 + 1) / 3 - 1
                            // = 0 and the -1 correction makes -1. Rows are pos / 3 - 1, so
                            // -slotStep for the first three and 0 for the rest. On the first cycle
                            // pos 4, the lower centre, stays empty.
                            case 6:
                                switch (wave[pos]) {
                                    case 1: {
                                        if (cycleCount == 0 && pos == 4) {
                                            continue;
                                        }
                                        AnimSprite created = new AnimSprite();
                                        created.setAnimation(sheetKind1);
                                        created.setAnim(0);
                                        created.setX(88 + ((pos + 1) / 3 - 1 + (pos == 1 ? 1 : 0) + (pos == 2 ? 1 : 0) + (pos == 3 ? -1 : 0)) * slotSpacing);
                                        created.setY((pos / 3 - 1) * slotStep);
                                        enemyList.addElement(created);
                                        break;
                                    }
                                    case 2: {
                                        if (cycleCount == 0 && pos == 4) {
                                            continue;
                                        }
                                        AnimSprite created = new AnimSprite();
                                        created.setAnimation(sheetKind2);
                                        created.setAnim(0);
                                        created.setX(88 + ((pos + 1) / 3 - 1 + (pos == 1 ? 1 : 0) + (pos == 2 ? 1 : 0) + (pos == 3 ? -1 : 0)) * slotSpacing);
                                        created.setY((pos / 3 - 1) * slotStep);
                                        enemyList.addElement(created);
                                        break;
                                    }
                                    case 3: {
                                        if (cycleCount == 0 && pos == 4) {
                                            continue;
                                        }
                                        AnimSprite created = new AnimSprite();
                                        created.setAnimation(sheetKind3);
                                        created.setAnim(0);
                                        created.setX(88 + ((pos + 1) / 3 - 1 + (pos == 1 ? 1 : 0) + (pos == 2 ? 1 : 0) + (pos == 3 ? -1 : 0)) * slotSpacing);
                                        created.setY((pos / 3 - 1) * slotStep);
                                        enemyList.addElement(created);
                                        break;
                                    }
                                }
                                break;
                            // Nine-enemy row in a 3 by 3 grid. The extra corrections give pos 6 to
                            // 8 the columns -1, 0 and 1 as well, and rows pos / 3 - 2 place the
                            // three rows at -2, -1 and 0 slotSteps. Only kind 1 leaves pos 4 empty
                            // on the first cycle.
                            case 9:
                                switch (wave[pos]) {
                                    case 1: {
                                        if (cycleCount == 0 && pos == 4) {
                                            continue;
                                        }
                                        AnimSprite created = new AnimSprite();
                                        created.setAnimation(sheetKind1);
                                        created.setAnim(0);
                                        created.setX(88 + ((pos + 1) / 3 - 1 + (pos == 1 ? 1 : 0) + (pos == 2 ? 1 : 0) + (pos == 3 ? -1 : 0) + (pos == 6 ? -2 : 0) + (pos >= 7 ? -1 : 0)) * slotSpacing);
                                        created.setY((pos / 3 - 2) * slotStep);
                                        enemyList.addElement(created);
                                        break;
                                    }
                                    case 2: {
                                        AnimSprite created = new AnimSprite();
                                        created.setAnimation(sheetKind2);
                                        created.setAnim(0);
                                        created.setX(88 + ((pos + 1) / 3 - 1 + (pos == 1 ? 1 : 0) + (pos == 2 ? 1 : 0) + (pos == 3 ? -1 : 0) + (pos == 6 ? -2 : 0) + (pos >= 7 ? -1 : 0)) * slotSpacing);
                                        created.setY((pos / 3 - 2) * slotStep);
                                        enemyList.addElement(created);
                                        break;
                                    }
                                    case 3: {
                                        AnimSprite created = new AnimSprite();
                                        created.setAnimation(sheetKind3);
                                        created.setAnim(0);
                                        created.setX(88 + ((pos + 1) / 3 - 1 + (pos == 1 ? 1 : 0) + (pos == 2 ? 1 : 0) + (pos == 3 ? -1 : 0) + (pos == 6 ? -2 : 0) + (pos >= 7 ? -1 : 0)) * slotSpacing);
                                        created.setY((pos / 3 - 2) * slotStep);
                                        enemyList.addElement(created);
                                        break;
                                    }
                                }
                                break;
                        }
                    }
                }

                // updateTargetPractice may have completed chapter 0 this tick; nothing more runs
                // then.
                if (screenState == 23) {
                    return;
                }

                AnimSprite enemy;
                boolean playing;
                int stopWindow;

                // Moves every chapter 2 sprite in enemyList. Effects are dropped when their anims
                // end, the boss runs its own walk-and-stop cycle, and the other enemies shoot
                // while in the central band.
                for (int i = 0; i < enemyList.size() && chapterIndex == 2; i++) {
                    enemy = (AnimSprite) enemyList.elementAt(i);
                    playing = enemy.update(frameDelta);
                    // hitSheet and lockSheet sprites are effects and are removed when their anims
                    // end.
                    if (enemy.getAnimation() == hitSheet) {
                        if (!playing) {
                            enemyList.removeElementAt(i);
                        }
                    } else if (enemy.getAnimation() == lockSheet) {
                        if (!playing) {
                            enemyList.removeElementAt(i);
                        }
                    } else {
                        // Boss cycle before ten hits: it walks right in anim 8 or left in anim 4
                        // at 7 px a tick, halts in a stop window, and resumes when the stop anim
                        // ends.
                        if (ravanHitCount < 10 && enemy.getAnimation() == bossSheet) {
                            // stopWindow comes from uniqueRandom(0, 4), so consecutive ticks cycle
                            // through the five windows without repeats until the pool resets.
                            stopWindow = uniqueRandom(0, 4);
                            debugLog(new StringBuffer("enemy.getAnimIndex()...................").append(enemy.getAnimIndex()).toString());

                            if (!playing) {
                                // With nine or more hits, the end of any boss anim starts anim 5
                                // and counts one more hit.
                                if (ravanHitCount >= 9) {
                                    enemy.setAnim(5);
                                    ravanHitCount++;
                                } else if (enemy.getAnimIndex() == 2) {
                                    if (facingRight) {
                                        enemy.setAnim(8);
                                    } else {
                                        enemy.setAnim(4);
                                    }
                                    if (ravanHitCount >= 9) {
                                        enemy.setAnim(5);
                                    }
                                }
                                // A finished stop anim (6, 9, 1, 3 or 7) resumes the walk in the
                                // facing direction and costs the player one playerHealth, shown by
                                // the hurt pose anim 22.
                                if (enemy.getAnimIndex() == 6 || enemy.getAnimIndex() == 9 || enemy.getAnimIndex() == 1 || enemy.getAnimIndex() == 3 || enemy.getAnimIndex() == 7) {
                                    if (facingRight) {
                                        enemy.setAnim(8);
                                    } else {
                                        enemy.setAnim(4);
                                    }
                                    playerHealth--;
                                    playerMarker.setAnim(22);
                                }
                                if (enemy.getAnimIndex() == 5 && !enemy.update(frameDelta)) {
                                    enemyEscaped = true;
                                }
                                debugLog(new StringBuffer("enemy.getAnimIndex()").append(enemy.getAnimIndex()).toString());
                            }

                            // Walking right while not blocked, the boss stops when x lies inside
                            // the window picked by stopWindow, bounds exclusive: 0 is 58 to 78
                            // (anim 6), 1 is 117 to 137 (anim 1), 2 is 88 to 108 (anim 9), 3 is 10
                            // to 30 (anim 7), and 4 is 146 to 166 (anim 3).
                            if (enemy.getAnimIndex() == 8) {
                                facingRight = true;
                                if (!enemyLaneBlocked) {
                                    if (stopWindow == 0) {
                                        if (enemy.getX() > 58 && enemy.getX() < 78) {
                                            enemyLaneBlocked = true;
                                            enemy.setAnim(6);
                                            continue;
                                        }
                                    } else if (stopWindow == 1) {
                                        if (enemy.getX() > 117 && enemy.getX() < 137) {
                                            enemyLaneBlocked = true;
                                            enemy.setAnim(1);
                                            continue;
                                        }
                                    } else if (stopWindow == 2) {
                                        if (enemy.getX() > 88 && enemy.getX() < 108) {
                                            enemyLaneBlocked = true;
                                            enemy.setAnim(9);
                                            continue;
                                        }
                                    } else if (stopWindow == 3) {
                                        if (enemy.getX() > 10 && enemy.getX() < 30) {
                                            enemyLaneBlocked = true;
                                            enemy.setAnim(7);
                                            continue;
                                        }
                                    } else if (stopWindow == 4 && enemy.getX() > 146 && enemy.getX() < 166) {
                                        enemyLaneBlocked = true;
                                        enemy.setAnim(3);
                                        continue;
                                    }
                                }
                                // Past x 176 the boss turns to walk left and is free to stop
                                // again.
                                if (enemy.getX() > 176) {
                                    enemy.setAnim(4);
                                    enemyLaneBlocked = false;
                                    continue;
                                }
                                if (enemy.getAnimIndex() != 2) {
                                    enemy.setX(enemy.getX() + 7);
                                }
                                continue;
                            }
                            // Walking left uses the same windows as walking right.
                            if (enemy.getAnimIndex() == 4) {
                                facingRight = false;
                                if (!enemyLaneBlocked) {
                                    if (stopWindow == 0) {
                                        if (enemy.getX() > 58 && enemy.getX() < 78) {
                                            enemyLaneBlocked = true;
                                            enemy.setAnim(6);
                                            continue;
                                        }
                                    } else if (stopWindow == 1) {
                                        if (enemy.getX() > 117 && enemy.getX() < 137) {
                                            enemyLaneBlocked = true;
                                            enemy.setAnim(1);
                                            continue;
                                        }
                                    } else if (stopWindow == 2) {
                                        if (enemy.getX() > 88 && enemy.getX() < 108) {
                                            enemyLaneBlocked = true;
                                            enemy.setAnim(9);
                                            continue;
                                        }
                                    } else if (stopWindow == 3) {
                                        if (enemy.getX() > 10 && enemy.getX() < 30) {
                                            enemyLaneBlocked = true;
                                            enemy.setAnim(7);
                                            continue;
                                        }
                                    } else if (stopWindow == 4 && enemy.getX() > 146 && enemy.getX() < 166) {
                                        enemyLaneBlocked = true;
                                        enemy.setAnim(3);
                                        continue;
                                    }
                                }
                                // Past the left edge the boss turns right and re-enters at y 84
                                // from x -30 or 206.
                                if (enemy.getX() < 0) {
                                    enemy.setAnim(8);
                                    enemyLaneBlocked = false;
                                    int startX;
                                    if (uniqueRandom(0, 5) < 3) {
                                        startX = -30;
                                    } else {
                                        startX = 206;
                                    }
                                    enemy.setX(startX);
                                    enemy.setY(84);
                                    continue;
                                }
                                if (enemy.getAnimIndex() != 2) {
                                    enemy.setX(enemy.getX() - 7);
                                }
                                continue;
                            }
                        }

                        // When a kind-3 enemy's idle anim ends, it switches to shooting anim 1 if
                        // its y is over 30 and its x is between 58 and 118; otherwise it idles
                        // again. On frame 5 of anim 1 it adds an arrow, anim 2 of its own sheet,
                        // at its position to enemyArrows.
                        if (enemy.getAnimation() == sheetKind3) {
                            if (enemy.getAnimIndex() == 0 && !playing) {
                                if (enemy.y > 30 && enemy.x < 118 && enemy.x > 58) {
                                    enemy.setAnim(1);
                                } else {
                                    enemy.setAnim(0);
                                }
                                // An enemy inside that band and past y 158 ends the chapter in
                                // defeat.
                                if (enemy.x < 118 && enemy.x > 58 && enemy.y > 158) {
                                    bonusScore = 0;
                                    screenState = 24;
                                    setFrameDelay(100);
                                    setIdleDelay(1000);
                                    enterState();
                                    return;
                                }
                            } else if (enemy.getAnimIndex() == 1) {
                                if (enemy.getFrameIndex() == 5) {
                                    spawnedArrow = new AnimSprite();
                                    spawnedArrow.setAnimation(sheetKind3);
                                    spawnedArrow.setAnim(2);
                                    spawnedArrow.setX(enemy.x);
                                    spawnedArrow.setY(enemy.y);
                                    enemyArrows.addElement(spawnedArrow);
                                } else if (!playing) {
                                    enemy.setAnim(0);
                                }
                            }
                        }

                        // Kind 1 follows the same rules but releases its arrow on frame 3.
                        if (enemy.getAnimation() == sheetKind1) {
                            if (enemy.getAnimIndex() == 0 && !playing) {
                                if (enemy.y > 30 && enemy.x < 118 && enemy.x > 58) {
                                    enemy.setAnim(1);
                                } else {
                                    enemy.setAnim(0);
                                }
                                if (enemy.x < 118 && enemy.x > 58 && enemy.y > 158) {
                                    bonusScore = 0;
                                    screenState = 24;
                                    setFrameDelay(100);
                                    setIdleDelay(1000);
                                    enterState();
                                    return;
                                }
                            } else if (enemy.getAnimIndex() == 1) {
                                if (enemy.getFrameIndex() == 3) {
                                    spawnedArrow = new AnimSprite();
                                    spawnedArrow.setAnimation(sheetKind1);
                                    spawnedArrow.setAnim(2);
                                    spawnedArrow.setX(enemy.x);
                                    spawnedArrow.setY(enemy.y);
                                    enemyArrows.addElement(spawnedArrow);
                                } else if (!playing) {
                                    enemy.setAnim(0);
                                }
                            }
                        }

                        // Kind 2 behaves like kind 1.
                        if (enemy.getAnimation() == sheetKind2) {
                            if (enemy.getAnimIndex() == 0 && !playing) {
                                if (enemy.y > 30 && enemy.x < 118 && enemy.x > 58) {
                                    enemy.setAnim(1);
                                } else {
                                    enemy.setAnim(0);
                                }
                                if (enemy.x < 118 && enemy.x > 58 && enemy.y > 158) {
                                    bonusScore = 0;
                                    screenState = 24;
                                    setFrameDelay(100);
                                    setIdleDelay(1000);
                                    enterState();
                                    return;
                                }
                            } else if (enemy.getAnimIndex() == 1) {
                                if (enemy.getFrameIndex() == 3) {
                                    spawnedArrow = new AnimSprite();
                                    spawnedArrow.setAnimation(sheetKind2);
                                    spawnedArrow.setAnim(2);
                                    spawnedArrow.setX(enemy.x);
                                    spawnedArrow.setY(enemy.y);
                                    enemyArrows.addElement(spawnedArrow);
                                } else if (!playing) {
                                    enemy.setAnim(0);
                                }
                            }
                        }
                        // The same band test runs for any enemy that reaches this point.
                        if (enemy.x < 118 && enemy.x > 58 && enemy.y > 158) {
                            bonusScore = 0;
                            screenState = 24;
                            setFrameDelay(100);
                            setIdleDelay(1000);
                            enterState();
                            return;
                        }
                        // Once below the 208-px screen the enemy is removed, costing one
                        // defenceHealth and adding 5 shakeTicks.
                        if (enemy.y > 208) {
                            defenceHealth--;
                            shakeTicks += 5;
                            enemyList.removeElementAt(i);
                        }
                    }
                }
                // Collisions. enemyBox holds the current enemy's box here. Projectiles travel in
                // pairs: a trail or lock follower is added straight after the arrow it belongs to,
                // and this loop looks at j + 1 to tell which kind of shot hit.
                for (int i = 0; i < enemyList.size(); i++) {
                    enemy = (AnimSprite) enemyList.elementAt(i);
                    enemy.copyBounds(enemyBox);
                    if (sweepSprite != null) {
                        sweepSprite.copyBounds(sweepBox);
                        // sweepSprite steps across the three columns (88 - slotSpacing, 88, 88 +
                        // slotSpacing), one step per finished loop. Counter 0 goes centre, then
                        // left, then right. Counter 1 goes left to right, and counter 2 goes right
                        // to left. At the far end it rests in anim 3. Each step restarts it from y
                        // 0.
                        if (sweepSprite.getAnimIndex() == 4 && sweepSprite.getRemainingLoops() == 0) {
                            if (sweepSprite.counter < 2 && sweepSprite.x == 88 + slotSpacing || sweepSprite.counter == 2 && sweepSprite.x == 88 - slotSpacing) {
                                sweepSprite.setAnim(3);
                            } else {
                                sweepSprite.setAnim(4);
                                switch (sweepSprite.counter) {
                                    case 0:
                                        if (sweepSprite.x == 88) {
                                            sweepSprite.setX(88 - slotSpacing);
                                        } else if (sweepSprite.x == 88 - slotSpacing) {
                                            sweepSprite.setX(88 + slotSpacing);
                                        }
                                        break;
                                    case 1:
                                        if (sweepSprite.x == 88 - slotSpacing) {
                                            sweepSprite.setX(88);
                                        } else if (sweepSprite.x == 88) {
                                            sweepSprite.setX(88 + slotSpacing);
                                        }
                                        break;
                                    case 2:
                                        if (sweepSprite.x == 88 + slotSpacing) {
                                            sweepSprite.setX(88);
                                        } else if (sweepSprite.x == 88) {
                                            sweepSprite.setX(88 - slotSpacing);
                                        }
                                }
                                sweepSprite.y = 0;
                            }
                        }
                        // An enemy touched by the sweep is replaced by a lock effect 40 px above
                        // it.
                        if (sweepBox.intersects(enemyBox)) {
                            enemyList.removeElementAt(i);
                            AnimSprite spawned = new AnimSprite();
                            spawned.setAnimation(lockSheet);
                            spawned.setAnim(1);
                            spawned.setX(enemy.x);
                            spawned.setY(enemy.y - 40);
                            enemyList.addElement(spawned);
                        }
                    }
                    // Each projectile is tested against this enemy; the first one that hits is
                    // removed and ends the inner loop.
                    for (int j = 0; j < projectiles.size(); j++) {
                        ((AnimSprite) projectiles.elementAt(j)).copyBounds(boxAim);
                        // In chapter 0 a projectile touching the wanderer's box, centred on posX
                        // and ending at posY, completes the chapter with state 23.
                        if (chapterIndex == 0) {
                            debugLog(new StringBuffer(String.valueOf(boxAim.x)).append(" ").append(boxAim.y).toString());
                            if (boxAim.intersectsArea(posX - wanderer.getFrameWidth(0) / 2, posY - wanderer.getFrameHeight(0), wanderer.getFrameWidth(0), wanderer.getFrameHeight(0))) {
                                screenState = 23;
                                enterState();
                                return;
                            }
                        }
                        if (boxAim.intersects(enemyBox)) {
                            // A hit counts as a normal shot unless the next projectile is a lock
                            // follower, which marks a lock shot.
                            if (sweepSprite == null || j + 1 > projectiles.size() - 1 || ((AnimSprite) projectiles.elementAt(j + 1)).getAnimation() != lockSheet) {
                                // A boss hit counts towards ten, lets the boss stop again, and
                                // adds a boss hit effect.
                                if (enemy.getAnimation() == bossSheet) {
                                    ravanHitCount++;
                                    enemyLaneBlocked = false;
                                    AnimSprite spawned = new AnimSprite();
                                    spawned.setAnimation(hitSheet);
                                    spawned.setAnim(3);
                                    spawned.setX(enemy.x);
                                    spawned.setY(enemy.y);
                                    enemyList.addElement(spawned);
                                } else if (sweepSprite != null && sweepSprite.getRemainingLoops() == 0) {
                                    // Kind-3 enemies keep their hits in counter. A trail shot adds
                                    // 3 from 0, and a trail shot on any nonzero counter removes
                                    // the enemy. Plain shots add 1 and remove it once counter is
                                    // 4, so five plain hits are needed.
                                    if (enemy.getAnimation() == sheetKind3) {
                                        if (j < projectiles.size() - 1 && ((AnimSprite) projectiles.elementAt(j + 1)).getAnimation() == trailSheet) {
                                            if (((AnimSprite) projectiles.elementAt(j + 1)).getAnimation() == trailSheet) {
                                                if (enemy.counter > 0) {
                                                    enemyList.removeElementAt(i);
                                                    AnimSprite spawned = new AnimSprite();
                                                    spawned.setAnimation(hitSheet);
                                                    spawned.setAnim(1);
                                                    spawned.setX(enemy.x);
                                                    spawned.setY(enemy.y);
                                                    enemyList.addElement(spawned);
                                                } else {
                                                    enemy.counter += 3;
                                                    AnimSprite spawned = new AnimSprite();
                                                    spawned.setAnimation(hitSheet);
                                                    spawned.setAnim(0);
                                                    spawned.setX(enemy.x);
                                                    spawned.setY(enemy.y);
                                                    enemyList.addElement(spawned);
                                                }
                                            }
                                        } else if (enemy.counter >= 4) {
                                            enemyList.removeElementAt(i);
                                            AnimSprite spawned = new AnimSprite();
                                            spawned.setAnimation(hitSheet);
                                            spawned.setAnim(1);
                                            spawned.setX(enemy.x);
                                            spawned.setY(enemy.y);
                                            enemyList.addElement(spawned);
                                        } else {
                                            enemy.counter++;
                                            AnimSprite spawned = new AnimSprite();
                                            spawned.setAnimation(hitSheet);
                                            spawned.setAnim(0);
                                            spawned.setX(enemy.x);
                                            spawned.setY(enemy.y);
                                            enemyList.addElement(spawned);
                                        }
                                    } else {
                                        // Other kinds fall to a single hit.
                                        enemyList.removeElementAt(i);
                                        AnimSprite spawned = new AnimSprite();
                                        spawned.setAnimation(hitSheet);
                                        spawned.setAnim(0);
                                        spawned.setX(enemy.x);
                                        spawned.setY(enemy.y);
                                        enemyList.addElement(spawned);
                                    }
                                }
                                projectiles.removeElementAt(j);
                                break;
                            }
                            // Lock shot: the arrow goes, and the sweep restarts at y 0 in the
                            // column for aimIndex, at the centre with counter 0 for 5, on the left
                            // with counter 1 below 5, and on the right with counter 2 above 5.
                            projectiles.removeElementAt(j);
                            sweepSprite.setAnim(4);
                            if (aimIndex == 5) {
                                sweepSprite.x = 88;
                                sweepSprite.counter = 0;
                            }
                            if (aimIndex < 5) {
                                sweepSprite.x = (short) (88 - slotSpacing);
                                sweepSprite.counter = 1;
                            }
                            if (aimIndex > 5) {
                                sweepSprite.x = (short) (88 + slotSpacing);
                                sweepSprite.counter = 2;
                            }
                            sweepSprite.y = 0;
                        }
                    }
                }
                // Enemy arrows that pass y 158 cost one defenceHealth and add 5 shakeTicks. Arrows
                // whose anim has finished are dropped.
                if (enemyArrows != null) {
                    for (int i = 0; i < enemyArrows.size() && chapterIndex == 2; i++) {
                        enemy = (AnimSprite) enemyArrows.elementAt(i);
                        playing = enemy.update(frameDelta);
                        if (enemy.y > 158) {
                            defenceHealth--;
                            shakeTicks += 5;
                            enemyArrows.removeElementAt(i);
                        } else if (!playing) {
                            enemyArrows.removeElementAt(i);
                        }
                    }
                }

                // A wave ends when enemyList is empty, including any effects still in it. After
                // the last row the first time, play restarts at wave 3 with cycleCount 1, so the
                // slots left empty before are filled. After it the second time, the boss wave
                // begins: waveTable[0][0] becomes 4, the normal-wave sheets are dropped, and each
                // remaining defenceHealth point adds 10 to totalScore.
                if (enemyList.size() == 0 && chapterIndex == 2) {
                    waveIndex++;
                    if (waveIndex >= waveTable.length) {
                        if (cycleCount > 0) {
                            debugLog("last gameeeeeeeeeeeeeeeeeeeeee");
                            totalScore += defenceHealth * 10;
                            cycleCount = 1;
                            waveStep = 0;
                            waveIndex = 0;
                            waveTable[waveIndex][0] = 4;
                            groundNormal = null;
                            indicatorA = null;
                            indicatorB = null;
                            sweepSprite = null;
                            sweepBox = null;
                            lockSheet = null;
                            lockFollower = null;
                            sheetKind3 = null;
                            sheetKind1 = null;
                            sheetKind2 = null;
                            enemyArrows = null;
                            ImageModule[] frames = Resources.loadModules(10255);
                            bossSheet = Resources.loadAnimation(10245);
                            bossSheet.setModules(frames);
                        } else {
                            cycleCount++;
                            waveStep = 3;
                            waveIndex = 3;
                        }
                    }
                }

                // The trail and lock followers follow the player's box. drawGame shows them only
                // while no projectile is out.
                boolean playerPlaying = playerMarker.update(frameDelta);
                playerMarker.copyBounds(playerBox);
                if (trailAmmo > 0) {
                    trailFollower.x = (short) playerBox.x;
                    trailFollower.y = (short) playerBox.y;
                    trailFollower.update(frameDelta);
                }
                if (lockFollower != null && lockAmmo > 0) {
                    lockFollower.x = (short) playerBox.x;
                    lockFollower.y = (short) playerBox.y;
                    lockFollower.update(frameDelta);
                }
                if (sweepSprite != null) {
                    sweepSprite.update(frameDelta);
                }
                // Whenever the player's anim ends, the player returns to the aiming anim for
                // aimIndex.
                if (!playerPlaying) {
                    playerMarker.setAnim(11 + aimIndex);
                }

                if (chapterIndex == 2) {
                    // In chapter 2 left and right move aimIndex through 0 to 10. Fire starts the
                    // shooting anim only from the aiming pose, so a shot in progress is not
                    // restarted, and keys are cleared so one press fires once.
                    if (leftHeld != 0 && aimIndex > 0) {
                        aimIndex--;
                        playerMarker.setAnim(11 + aimIndex);
                    }
                    if (rightHeld != 0 && aimIndex < 10) {
                        aimIndex++;
                        playerMarker.setAnim(11 + aimIndex);
                    }
                    if (shootHeld != 0 && aimIndex >= 0 && aimIndex <= 10 && playerMarker.getAnimIndex() == 11 + aimIndex) {
                        playerMarker.setAnim(aimIndex);
                        consumeKeys();
                    }
                } else {
                    // Chapter 0 limits aim to 2 to 8 and refuses to fire once a projectile has
                    // left the field.
                    if (leftHeld != 0 && aimIndex > 2) {
                        aimIndex--;
                        playerMarker.setAnim(11 + aimIndex);
                    }
                    if (rightHeld != 0 && aimIndex < 8) {
                        aimIndex++;
                        playerMarker.setAnim(11 + aimIndex);
                    }
                    if (shootHeld != 0 && aimIndex >= 0 && aimIndex <= 10 && playerMarker.getAnimIndex() == 11 + aimIndex && !outOfBounds) {
                        playerMarker.setAnim(aimIndex);
                        consumeKeys();
                    }
                }

                // Release the arrow on the shooting frame.
                if (playerMarker.getAnimIndex() != 11 + aimIndex && playerMarker.getFrameIndex() == 3) {
                    AnimSprite shot = new AnimSprite();
                    shot.setAnimation(arrowTailSheet);
                    shot.setAnim(aimIndex);
                    shot.setX(playerMarker.x);
                    shot.setY(playerMarker.y - 60);
                    projectiles.addElement(shot);

                    // Mode 1 spends a trail shot and adds a trail follower right after the arrow,
                    // at the arrow's box; when trail shots run out the mode returns to 0.
                    if (shotMode == 1) {
                        trailAmmo--;
                        if (trailAmmo <= 0) {
                            shotMode = 0;
                        }
                        shot.copyBounds(boxAim);
                        AnimSprite trail = new AnimSprite();
                        trail.setAnimation(trailSheet);
                        trail.setAnim(0);
                        trail.setX(boxAim.x);
                        trail.setY(boxAim.y);
                        projectiles.addElement(trail);
                    }
                    // Mode 2 does the same with a lock follower while lockSheet is loaded.
                    if (lockSheet != null && shotMode == 2) {
                        lockAmmo--;
                        if (lockAmmo <= 0) {
                            shotMode = 0;
                        }
                        shot.copyBounds(boxAim);
                        AnimSprite follower = new AnimSprite();
                        follower.setAnimation(lockSheet);
                        follower.setAnim(0);
                        follower.setX(boxAim.x);
                        follower.setY(boxAim.y);
                        projectiles.addElement(follower);
                    }
                }

                // Advances each projectile. Split shots branch here, followers track the arrow
                // before them, and finished arrows are dropped.
                for (int i = 0; i < projectiles.size(); i++) {
                    AnimSprite shot = (AnimSprite) projectiles.elementAt(i);
                    boolean shotPlaying = shot.update(frameDelta);

                    // In split mode an arrow on frame 1 spends one split shot and adds arrows on
                    // the two neighbouring aims, and on frame 2 it adds the next two out, each
                    // only if it stays within 1 to 9. Example: aimIndex 5 adds anims 4 and 6, then
                    // 3 and 7.
                    if (shotMode == 3) {
                        if (shot.getFrameIndex() == 1) {
                            splitAmmo--;
                            if (aimIndex >= 2) {
                                AnimSprite split = new AnimSprite();
                                split.setAnimation(arrowTailSheet);
                                split.setAnim(aimIndex - 1);
                                split.setX(shot.x);
                                split.setY(shot.y);
                                split.setFrame(1);
                                projectiles.addElement(split);
                            }
                            if (aimIndex <= 8) {
                                AnimSprite split = new AnimSprite();
                                split.setAnimation(arrowTailSheet);
                                split.setAnim(aimIndex + 1);
                                split.setX(shot.x);
                                split.setY(shot.y);
                                split.setFrame(1);
                                projectiles.addElement(split);
                            }
                        } else if (shot.getFrameIndex() == 2) {
                            if (splitAmmo <= 0) {
                                shotMode = 0;
                            }
                            if (aimIndex >= 3) {
                                AnimSprite split = new AnimSprite();
                                split.setAnimation(arrowTailSheet);
                                split.setAnim(aimIndex - 2);
                                split.setX(shot.x);
                                split.setY(shot.y);
                                split.setFrame(2);
                                projectiles.addElement(split);
                            }
                            if (aimIndex <= 7) {
                                AnimSprite split = new AnimSprite();
                                split.setAnimation(arrowTailSheet);
                                split.setAnim(aimIndex + 2);
                                split.setX(shot.x);
                                split.setY(shot.y);
                                split.setFrame(2);
                                projectiles.addElement(split);
                            }
                        }
                    }

                    // A trail follower copies the box of the projectile before it. Once that
                    // projectile is not an arrow, it switches to anim 1 and is removed when its
                    // loops end, which also ends this tick.
                    if (shot.getAnimation() == trailSheet) {
                        if (i > 0) {
                            ((AnimSprite) projectiles.elementAt(i - 1)).copyBounds(boxAim);
                            shot.setX(boxAim.x);
                            shot.setY(boxAim.y);
                        }
                        if (i == 0 || ((AnimSprite) projectiles.elementAt(i - 1)).getAnimation() != arrowTailSheet) {
                            if (shot.getAnimIndex() == 0) {
                                shot.setAnim(1);
                            }
                            if (shot.getRemainingLoops() == 0) {
                                projectiles.removeElementAt(i);
                                return;
                            }
                        }
                    }

                    // A lock follower without its arrow is removed at once, ending this tick.
                    if (lockSheet != null && shot.getAnimation() == lockSheet) {
                        if (i > 0) {
                            ((AnimSprite) projectiles.elementAt(i - 1)).copyBounds(boxAim);
                            shot.setX(boxAim.x);
                            shot.setY(boxAim.y);
                        }
                        if (i == 0 || ((AnimSprite) projectiles.elementAt(i - 1)).getAnimation() != arrowTailSheet) {
                            projectiles.removeElementAt(i);
                            return;
                        }
                    }

                    // An arrow whose anim has finished is removed, with the trail that follows it.
                    if (!shotPlaying) {
                        projectiles.removeElementAt(i);
                        if (i < projectiles.size() && ((AnimSprite) projectiles.elementAt(i)).getAnimation() == trailSheet) {
                            projectiles.removeElementAt(i);
                        }
                    }
                }
                return;
                
            // Chapter 1 only reads keys here; drawAimMeter, drawCombo and drawDeer act on what
            // this sets.
            case 1:
                if (upHeld != 0) {
                    // Up during catch anim 6 starts anim 7, clears any prompt and scores 10.
                    if (hitSprite.getAnimIndex() == 6) {
                        hitSprite.setAnim(7);
                        leftCombo = 0;
                        rightCombo = 0;
                        comboLevel = 0;
                        idleTicks = 0;
                        comboTicks = 0;
                        score += 10;
                    }
                    // Up and down step aimLevel within 1 to 5 while the meter idles in anims 10 to
                    // 14, and show that level's idle anim.
                    if (aimMeter.getAnimIndex() == 10 || aimMeter.getAnimIndex() == 11 || aimMeter.getAnimIndex() == 12 || aimMeter.getAnimIndex() == 13 || aimMeter.getAnimIndex() == 14) {
                        if (aimLevel < 5) {
                            aimLevel++;
                        }
                        switch (aimLevel) {
                            case 1:
                                aimMeter.setAnim(10);
                                break;
                            case 2:
                                aimMeter.setAnim(11);
                                break;
                            case 3:
                                aimMeter.setAnim(12);
                                break;
                            case 4:
                                aimMeter.setAnim(13);
                                break;
                            case 5:
                                aimMeter.setAnim(14);
                        }
                    }
                }
                
                if (downHeld != 0 && (aimMeter.getAnimIndex() == 10 || aimMeter.getAnimIndex() == 11 || aimMeter.getAnimIndex() == 12 || aimMeter.getAnimIndex() == 13 || aimMeter.getAnimIndex() == 14)) {
                    if (aimLevel > 1) {
                        aimLevel--;
                    }
                    switch (aimLevel) {
                        case 1:
                            aimMeter.setAnim(10);
                            break;
                        case 2:
                            aimMeter.setAnim(11);
                            break;
                        case 3:
                            aimMeter.setAnim(12);
                            break;
                        case 4:
                            aimMeter.setAnim(13);
                            break;
                        case 5:
                            aimMeter.setAnim(14);
                    }
                }
                
                // Fire on an idle meter starts shooting anim 4 + aimLevel, provided meterX is past
                // 10 and no arrow anim is running.
                if ((aimMeter.getAnimIndex() == 10 || aimMeter.getAnimIndex() == 11 || aimMeter.getAnimIndex() == 12 || aimMeter.getAnimIndex() == 13 || aimMeter.getAnimIndex() == 14) && shootHeld != 0 && meterX > 10 && arrowSprite.getAnimIndex() == 0) {
                    switch (aimLevel) {
                        case 1:
                            aimMeter.setAnim(5);
                            break;
                        case 2:
                            aimMeter.setAnim(6);
                            break;
                        case 3:
                            aimMeter.setAnim(7);
                            break;
                        case 4:
                            aimMeter.setAnim(8);
                            break;
                        case 5:
                            aimMeter.setAnim(9);
                    }
                }
                
                // The left keys answer leftCombo. Answering the right side gives 10 points and one
                // power level (up to 3); the wrong side costs one level (down to 1). The right
                // keys below mirror this for rightCombo.
                if (leftAltHeld) {
                    if (leftCombo == 4) {
                        if (hitSprite.getAnimIndex() != 2 && hitSprite.getAnimIndex() != 4 && hitSprite.getAnimIndex() != 5) {
                            hitSprite.setAnim(2);
                            hitSprite.setX(0);
                            hitSprite.setY(0);
                        }
                        score += 10;
                        if (powerLevel < 3) {
                            powerLevel++;
                        }
                    } else {
                        // A wrong answer shows anim 5 only when the other prompt is the one
                        // pending.
                        if (hitSprite.getAnimIndex() != 5 && rightCombo == 6) {
                            hitSprite.setAnim(5);
                            hitSprite.setX(0);
                            hitSprite.setY(0);
                        }
                        comboLevel = 0;
                        if (powerLevel > 1) {
                            powerLevel--;
                        }
                    }
                }
                
                if (rightAltHeld) {
                    if (rightCombo == 6) {
                        if (hitSprite.getAnimIndex() != 3 && hitSprite.getAnimIndex() != 3 && hitSprite.getAnimIndex() != 4 && hitSprite.getAnimIndex() != 5) {
                            hitSprite.setAnim(3);
                            hitSprite.setX(0);
                            hitSprite.setY(0);
                        }
                        score += 10;
                        if (powerLevel < 3) {
                            powerLevel++;
                        }
                    } else {
                        if (hitSprite.getAnimIndex() != 4 && leftCombo == 4) {
                            hitSprite.setAnim(4);
                            hitSprite.setX(0);
                            hitSprite.setY(0);
                        }
                        comboLevel = 0;
                        if (powerLevel > 1) {
                            powerLevel--;
                        }
                    }
                }
        }
    }
    
    /**
     * Runs chapter 0 each tick. It counts timeLeft down, checks projectiles against the wanderer
     * and the field edges, and walks the wanderer between waypoints. Running out of time, to -1,
     * is a defeat.
     */
    private void updateTargetPractice() {
        timeLeft--;
        debugLog(new StringBuffer(String.valueOf(timeLeft)).append(" ").append(boxAim.y).toString());
        if (timeLeft >= 0) {
            for (int i = 0; i < projectiles.size(); i++) {
                ((AnimSprite) projectiles.elementAt(i)).copyBounds(boxAim);
                // A hit completes the chapter with totalScore = timeLeft * 10; a hit with 120
                // ticks left scores 1200.
                if (boxAim.intersectsArea(posX - wanderer.getFrameWidth(0) / 2, posY - wanderer.getFrameHeight(0), wanderer.getFrameWidth(0), wanderer.getFrameHeight(0))) {
                    screenState = 23;
                    totalScore = timeLeft * 10;
                    enterState();
                    return;
                }
                // A projectile with y below 0 or x outside -20 to 176 sets outOfBounds, which
                // becomes a defeat after the loop.
                if (boxAim.y < 0 || boxAim.x < -20 || boxAim.x > 176) {
                    outOfBounds = true;
                }
                debugLog(new StringBuffer("ramArrowCollisionBox.y").append(boxAim.y).append("ramArrowCollisionBox.x").append(boxAim.x).toString());
            }
            
            if (outOfBounds) {
                screenState = 24;
                enterState();
                return;
            }
            
            // At a waypoint the wanderer picks a new target different from the current one, takes
            // a tenth of the distance as its step, faces by transform 0 for left and 2 otherwise,
            // and waits more than 20 ticks before moving.
            if (atWaypoint) {
                if (!waypointsPicked) {
                    targetWaypoint = uniqueRandom(0, 14);
                    while (waypointIndex == targetWaypoint) {
                        targetWaypoint = uniqueRandom(0, 14);
                    }
                    waypointsPicked = true;
                }
                // Example: from (78, 19) to (144, 58) the steps are 66 / 10 = 6 and 39 / 10 = 3.
                stepX = (waypoints[targetWaypoint][0] - waypoints[waypointIndex][0]) / 10;
                stepY = (waypoints[targetWaypoint][1] - waypoints[waypointIndex][1]) / 10;
                if (stepX < 0) {
                    wanderer.setTransform(0);
                } else {
                    wanderer.setTransform(2);
                }
                // A zero step becomes 1 so that the strict arrival tests can pass. From (78, 19)
                // to (118, 19), stepY 1 takes posY to 20 after one tick, and posX = 78 + 4n passes
                // 118 at n = 11.
                if (stepY == 0) {
                    stepY = 1;
                }
                if (stepX == 0) {
                    stepX = 1;
                }
                waitTicks++;
                if (waitTicks > 20) {
                    waitTicks = 0;
                    atWaypoint = false;
                    if (wanderer.getAnimIndex() != 1) {
                        wanderer.setAnim(1);
                    }
                    waypointsPicked = false;
                    return;
                }
            } else {
                // While moving, the wanderer arrives once it has passed the target on both axes in
                // the direction of its steps; it then snaps to the waypoint, switches to anim 0
                // and waits. Example: steps 6 and 3 from (78, 19) pass 144 at n = 12 and 58 at n =
                // 14, so it arrives after 14 ticks.
                posX += stepX;
                posY += stepY;
                if (stepX >= 0 || stepY >= 0) {
                    if (stepX <= 0 || stepY <= 0) {
                        if (stepX > 0 && stepY < 0) {
                            if (posX > waypoints[targetWaypoint][0] && posY < waypoints[targetWaypoint][1]) {
                                atWaypoint = true;
                                waitTicks = 0;
                                waypointIndex = targetWaypoint;
                                if (wanderer.getAnimIndex() != 0) {
                                    wanderer.setAnim(0);
                                }
                                posX = waypoints[waypointIndex][0];
                                posY = waypoints[waypointIndex][1];
                                return;
                            }
                        } else if (stepX < 0 && stepY > 0 && posX < waypoints[targetWaypoint][0] && posY > waypoints[targetWaypoint][1]) {
                            atWaypoint = true;
                            waitTicks = 0;
                            waypointIndex = targetWaypoint;
                            if (wanderer.getAnimIndex() != 0) {
                                wanderer.setAnim(0);
                            }
                            posX = waypoints[waypointIndex][0];
                            posY = waypoints[waypointIndex][1];
                            return;
                        }
                    } else {
                        if (posX > waypoints[targetWaypoint][0] && posY > waypoints[targetWaypoint][1]) {
                            atWaypoint = true;
                            waitTicks = 0;
                            waypointIndex = targetWaypoint;
                            if (wanderer.getAnimIndex() != 0) {
                                wanderer.setAnim(0);
                            }
                            posX = waypoints[waypointIndex][0];
                            posY = waypoints[waypointIndex][1];
                            return;
                        }
                    }
                } else if (posX < waypoints[targetWaypoint][0] && posY < waypoints[targetWaypoint][1]) {
                    atWaypoint = true;
                    waitTicks = 0;
                    waypointIndex = targetWaypoint;
                    if (wanderer.getAnimIndex() != 0) {
                        wanderer.setAnim(0);
                    }
                    posX = waypoints[waypointIndex][0];
                    posY = waypoints[waypointIndex][1];
                }
            }
            return;
        }
        screenState = 24;
        enterState();
    }
    
    /**
     * Starts the chapter 2 end. It moves bonusScore into totalScore, closes the letterbox fully,
     * drops the enemy lists and the sweep, centres the aim, gives mode 1 50000 trail shots, and
     * sets ravanActive with a fresh bonusScore of 2440 for the end bar. updateGame switches to
     * state 21 right after this call.
     */
    private void startEndSequence() {
        debugLog("RAVAN CAMEaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
        totalScore += bonusScore;
        letterbox = 104;
        shotMode = 1;
        trailAmmo = 50000;
        enemyList = null;
        enemyArrows = null;
        projectiles = null;
        projectiles = new Vector(1, 1);
        aimIndex = 5;
        playerMarker.setAnim(11 + aimIndex);
        spareImageJ = null;
        sweepSprite = null;
        lockSheet = null;
        lockFollower = null;
        bonusScore = 2440;
        ravanActive = true;
    }

    /**
     * Loads the current chapter's resources and resets its state. enterState calls it on every
     * entry to state 15, so a retry starts the chapter afresh. Chapters 0 and 2 share one set,
     * with chapter 0 adding the wanderer and its background; chapter 1 loads the hunt through
     * loadLevelSprites.
     */
    public void loadChapter() {
        ImageModule[] frames;
        Animation sheet;
        switch (chapterIndex) {
            case 0:
            case 2:
                if (chapterIndex == 0) {
                    deerSheet = Resources.loadAnimation(1024);
                    deerSheet.setModules(Resources.loadModules(1027));
                    wanderer = new AnimSprite(deerSheet);
                    wanderer.setAnim(0);
                    atWaypoint = true;
                    // The wanderer starts at a random waypoint with the full 200 ticks.
                    waypointIndex = uniqueRandom(0, 14);
                    posX = waypoints[waypointIndex][0];
                    posY = waypoints[waypointIndex][1];
                    timeLeft = 200;
                    outOfBounds = false;
                }
                backgroundImage = Resources.getImage(10273);
                if (chapterIndex == 0) {
                    chapterBackground = Resources.getImage(1033);
                }
                groundFront = Resources.getImage(10269);
                tileImage = Resources.getImage(10270);
                groundNormal = Resources.getImage(8192);
                groundDark = Resources.getImage(8193);
                groundBack = Resources.getImage(1034);
                indicatorA = Resources.getImage(8195);
                indicatorB = Resources.getImage(8194);
                shotModeImage = Resources.getImage(10274);
                boxAim = new Rect();
                playerBox = new Rect();
                enemyBox = new Rect();
                sweepBox = new Rect();
                boxSpareG = new Rect();
                boxSpareH = new Rect();
                frames = Resources.loadModules(10254);
                sheet = Resources.loadAnimation(10244);
                sheet.setModules(frames);
                ravanBoss = new AnimSprite();
                ravanBoss.setAnimation(sheet);
                frames = Resources.loadModules(10250);
                arrowTailSheet = Resources.loadAnimation(10240);
                arrowTailSheet.setModules(frames);
                frames = Resources.loadModules(10252);
                trailSheet = Resources.loadAnimation(10242);
                trailSheet.setModules(frames);
                frames = Resources.loadModules(10251);
                lockSheet = Resources.loadAnimation(10241);
                lockSheet.setModules(frames);
                frames = Resources.loadModules(10259);
                sheet = Resources.loadAnimation(10249);
                sheet.setModules(frames);
                playerMarker = new AnimSprite();
                playerMarker.setAnimation(sheet);
                trailFollower = new AnimSprite();
                trailFollower.setAnimation(trailSheet);
                lockFollower = new AnimSprite();
                lockFollower.setAnimation(lockSheet);
                sweepSprite = new AnimSprite();
                sweepSprite.setAnimation(lockSheet);
                frames = Resources.loadModules(10256);
                sheetKind3 = Resources.loadAnimation(10246);
                sheetKind3.setModules(frames);
                frames = Resources.loadModules(10257);
                sheetKind1 = Resources.loadAnimation(10247);
                sheetKind1.setModules(frames);
                frames = Resources.loadModules(10258);
                sheetKind2 = Resources.loadAnimation(10248);
                sheetKind2.setModules(frames);
                frames = Resources.loadModules(10253);
                hitSheet = Resources.loadAnimation(10243);
                hitSheet.setModules(frames);
                ravanBoss.setAnim(0);
                ravanBoss.setX(88);
                ravanBoss.setY(104);
                playerMarker.setAnim(16);
                playerMarker.setX(88);
                // The player stands half the front ground image's height above the bottom, plus 5
                // px, and the followers start 80 px above the player.
                playerMarker.setY(208 - groundFront.getHeight() / 2 + 5);
                trailFollower.setAnim(0);
                trailFollower.setX(playerMarker.x);
                trailFollower.setY(playerMarker.y - 60 - 20);
                lockFollower.setAnim(0);
                lockFollower.setX(playerMarker.x);
                lockFollower.setY(playerMarker.y - 60 - 20);
                sweepSprite.setAnim(3);
                sweepSprite.setX(88);
                sweepSprite.setY(0);
                // Wave layouts take their spacing from the kind-3 enemy frame.
                slotSpacing = sheetKind3.getFrame(0).width;
                slotStep = sheetKind3.getFrame(0).height - 10;
                // Fresh chapter 2 values: mode 0 with 10 shots of each kind, defenceHealth 65,
                // playerHealth 20, aimIndex 5, and wave 0 of the first cycle.
                shotMode = 0;
                trailAmmo = 10;
                lockAmmo = 10;
                splitAmmo = 10;
                bonusScore = 2440;
                waveStep = 0;
                waveIndex = 0;
                cycleCount = 0;
                defenceHealth = 65;
                shakeTicks = 0;
                spareEa = 0;
                letterbox = 0;
                flagDX = false;
                ravanHitCount = 0;
                ravanActive = false;
                enemyEscaped = false;
                playerHealth = 20;
                aimIndex = 5;
                enemyList = new Vector(3, 3);
                enemyArrows = new Vector(3, 3);
                projectiles = new Vector(3, 3);
                // These delays replace the ones that enterState set just before this call.
                setFrameDelay(50);
                setIdleDelay(500);
                // Row 0 may still hold 4 from an earlier boss wave; this sets it back to kind 1.
                waveTable[waveIndex][0] = 1;
                break;
            case 1:
                loadLevelSprites();
                break;
        }
        stateCounter++;
        // Streams opened by the loads are released once all of them are done.
        Resources.releaseStreams();
    }
    
    /**
     * Builds the menu sprites from one sheet, creating only those that are null, so repeated calls
     * from enterState keep the sprites already made; the sheet itself is loaded on every call.
     */
    public void loadMenuSprites() {
        ImageModule[] frames = Resources.loadModules(1032);
        Animation sheet = Resources.loadAnimation(1026);
        sheet.setModules(frames);
        
        if (bgSprite == null) {
            bgSprite = new AnimSprite();
            bgSprite.setAnimation(sheet);
            bgSprite.setAnim(4);
        }
        if (cursorSprite == null) {
            cursorSprite = new AnimSprite();
            cursorSprite.setAnimation(sheet);
            cursorSprite.setAnim(1);
            cursorSprite.setX(30);
            cursorSprite.setY(31);
        }
        if (optionSprite1 == null) {
            optionSprite1 = new AnimSprite();
            optionSprite1.setAnimation(sheet);
            optionSprite1.setAnim(3);
            optionSprite1.setX(50);
            optionSprite1.setY(52);
        }
        if (optionSprite2 == null) {
            optionSprite2 = new AnimSprite();
            optionSprite2.setAnimation(sheet);
            optionSprite2.setAnim(2);
            optionSprite2.setX(50);
            optionSprite2.setY(52);
        }
        if (scrollSprite1 == null) {
            scrollSprite1 = new AnimSprite();
            scrollSprite1.setAnimation(sheet);
            scrollSprite1.setAnim(5);
        }
        if (scrollSprite2 == null) {
            scrollSprite2 = new AnimSprite();
            scrollSprite2.setAnimation(sheet);
            scrollSprite2.setAnim(6);
        }
    }
    
    /**
     * Drops the menu sprites on entering play; loadMenuSprites recreates them.
     */
    public void releaseMenuSprites() {
        bgSprite = null;
        cursorSprite = null;
        optionSprite1 = null;
        optionSprite2 = null;
        scrollSprite1 = null;
        scrollSprite2 = null;
    }
    
    public void onResultScreen() {
    }
    
    public void onChapterEnd() {
    }
    
    /**
     * Clears the 176 by 208 screen to black and draws bgSprite at the origin. Anim 4 is forced on
     * each call, so every screen that uses this method shows the backdrop whatever anim was set
     * before.
     */
    public final void drawMenuBackground(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        bgSprite.setAnim(4);
        bgSprite.setX(0);
        bgSprite.setY(0);
        bgSprite.update(frameDelta);
        bgSprite.paint(graphics);
    }
    
    /**
     * Shows the splash image on white for 31 frames, then loads the menu sprites and enters state
     * 1. Anchor 17 is Graphics.HCENTER | Graphics.TOP.
     */
    public void drawSplash(Graphics graphics) {
        graphics.setColor(-1);
        graphics.fillRect(0, 0, 176, 208);
        graphics.drawImage(splashImage, 88 - splashImage.getWidth() / 20, 104 - splashImage.getHeight() / 2, 17);
        splashTicks++;
        if (splashTicks > 30) {
            loadMenuSprites();
            splashImage = null;
            splashTicks = 0;
            screenState = 1;
            enterState();
        }
    }
    
    /**
     * Confirmation screens 1, 11, 25 and 46 show their title in the large font; help screens 9, 10
     * and 43 show a title and scrolling body text.
     */
    public void drawInfoScreen(Graphics graphics) {
        drawMenuBackground(graphics);
        if (screenState == 1 || screenState == 25 || screenState == 11 || screenState == 46) {
            drawWrappedText(graphics, stringTable.get(titleStringId), 116, 88, titleY, 17, 3);
        }
        switch (screenState) {
            case 9:
                pictureId = 38;
                drawWrappedText(graphics, stringTable.get(titleStringId), 176, 88, titleY, 17, 2);
                drawScrollText(graphics, 38, 60, 100, 100);
                break;
            case 10:
                pictureId = 37;
                drawWrappedText(graphics, stringTable.get(titleStringId), 176, 88, titleY, 17, 2);
                drawScrollText(graphics, 37, 60, 100, 100);
                break;
            case 43:
                pictureId = 33;
                drawWrappedText(graphics, stringTable.get(titleStringId), 176, 88, titleY, 17, 2);
                drawScrollText(graphics, 33, 60, 100, 100);
                break;
        }
        drawSoftKeys(graphics);
    }
    
    /**
     * Lists string ids menuFirst to menuLast, the selected item in the medium font and the rest in
     * the small one. Item 29, the sound item, has string 31 or 32 appended according to
     * soundEnabled.
     */
    public void drawMenu(Graphics graphics) {
        drawMenuBackground(graphics);
        
        if (screenState == 3) {
            int y = 30;
            int spacing = 23;
            for (int i = 0; i <= menuLast - menuFirst; i++) {
                if (i == menuSelection) {
                    drawText(graphics, stringTable.get(menuFirst + i), 88, menuTop + i * spacing, 17, 2);
                } else {
                    drawText(graphics, stringTable.get(menuFirst + i), 88, menuTop + i * spacing, 17, 1);
                }
                y += spacing;
            }
        } else if (screenState == 8) {
            int y = 80;
            int spacing = 23;
            drawWrappedText(graphics, "SETTINGS", 176, 88, titleY, 17, 2);
            for (int i = 0; i <= menuLast - menuFirst; i++) {
                if (menuFirst + i == 29) {
                    if (i == menuSelection) {
                        drawText(graphics, new StringBuffer(String.valueOf(stringTable.get(menuFirst + i))).append(" ").append(stringTable.get(soundEnabled ? 31 : 32)).toString(), 88, menuTop + i * spacing + 2, 17, 2);
                    } else {
                        drawText(graphics, new StringBuffer(String.valueOf(stringTable.get(menuFirst + i))).append(" ").append(stringTable.get(soundEnabled ? 31 : 32)).toString(), 88, menuTop + i * spacing + 2, 17, 1);
                    }
                } else if (i == menuSelection) {
                    drawText(graphics, stringTable.get(menuFirst + i), 88, menuTop + i * spacing + 2, 17, 2);
                } else {
                    drawText(graphics, stringTable.get(menuFirst + i), 88, menuTop + i * spacing + 2, 17, 1);
                }
                y += spacing;
            }
        } else if (screenState == 12) {
            int y = 80;
            int spacing = 23;
            for (int i = 0; i <= menuLast - menuFirst; i++) {
                if (menuFirst + i == 29) {
                    if (i == menuSelection) {
                        drawText(graphics, new StringBuffer(String.valueOf(stringTable.get(menuFirst + i))).append(" ").append(stringTable.get(soundEnabled ? 31 : 32)).toString(), 88, menuTop + i * spacing + 2, 17, 2);
                    } else {
                        drawText(graphics, new StringBuffer(String.valueOf(stringTable.get(menuFirst + i))).append(" ").append(stringTable.get(soundEnabled ? 31 : 32)).toString(), 88, menuTop + i * spacing + 2, 17, 1);
                    }
                } else if (i == menuSelection) {
                    drawText(graphics, stringTable.get(menuFirst + i), 88, menuTop + i * spacing + 2, 17, 2);
                } else {
                    drawText(graphics, stringTable.get(menuFirst + i), 88, menuTop + i * spacing + 2, 17, 1);
                }
                y += spacing;
            }
        }
        drawSoftKeys(graphics);
    }
    
    /**
     * Lists the chapter names and marks locked entries with lockMarkerImage.
     */
    public void drawChapterMenu(Graphics graphics) {
        drawMenuBackground(graphics);
        
        int y = 65;
        int spacing = 23;
        drawWrappedText(graphics, "CHAPTERS", 88, 48, 34, 20, 3);
        if (chapterCount > 0) {
            for (int i = 0; i < chapterCount; i++) {
                if (i == menuSelection) {
                    drawText(graphics, stringTable.get(chapterNames[i]), 88, menuTop + i * spacing + 2, 17, 2);
                } else {
                    drawText(graphics, stringTable.get(chapterNames[i]), 88, menuTop + i * spacing + 2, 17, 1);
                }
                // The second and third entries show a lock while fewer than 2 or 3 chapters are
                // unlocked.
                if (chaptersUnlocked < 2) {
                    graphics.drawImage(lockMarkerImage, menuX + 50, menuY, 20);
                }
                if (chaptersUnlocked < 3) {
                    graphics.drawImage(lockMarkerImage, menuX + 50, menuY + 23, 20);
                }
                y += spacing;
            }
        } else {
            drawText(graphics, "NO GAMES INCLUDED", 88, 104, 17, 1);
        }
        drawSoftKeys(graphics);
    }
    
    /**
     * Controls text for the current chapter: strings 51, 52 or 53.
     */
    public void drawControls(Graphics graphics) {
        drawMenuBackground(graphics);
        drawWrappedText(graphics, "CONTROLS", 200, 88, 40, 17, 2);
        if (chapterIndex == 0) {
            drawScrollText(graphics, 51, 60, 100, 100);
        } else if (chapterIndex == 1) {
            drawScrollText(graphics, 52, 60, 100, 100);
        } else if (chapterIndex == 2) {
            drawScrollText(graphics, 53, 60, 100, 100);
        }
        drawSoftKeys(graphics);
    }
    
    /**
     * State 2 plays bgSprite's logo anim on black and shows the soft keys only after it ends.
     */
    public void drawLogo(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        logoPlaying = bgSprite.update(frameDelta);
        bgSprite.paint(graphics);
        if (!logoPlaying) {
            drawSoftKeys(graphics);
        }
    }
    
    /**
     * One name and score pair per highScores entry, 40 px apart from y 70.
     */
    public void drawHighScores(Graphics graphics) {
        drawMenuBackground(graphics);
        for (int i = 0; i < highScores.length; i++) {
            drawText(graphics, new StringBuffer().append(highScores[i]).toString(), 88, 85 + i * 40, 17, 3);
            drawText(graphics, new StringBuffer().append(stringTable.get(chapterNames[i])).toString(), 88, 70 + i * 40, 17, 3);
        }
        if (titleStringId != -1) {
            drawText(graphics, stringTable.get(titleStringId), 88, titleY, 17, 2);
        }
        drawSoftKeys(graphics);
    }
    
    public void drawNameEntry(Graphics graphics) {
    }
    
    /**
     * Paints play for the current chapter, then a small green triangle at the bottom right.
     */
    public void drawGame(Graphics graphics) {
        switch (chapterIndex) {
            case 0:
                // Chapter 0 draws the background, player, projectiles, the wanderer at posX and
                // posY, the back ground image and then the timer bar.
                graphics.drawImage(chapterBackground, 88, 0, 17);
                playerMarker.paint(graphics);
                for (int i = 0; i < projectiles.size(); i++) {
                    ((AnimSprite) projectiles.elementAt(i)).paint(graphics);
                }
                wanderer.setX(posX);
                wanderer.setY(posY);
                wanderer.paint(graphics);
                wanderer.update(frameDelta);
                graphics.drawImage(groundBack, 0, 208 - groundBack.getHeight(), 20);

                // Timer bar: tiles from x 20 while j stays within timeLeft / 5 + 1, so it shortens
                // as time runs out. Example: timeLeft 200 gives a limit of 41, and with 10-px
                // tiles that is 5 tiles.
                for (int j = 0; j <= timeLeft / 5 + 1; j += tileImage.getWidth()) {
                    graphics.drawImage(tileImage, 20 + j, 198, 20);
                }
                break;
            case 1:
                paintHunt(graphics);
                break;
            case 2:
                // Chapter 2 draws, in this order, the background, enemies with a health bar over
                // the boss, projectiles, the loaded-shot follower, the player, enemy arrows, the
                // sweep, the boss art, the ground, the bottom bar, the shot mode panel, the ammo
                // count, the indicators and the letterbox.
                graphics.drawImage(backgroundImage, 88, 0, 17);
                if (enemyList != null) {
                    for (int i = 0; i < enemyList.size(); i++) {
                        ((AnimSprite) enemyList.elementAt(i)).paint(graphics);
                        if (((AnimSprite) enemyList.elementAt(i)).getAnimation() == bossSheet) {
                            drawHealthBar(graphics, ((AnimSprite) enemyList.elementAt(i)).getX(), ((AnimSprite) enemyList.elementAt(i)).getY() - ((AnimSprite) enemyList.elementAt(i)).getFrameHeight(0) - 10);
                        }
                    }
                }
                for (int i = 0; i < projectiles.size(); i++) {
                    ((AnimSprite) projectiles.elementAt(i)).paint(graphics);
                }

                // The follower for mode 1 or 2 shows only while no projectile is out.
                if (trailAmmo > 0 && projectiles.size() == 0 && shotMode == 1) {
                    trailFollower.paint(graphics);
                }
                if (lockFollower != null && lockAmmo > 0 && projectiles.size() == 0 && shotMode == 2) {
                    lockFollower.paint(graphics);
                }

                playerMarker.paint(graphics);
                if (enemyArrows != null) {
                    for (int i = 0; i < enemyArrows.size(); i++) {
                        ((AnimSprite) enemyArrows.elementAt(i)).paint(graphics);
                    }
                }

                if (sweepSprite != null) {
                    sweepSprite.paint(graphics);
                }

                if (ravanActive) {
                    ravanBoss.paint(graphics);
                }

                if (shakeTicks > 0) {
                    shakeTicks--;
                } else {
                    shakeTicks = 0;
                }
                graphics.drawImage(groundFront, 88, 208 - groundFront.getHeight(), 17);

                // The bottom bar: during the end sequence it spans bonusScore / 40 px. In the boss
                // wave it is clipped to defenceHealth and tiled to 3 px per playerHealth. Otherwise
                // it is the defenceHealth bar starting at x 53.
                if (ravanActive) {
                    graphics.drawImage(groundDark, 0, 208 - groundDark.getHeight(), 20);
                    for (int k = 0; k < bonusScore / 40; k += tileImage.getWidth()) {
                        graphics.drawImage(tileImage, 24 + k, 103, 20);
                    }
                } else if (waveTable[waveIndex][0] == 4) {
                    graphics.drawImage(groundDark, 0, 208 - groundDark.getHeight(), 20);
                    graphics.setClip(40, 197, defenceHealth, tileImage.getHeight() - 5);
                    for (int k = 0; k < playerHealth * 3; k += tileImage.getWidth()) {
                        graphics.drawImage(tileImage, 40 + k, 197, 20);
                    }
                } else {
                    graphics.drawImage(groundNormal, 0, 208 - groundNormal.getHeight(), 20);
                    graphics.setClip(53, 197, defenceHealth, tileImage.getHeight() - 5);
                    for (int k = 0; k < defenceHealth; k += tileImage.getWidth()) {
                        graphics.drawImage(tileImage, 53 + k, 197, 20);
                    }
                    graphics.setClip(0, 0, 176, 208);
                }

                if (shotMode > 0) {
                    // shotModeImage holds three equal panels. The clip is one panel wide, and the
                    // image shifts left one panel per mode above 1, so mode 1 shows the first
                    // panel and mode 3 the third.
                    graphics.setClip(174 - shotModeImage.getWidth() / 3, 208 - shotModeImage.getHeight() - 10, shotModeImage.getWidth() / 3, shotModeImage.getHeight());
                    graphics.drawImage(shotModeImage, 174 - shotModeImage.getWidth() / 3 - (shotMode - 1) * shotModeImage.getWidth() / 3, 208 - shotModeImage.getHeight() - 6, 20);
                    graphics.setClip(0, 0, 176, 208);
                }

                // Ammo counts under 50 are printed, shifted 2 px right when they have a single
                // digit.
                switch (shotMode) {
                    case 1:
                        if (trailAmmo < 50) {
                            drawText(graphics, new StringBuffer().append(trailAmmo).toString(), trailAmmo < 10 ? 142 : 140, 182, 20, 3);
                        }
                        break;
                    case 2:
                        if (lockAmmo < 50) {
                            drawText(graphics, new StringBuffer().append(lockAmmo).toString(), lockAmmo < 10 ? 142 : 140, 182, 20, 3);
                        }
                        break;
                    case 3:
                        if (splitAmmo < 50) {
                            drawText(graphics, new StringBuffer().append(splitAmmo).toString(), splitAmmo < 10 ? 142 : 140, 182, 20, 3);
                        }
                }

                // The indicators flash one frame in ten while shot modes can still be switched.
                if (!ravanActive && (trailAmmo > 0 || lockAmmo > 0 || splitAmmo > 0) && waveTable[waveIndex][0] != 4 && drawTicks++ % 10 == 0) {
                    graphics.drawImage(indicatorA, 217, 271, 20);
                    graphics.drawImage(indicatorB, 217, 312, 20);
                }

                // The letterbox bars grow from the top and bottom edges and meet at a height of
                // 104.
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, letterbox);
                graphics.fillRect(0, 208 - letterbox, 176, letterbox);
                break;
        }

        // 65280 is 0x00FF00, pure green. Five lines from 10 px down to 2 px wide, between y 201
        // and 205, form a downward triangle centred on x 171.
        graphics.setColor(65280);
        for (int l = 0; l < 5; l++) {
            graphics.drawLine(171 - (5 - l), 201 + l, 171 + (5 - l), 201 + l);
        }
    }
    
    /**
     * Boss health above the boss: a 50-px black bar with (10 - ravanHitCount) * 5 px of green, so
     * 30 px remain after 4 hits.
     */
    private void drawHealthBar(Graphics graphics, int barX, int barY) {
        graphics.setColor(0);
        graphics.fillRect(barX - 25, barY, 50, 5);
        graphics.setColor(65280);
        graphics.fillRect(barX - 25, barY, (10 - ravanHitCount) * 5, 5);
        graphics.setColor(0);
        graphics.drawRect(barX - 25, barY, 50, 5);
    }
    
    /**
     * Anchor 20 is LEFT | TOP and 24 is RIGHT | TOP, so the right label ends at x 171. The left
     * label sits 3 px further right on the logo screen.
     */
    public final void drawSoftKeys(Graphics graphics) {
        graphics.setColor(0);
        if (softKeyLeft != -1) {
            if (screenState == 2) {
                drawText(graphics, stringTable.get(softKeyLeft), 5, 190, 20, 2);
            } else {
                drawText(graphics, stringTable.get(softKeyLeft), 2, 190, 20, 2);
            }
        }
        if (softKeyRight != -1) {
            drawText(graphics, stringTable.get(softKeyRight), 171, 190, 24, 2);
        }
    }
    
    /**
     * Draws the current screen. On a display wider than 240 px it shows only a notice, moves play
     * to the pause menu and clears keys. The result screens also update highScores while they are
     * drawn.
     */
    public void render(Graphics graphics) {
        if (getWidth() > 240) {
            pendingResize = true;
            stopSound();
            if (screenState == 15) {
                menuSelection = 0;
                scrollOffset = 0;
                scrollY = 0;
                scrollPixels = 0;
                screenState = 12;
                enterState();
            }
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 320, 320);
            graphics.setClip(0, 0, 500, 500);
            graphics.translate(80, 0);
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 500, 500);
            drawText(graphics, "The Game Does Not Support", -40, 105, 20, 1);
            drawText(graphics, "This Mode.", 20, 120, 20, 1);
            consumeKeys();
            return;
        }
        
        // Once the display is back to normal width, the current screen's sound restarts once, with
        // the same mapping as onEvent.
        if (pendingResize) {
            switch (screenState) {
                case 2:
                    playSound(0);
                    break;
                case 5:
                case 38:
                case 45:
                    playSound(1);
                    break;
                case 15:
                    switch (chapterIndex) {
                        case 0:
                            playSound(4);
                            break;
                        case 1:
                            playSound(2);
                            break;
                        case 2:
                            playSound(3);
                            break;
                    }
                    break;
                case 19:
                case 21:
                case 23:
                    playSound(5);
                    break;
            }
            pendingResize = false;
        }
        
        // Dispatches on screenState; states 6 and 42 draw nothing.
        switch (screenState) {
            case 0:
                drawSplash(graphics);
                return;
            case 1:
            case 9:
            case 10:
            case 11:
            case 25:
            case 27:
            case 33:
            case 43:
            case 46:
                drawInfoScreen(graphics);
                return;
            case 2:
                drawLogo(graphics);
                return;
            case 3:
            case 8:
            case 12:
                drawMenu(graphics);
                return;
            case 4:
                drawChapterMenu(graphics);
                return;
            case 5:
                drawIntro(graphics);
                return;
            case 6:
                return;
            case 7:
                drawHighScores(graphics);
                return;
            case 15:
                drawGame(graphics);
                return;
            case 16:
                drawNameEntry(graphics);
                return;
            case 19:
                drawMenuBackground(graphics);
                drawWrappedText(graphics, "LEVEL COMPLETE", 88, 88, titleY - 20, 17, 3);
                debugLog(new StringBuffer("minigame_A_score ==").append(totalScore).toString());
                drawWrappedText(graphics, new StringBuffer("Score : ").append(score).toString(), 88, 88, titleY + 40, 17, 3);
                // The hunt score replaces highScores[1] when it is higher.
                if (score > highScores[1]) {
                    highScores[1] = score;
                }
                drawSoftKeys(graphics);
                return;
            case 20:
            case 22:
            case 24:
                drawMenuBackground(graphics);
                drawWrappedText(graphics, "DEFEAT !", 88, 88, titleY - 20, 17, 3);
                drawWrappedText(graphics, "RETRY?", 88, 88, titleY + 20, 17, 3);
                drawSoftKeys(graphics);
                return;
            case 21:
                drawMenuBackground(graphics);
                drawWrappedText(graphics, "LEVEL COMPLETE", 88, 88, titleY - 20, 17, 3);
                debugLog(new StringBuffer("minigame_B_score ==").append(totalScore).toString());
                drawWrappedText(graphics, new StringBuffer("Score : ").append(chapter2Score).toString(), 88, 88, titleY + 40, 17, 3);
                if (chapter2Score > highScores[2]) {
                    highScores[2] = chapter2Score;
                }
                drawSoftKeys(graphics);
                return;
            case 23:
                drawMenuBackground(graphics);
                drawWrappedText(graphics, "LEVEL COMPLETE", 88, 88, titleY - 20, 17, 3);
                debugLog(new StringBuffer("minigame_c_score ==").append(totalScore).toString());
                drawWrappedText(graphics, new StringBuffer("Score : ").append(totalScore).toString(), 88, 88, titleY + 40, 17, 3);
                // Chapter 0 also replaces the entry on a tie, since the test uses >=.
                if (totalScore >= highScores[0]) {
                    highScores[0] = totalScore;
                }
                drawSoftKeys(graphics);
                return;
            case 36:
                drawMenuBackground(graphics);
                drawWrappedText(graphics, "Congratulations!", 176, 88, 60, 17, 3);
                graphics.setColor(47, 0, 0);
                graphics.fillRect(33, 75, 110, 3);
                drawWrappedText(graphics, "You Are Victorious.", 88, 88, 90, 17, 3);
                drawSoftKeys(graphics);
                break;
            case 38:
                drawChapterTitle(graphics);
                return;
            case 42:
                return;
            case 45:
                drawChapterEnd(graphics);
                return;
            case 47:
                drawControls(graphics);
                return;
        }
    }
    
    /**
     * Restores every hunt value to its start for a replay or a new hunt. meterX restarts at 0, not
     * at the -40 the field starts with.
     */
    public void resetHunt() {
        scrollSpeed = 50;
        introTicks = 0;
        scrolling = true;
        finalApproach = false;
        deerShooting = false;
        flagL = false;
        flagN = false;
        arrowFlying = false;
        arrowCanHit = true;
        powerLevel = 3;
        aimLevel = 1;
        distanceTraveled = 0;
        distanceTotal = 5000;

        for (int i = 0; i < flyingArrows.size(); i++) {
            flyingArrows.removeElementAt(i);
        }

        layer1A = 0;
        layer1Spare1 = 0;
        layer1B = 176;
        layer1Spare2 = 0;
        layer1C = 352;
        layer2Spare1 = 0;
        layer2A = 0;
        layer2Spare2 = 0;
        layer2B = 176;
        layer2Spare3 = 0;
        layer2C = 352;
        layer3Spare1 = 0;
        layer3A = 0;
        layer3Spare2 = 0;
        layer3B = 176;
        layer3Spare3 = 0;
        layer3C = 352;
        layer4Spare1 = 0;
        layer4A = 0;
        layer4Spare2 = 0;
        layer4B = 176;
        layer4Spare3 = 0;
        layer4C = 352;
        layer5Spare1 = 0;
        layer5A = 0;
        layer5Spare2 = 0;
        layer5B = 176;
        layer5Spare3 = 0;
        layer5C = 352;
        spareQ = 0;
        meterX = 0;
        spareS = 0;
        deerX = -180;
        spareU = 0;
        deerTicks = 0;
        deerArrived = false;
        aimPrompt = false;
        scoreTickA = 0;
        scoreTickB = 0;
        spawnTimer = 0;
        leftCombo = 0;
        rightCombo = 0;
        idleTicks = 0;
        comboTicks = 0;
        comboLevel = 5;
        score = 0;
    }
    
    /**
     * Frees the current chapter's resources. Chapter 0 nulls every asset that chapters 0 and 2
     * share, chapter 1 nulls the hunt sprites and resets the hunt values as resetHunt does, and
     * chapter 2 frees nothing here.
     */
    public void releaseChapter() {
        switch (chapterIndex) {
            case 0:
                backgroundImage = null;
                spareImageA = null;
                spareImageJ = null;
                groundFront = null;
                groundNormal = null;
                groundDark = null;
                indicatorA = null;
                indicatorB = null;
                shotModeImage = null;
                spareSpriteM = null;
                sweepSprite = null;
                boxAim = null;
                playerBox = null;
                enemyBox = null;
                boxSpareG = null;
                boxSpareH = null;
                sweepBox = null;
                ravanBoss = null;
                arrowTailSheet = null;
                trailSheet = null;
                lockSheet = null;
                playerMarker = null;
                trailFollower = null;
                lockFollower = null;
                spareSheetN = null;
                spareSpriteK = null;
                bossSheet = null;
                sheetKind3 = null;
                sheetKind1 = null;
                sheetKind2 = null;
                hitSheet = null;
                enemyList = null;
                enemyArrows = null;
                projectiles = null;
                spareSprites = null;
                chapterBackground = null;
                deerSheet = null;
                wanderer = null;
                break;
            case 1:
                scrollSpeed = 50;
                scrolling = true;
                finalApproach = false;
                deerShooting = false;
                flagL = false;
                flagN = false;
                arrowFlying = false;
                arrowCanHit = true;
                powerLevel = 3;
                aimLevel = 1;
                distanceTraveled = 0;
                distanceTotal = 5000;
                playerIcon = null;
                targetIcon = null;
                aimMeter = null;
                deerSprite = null;
                arrowSprite = null;
                arrowTipSprite = null;
                hitSprite = null;
                backdropLayers = null;
                layer1A = 0;
                layer1Spare1 = 0;
                layer1B = 176;
                layer1Spare2 = 0;
                layer1C = 352;
                layer2Spare1 = 0;
                layer2A = 0;
                layer2Spare2 = 0;
                layer2B = 176;
                layer2Spare3 = 0;
                layer2C = 352;
                layer3Spare1 = 0;
                layer3A = 0;
                layer3Spare2 = 0;
                layer3B = 176;
                layer3Spare3 = 0;
                layer3C = 352;
                layer4Spare1 = 0;
                layer4A = 0;
                layer4Spare2 = 0;
                layer4B = 176;
                layer4Spare3 = 0;
                layer4C = 352;
                layer5Spare1 = 0;
                layer5A = 0;
                layer5Spare2 = 0;
                layer5B = 176;
                layer5Spare3 = 0;
                layer5C = 352;
                spareQ = 0;
                meterX = 0;
                spareS = 0;
                deerX = -180;
                spareU = 0;
                deerTicks = 0;
                deerArrived = false;
                aimPrompt = false;
                spareSpriteZ = null;
                scoreTickA = 0;
                scoreTickB = 0;
                spawnTimer = 0;
                leftCombo = 0;
                rightCombo = 0;
                idleTicks = 0;
                comboTicks = 0;
                comboLevel = 5;
                break;
            case 2:
                break;
        }
    }
    
    /**
     * Handles keys for the current screen. Each case either changes screenState and calls
     * enterState or adjusts the screen's own fields; play, state 15, hands over to updateGame.
     */
    public void handleInput() {
        int selectPressed = 0;
        // Select is the left soft key or fire; back is the right soft key.
        if (isLeftSoftPressed() || isFirePressed()) {
            selectPressed = 1;
        }
        boolean backHeld = isRightSoftPressed();
        boolean upPressed = isUpPressed();
        boolean downPressed = isDownPressed();
        boolean leftPressed = isLeftPressed();
        boolean rightPressed = isRightPressed();

        switch (screenState) {
            // State 1: select turns sound on, back turns it off, and both go on to the logo.
            case 1:
                if (selectPressed != 0) {
                    soundEnabled = true;
                    screenState = 2;
                    enterState();
                    break;
                } else if (backHeld) {
                    soundEnabled = false;
                    screenState = 2;
                    enterState();
                    break;
                }
                break;

            case 2:
                // Select on the logo works only after its anim has ended (logoPlaying false).
                if (selectPressed != 0 && !logoPlaying) {
                    screenState = 3;
                    enterState();
                    break;
                }
                break;

            // Main menu: up and down wrap through the items and move the cursor 23 px per item.
            // Select maps item n to a state through n + 15: 0 to the intro (5), 1 to 43, 2 to
            // settings (8), 3 to high scores (7), 4 to 10, 5 to 9, and 6 to the exit confirmation
            // (11).
            case 3:
                scrollPixels = 0;
                int itemHeight = 23;
                if (upPressed) {
                    if (menuSelection > 0) {
                        menuSelection--;
                    } else {
                        menuSelection = menuLast - menuFirst;
                    }
                    // The loop only finds menuSelection so the cursor can be placed at menuTop - 5
                    // plus 23 px per item.
                    for (int i = 0; i <= menuLast - menuFirst; i++) {
                        if (i == menuSelection) {
                            cursorSprite.setAnim(1);
                            cursorSprite.setX(30);
                            cursorSprite.setY(menuTop - 5 + i * itemHeight);
                        }
                    }
                    return;
                } else if (downPressed) {
                    if (menuSelection < menuLast - menuFirst) {
                        menuSelection++;
                    } else {
                        menuSelection = 0;
                    }
                    for (int i = 0; i <= menuLast - menuFirst; i++) {
                        if (i == menuSelection) {
                            cursorSprite.setAnim(1);
                            cursorSprite.setX(30);
                            cursorSprite.setY(menuTop - 5 + i * itemHeight);
                        }
                    }
                    return;
                } else if (selectPressed != 0) {
                    scrollPixels = 0;
                    scrollOffset = 0;
                    scrollY = 0;
                    switch (menuSelection + 15) {
                        case 15:
                            screenState = 5;
                            enterState();
                            return;
                        case 16:
                            screenState = 43;
                            enterState();
                            return;
                        case 17:
                            screenState = 8;
                            enterState();
                            return;
                        case 18:
                            screenState = 7;
                            enterState();
                            return;
                        case 19:
                            screenState = 10;
                            enterState();
                            return;
                        case 20:
                            screenState = 9;
                            enterState();
                            return;
                        case 21:
                            screenState = 11;
                            enterState();
                            return;
                    }
                    return;
                }
                break;

            // Chapter menu: the cursor wraps within the unlocked chapters only, so with
            // chaptersUnlocked 2 it cycles 0, 1. Select maps the entry's id 25, 26 or 27 to
            // chapter 0, 1 or 2, resets the hunt for chapter 1, and opens the chapter title, state
            // 38.
            case 4:
                itemHeight = 23;
                if (upPressed) {
                    if (menuSelection > 0) {
                        menuSelection--;
                    } else {
                        menuSelection = chaptersUnlocked - 1;
                    }
                    for (int i = 0; i <= menuLast - menuFirst; i++) {
                        if (i == menuSelection) {
                            cursorSprite.setAnim(1);
                            cursorSprite.setX(30);
                            cursorSprite.setY(menuTop - 4 + i * itemHeight);
                        }
                    }
                    return;
                } else if (downPressed) {
                    if (menuSelection < chaptersUnlocked - 1) {
                        menuSelection++;
                    } else {
                        menuSelection = 0;
                    }
                    for (int i = 0; i <= menuLast - menuFirst; i++) {
                        if (i == menuSelection) {
                            cursorSprite.setAnim(1);
                            cursorSprite.setX(30);
                            cursorSprite.setY(menuTop - 4 + i * itemHeight);
                        }
                    }
                    return;
                } else if (selectPressed != 0) {
                    scrollOffset = 0;
                    scrollY = 0;
                    scrollPixels = 0;
                    if (chapterCount > 0) {
                        if (menuSelection > chaptersUnlocked - 1) {
                            return;
                        }
                        switch (chapterNames[menuSelection]) {
                            case 25:
                                chapterIndex = 0;
                                chapter0Done = false;
                                break;
                            case 26:
                                chapterIndex = 1;
                                resetHunt();
                                break;
                            case 27:
                                chapterIndex = 2;
                                break;
                        }
                        screenState = 38;
                        enterState();
                        return;
                    }
                    break;
                } else if (backHeld) {
                    scrollOffset = 0;
                    scrollY = 0;
                    scrollPixels = 0;
                    screenState = 3;
                    enterState();
                    return;
                }
                break;

            // Intro: back leaves from pages 1 and 2; select steps to the next page, and after page
            // 3 it goes to the chapter menu.
            case 5:
                if (backHeld && introPage <= 2) {
                    scrollPixels = 0;
                    scrollOffset = 0;
                    scrollY = 0;
                    releaseIntroImages();
                    screenState = 4;
                    enterState();
                }
                if (selectPressed != 0) {
                    scrollPixels = 0;
                    scrollOffset = 0;
                    scrollY = 0;
                    if (introPage >= 3) {
                        softKeyLeft = 7;
                        softKeyRight = -1;
                        stopSound();
                        releaseIntroImages();
                        screenState = 4;
                        enterState();
                        introPage = 2;
                        return;
                    }
                    introPage++;
                    return;
                }
                break;

            case 7:
                if (backHeld) {
                    scrollOffset = 0;
                    scrollY = 0;
                    scrollPixels = 0;
                    screenState = 3;
                    enterState();
                    return;
                }
                break;

            // Settings: item 0 toggles sound, and item 1 asks to reset the scores (state 25).
            case 8:
                itemHeight = 23;
                if (upPressed) {
                    if (menuSelection > 0) {
                        menuSelection--;
                    } else {
                        menuSelection = menuLast - menuFirst;
                    }
                    for (int i = 0; i <= menuLast - menuFirst; i++) {
                        if (i == menuSelection) {
                            cursorSprite.setAnim(1);
                            cursorSprite.setX(30);
                            cursorSprite.setY(menuTop - 4 + i * itemHeight);
                        }
                    }
                    return;
                } else if (downPressed) {
                    if (menuSelection < menuLast - menuFirst) {
                        menuSelection++;
                    } else {
                        menuSelection = 0;
                    }
                    for (int i = 0; i <= menuLast - menuFirst; i++) {
                        if (i == menuSelection) {
                            cursorSprite.setAnim(1);
                            cursorSprite.setX(30);
                            cursorSprite.setY(menuTop - 4 + i * itemHeight);
                        }
                    }
                    return;
                } else if (selectPressed != 0) {
                    switch (menuSelection + 29) {
                        case 29:
                            soundEnabled = !soundEnabled;
                            return;
                        case 30:
                            screenState = 25;
                            enterState();
                            break;
                    }
                    return;
                } else if (backHeld) {
                    screenState = 3;
                    enterState();
                    return;
                }
                break;

            case 9:
                if (backHeld) {
                    scrollPixels = 0;
                    scrollOffset = 0;
                    scrollY = 0;
                    screenState = 3;
                    enterState();
                    return;
                }
                break;

            case 10:
                if (backHeld) {
                    scrollPixels = 0;
                    scrollOffset = 0;
                    scrollY = 0;
                    screenState = 3;
                    enterState();
                    return;
                }
                break;

            // Exit confirmation: select saves and exits; back returns to the main menu.
            case 11:
                if (selectPressed != 0) {
                    persistData(1);
                    exitApp(3);
                    return;
                } else if (backHeld) {
                    screenState = 3;
                    enterState();
                    return;
                }
                break;

            // Pause menu: item 0 resumes play by setting state 15 without enterState, so the
            // chapter stays as it was, and chapters 2 and 0 get their play delays back. Item 1
            // toggles sound, and back asks whether to quit (state 46).
            case 12:
                itemHeight = 23;
                if (upPressed) {
                    if (menuSelection > 0) {
                        menuSelection--;
                    } else {
                        menuSelection = menuLast - menuFirst;
                    }
                    for (int i = 0; i <= menuLast - menuFirst; i++) {
                        if (i == menuSelection) {
                            cursorSprite.setAnim(1);
                            cursorSprite.setX(30);
                            cursorSprite.setY(menuTop - 4 + i * itemHeight);
                        }
                    }
                } else if (downPressed) {
                    if (menuSelection < menuLast - menuFirst) {
                        menuSelection++;
                    } else {
                        menuSelection = 0;
                    }
                    for (int i = 0; i <= menuLast - menuFirst; i++) {
                        if (i == menuSelection) {
                            cursorSprite.setAnim(1);
                            cursorSprite.setX(30);
                            cursorSprite.setY(menuTop - 4 + i * itemHeight);
                        }
                    }
                }
                if (selectPressed != 0) {
                    switch (menuSelection + 28) {
                        case 28:
                            releaseMenuSprites();
                            screenState = 15;
                            softKeyLeft = -1;
                            softKeyRight = 6;
                            if (chapterIndex == 2) {
                                setFrameDelay(40);
                                setIdleDelay(100);
                            }
                            if (chapterIndex == 0) {
                                setFrameDelay(50);
                                setIdleDelay(500);
                            }
                            switch (chapterIndex) {
                                case 0:
                                    playSound(4);
                                    break;
                                case 1:
                                    playSound(2);
                                    break;
                                case 2:
                                    playSound(3);
                                    break;
                            }
                            break;
                        case 29:
                            soundEnabled = !soundEnabled;
                            break;
                    }
                }
                if (backHeld) {
                    scrollOffset = 0;
                    scrollY = 0;
                    scrollPixels = 0;
                    setFrameDelay(100);
                    setIdleDelay(1000);
                    screenState = 46;
                    enterState();
                    return;
                }
                break;

            // Play: updateGame runs first, then back opens the pause menu.
            case 15:
                updateGame();
                if (backHeld) {
                    scrollOffset = 0;
                    scrollY = 0;
                    scrollPixels = 0;
                    screenState = 12;
                    setFrameDelay(100);
                    setIdleDelay(1000);
                    enterState();
                    return;
                }
                break;

            // Name entry: up and down cycle the letter through space and A to Z, left and right
            // move between the four letters, and select keeps the name.
            case 16:
                if (upPressed) {
                    if (nameChar == ' ') {
                        nameChar = 'A';
                    } else if (nameChar < 'Z') {
                        nameChar++;
                    } else {
                        nameChar = ' ';
                    }
                    // The stored name updates as soon as a letter changes.
                    nameBuffer.setCharAt(nameCursor, nameChar);
                    playerName = nameBuffer.toString();
                    consumeKeys();
                }
                if (downPressed) {
                    if (nameChar == ' ') {
                        nameChar = 'Z';
                    } else if (nameChar > 'A') {
                        nameChar--;
                    } else {
                        nameChar = ' ';
                    }
                    nameBuffer.setCharAt(nameCursor, nameChar);
                    playerName = nameBuffer.toString();
                    consumeKeys();
                }
                if (leftPressed && nameCursor > 0) {
                    nameCursor--;
                    nameChar = nameBuffer.charAt(nameCursor);
                }
                if (rightPressed && nameCursor < 3) {
                    nameCursor++;
                    nameChar = nameBuffer.charAt(nameCursor);
                }
                if (selectPressed != 0) {
                    playerName = nameBuffer.toString();
                    screenState = 3;
                    enterState();
                    return;
                }
                break;

            // Completed chapters, states 19, 21 and 23, lead to the chapter end story, state 45.
            case 19:
                if (selectPressed != 0) {
                    flagED = false;
                    scrollOffset = 0;
                    scrollY = 0;
                    scrollPixels = 0;
                    screenState = 45;
                    enterState();
                    return;
                }
                break;

            // Defeat in the hunt: select replays, reloading the chapter through enterState and
            // then calling resetHunt; back frees the chapter and returns to the main menu.
            case 20:
                if (selectPressed != 0) {
                    releaseMenuSprites();
                    extraSprites = null;
                    screenState = 15;
                    enterState();
                    resetHunt();
                    savedX = -75;
                    savedState = 0;
                    showHint = true;
                }
                if (backHeld) {
                    scrollOffset = 0;
                    scrollY = 0;
                    scrollPixels = 0;
                    releaseChapter();
                    screenState = 3;
                    enterState();
                    return;
                }
                break;

            case 21:
                if (selectPressed != 0) {
                    flagED = false;
                    scrollOffset = 0;
                    scrollY = 0;
                    scrollPixels = 0;
                    screenState = 45;
                    enterState();
                    return;
                }
                break;

            // Defeat screens 22 and 24 retry the same way without resetHunt.
            case 22:
                if (selectPressed != 0) {
                    releaseMenuSprites();
                    extraSprites = null;
                    screenState = 15;
                    enterState();
                    savedX = -75;
                    savedState = 0;
                    showHint = true;
                }
                if (backHeld) {
                    scrollOffset = 0;
                    scrollY = 0;
                    scrollPixels = 0;
                    releaseChapter();
                    screenState = 3;
                    enterState();
                    return;
                }
                break;

            case 23:
                if (selectPressed != 0) {
                    flagED = false;
                    scrollOffset = 0;
                    scrollY = 0;
                    scrollPixels = 0;
                    screenState = 45;
                    enterState();
                    return;
                }
                break;

            case 24:
                if (selectPressed != 0) {
                    chapter0Done = false;
                    releaseMenuSprites();
                    extraSprites = null;
                    screenState = 15;
                    enterState();
                    savedX = -75;
                    savedState = 0;
                    showHint = true;
                }
                if (backHeld) {
                    scrollOffset = 0;
                    scrollY = 0;
                    scrollPixels = 0;
                    releaseChapter();
                    screenState = 3;
                    enterState();
                    return;
                }
                break;

            // Reset confirmation: select zeroes every highScores entry and shows the high scores.
            case 25:
                if (selectPressed != 0) {
                    for (int i = 0; i < highScores.length; i++) {
                        highScores[i] = 0;
                    }
                    screenState = 7;
                    enterState();
                    return;
                } else if (backHeld) {
                    screenState = 3;
                    enterState();
                    return;
                }
                break;

            case 36:
                if (selectPressed != 0) {
                    scrollPixels = 0;
                    scrollOffset = 0;
                    scrollY = 0;
                    screenState = 7;
                    enterState();
                    return;
                }
                break;

            // Chapter title: once the scroll anims have ended, select shows the controls (state
            // 47) and back returns to the chapter menu.
            case 38:
                if (selectPressed != 0 && !scroll1Playing && !scroll2Playing) {
                    scrollOffset = 0;
                    scrollY = 0;
                    scrollPixels = 0;
                    extraSprites = null;
                    chapterImage = null;
                    screenState = 47;
                    enterState();
                    return;
                } else if (backHeld && !scroll1Playing && !scroll2Playing) {
                    scrollOffset = 0;
                    scrollY = 0;
                    scrollPixels = 0;
                    extraSprites = null;
                    chapterImage = null;
                    screenState = 4;
                    enterState();
                    return;
                }
                break;

            case 43:
                if (backHeld) {
                    scrollPixels = 0;
                    scrollOffset = 0;
                    scrollY = 0;
                    screenState = 3;
                    enterState();
                    return;
                }
                break;

            // Chapter end moves on to the next chapter. chapterIndex 0 becomes -1, and
            // chapterNames[0], 25, gives chapter 1; chapterIndex 1 becomes 0, and chapterNames[1],
            // 26, gives chapter 2. After chapter 2 comes the victory screen, state 36.
            case 45:
                if (selectPressed != 0) {
                    extraSprites = null;
                    endImage = null;
                    scrollOffset = 0;
                    scrollY = 0;
                    scrollPixels = 0;
                    if (chapterIndex == 0) {
                        chapterIndex = -1;
                    }
                    if (chapterIndex == 1) {
                        chapterIndex = 0;
                    }
                    scrollSprite2.setAnim(6);
                    if (chapterIndex == 2) {
                        screenState = 36;
                        enterState();
                        return;
                    }
                    // Each finished chapter unlocks one more, up to chapterCount.
                    if (chaptersUnlocked < chapterCount) {
                        chaptersUnlocked++;
                    }
                    switch (chapterNames[chapterIndex + 1]) {
                        case 25:
                            chapterIndex = 1;
                            break;
                        case 26:
                            chapterIndex = 2;
                            break;
                        case 27:
                            chapterIndex = 0;
                            chapter0Done = false;
                            break;
                    }
                    screenState = 38;
                    enterState();
                    return;
                }
                break;

            // Quit confirmation: select frees the chapter and goes to the main menu; back returns
            // to the pause menu.
            case 46:
                if (selectPressed != 0) {
                    releaseChapter();
                    screenState = 3;
                    enterState();
                    return;
                } else if (backHeld) {
                    screenState = 12;
                    enterState();
                    break;
                }
                break;

            // Controls: select starts play with score 0 and phaseTimer 20; back returns to the
            // chapter title.
            case 47:
                if (selectPressed != 0) {
                    scrollOffset = 0;
                    scrollY = 0;
                    scrollPixels = 0;
                    score = 0;
                    phaseTimer = 20;
                    screenState = 15;
                    enterState();
                    return;
                }
                if (backHeld) {
                    scrollOffset = 0;
                    scrollY = 0;
                    scrollPixels = 0;
                    screenState = 38;
                    enterState();
                    return;
                }
                break;
        }
    }
    
    /**
     * Prepares the screen just assigned to screenState. It restores the default delays (chapter 2
     * play gets 40 and 100), clears the soft keys, title and menu fields, stops any sound and
     * restarts the scroll delay, then sets the state's own values, sprites and sound.
     */
    public void enterState() {
        setFrameDelay(100);
        setIdleDelay(1000);
        if (screenState == 15 && chapterIndex == 2) {
            setFrameDelay(40);
            setIdleDelay(100);
        }
        softKeyLeft = -1;
        softKeyRight = -1;
        titleStringId = -1;
        titleY = -1;
        pictureId = -1;
        menuExtraB = -1;
        menuExtraA = 0;
        menuFirst = -1;
        menuLast = -1;
        menuTop = -1;
        menuSpacing = -1;
        stopSound();
        menuAnimTicks = 0;
        switch (screenState) {
            case 1:
                softKeyLeft = 13;
                softKeyRight = 14;
                titleStringId = 0;
                titleY = 94;
                break;
            case 2:
                bgSprite.setAnim(0);
                softKeyLeft = 7;
                softKeyRight = -1;
                playSound(0);
                break;
            // Main menu: items are string ids 15 to 21, starting at y 31.
            case 3:
                loadMenuSprites();
                cursorSprite.setAnim(1);
                cursorSprite.setX(30);
                cursorSprite.setY(25);
                softKeyLeft = 4;
                softKeyRight = -1;
                menuFirst = 15;
                menuLast = 21;
                menuTop = 31;
                menuSpacing = 25;
                menuSelection = 0;
                break;
            case 4:
                cursorSprite.setAnim(1);
                cursorSprite.setX(30);
                cursorSprite.setY(60);
                softKeyLeft = 4;
                softKeyRight = 5;
                menuFirst = 0;
                menuLast = chapterCount;
                menuTop = 65;
                menuSpacing = 25;
                menuSelection = 0;
                break;
            case 5:
                introPage = 1;
                softKeyLeft = 12;
                softKeyRight = 10;
                titleStringId = 16;
                loadIntroImages();
                playSound(1);
                titleY = 65;
                menuSelection = 0;
                break;
            case 7:
                softKeyLeft = -1;
                softKeyRight = 11;
                titleStringId = 18;
                titleY = 40;
                menuSelection = 0;
                break;
            case 8:
                cursorSprite.setAnim(1);
                cursorSprite.setX(30);
                cursorSprite.setY(76);
                softKeyLeft = 4;
                softKeyRight = 11;
                menuFirst = 29;
                menuLast = 30;
                menuTop = 80;
                menuSpacing = 25;
                titleStringId = 17;
                titleY = 40;
                menuSelection = 0;
                break;
            case 9:
                softKeyLeft = -1;
                softKeyRight = 11;
                titleStringId = 20;
                titleY = 30;
                menuSelection = 0;
                break;
            case 10:
                softKeyLeft = -1;
                softKeyRight = 11;
                titleStringId = 19;
                titleY = 30;
                menuSelection = 0;
                break;
            case 11:
                softKeyLeft = 13;
                softKeyRight = 14;
                titleStringId = 1;
                titleY = 94;
                break;
            case 12:
                loadMenuSprites();
                cursorSprite.setAnim(1);
                cursorSprite.setX(30);
                cursorSprite.setY(76);
                softKeyLeft = 4;
                softKeyRight = 5;
                menuFirst = 28;
                menuLast = 29;
                menuTop = 80;
                menuSpacing = 25;
                menuSelection = 0;
                break;

            // Play: the menu sprites go, loadChapter builds the chapter from scratch, and the
            // chapter's sound starts.
            case 15:
                releaseMenuSprites();
                loadChapter();
                stateCounter = 2;
                switch (chapterIndex) {
                    case 0:
                        playSound(4);
                        break;
                    case 1:
                        playSound(2);
                        break;
                    case 2:
                        playSound(3);
                        break;
                }
                break;

            case 16:
                softKeyLeft = 7;
                softKeyRight = -1;
                break;
            // Result screens free the chapter and reload the menu sprites that drawMenuBackground
            // needs.
            case 19:
                softKeyLeft = 7;
                softKeyRight = -1;
                titleY = 104;
                releaseChapter();
                loadMenuSprites();
                onResultScreen();
                playSound(5);
                break;
            case 20:
                loadMenuSprites();
                onResultScreen();
                softKeyLeft = 13;
                softKeyRight = 14;
                titleY = 104;
                break;
            case 21:
                softKeyLeft = 7;
                softKeyRight = -1;
                titleY = 104;
                releaseChapter();
                loadMenuSprites();
                onResultScreen();
                playSound(5);
                break;
            case 22:
                softKeyLeft = 13;
                softKeyRight = 14;
                titleY = 104;
                onResultScreen();
                releaseChapter();
                loadMenuSprites();
                break;
            // Chapter 0 completion also restores timeLeft and outOfBounds for the next play.
            case 23:
                softKeyLeft = 7;
                softKeyRight = -1;
                titleY = 104;
                releaseChapter();
                loadMenuSprites();
                onResultScreen();
                playSound(5);
                timeLeft = 200;
                outOfBounds = false;
                break;
            // Defeat in chapters 0 and 2 reloads the menu sprites without freeing the chapter, and
            // restores timeLeft and outOfBounds.
            case 24:
                loadMenuSprites();
                onResultScreen();
                softKeyLeft = 13;
                softKeyRight = 14;
                titleY = 104;
                timeLeft = 200;
                outOfBounds = false;
                break;
            case 25:
                softKeyLeft = 13;
                softKeyRight = 14;
                titleStringId = 2;
                titleY = 94;
                break;

            case 36:
                titleY = 252;
                softKeyLeft = 7;
                softKeyRight = -1;
                titleY = 104;
                break;

            // Chapter title: scrollSprite1 restarts, the chapter picture loads and sound 1 plays;
            // scrollSprite2 is restarted by the state 45 handler instead.
            case 38:
                scrollSprite1.setAnim(5);
                softKeyLeft = 7;
                softKeyRight = 11;
                titleY = 5;
                menuSelection = 0;
                loadChapterImage();
                playSound(1);
                break;

            case 42:
                break;

            case 43:
                softKeyLeft = -1;
                softKeyRight = 11;
                titleStringId = 16;
                titleY = 30;
                menuSelection = 0;
                break;

            case 45:
                softKeyLeft = 7;
                softKeyRight = -1;
                titleStringId = 45;
                titleY = 5;
                menuSelection = 0;
                onChapterEnd();
                loadEndImage();
                playSound(1);
                break;

            case 46:
                softKeyLeft = 13;
                softKeyRight = 14;
                titleStringId = 3;
                titleY = 94;
                break;

            case 47:
                softKeyLeft = 7;
                softKeyRight = 11;
                titleY = 55;
                break;
        }
    }
    
    /**
     * Clears the key state through GameBase so a press is handled once.
     */
    public void consumeKeys() {
        clearKeys();
    }
    
    /**
     * Each Pressed helper checks one key code.
     */
    public boolean isSwitchPressed() {
        return isKeyDown((byte) 3);
    }
    
    /**
     * Each Any helper accepts either of two key codes.
     */
    public boolean isUpAny() {
        if (!isKeyDown((byte) 18) && !isKeyDown((byte) 1)) {
            return false;
        }
        return true;
    }
    
    public boolean isLeftAny() {
        if (!isKeyDown((byte) 20) && !isKeyDown((byte) 2)) {
            return false;
        }
        return true;
    }
    
    public boolean isFireAny() {
        if (!isKeyDown((byte) 21) && !isKeyDown((byte) 8)) {
            return false;
        }
        return true;
    }
    
    public boolean isRightAny() {
        if (!isKeyDown((byte) 22) && !isKeyDown((byte) 5)) {
            return false;
        }
        return true;
    }
    
    public boolean isDownAny() {
        if (!isKeyDown((byte) 24) && !isKeyDown((byte) 6)) {
            return false;
        }
        return true;
    }
    
    public boolean isUpPressed() {
        return isKeyDown((byte) 1);
    }
    
    public boolean isDownPressed() {
        return isKeyDown((byte) 6);
    }
    
    public boolean isLeftPressed() {
        return isKeyDown((byte) 2);
    }
    
    public boolean isRightPressed() {
        return isKeyDown((byte) 5);
    }
    
    public boolean isLeftSoftPressed() {
        return isKeyDown((byte) 27);
    }
    
    public boolean isRightSoftPressed() {
        return isKeyDown((byte) 29);
    }
    
    public boolean isFirePressed() {
        return isKeyDown((byte) 8);
    }
    
    public boolean isExtraKeyPressed() {
        return isKeyDown((byte) 4);
    }
    
    /**
     * Draws string textId wrapped to textWidth, in a box boxHeight tall starting at textY and
     * scrolled by scrollOffset lines, with arrows when more text lies above or below. tick changes
     * scrollOffset and scrollY.
     */
    public void drawScrollText(Graphics graphics, int textId, int textY, int textWidth, int boxHeight) {
        if (screenState != 5 && screenState != 10 && screenState != 9 && screenState != 41 && screenState != 4) {
            textRenderer.setText(fontLarge, stringTable.get(textId), textWidth);
        } else {
            textRenderer.setText(fontLarge, stringTable.get(textId), textWidth);
        }
        
        // At offset 0 the text restarts at its top.
        if (scrollOffset == 0) {
            scrollY = textY + 2;
        }
        
        // The clip is rounded down to whole lines: a boxHeight of 60 with 14-px lines shows 4
        // lines, 56 px.
        int clipHeight = boxHeight / textRenderer.getLineHeight() * textRenderer.getLineHeight();
        updateKeys();
        
        scrollHeight = boxHeight;
        // scrollPixels uses scrollMax and scrollPage from the previous call, since they are
        // refreshed further down. Example: 10 lines, 4 per box, offset 3 and boxHeight 60 give 3 *
        // 60 / 6 = 30.
        if (scrollMax - scrollPage != 0) {
            scrollPixels = scrollOffset * scrollHeight / (scrollMax - scrollPage);
        }
        
        graphics.setClip(0, textY, 176, clipHeight);
        textRenderer.draw(graphics, 88 - textRenderer.getWidth() / 2, scrollY - 3, 17);
        graphics.setClip(0, 0, 176, 208);
        
        scrollTotal = textRenderer.getLineHeight() * textRenderer.getLineCount();
        scrollMax = textRenderer.getLineCount();
        scrollPage = boxHeight / textRenderer.getLineHeight();
        
        // The arrows sit 3 px below the box on the intro, chapter title and chapter end screens,
        // and 10 px below it elsewhere.
        if (scrollMax > scrollPage + scrollOffset) {
            if (screenState != 5 && screenState != 38 && screenState != 45) {
                graphics.drawImage(scrollDownImage, 86, textY + boxHeight + 10, 24);
            } else {
                graphics.drawImage(scrollDownImage, 86, textY + boxHeight + 3, 24);
            }
        }
        if (scrollOffset > 0) {
            if (screenState == 5 || screenState == 38 || screenState == 45) {
                graphics.drawImage(scrollUpImage, 96, textY + boxHeight + 3, 24);
                return;
            }
            graphics.drawImage(scrollUpImage, 96, textY + boxHeight + 10, 24);
        }
    }
    
    /**
     * Sets the text with the font for fontIndex and draws it. With anchor 17 (HCENTER | TOP), x
     * moves left by half the wrapped width so the block centres on x.
     */
    public void drawWrappedText(Graphics graphics, String text, int width, int x, int y, int anchor, int fontIndex) {
        switch (fontIndex) {
            case 1:
                textRenderer.setText(fontSmall, text, width);
                break;
            case 2:
                textRenderer.setText(fontMedium, text, width);
                break;
            case 3:
                textRenderer.setText(fontLarge, text, width);
                break;
        }
        textRenderer.draw(graphics, anchor == 17 ? x - textRenderer.getWidth() / 2 : x, y, anchor);
    }
    
    /**
     * Draws a single line in the font for fontIndex 1 to 3; any other index draws nothing.
     */
    public void drawText(Graphics graphics, String text, int x, int y, int anchor, int fontIndex) {
        switch (fontIndex) {
            case 1:
                fontSmall.drawString(graphics, text, x, y, anchor);
                break;
            case 2:
                fontMedium.drawString(graphics, text, x, y, anchor);
                break;
            case 3:
                fontLarge.drawString(graphics, text, x, y, anchor);
                break;
        }
    }
    
    /**
     * Discards its text; calls to it do nothing beyond building the string.
     */
    public void debugLog(String text) {
    }
    
    /**
     * Stops playback and clears lastSound.
     */
    public void stopSound() {
        audio.stop(0);
        lastSound = -1;
    }
    
    /**
     * Plays soundId after stopping any current sound, unless sound is off or the pause menu, state
     * 12, is showing.
     */
    public void playSound(int soundId) {
        if (screenState != 12) {
            if (soundEnabled) {
                stopSound();
                audio.setEnabled(true);
                audio.play(0, soundId);
                lastSoundTime = System.currentTimeMillis();
            }
        }
    }
    
    // Mode 0 loads the saved progress, mode 1 stores it.
    public void persistData(int mode) {
        // Record 0 is read and written in the same order: chaptersUnlocked, then chapterCount
        // chapterNames ids, then the highScores entries. With no record only chaptersUnlocked is
        // set, to 1.
        if (mode == 0) {
            GameBase.readBuffer = readRecord(0);
            GameBase.readPos = 0;
            if (GameBase.readBuffer != null) {
                chaptersUnlocked = GameBase.readInt();
                int i = 0;
                while (i < chapterCount) {
                    chapterNames[i++] = GameBase.readInt();
                }
                for (byte j = 0; j < highScores.length; j++) {
                    highScores[j] = GameBase.readInt();
                }
            } else {
                chaptersUnlocked = 1;
            }
            GameBase.readBuffer = null;
        } else if (mode == 1) {
            // Writes into a fresh 256-byte buffer, stores it as record 0, then drops the buffer.
            GameBase.writeBuffer = new byte[256];
            GameBase.writePos = 0;
            GameBase.writeInt(chaptersUnlocked);
            int i = 0;
            while (i < chapterCount) {
                GameBase.writeInt(chapterNames[i++]);
            }
            for (byte j = 0; j < highScores.length; j++) {
                GameBase.writeInt(highScores[j]);
            }
            writeRecord(0, GameBase.writeBuffer);
            GameBase.writeBuffer = null;
        }
    }
}
