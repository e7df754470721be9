/*
 * Runs a two-car racing game on a full-screen MIDP canvas. A thread started by the constructor
 * loops about every 100 ms: it does the active screen's work, then forces a synchronous repaint.
 * Meanwhile keyPressed and keyReleased either change screens or set held-key bits in keyFlags.
 * screenState, subMenuState and the shared menuCursor drive the flow from splash to menu, story,
 * stage and difficulty pages, shop, loading, race, pause, result and ending; some of these
 * transitions happen inside paint. During a race, updateGame moves the track, the player and the
 * computer opponent, and updateRound runs the clock, collisions, track hits, the finish and prize
 * money, while finish times go to a "time" record store and playMusic restarts looping MIDI music
 * chosen from screenState.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Main game canvas.
 * Handles game loop, rendering, input, animation and audio.
 */
public class GameCanvas extends Canvas implements Runnable {

    // ======== Screen Properties ========
    public final int screenWidth = 176;
    /**
     * Layout is fixed at 176 by 208 pixels; drawing uses these two values plus absolute
     * coordinates such as 88 for the horizontal centre and 104 for the middle row, never getWidth
     * or getHeight.
     */
    public final int screenHeight = 208;

    // ======== Image Arrays ========
    private ImageLoader loader;
    /**
     * loader.load fills each image array from a packed resource file, and the array is set to null
     * when its screen is left so the memory can be reclaimed; the sizes are 17 menu, 74 scene, 3
     * or 2 track by stage, 10 car, 10 shop and 5 prop images.
     */
    public Image[] menuImages;
    public Image[] sceneImages;
    public Image[] trackImages;
    public Image[] carImages;
    public Image[] shopImages;
    public Image[] propImages;

    // ======== Data Arrays ========
    public int[][] obstacles;
    /**
     * Ten rows of {distance, offset}; initScene fills column 0 with sorted random distances and
     * column 1 with zeros, or with random values on hard difficulty.
     */
    public int[][] balloons;
    /**
     * Seven rows of {distance, roll}; when a car hits a pickup, applyState passes column 1 of the
     * chosen row to car.addItem.
     */
    public int[][] items;

    // ======== Multimedia ========
    private Player music;
    /**
     * screenStartup, initScene and openShop start music only while this is true; the sound page
     * toggles it with left and right and applies it on confirm.
     */
    private boolean soundOn;
    /**
     * Opened and closed inside saveTime and drawRecords, and set back to null at the end of each
     * call.
     */
    private RecordStore records;

    // ======== Images ========
    private Image splashImage;
    /**
     * Loaded once in the constructor and reused as the banner and star decoration on almost every
     * menu-style screen.
     */
    public static Image topBanner;
    public static Image bottomBanner;
    public static Image starImage;

    // ======== Game State Variables ========
    private int splashFrame = 0;
    /**
     * Screen codes for screenState, spaced by 10; run switches on them for each frame's work and
     * paint switches on them for drawing.
     */
    private final int screenOpening = 0;
    private final int screenMenu = 10;
    private final int screenLoad = 20;
    private final int screenGame = 30;
    private final int screenSplash = 40;
    private final int screenResult = 50;
    private final int screenOptions = 60;
    private final int screenPause = 70;
    private final int screenShop = 80;
    private final int screenEndingSplash = 90;
    private final int screenEnding = 100;
    private final int screenLoadScene = 110;
    /**
     * Written by keyPressed, updateGame, updateRound and run, and also by paint, which moves from
     * the opening and ending splashes to the menu from inside its own switch.
     */
    public int screenState;

    /**
     * Chooses the page drawn under screenOptions: 0 main menu, 1 sound, 2 records, 3 credits, 4
     * help, 5 difficulty, 6 stage select, 7 story.
     */
    private int subMenuState;

    /**
     * 0 for NORMAL, 1 for EASY and 2 for HARD, as set from the difficulty page; initScene and
     * updateAi branch on it.
     */
    public int difficulty;

    /**
     * One cursor is shared by every menu, and each menu uses its own range: 1-6 main menu, 7-9
     * difficulty, 10-12 stage select, 13-17 pause. Each menu therefore sets its entry value when
     * it opens, and the value alone tells which entry is highlighted.
     */
    public int menuCursor;

    // Key flags
    public static final int KEY_UP = 2;
    public static final int KEY_DOWN = 64;
    public static final int KEY_LEFT = 4;
    public static final int KEY_RIGHT = 32;
    public static final int KEY_FIRE = 256;
    public static final int KEY_PROP_1 = 512;
    public static final int KEY_PROP_3 = 1024;
    public static final int KEY_PROP_7 = 2048;
    public static final int KEY_PROP_9 = 4096;
    /**
     * Held-key bitmask: keyPressed sets bits only while screenState is screenGame, and keyReleased
     * clears them on any screen.
     */
    public int keyFlags;

    /**
     * Each value is a sum of Graphics anchor constants: 20 is TOP|LEFT (16+4), 36 BOTTOM|LEFT
     * (32+4), 24 TOP|RIGHT (16+8), 40 BOTTOM|RIGHT, 17 TOP|HCENTER (16+1) and 33 BOTTOM|HCENTER.
     */
    public static final int ANCHOR_TOP_LEFT = 20;
    public static final int ANCHOR_BOTTOM_LEFT = 36;
    public static final int ANCHOR_TOP_RIGHT = 24;
    public static final int ANCHOR_BOTTOM_RIGHT = 40;
    public static final int ANCHOR_TOP_HCENTER = 17;
    public static final int ANCHOR_BOTTOM_HCENTER = 33;
    public static final int LEVEL_COUNT = 3;

    // ======== Core Objects ========
    private Thread gameThread;
    /**
     * release calls destroyApp(true) on this once the game loop has ended.
     */
    private BabyRunMIDlet midlet;
    /**
     * screenStartup builds both cars again each time the title menu is confirmed; they are dropped
     * after the result screen or on the pause menu's MAIN MENU.
     */
    public Player2 player;
    public Player2 enemy;
    /**
     * updateRound counts race wins here and initMenu resets them; the result screen shows the car
     * with more wins.
     */
    private int playerWins;
    private int enemyWins;
    /**
     * initScene rebuilds the track for each race and resetGame drops it.
     */
    public RaceTrack track;
    public InventoryPanel shop;
    /**
     * paint sets this when the exit splash has finished; run checks it at the top of every frame
     * and calls release once it is true.
     */
    private boolean exiting;
    private Random random;

    // ======== Timer ========
    public int totalTime;
    /**
     * The race clock: subSeconds counts hundredths and grows by 10 each race frame, and the *Text
     * strings hold the same values as strings for drawing. totalTime is the sum of finished race
     * times in hundredths, so 7534 means 1 minute 15.34 seconds.
     */
    public int minutes;
    public int seconds;
    public int subSeconds;
    public String moneyText;
    public String minutesText;
    public String secondsText;
    public String subSecondsText;
    /**
     * stage is 0 or 1 and chooses the track images and the race music.
     */
    public int stage;
    /**
     * 0 gives the player the baby images and the enemy the man images; 1 swaps them.
     */
    public int characterSkin;
    /**
     * Result of the last race; it decides whether the shop's moveSlotsToHand runs when the shop
     * opens or when it closes, and it breaks a tie in wins on the result screen.
     */
    public boolean playerWon;
    /**
     * initMenu sets this to 1 and updateRound increments it at each finish; initScene loads track
     * data only when it is 1.
     */
    public int round;
    /**
     * True while the options or help page was opened from the pause menu, so backing out of that
     * page returns to pause instead of the main menu.
     */
    private boolean pendingResume;
    /**
     * run flips this at the start of every frame; the title screen draws its prompt image only on
     * frames where it is true, so the prompt flashes.
     */
    public boolean blink;
    /**
     * Pixel offsets for the story and ending text; paint advances each by one per drawn frame up
     * to its cap.
     */
    private int storyScroll;
    private int endingScroll;

    // ======== Fonts & Data Tables ========
    public final Font smallFont = Font.getFont(
            Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Row i pairs item number i+1 with a value, in the same order as propNames; the first five
     * rows are the same {number, price} pairs that openShop puts in the shop.
     */
    public final int[][] propTable = {
        {1, 1000}, {2, 500}, {3, 1000}, {4, 2000},
        {5, 2000}, {6, 0}, {7, 2000}, {8, 2000},
        {9, 2000}, {10, 1500}, {11, 1500}, {12, 3000},
        {13, 3000}, {14, 0}
    };

    public final String[] propNames = {
        "speedup feeder", "slip oil", "bury bomb", "poison feeder",
        "shield bubble", "money", "trail missile", "diaper",
        "badge", "powder", "capper", "sun-wind",
        "blockbuster", "spaceman"
    };

    /**
     * drawControls draws these 13 pixels apart from y 20, so the thirteenth line lands at y 176.
     */
    private final String[] helpLines = {
        "GAME:", "Speedup--2 key or up key",
        "Slowdown--8 key or down key", "Left--4 key or left key",
        "Right--6 key or right key", "Use prop--1/3/7/9 key",
        "Pause--left soft key", "SHOP:", "Switch prop--up/down key",
        "Select prop--left/right key", "Buy/sell/ok--5 key",
        "cancel--right soft key", "run--left soft key"
    };

    /**
     * Sixteen lines that the story page scrolls up through a clipped band.
     */
    private final String[] storyLines = {
        "   In a beautiful and affluent", "galaxy one day break in a lovely",
        "looking little baby who opposite", "to his appearance is an evil man",
        "by robbing and hijacking with his", "space car.He is driving out by his",
        "original star because of", "corruption and then changed into",
        "a defenseless child who has to", "arm himself and his car by",
        "robbing money.The transporter is", "responsible for the transportation",
        "in the space.His 100% successful", "of assignment is threatened by",
        "the little baby,thus he has to", "fighting for his credit."
    };

    /**
     * Six lines that the ending screen scrolls the same way.
     */
    private final String[] endingLines = {
        "   The baby is moved by the", "duteous transporter,and decides",
        "to surrender by himself. He is", "expected to become a space",
        "transport when he is released", "from the jail."
    };

    // ======== Constructor ========
    public GameCanvas(BabyRunMIDlet midlet) {
        // Full-screen mode lets paint cover the whole display area.
        setFullScreenMode(true);
        this.midlet = midlet;
        loader = new ImageLoader();
        soundOn = true;
        splashFrame = 0;
        keyFlags = 0;
        exiting = false;
        pendingResume = false;
        blink = false;
        screenState = screenOpening;

        // If one image fails to load, the exception is printed and that image and the ones after
        // it in this block stay null.
        try {
            splashImage = Image.createImage("/res/FireAnt.png");
            topBanner = Image.createImage("/res/top.png");
            bottomBanner = Image.createImage("/res/bottom.png");
            starImage = Image.createImage("/res/star.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The thread starts last so that run sees every field already set; it begins in
        // screenOpening and shows the splash.
        random = new Random();
        gameThread = new Thread(this);
        gameThread.start();
    }

    // ======== Lifecycle ========
    private void initMenu() {
        // Called whenever play returns to the title (end of the opening splash, end of the ending
        // splash, and the pause menu's MAIN MENU). It drops the splash, loads the 17 menu images
        // and resets session state, so a new game starts at stage 0, round 1, no wins and no time.
        splashImage = null;
        menuImages = null;
        menuImages = new Image[17];
        loader.load(menuImages, "/res/ImageMenu.c", 0, 17);
        stage = 0;
        characterSkin = 0;
        playerWins = 0;
        enemyWins = 0;
        round = 1;
        minutes = 0;
        seconds = 0;
        subSeconds = 0;
        minutesText = "0";
        secondsText = "0";
        // resetGame uses the same "10"; the first race frame's updateRound replaces it with the
        // real count.
        subSecondsText = "10";
        moneyText = "0";
        totalTime = 0;
        difficulty = 0;
        playerWon = true;
    }

    /**
     * Runs once on the game thread after the loop ends. It drops every large reference and closes
     * the music player before destroyApp(true); if destroyApp throws, the exception is printed and
     * midlet stays set.
     */
    private void release() {
        loader = null;
        menuImages = null;
        sceneImages = null;
        trackImages = null;
        carImages = null;
        shopImages = null;
        propImages = null;
        obstacles = null;
        balloons = null;
        items = null;
        stopMusic();
        gameThread = null;
        player = null;
        enemy = null;
        track = null;
        shop = null;
        random = null;
        try {
            midlet.destroyApp(true);
            midlet = null;
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the title menu is confirmed. screenState is set to screenOptions before playMusic,
     * so the menu track is the one chosen.
     */
    private void screenStartup() {
        screenState = screenOptions;
        subMenuState = 0;
        menuCursor = 1;
        player = null;
        // Fresh Player2 objects each session, so anything the cars hold starts from Player2's own
        // defaults.
        player = new Player2(this);
        enemy = null;
        enemy = new Player2(this);
        propImages = null;
        propImages = new Image[5];
        loader.load(propImages, "/res/ImageProp.c", 0, 5);
        if (soundOn) {
            stopMusic();
            playMusic();
        }
    }

    /**
     * Lets the menu images be reclaimed before the pause screen or the shop, which draw none of
     * them.
     */
    private void clearMenuImages() {
        menuImages = null;
    }

    /**
     * Builds one race. run calls it right after switching screenState to screenGame, which is why
     * the playMusic call at the end picks scene1 or scene2 by stage.
     */
    private void initScene() {
        sceneImages = null;
        sceneImages = new Image[74];
        loader.load(sceneImages, "/res/ImageScene.c", 0, 74);
        trackImages = null;

        if (stage == 0) {
            trackImages = new Image[3];
            loader.load(trackImages, "/res/Image1.c", 0, 3);
        } else {
            trackImages = new Image[2];
            loader.load(trackImages, "/res/Image5.c", 0, 2);
        }

        // Initialize balloons
        balloons = null;
        // Rows are replaced on every call, so each race gets a new random balloon layout.
        balloons = new int[10][2];
        for (int i = 0; i < 10; i++) {
            // nextInt() % 170 ranges from -169 to 169, and abs gives 0..169. Each balloon distance
            // is therefore a multiple of 100 from 0 to 16900, short of the 18000 finish.
            balloons[i][0] = Math.abs(random.nextInt() % 170) * 100;
        }
        // Exchange sort: after each inner pass, balloons[i][0] holds the smallest remaining
        // distance, so the ten distances end up ascending.
        for (int i = 0; i < 9; i++) {
            for (int j = i + 1; j < 10; j++) {
                int temp = balloons[i][0];
                balloons[i][0] = Math.min(balloons[i][0], balloons[j][0]);
                balloons[j][0] = Math.max(temp, balloons[j][0]);
            }
        }

        // On hard only, the first nine balloons get nextInt() % 12, which can be anywhere from -11
        // to 11; the other rows keep 0.
        if (difficulty == 2) {
            for (int i = 0; i < 9; i++) {
                balloons[i][1] = random.nextInt() % 12;
            }
        } else {
            for (int i = 0; i < 9; i++) {
                balloons[i][1] = 0;
            }
        }

        track = null;
        track = new RaceTrack(this);

        // Obstacles, track path data and items are assigned only on round 1. In obstacleData,
        // column 0 climbs from 1000 to the {18000, 0, 0} row, the same 18000 at which updateRound
        // ends a race, and column 1 is 1, -1 or 0.
        if (round == 1) {
            // Track 1 data
            int[][] obstacleData = {
                {1000, 1, 90}, {3200, -1, 60}, {3700, 1, 120},
                {4400, -1, 30}, {6400, 1, 120}, {7900, -1, 60},
                {8400, 1, 120}, {10300, -1, 60}, {11600, 1, 60},
                {12800, -1, 90}, {13800, -1, 90}, {14700, 1, 120},
                {15500, 1, 60}, {16500, 1, 60}, {18000, 0, 0}
            };

            // Pairs of numbers handed to track.xyDistance for RaceTrack to use.
            int[][] progressData = {
                {44, 11}, {46, 13}, {47, 15}, {47, 17},
                {47, 19}, {48, 21}, {46, 22}, {45, 23},
                {44, 23}, {43, 24}, {42, 25}, {41, 26},
                {40, 26}, {39, 26}, {38, 27}, {36, 29},
                {34, 31}, {32, 32}, {30, 32}, {28, 31},
                {26, 31}, {24, 30}, {22, 30}, {20, 30},
                {18, 30}, {16, 30}, {14, 30}, {12, 30},
                {10, 30}, {8, 30}, {6, 30}, {4, 29},
                {3, 27}, {4, 25}, {5, 23}, {6, 21},
                {7, 19}, {8, 17}, {9, 15}, {8, 13},
                {8, 11}, {9, 10}, {10, 10}, {11, 10},
                {12, 10}, {13, 10}, {14, 11}, {15, 12},
                {16, 13}, {17, 13}, {18, 12}, {19, 11},
                {20, 10}, {22, 10}, {23, 10}, {24, 10},
                {25, 10}, {26, 9}, {27, 9}, {28, 10},
                {29, 10}, {30, 10}, {31, 10}, {32, 9},
                {32, 9}, {32, 8}, {32, 8}, {31, 7},
                {31, 7}, {30, 6}, {30, 6}, {29, 5},
                {29, 5}, {29, 4}, {29, 4}, {30, 3},
                {30, 3}, {31, 3}, {32, 3}, {33, 3},
                {34, 6}, {35, 4}, {36, 4}, {37, 5},
                {38, 5}, {39, 6}, {40, 7}, {41, 8},
                {42, 9}, {43, 10}
            };

            track.xyDistance = null;
            track.xyDistance = progressData;
            obstacles = null;
            obstacles = obstacleData;

            // Random item placement
            int[] itemRoll = new int[7];
            // Seven rolls in 0..2, one per item, drawn fresh each race; Math.abs turns negative
            // remainders positive.
            for (int i = 0; i < 7; i++) {
                itemRoll[i] = Math.abs(random.nextInt() % 3);
            }
            // The seven item distances are the same as seven obstacle distances: 1000, 3700, 6400,
            // 8400, 12800, 15500 and 16500.
            int[][] itemData = {
                {1000, itemRoll[0]}, {3700, itemRoll[1]},
                {6400, itemRoll[2]}, {8400, itemRoll[3]},
                {12800, itemRoll[4]}, {15500, itemRoll[5]},
                {16500, itemRoll[6]}
            };
            items = null;
            items = itemData;
        }

        // chooseCurve runs only after xyDistance and the obstacle data are in place.
        track.chooseCurve();
        if (soundOn) {
            stopMusic();
            playMusic();
        }
    }

    /**
     * Clears the per-race data and the clock but keeps totalTime, wins, money and the cars. Called
     * at every finish and when leaving a race from the pause menu.
     */
    private void resetGame() {
        balloons = null;
        items = null;
        obstacles = null;
        track = null;
        sceneImages = null;
        trackImages = null;
        minutes = 0;
        seconds = 0;
        subSeconds = 0;
        minutesText = "0";
        secondsText = "0";
        subSecondsText = "10";
    }

    /**
     * run calls this during screenLoad, after closeShop; player and enemy must already exist from
     * screenStartup.
     */
    private void loadCars() {
        carImages = null;
        carImages = new Image[10];
        loader.load(carImages, "/res/ImageCar.c", 0, 10);

        player.images = null;
        player.images = new Image[39];
        enemy.images = null;
        enemy.images = new Image[39];

        // Both image sets come from the same two resources, so switching characterSkin only swaps
        // which car uses which.
        if (characterSkin == 0) {
            loader.load(player.images, "/res/ImageBaby.c", 0, 39);
            loader.load(enemy.images, "/res/ImageMan.c", 0, 39);
        } else {
            loader.load(player.images, "/res/ImageMan.c", 0, 39);
            loader.load(enemy.images, "/res/ImageBaby.c", 0, 39);
        }

        // The player starts at x 88, the screen centre, and the enemy 50 pixels right at 138. Both
        // sit at baseY 163 with mirrored sway of -15 and 15, zero charge and zero progress.
        player.centerX = 88;
        player.baseY = 163;
        player.sway = -15;
        player.charge = 0;
        player.totalCharge = 0;
        player.previousState = 0;
        player.state = 0;
        player.animFrame = 2;
        // moneyText shows the player's money.
        moneyText = String.valueOf(player.money);

        // Placed relative to the player so the two cars always start 50 pixels apart.
        enemy.centerX = player.centerX + 50;
        enemy.baseY = 163;
        enemy.sway = 15;
        enemy.charge = 0;
        enemy.totalCharge = 0;
        enemy.previousState = 0;
        enemy.state = 0;
        enemy.animFrame = 2;
    }

    private void releaseCars() {
        carImages = null;
        player.images = null;
        enemy.images = null;
    }

    /**
     * Called with screenState already set to screenShop, so playMusic chooses shop.music. The ten
     * slots start with the first five items at their prices and five empty {0, 0} slots.
     */
    private void openShop() {
        shop = null;
        shop = new InventoryPanel(this);
        shopImages = null;
        shopImages = new Image[10];
        loader.load(shopImages, "/res/ImageShop.c", 0, 10);

        int[][] shopData = {
            {1, 1000}, {2, 500}, {3, 1000}, {4, 2000}, {5, 2000},
            {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}
        };
        shop.slots = shopData;

        // Runs here after a loss and in closeShop after a win, so moveSlotsToHand runs exactly
        // once per shop visit either way.
        if (!playerWon) {
            shop.moveSlotsToHand();
        }
        if (soundOn) {
            stopMusic();
            playMusic();
        }
    }

    /**
     * Needs shop to be non-null; run calls it during screenLoad, then drops the shop and its
     * images.
     */
    private void closeShop() {
        if (playerWon) {
            shop.moveSlotsToHand();
        }
        shop = null;
        shopImages = null;
    }

    // ======== Input Handling ========
    protected void keyPressed(int key) {
        // On the shop screen every key, soft keys included, goes to shop.handleKey. Elsewhere each
        // negative code shares a case with a number key and acts the same: -7 with 1, -6 and -5
        // with 5, -4 with 6, -3 with 4, -2 with 8, -1 with 2. In a race keys only set keyFlags
        // bits; on menus they move menuCursor or change screens.
        if (screenState == screenShop) {
            shop.handleKey(key);
        } else {
            switch (key) {
                case -7:
                // In a race this sets the item-1 bit; on option pages it is the back key.
                case Canvas.KEY_NUM1:
                    switch (screenState) {
                        case screenGame:
                            keyFlags |= KEY_PROP_1;
                            break;
                        case screenOptions:
                            // Back from sound (1) or help (4) returns to pause if that page was
                            // opened from pause, and otherwise to the main menu. Records and
                            // credits always go to the main menu, difficulty goes back to stage
                            // select with OK highlighted, stage select goes to the main menu, and
                            // the story page ignores it.
                            switch (subMenuState) {
                                case 1:
                                    // Resetting menuCursor to 13 highlights RESUME, and clearing
                                    // pendingResume makes the next back from these pages return to
                                    // the main menu.
                                    if (pendingResume) {
                                        clearMenuImages();
                                        screenState = screenPause;
                                        menuCursor = 13;
                                        pendingResume = false;
                                        break;
                                    }
                                    subMenuState = 0;
                                    menuCursor = 1;
                                    break;
                                case 2:
                                    subMenuState = 0;
                                    menuCursor = 1;
                                    break;
                                case 3:
                                    subMenuState = 0;
                                    menuCursor = 1;
                                    break;
                                case 4:
                                    if (pendingResume) {
                                        clearMenuImages();
                                        screenState = screenPause;
                                        menuCursor = 13;
                                        pendingResume = false;
                                        break;
                                    }
                                    subMenuState = 0;
                                    menuCursor = 1;
                                    break;
                                case 5:
                                    subMenuState = 6;
                                    menuCursor = 12;
                                    break;
                                case 6:
                                    subMenuState = 0;
                                    menuCursor = 1;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;

                case -6:
                case -5:
                // The confirm key on menus and the fire bit in a race, which updateGame turns into
                // a pause.
                case Canvas.KEY_NUM5:
                    switch (screenState) {
                        // screenStartup already sets screenOptions and cursor 1; the assignment
                        // after it changes nothing.
                        case screenMenu:
                            screenStartup();
                            screenState = screenOptions;
                            break;
                        case screenGame:
                            keyFlags |= KEY_FIRE;
                            break;
                        // Confirming the result stores totalTime as one record, frees the cars and
                        // prop images, and resets endingScroll so the ending text starts below the
                        // clipped band.
                        case screenResult:
                            saveTime(totalTime);
                            player = null;
                            enemy = null;
                            propImages = null;
                            System.gc();
                            endingScroll = 0;
                            screenState = screenEnding;
                            break;
                        case screenOptions:
                            switch (subMenuState) {
                                case 0:
                                    // Main menu entries: NEW GAME opens the story, OPTION the
                                    // sound page, HERO the records, ABOUT the credits, HELP the
                                    // controls, and EXIT the splash that ends the program.
                                    switch (menuCursor) {
                                        case 1:
                                            subMenuState = 7;
                                            storyScroll = 0;
                                            break;
                                        case 2:
                                            subMenuState = 1;
                                            break;
                                        case 3:
                                            subMenuState = 2;
                                            break;
                                        case 4:
                                            subMenuState = 3;
                                            break;
                                        case 5:
                                            subMenuState = 4;
                                            break;
                                        // When the splash's 10 frames run out, paint sets exiting
                                        // and the loop ends.
                                        case 6:
                                            clearMenuImages();
                                            screenState = screenSplash;
                                            splashImage = null;
                                            try {
                                                splashImage = Image.createImage("/res/FireAnt.png");
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                // Only confirm applies soundOn to the music. Left and right merely
                                // flip the flag, and a back key press leaves the current music as
                                // it is.
                                case 1:
                                    if (pendingResume) {
                                        clearMenuImages();
                                        screenState = screenPause;
                                        menuCursor = 13;
                                        pendingResume = false;
                                    } else {
                                        subMenuState = 0;
                                        menuCursor = 1;
                                    }
                                    // music is null whenever no player is open, so a track is
                                    // started only when sound is on and nothing is playing.
                                    if (!soundOn) {
                                        stopMusic();
                                    } else if (music == null) {
                                        playMusic();
                                    }
                                    break;
                                // Cursor 7 (EASY) maps to 1, 8 (NORMAL) to 0 and 9 (HARD) to 2;
                                // any other cursor keeps the previous difficulty. screenState is
                                // set before openShop so that playMusic picks the shop track.
                                case 5:
                                    switch (menuCursor) {
                                        case 7:
                                            difficulty = 1;
                                            break;
                                        case 8:
                                            difficulty = 0;
                                            break;
                                        case 9:
                                            difficulty = 2;
                                            break;
                                        default:
                                            break;
                                    }
                                    clearMenuImages();
                                    screenState = screenShop;
                                    openShop();
                                    break;
                                // Only the OK entry (12) moves on, opening difficulty with NORMAL
                                // (8) highlighted; confirm on the stage or skin entry does
                                // nothing.
                                case 6:
                                    if (menuCursor == 12) {
                                        subMenuState = 5;
                                        menuCursor = 8;
                                    }
                                    break;
                                // Confirm on the story skips straight to stage select with OK
                                // highlighted.
                                case 7:
                                    subMenuState = 6;
                                    menuCursor = 12;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        // Pause entries: 13 RESUME, 14 OPTION, 15 HELP, 16 MAIN MENU, 17 EXIT.
                        case screenPause:
                            switch (menuCursor) {
                                case 13:
                                    screenState = screenGame;
                                    break;
                                // OPTION and HELP reuse the option pages; pendingResume sends back
                                // and confirm there back to pause.
                                case 14:
                                    screenState = screenOptions;
                                    subMenuState = 1;
                                    pendingResume = true;
                                    break;
                                case 15:
                                    screenState = screenOptions;
                                    subMenuState = 4;
                                    pendingResume = true;
                                    break;
                                // releaseCars has to run before player is set to null because it
                                // reaches player.images; enemy stays set until screenStartup
                                // replaces it.
                                case 16:
                                    stopMusic();
                                    resetGame();
                                    releaseCars();
                                    player = null;
                                    propImages = null;
                                    System.gc();
                                    initMenu();
                                    screenState = screenMenu;
                                    break;
                                // EXIT goes through the same splash-then-exit path as the main
                                // menu; the music keeps playing until release stops it.
                                case 17:
                                    resetGame();
                                    releaseCars();
                                    splashImage = null;
                                    try {
                                        splashImage = Image.createImage("/res/FireAnt.png");
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    screenState = screenSplash;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        // The ending screen leads to a splash, after which paint stops the music
                        // and returns to the title.
                        case screenEnding:
                            try {
                                splashImage = Image.createImage("/res/FireAnt.png");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            screenState = screenEndingSplash;
                            break;
                        default:
                            break;
                    }
                    break;

                case -4:
                // In a race this sets the right bit. On the main menu it moves down the list like
                // key 8, and on the sound page it toggles sound.
                case Canvas.KEY_NUM6:
                    switch (screenState) {
                        case screenGame:
                            keyFlags |= KEY_RIGHT;
                            break;
                        case screenOptions:
                            switch (subMenuState) {
                                case 0:
                                    // Wraps from EXIT (6) back to NEW GAME (1).
                                    if (menuCursor == 6) {
                                        menuCursor = 1;
                                        break;
                                    }
                                    menuCursor++;
                                    break;
                                case 1:
                                    soundOn = !soundOn;
                                    break;
                                case 6:
                                    // The stage and skin entries each flip between 0 and 1: stage
                                    // 1 plus 1 is 2, which drops back to 0.
                                    switch (menuCursor) {
                                        case 10:
                                            stage++;
                                            if (stage > 1) {
                                                stage -= 2;
                                            }
                                            break;
                                        case 11:
                                            characterSkin++;
                                            if (characterSkin > 1) {
                                                characterSkin -= 2;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;

                case -3:
                // Mirror of the right key: on the main menu it moves up and wraps from 1 to 6, on
                // the sound page it toggles sound, and on stage select it steps stage or skin back
                // with 0 minus 1 wrapping to 1.
                case Canvas.KEY_NUM4:
                    switch (screenState) {
                        case screenGame:
                            keyFlags |= KEY_LEFT;
                            break;
                        case screenOptions:
                            switch (subMenuState) {
                                case 0:
                                    if (menuCursor == 1) {
                                        menuCursor = 6;
                                        break;
                                    }
                                    menuCursor--;
                                    break;
                                case 1:
                                    soundOn = !soundOn;
                                    break;
                                case 6:
                                    switch (menuCursor) {
                                        case 10:
                                            stage--;
                                            if (stage < 0) {
                                                stage += 2;
                                            }
                                            break;
                                        case 11:
                                            characterSkin--;
                                            if (characterSkin < 0) {
                                                characterSkin += 2;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;

                case -2:
                // Moves down within the current menu's range and wraps at the end.
                case Canvas.KEY_NUM8:
                    switch (screenState) {
                        case screenGame:
                            keyFlags |= KEY_DOWN;
                            break;
                        case screenOptions:
                            switch (subMenuState) {
                                case 0:
                                    if (menuCursor == 6) {
                                        menuCursor = 1;
                                        break;
                                    }
                                    menuCursor++;
                                    break;
                                // Difficulty wraps from HARD (9) to EASY (7).
                                case 5:
                                    if (menuCursor == 9) {
                                        menuCursor = 7;
                                        break;
                                    }
                                    menuCursor++;
                                    break;
                                case 6:
                                    if (menuCursor == 12) {
                                        menuCursor = 10;
                                        break;
                                    }
                                    menuCursor++;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        // Pause wraps from EXIT (17) to RESUME (13).
                        case screenPause:
                            if (menuCursor == 17) {
                                menuCursor = 13;
                                break;
                            }
                            menuCursor++;
                            break;
                        default:
                            break;
                    }
                    break;

                case -1:
                // Moves up within the current menu's range and wraps at the start.
                case Canvas.KEY_NUM2:
                    switch (screenState) {
                        case screenGame:
                            keyFlags |= KEY_UP;
                            break;
                        case screenOptions:
                            switch (subMenuState) {
                                case 0:
                                    if (menuCursor == 1) {
                                        menuCursor = 6;
                                        break;
                                    }
                                    menuCursor--;
                                    break;
                                case 5:
                                    if (menuCursor == 7) {
                                        menuCursor = 9;
                                        break;
                                    }
                                    menuCursor--;
                                    break;
                                case 6:
                                    if (menuCursor == 10) {
                                        menuCursor = 12;
                                        break;
                                    }
                                    menuCursor--;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case screenPause:
                            if (menuCursor == 13) {
                                menuCursor = 17;
                                break;
                            }
                            menuCursor--;
                            break;
                        default:
                            break;
                    }
                    break;

                // Keys 3, 7 and 9 only set their item bits in a race and do nothing on other
                // screens.
                case Canvas.KEY_NUM3:
                    if (screenState == screenGame) {
                        keyFlags |= KEY_PROP_3;
                    }
                    break;

                case Canvas.KEY_NUM7:
                    if (screenState == screenGame) {
                        keyFlags |= KEY_PROP_7;
                    }
                    break;

                case Canvas.KEY_NUM9:
                    if (screenState == screenGame) {
                        keyFlags |= KEY_PROP_9;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Clears the matching bit on every screen, shop included. A bit set during a race is therefore
     * cleared even when the screen has changed before the key comes up, for example fire held into
     * the pause menu.
     */
    protected void keyReleased(int key) {
        switch (key) {
            case -7:
            case Canvas.KEY_NUM1:
                keyFlags &= ~KEY_PROP_1;
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                keyFlags &= ~KEY_FIRE;
                break;
            case -4:
            case Canvas.KEY_NUM6:
                keyFlags &= ~KEY_RIGHT;
                break;
            case -3:
            case Canvas.KEY_NUM4:
                keyFlags &= ~KEY_LEFT;
                break;
            case -2:
            case Canvas.KEY_NUM8:
                keyFlags &= ~KEY_DOWN;
                break;
            case -1:
            case Canvas.KEY_NUM2:
                keyFlags &= ~KEY_UP;
                break;
            case Canvas.KEY_NUM3:
                keyFlags &= ~KEY_PROP_3;
                break;
            case Canvas.KEY_NUM7:
                keyFlags &= ~KEY_PROP_7;
                break;
            case Canvas.KEY_NUM9:
                keyFlags &= ~KEY_PROP_9;
                break;
            default:
                break;
        }
    }

    // ======== Core Updates ========
    public void updateGame() {
        // Acts only in a race. The fire check comes before this frame's updates, so the race still
        // advances one step on the frame that pauses, and run then calls updateRound for that same
        // frame.
        switch (screenState) {
            case screenGame:
                if ((keyFlags & KEY_FIRE) != 0) {
                    screenState = screenPause;
                    menuCursor = 13;
                }
                track.update();
                player.update();
                updateAi();
                break;
            default:
                break;
        }
    }

    /**
     * Item numbers follow propNames order, so 1 is speedup feeder through 5, shield bubble. Items
     * 1 and 5 put the user's car into state 3 or 5, item 4 puts the other car into state 1 only
     * while it canMove, and items 2 and 3 place a track marker 100 units of totalCharge ahead of
     * the user. Any other number does nothing.
     */
    public void applyItem(int item, Player2 car, Player2 other) {
        switch (item) {
            // Repeating the state the car is already in adds 30 to stateTimer, and a new state
            // starts at 30: a car in state 3 with 12 left that uses item 1 again has 42.
            case 1:
                car.previousState = car.state;
                car.state = 3;
                if (car.previousState == car.state) {
                    car.stateTimer += 30;
                } else {
                    car.stateTimer = 30;
                }
                break;
            case 2:
                // applyState moves eventMark and endLineMark back to 18000 once a car hits the
                // marker.
                track.eventMark = car.totalCharge + 100;
                break;
            case 3:
                track.endLineMark = car.totalCharge + 100;
                break;
            case 4:
                // A car that cannot move is not slowed, so the item is used up with no effect.
                if (other.canMove) {
                    other.previousState = other.state;
                    other.state = 1;
                    if (other.previousState == other.state) {
                        other.stateTimer += 30;
                    } else {
                        other.stateTimer = 30;
                    }
                }
                break;
            case 5:
                car.previousState = car.state;
                car.state = 5;
                if (car.previousState == car.state) {
                    car.stateTimer += 30;
                } else {
                    car.stateTimer = 30;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs once per race frame from updateGame, after player.update. The enemy's totalCharge grows
     * by its charge every frame, even in states 7 and 2, and updateRound compares the two totals
     * at the finish.
     */
    public void updateAi() {
        // Advance the opponent by its current charge
        enemy.totalCharge += enemy.charge;

        // States 7 and 2, which applyState sets on balloon and end-line hits, freeze steering,
        // charging and item use until the car leaves them.
        if (enemy.state != 7 && enemy.state != 2) {
            switch (difficulty) {
                // NORMAL (0) adds nothing here and falls through to the shared logic below. EASY
                // (1) only charges and steers and never uses items. HARD (2) first uses the
                // lowest-index item it holds, then also runs the shared logic.
                case 0:
                    break;
                case 1:
                    if (enemy.charge < enemy.maxCharge) {
                        enemy.chargeUp();
                    }
                    if (enemy.sway > 36) {
                        enemy.swingLeft();
                        return;
                    }
                    if (enemy.sway < -36) {
                        enemy.swingRight();
                        return;
                    }
                    if (!track.isChallenge) {
                        enemy.animFrame = 2;
                    }
                    return;
                // Using an item clears its number, so each held item is used only once.
                case 2:
                    // Hard: use the first held item
                    for (int i = 0; i < enemy.slots.length; i++) {
                        if (enemy.slots[i][0] != 0) {
                            applyItem(enemy.slots[i][0], enemy, player);
                            enemy.slots[i][0] = 0;
                            break;
                        }
                    }
                    break;
                default:
                    return;
            }

            // The shared logic uses slots 1 and 3 when they hold something, so on hard up to three
            // items can go off in one frame: the first held item, then slot 1, then slot 3.
            if (enemy.slots[1][0] != 0) {
                applyItem(enemy.slots[1][0], enemy, player);
                enemy.slots[1][0] = 0;
            }
            if (enemy.slots[3][0] != 0) {
                applyItem(enemy.slots[3][0], enemy, player);
                enemy.slots[3][0] = 0;
            }
            if (enemy.charge < enemy.maxCharge) {
                enemy.chargeUp();
            }
            // Pulls sway back once it passes 36 either way; otherwise, away from a challenge
            // section, the car shows animation frame 2.
            if (enemy.sway > 36) {
                enemy.swingLeft();
            } else if (enemy.sway < -36) {
                enemy.swingRight();
            } else if (!track.isChallenge) {
                enemy.animFrame = 2;
            }
            // While an end line, balloon or event is shown, a sway within 25 of zero is pushed
            // further in the direction it already leans; a sway of exactly 0 is left alone.
            if (track.isShowEndLine || track.isShowBalloon || track.isShowEvent) {
                if (enemy.sway > 0 && enemy.sway < 25) {
                    enemy.swingRight();
                }
                if (enemy.sway > -25 && enemy.sway < 0) {
                    enemy.swingLeft();
                }
            }
        }
    }

    // ======== Rendering ========
    private void drawMainMenu(Graphics graphics) {
        // Draws subMenuState 0: title art plus the label for the current cursor entry, 1 to 6,
        // over the label plate at y 150.
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(menuImages[14], 2, 27, ANCHOR_TOP_LEFT);
        graphics.drawImage(topBanner, 0, 0, ANCHOR_TOP_LEFT);
        graphics.drawImage(bottomBanner, 0, screenHeight, ANCHOR_BOTTOM_LEFT);
        graphics.drawImage(starImage, 138, 28, ANCHOR_TOP_LEFT);
        graphics.drawImage(starImage, 13, 111, ANCHOR_TOP_LEFT);
        graphics.drawImage(starImage, 97, 121, ANCHOR_TOP_LEFT);
        graphics.drawImage(starImage, 142, 165, ANCHOR_TOP_LEFT);
        graphics.drawImage(menuImages[13], screenWidth / 2, 150, ANCHOR_TOP_HCENTER);
        graphics.drawImage(menuImages[16], 50, 196, ANCHOR_TOP_LEFT);
        graphics.setFont(smallFont);

        switch (menuCursor) {
            case 1:
                graphics.drawString("NEW GAME", screenWidth / 2, 156, ANCHOR_TOP_HCENTER);
                break;
            case 2:
                graphics.drawString("OPTION", screenWidth / 2, 156, ANCHOR_TOP_HCENTER);
                break;
            case 3:
                graphics.drawString("HERO", screenWidth / 2, 156, ANCHOR_TOP_HCENTER);
                break;
            case 4:
                graphics.drawString("ABOUT", screenWidth / 2, 156, ANCHOR_TOP_HCENTER);
                break;
            case 5:
                graphics.drawString("HELP", screenWidth / 2, 156, ANCHOR_TOP_HCENTER);
                break;
            case 6:
                graphics.drawString("EXIT", screenWidth / 2, 156, ANCHOR_TOP_HCENTER);
                break;
        }
    }

    /**
     * Cursor 7 to 9 highlights EASY, NORMAL or HARD in white (0xFFFFFF), with the other entries
     * grey (0xAAAAAA), on rows 25 pixels apart from y 55.
     */
    private void drawDifficulty(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(topBanner, 0, 0, ANCHOR_TOP_LEFT);
        graphics.drawImage(bottomBanner, screenWidth, 139, ANCHOR_TOP_RIGHT);
        graphics.drawImage(starImage, 37, 3, ANCHOR_TOP_LEFT);
        graphics.drawImage(starImage, 153, 66, ANCHOR_TOP_LEFT);
        graphics.drawImage(starImage, 124, 156, ANCHOR_TOP_LEFT);
        graphics.drawImage(starImage, 20, 162, ANCHOR_TOP_LEFT);

        int baseY = 30;
        int lineGap = 25;
        graphics.drawString("DIFFICULTY", screenWidth / 2, baseY, ANCHOR_TOP_HCENTER);

        if (menuCursor == 7) {
            graphics.setColor(16777215);
        } else {
            graphics.setColor(11184810);
        }
        graphics.drawString("EASY", 88, baseY + lineGap, ANCHOR_TOP_HCENTER);

        if (menuCursor == 8) {
            graphics.setColor(16777215);
        } else {
            graphics.setColor(11184810);
        }
        graphics.drawString("NORMAL", 88, baseY + lineGap * 2, ANCHOR_TOP_HCENTER);

        if (menuCursor == 9) {
            graphics.setColor(16777215);
        } else {
            graphics.setColor(11184810);
        }
        graphics.drawString("HARD", 88, baseY + lineGap * 3, ANCHOR_TOP_HCENTER);
    }

    /**
     * Fixed credit lines in a bold small font, 15 pixels apart from y 35.
     */
    private void drawCredits(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(topBanner, 0, 0, ANCHOR_TOP_LEFT);
        graphics.drawImage(bottomBanner, screenWidth, 139, ANCHOR_TOP_RIGHT);
        graphics.drawImage(starImage, 37, 3, ANCHOR_TOP_LEFT);
        graphics.drawImage(starImage, 153, 66, ANCHOR_TOP_LEFT);
        graphics.drawImage(starImage, 124, 156, ANCHOR_TOP_LEFT);
        graphics.drawImage(starImage, 20, 162, ANCHOR_TOP_LEFT);

        graphics.setFont(Font.getFont(
                Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.setColor(16777215);

        graphics.drawString("Game Developer:", 20, 35, ANCHOR_TOP_LEFT);
        graphics.drawString("   Example Studio", 20, 50, ANCHOR_TOP_LEFT);
        graphics.drawString("Website:", 20, 65, ANCHOR_TOP_LEFT);
        graphics.drawString("   www.studio.example", 20, 80, ANCHOR_TOP_LEFT);
        graphics.drawString("Tel:", 20, 95, ANCHOR_TOP_LEFT);
        graphics.drawString("   555-0100", 20, 110, ANCHOR_TOP_LEFT);
        graphics.drawString("E-mail:", 20, 125, ANCHOR_TOP_LEFT);
        graphics.drawString("   support@studio.example", 20, 140, ANCHOR_TOP_LEFT);
    }

    /**
     * Stage 0 shows menuImages[7] and stage 1 menuImages[12]; skin 0 shows menuImages[8] and skin
     * 1 menuImages[11]. A yellow (0xFFFF00) frame marks the cursor: the upper 72-pixel panel for
     * 10, the lower one for 11, and the OK button at (14, 185) for 12.
     */
    private void drawStageSelect(Graphics graphics) {
        graphics.setColor(0, 31, 86);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(starImage, 68, 9, ANCHOR_TOP_LEFT);
        graphics.drawImage(starImage, 0, 131, ANCHOR_TOP_LEFT);
        graphics.drawImage(starImage, 70, 183, ANCHOR_TOP_LEFT);
        graphics.drawImage(starImage, 158, 94, ANCHOR_TOP_LEFT);
        graphics.drawImage(menuImages[0], screenWidth / 2, 17, ANCHOR_TOP_LEFT);
        graphics.drawImage(menuImages[0], screenWidth / 2, 117, ANCHOR_TOP_LEFT);
        graphics.drawImage(menuImages[1], 19, 20, ANCHOR_TOP_LEFT);
        graphics.drawImage(menuImages[1], 19, 60, ANCHOR_TOP_LEFT);
        graphics.drawImage(menuImages[1], 19, 100, ANCHOR_TOP_LEFT);
        graphics.drawImage(menuImages[1], 19, 140, ANCHOR_TOP_LEFT);
        graphics.drawImage(menuImages[2], 14, 185, ANCHOR_TOP_LEFT);
        graphics.drawImage(menuImages[3], 102, 89, ANCHOR_TOP_LEFT);
        graphics.drawImage(menuImages[3], 131, 89, ANCHOR_TOP_LEFT);
        graphics.drawImage(menuImages[4], 24, 25, ANCHOR_TOP_LEFT);
        graphics.drawImage(menuImages[5], 29, 66, ANCHOR_TOP_LEFT);
        graphics.drawImage(menuImages[5], 29, 106, ANCHOR_TOP_LEFT);
        graphics.drawImage(menuImages[5], 29, 146, ANCHOR_TOP_LEFT);
        graphics.drawImage(menuImages[6], 30, 190, ANCHOR_TOP_LEFT);

        if (stage == 0) {
            graphics.drawImage(menuImages[7], 94, 24, ANCHOR_TOP_LEFT);
        } else {
            graphics.drawImage(menuImages[12], 94, 24, ANCHOR_TOP_LEFT);
        }

        if (characterSkin == 0) {
            graphics.drawImage(menuImages[8], 107, 127, ANCHOR_TOP_LEFT);
        } else {
            graphics.drawImage(menuImages[11], 107, 127, ANCHOR_TOP_LEFT);
        }

        graphics.drawImage(menuImages[9], 90, 65, ANCHOR_TOP_LEFT);
        graphics.drawImage(menuImages[9], 90, 165, ANCHOR_TOP_LEFT);
        graphics.drawImage(menuImages[10], 137, 65, ANCHOR_TOP_LEFT);
        graphics.drawImage(menuImages[10], 137, 165, ANCHOR_TOP_LEFT);
        graphics.setColor(16776960);

        switch (menuCursor) {
            case 10:
                graphics.drawRect(88, 17, 72, 72);
                break;
            case 11:
                graphics.drawRect(88, 117, 72, 72);
                break;
            case 12:
                graphics.drawRect(14, 185, 52, 19);
                break;
        }
    }

    /**
     * Draws the 13 help lines over the shared star background.
     */
    private void drawControls(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(topBanner, 0, 0, ANCHOR_TOP_LEFT);
        graphics.drawImage(bottomBanner, screenWidth, 139, ANCHOR_TOP_RIGHT);
        graphics.drawImage(starImage, 37, 3, ANCHOR_TOP_LEFT);
        graphics.drawImage(starImage, 153, 66, ANCHOR_TOP_LEFT);
        graphics.drawImage(starImage, 124, 156, ANCHOR_TOP_LEFT);
        graphics.drawImage(starImage, 20, 162, ANCHOR_TOP_LEFT);
        graphics.setFont(smallFont);
        graphics.setColor(16777215);
        for (int i = 0; i < helpLines.length; i++) {
            graphics.drawString(helpLines[i], 20, 20 + 13 * i, ANCHOR_TOP_LEFT);
        }
    }

    /**
     * run calls this synchronously through serviceRepaints, and the system may also call it. Each
     * frame starts from a white fill, draws the current screen and ends with a red (0xFF0000) DEMO
     * label at the top right.
     */
    protected void paint(Graphics graphics) {
        // The clip is reset on every frame, because the story and ending screens narrow it and the
        // ending screen does not restore it.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        switch (screenState) {
            case screenOpening:
                // The splash shows while splashFrame is 0 to 9, and run adds one per frame, so it
                // lasts about ten 100 ms frames. On the tenth, paint itself moves on to the title
                // menu.
                if (splashFrame >= 0 && splashFrame < 10) {
                    // Anchor 3 is HCENTER|VCENTER, which centres the splash on (88, 104).
                    graphics.drawImage(splashImage, screenWidth / 2, 104, 3);
                } else {
                    splashFrame = 0;
                    initMenu();
                    screenState = screenMenu;
                }
                break;
            case screenMenu:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(menuImages[14], 2, 27, ANCHOR_TOP_LEFT);
                graphics.drawImage(topBanner, 0, 0, ANCHOR_TOP_LEFT);
                graphics.drawImage(bottomBanner, 0, screenHeight, ANCHOR_BOTTOM_LEFT);
                graphics.drawImage(starImage, 138, 28, ANCHOR_TOP_LEFT);
                graphics.drawImage(starImage, 13, 111, ANCHOR_TOP_LEFT);
                graphics.drawImage(starImage, 97, 121, ANCHOR_TOP_LEFT);
                graphics.drawImage(starImage, 142, 165, ANCHOR_TOP_LEFT);
                graphics.drawImage(menuImages[16], 50, 196, ANCHOR_TOP_LEFT);
                // With blink flipping every frame, the prompt shows on every other frame.
                if (blink) {
                    graphics.drawImage(menuImages[15], screenWidth / 2, 156, ANCHOR_TOP_HCENTER);
                }
                break;
            case screenLoad:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(topBanner, 0, 0, ANCHOR_TOP_LEFT);
                graphics.drawImage(bottomBanner, screenWidth, 139, ANCHOR_TOP_RIGHT);
                graphics.drawImage(starImage, 37, 3, ANCHOR_TOP_LEFT);
                graphics.drawImage(starImage, 153, 66, ANCHOR_TOP_LEFT);
                graphics.drawImage(starImage, 124, 156, ANCHOR_TOP_LEFT);
                graphics.drawImage(starImage, 20, 162, ANCHOR_TOP_LEFT);
                graphics.setColor(16777215);
                graphics.drawString("LOADING...", 60, 104, ANCHOR_TOP_LEFT);
                break;
            // The car with the smaller baseY is drawn first so the other overlaps it, and the
            // enemy body is skipped when its baseY is under 90. player.draw comes after both
            // bodies. Indicators go at (140, 5) for the player and (140, 45) for the enemy.
            case screenGame:
                track.paint(graphics);
                enemy.drawIndicator(graphics, 140, 45);
                if (enemy.baseY <= player.baseY) {
                    if (enemy.baseY >= 90) {
                        enemy.drawBody(graphics);
                    }
                    player.drawBody(graphics);
                } else {
                    player.drawBody(graphics);
                    if (enemy.baseY >= 90) {
                        enemy.drawBody(graphics);
                    }
                }
                player.draw(graphics);
                player.drawIndicator(graphics, 140, 5);
                break;
            case screenSplash:
                // After ten frames the exit splash sets exiting, and run stops after finishing the
                // current frame.
                if (splashFrame >= 0 && splashFrame < 10) {
                    graphics.drawImage(splashImage, screenWidth / 2, 104, 3);
                } else {
                    splashImage = null;
                    splashFrame = 0;
                    exiting = true;
                }
                break;
            case screenResult:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(topBanner, 0, 0, ANCHOR_TOP_LEFT);
                graphics.drawImage(bottomBanner, screenWidth, 139, ANCHOR_TOP_RIGHT);
                graphics.drawImage(starImage, 37, 3, ANCHOR_TOP_LEFT);
                graphics.drawImage(starImage, 153, 66, ANCHOR_TOP_LEFT);
                graphics.drawImage(starImage, 124, 156, ANCHOR_TOP_LEFT);
                graphics.drawImage(starImage, 20, 162, ANCHOR_TOP_LEFT);
                graphics.setColor(16777215);

                // More wins decides which car is shown; with equal wins, the winner of the last
                // race is shown.
                if (playerWins > enemyWins) {
                    player.drawIdleFrame(graphics);
                } else if (playerWins < enemyWins) {
                    enemy.drawIdleFrame(graphics);
                } else if (playerWon) {
                    player.drawIdleFrame(graphics);
                } else {
                    enemy.drawIdleFrame(graphics);
                }

                graphics.drawString("ALL MISSIONS COMPLETE", 88, 120, ANCHOR_TOP_HCENTER);
                // totalTime is in hundredths: /6000 gives minutes, /100 % 60 seconds and % 100
                // hundredths, so 7534 prints as 1'15.34".
                graphics.drawString("TIME:" + String.valueOf(totalTime / 6000)
                        + "'" + String.valueOf(totalTime / 100 % 60) + "."
                        + String.valueOf(totalTime % 100) + "\"", 88, 150, ANCHOR_TOP_HCENTER);
                break;
            case screenOptions:
                switch (subMenuState) {
                    case 0:
                        drawMainMenu(graphics);
                        break;
                    case 1:
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(topBanner, 0, 0, ANCHOR_TOP_LEFT);
                        graphics.drawImage(bottomBanner, screenWidth, 139, ANCHOR_TOP_RIGHT);
                        graphics.drawImage(starImage, 37, 3, ANCHOR_TOP_LEFT);
                        graphics.drawImage(starImage, 153, 66, ANCHOR_TOP_LEFT);
                        graphics.drawImage(starImage, 124, 156, ANCHOR_TOP_LEFT);
                        graphics.drawImage(starImage, 20, 162, ANCHOR_TOP_LEFT);
                        graphics.setColor(16777215);
                        graphics.drawString("SOUND", 20, 104, ANCHOR_TOP_LEFT);
                        if (soundOn) {
                            graphics.drawString("ON", 80, 104, ANCHOR_TOP_LEFT);
                        } else {
                            graphics.drawString("OFF", 80, 104, ANCHOR_TOP_LEFT);
                        }
                        break;
                    case 2:
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(topBanner, 0, 0, ANCHOR_TOP_LEFT);
                        graphics.drawImage(bottomBanner, screenWidth, 139, ANCHOR_TOP_RIGHT);
                        graphics.drawImage(starImage, 37, 3, ANCHOR_TOP_LEFT);
                        graphics.drawImage(starImage, 153, 66, ANCHOR_TOP_LEFT);
                        graphics.drawImage(starImage, 124, 156, ANCHOR_TOP_LEFT);
                        graphics.drawImage(starImage, 20, 162, ANCHOR_TOP_LEFT);
                        // drawRecords opens and reads the record store again on every frame this
                        // page is shown.
                        drawRecords(graphics);
                        break;
                    case 3:
                        drawCredits(graphics);
                        break;
                    case 4:
                        drawControls(graphics);
                        break;
                    case 5:
                        drawDifficulty(graphics);
                        break;
                    case 6:
                        drawStageSelect(graphics);
                        break;
                    case 7:
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(topBanner, 0, 0, ANCHOR_TOP_LEFT);
                        graphics.drawImage(bottomBanner, screenWidth, 139, ANCHOR_TOP_RIGHT);
                        graphics.drawImage(starImage, 37, 3, ANCHOR_TOP_LEFT);
                        graphics.drawImage(starImage, 153, 66, ANCHOR_TOP_LEFT);
                        graphics.drawImage(starImage, 124, 156, ANCHOR_TOP_LEFT);
                        graphics.drawImage(starImage, 20, 162, ANCHOR_TOP_LEFT);
                        graphics.setFont(smallFont);
                        graphics.setColor(16777215);
                        // Text shows only in the band from y 30 to 170. Line i sits at 170 + 15i -
                        // storyScroll, and the cap of 240 leaves the first line at -70 and the
                        // sixteenth at 155, still inside the band.
                        graphics.setClip(0, 30, screenWidth, 140);
                        for (int i = 0; i < storyLines.length; i++) {
                            graphics.drawString(storyLines[i], 5,
                                    170 + 15 * i - storyScroll, ANCHOR_TOP_LEFT);
                        }
                        storyScroll++;
                        storyScroll = storyScroll > 240 ? 240 : storyScroll;
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        break;
                }
                break;
            case screenPause:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(topBanner, 0, 0, ANCHOR_TOP_LEFT);
                graphics.drawImage(bottomBanner, screenWidth, 139, ANCHOR_TOP_RIGHT);
                graphics.drawImage(starImage, 37, 3, ANCHOR_TOP_LEFT);
                graphics.drawImage(starImage, 153, 66, ANCHOR_TOP_LEFT);
                graphics.drawImage(starImage, 124, 156, ANCHOR_TOP_LEFT);
                graphics.drawImage(starImage, 20, 162, ANCHOR_TOP_LEFT);

                if (menuCursor == 13) {
                    graphics.setColor(16777215);
                } else {
                    graphics.setColor(11184810);
                }
                graphics.drawString("RESUME", screenWidth / 2, 40, ANCHOR_TOP_HCENTER);

                if (menuCursor == 14) {
                    graphics.setColor(16777215);
                } else {
                    graphics.setColor(11184810);
                }
                graphics.drawString("OPTION", screenWidth / 2, 60, ANCHOR_TOP_HCENTER);

                if (menuCursor == 15) {
                    graphics.setColor(16777215);
                } else {
                    graphics.setColor(11184810);
                }
                graphics.drawString("HELP", screenWidth / 2, 80, ANCHOR_TOP_HCENTER);

                if (menuCursor == 16) {
                    graphics.setColor(16777215);
                } else {
                    graphics.setColor(11184810);
                }
                graphics.drawString("MAIN MENU", screenWidth / 2, 100, ANCHOR_TOP_HCENTER);

                if (menuCursor == 17) {
                    graphics.setColor(16777215);
                } else {
                    graphics.setColor(11184810);
                }
                graphics.drawString("EXIT", screenWidth / 2, 120, ANCHOR_TOP_HCENTER);
                break;
            case screenShop:
                shop.paint(graphics);
                break;
            case screenEndingSplash:
                // The ending splash also lasts ten frames, then stops the music and returns to the
                // title through initMenu.
                if (splashFrame >= 0 && splashFrame < 10) {
                    graphics.drawImage(splashImage, screenWidth / 2, 104, 3);
                } else {
                    splashFrame = 0;
                    stopMusic();
                    initMenu();
                    screenState = screenMenu;
                }
                break;
            case screenEnding:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(topBanner, 0, 0, ANCHOR_TOP_LEFT);
                graphics.drawImage(bottomBanner, screenWidth, 139, ANCHOR_TOP_RIGHT);
                graphics.setColor(16777215);
                graphics.setFont(smallFont);
                // With six lines and a cap of 135, the first line stops at y 35 and the last at
                // 110.
                graphics.setClip(0, 30, screenWidth, 140);
                for (int i = 0; i < endingLines.length; i++) {
                    graphics.drawString(endingLines[i], 5,
                            170 + 15 * i - endingScroll, ANCHOR_TOP_LEFT);
                }
                endingScroll++;
                endingScroll = endingScroll > 135 ? 135 : endingScroll;
                break;
            // The second loading frame: run shows it, then switches to screenGame and calls
            // initScene.
            case screenLoadScene:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(topBanner, 0, 0, ANCHOR_TOP_LEFT);
                graphics.drawImage(bottomBanner, screenWidth, 139, ANCHOR_TOP_RIGHT);
                graphics.drawImage(starImage, 37, 3, ANCHOR_TOP_LEFT);
                graphics.drawImage(starImage, 153, 66, ANCHOR_TOP_LEFT);
                graphics.drawImage(starImage, 124, 156, ANCHOR_TOP_LEFT);
                graphics.drawImage(starImage, 20, 162, ANCHOR_TOP_LEFT);
                graphics.setColor(16777215);
                graphics.drawString("LOADING......", 60, 104, ANCHOR_TOP_LEFT);
                break;
        }
        graphics.setColor(16711680);
        graphics.drawString("DEMO", screenWidth, 0, ANCHOR_TOP_RIGHT);
    }

    // ======== Save/Load ========
    public void saveTime(int time) {
        // Each time is stored as its own record holding one 4-byte int written by
        // DataOutputStream; openRecordStore with true creates the "time" store if it does not
        // exist.
        ByteArrayOutputStream bytesOut;
        DataOutputStream dataOut;
        byte[] data;
        try {
            records = RecordStore.openRecordStore("time", true);
            bytesOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bytesOut);
            dataOut.writeInt(time);
            data = bytesOut.toByteArray();
            // The store keeps at most six records. Record IDs in a record store start at 1, so
            // once six exist, a new time overwrites the slowest of records 1 to 6 when it is
            // faster, and is dropped otherwise.
            if (records.getNumRecords() < 6) {
                records.addRecord(data, 0, data.length);
            } else {
                // slowestTime starts at the new time, so only strictly slower records are
                // candidates, and the loop keeps the slowest. Stored 4000, 7000, 5000, 9000, 6000,
                // 8000 with a new 5500 overwrites record 4, which held 9000. A new 9500, or a time
                // equal to the slowest, leaves slowestId at 0 and is dropped.
                int slowestId = 0;
                int slowestTime = time;
                for (int id = 1; id <= 6; id++) {
                    int stored = new DataInputStream(new ByteArrayInputStream(records.getRecord(id))).readInt();
                    if (stored > slowestTime) {
                        slowestId = id;
                        slowestTime = stored;
                    }
                }
                if (slowestId != 0) {
                    records.setRecord(slowestId, data, 0, data.length);
                }
            }
            dataOut.close();
            records.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        records = null;
    }

    /**
     * Called from paint on the records page; lists at most the five fastest of the stored times.
     */
    public void drawRecords(Graphics graphics) {
        DataInputStream dataIn;

        // When no "time" store exists yet, only NO RECORD! is drawn and nothing is opened.
        if (!hasRecordStore("time")) {
            graphics.setColor(16777215);
            graphics.drawString("NO RECORD!", 88, 104, ANCHOR_TOP_HCENTER);
            return;
        }

        try {
            records = RecordStore.openRecordStore("time", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        graphics.setColor(16777215);
        // Returns 1 (FOLLOWS) when the first time is larger, -1 (PRECEDES) when it is smaller and
        // 0 (EQUIVALENT) when equal, so the enumeration yields times in ascending order, fastest
        // first.
        RecordComparator comparator = new RecordComparator() {
            public int compare(byte[] data1, byte[] data2) {
                DataInputStream data1In = new DataInputStream(new ByteArrayInputStream(data1));
                DataInputStream data2In = new DataInputStream(new ByteArrayInputStream(data2));
                int time1 = 0;
                int time2 = 0;
                try {
                    time1 = data1In.readInt();
                    time2 = data2In.readInt();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (time1 == time2) {
                    return 0;
                }
                return time1 > time2 ? 1 : -1;
            }
        };

        try {
            // A null filter takes every record, and false means the enumeration does not track
            // later changes to the store.
            RecordEnumeration enumeration = records.enumerateRecords(
                    null, comparator, false);
            int index = 0;
            while (enumeration.hasNextElement()) {
                byte[] data = enumeration.nextRecord();
                dataIn = new DataInputStream(new ByteArrayInputStream(data));
                // Only the first five are drawn, but every record's stream is still closed as the
                // loop goes on.
                if (index < 5) {
                    int time = dataIn.readInt();
                    // Rows read like 1  1'15.34" and start at y 35, 15 pixels apart.
                    graphics.drawString(String.valueOf(index + 1) + "  "
                            + String.valueOf(time / 6000) + "'"
                            + String.valueOf(time / 100 % 60) + "."
                            + String.valueOf(time % 100) + "\"",
                            20, 35 + 15 * index, ANCHOR_TOP_LEFT);
                }
                index++;
                dataIn.close();
            }
            records.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        records = null;
    }

    /**
     * RecordStore.listRecordStores returns null when the suite has no record stores, and this
     * method treats that as not found.
     */
    public boolean hasRecordStore(String name) {
        boolean found = false;
        String[] storeNames = RecordStore.listRecordStores();
        if (storeNames == null) {
            return found;
        }
        for (int i = 0; i < storeNames.length; i++) {
            if (storeNames[i].equals(name)) {
                found = true;
                break;
            }
        }
        return found;
    }

    // ======== Game Round Update ========
    public void updateRound() {
        // run adds 10 to subSeconds before each call, so starting from 0 it reaches exactly 100
        // after ten frames and the == test holds. A carried second that makes 60 carries into
        // minutes in the same call.
        if (subSeconds == 100) {
            subSeconds = 0;
            seconds++;
            secondsText = String.valueOf(seconds);
        }
        if (seconds == 60) {
            seconds = 0;
            secondsText = String.valueOf(seconds);
            minutes++;
            minutesText = String.valueOf(minutes);
        }
        subSecondsText = String.valueOf(subSeconds);

        // A race ends once track.distance reaches 18000, and the player wins ties on totalCharge.
        // The winner's money gains 1500 and the loser's 500. The player's money is the value
        // loadCars shows as moneyText.
        if (track.distance >= 18000) {
            // A finish credits the win, the prize money and the round together; totalCharge is the
            // progress each car has built up.
            if (player.totalCharge >= enemy.totalCharge) {
                playerWon = true;
                playerWins++;
                player.money += 1500;
                enemy.money += 500;
            } else {
                playerWon = false;
                enemyWins++;
                player.money += 500;
                enemy.money += 1500;
            }
            round++;
            // Adds this race's time in hundredths: 1 minute 15 seconds and 30 hundredths adds 6000
            // + 1500 + 30 = 7530.
            totalTime += minutes * 6000 + seconds * 100 + subSeconds;
            resetGame();

            // Past round 1 the result screen follows, otherwise the shop. stopMusic and playMusic
            // surround the change to screenResult so the result track is the one chosen.
            if (round > 1) {
                stopMusic();
                screenState = screenResult;
                playMusic();
            } else {
                releaseCars();
                System.gc();
                screenState = screenShop;
                openShop();
            }
            return;
        }

        // Collision detection
        int reach = (player.hitHeight + enemy.hitHeight) / 2;
        // reach is half the summed hit heights and spacing a third of the summed hit widths. With
        // hit heights of 30, reach is 30; it drops to (24 + 30) / 2 = 27 when baseY differs by
        // more than 30, and to (10 + 30) / 2 = 20 when it differs by more than 40.
        int spacing = (player.hitWidth + enemy.hitWidth) / 3;
        int gap = Math.abs(player.baseY - enemy.baseY);

        if (gap > 40) {
            reach = (10 + enemy.hitHeight) / 2;
        } else if (gap > 30) {
            reach = (24 + enemy.hitHeight) / 2;
        }

        // If the enemy is within reach on the player's left, both sways move 2 apart. Whichever
        // car has the smaller baseY keeps its charge, and the other loses 2, never going below 0.
        if (enemy.centerX > player.centerX - reach
                && enemy.centerX <= player.centerX) {
            if (enemy.baseY > player.baseY - spacing
                    && enemy.baseY <= player.baseY) {
                enemy.sway -= 2;
                player.sway += 2;
                player.charge -= 2;
                player.charge = player.charge > 0 ? player.charge : 0;
            } else if (enemy.baseY < player.baseY + spacing
                    && enemy.baseY > player.baseY) {
                enemy.sway -= 2;
                player.sway += 2;
                enemy.charge -= 2;
                enemy.charge = enemy.charge > 0 ? enemy.charge : 0;
            }
        } else if (enemy.centerX > player.centerX
                && enemy.centerX < player.centerX + reach) {
            // The same contact on the player's right flips the sway changes, with the same rule
            // for which car loses charge.
            if (enemy.baseY > player.baseY - spacing
                    && enemy.baseY <= player.baseY) {
                enemy.sway += 2;
                player.sway -= 2;
                player.charge -= 2;
                player.charge = player.charge > 0 ? player.charge : 0;
            } else if (enemy.baseY < player.baseY + spacing
                    && enemy.baseY > player.baseY) {
                enemy.sway += 2;
                player.sway -= 2;
                enemy.charge -= 2;
                enemy.charge = enemy.charge > 0 ? enemy.charge : 0;
            }
        }

        // Track events update before the hit tests, and the player is tested on every frame.
        track.updateEvents();
        applyState(player);

        // The enemy is tested against the track only while it is between 50 behind and 100 ahead
        // of the player: with the player at 5000, an enemy at 5080 is tested and one at 5100 is
        // not.
        if (enemy.totalCharge - player.totalCharge < 100
                && enemy.totalCharge - player.totalCharge > -50) {
            applyState(enemy);
        }
        // Both cars then run their own Player2.applyState, whether or not anything was hit this
        // frame.
        player.applyState();
        enemy.applyState();
    }

    /**
     * Reacts to the code returned by car.hitTest(). Whenever a new state is set, previousState
     * keeps the one before. Hitting the state the car is already in extends stateTimer; a
     * different state restarts it.
     */
    public void applyState(Player2 car) {
        // Code 2 nudges sway 2 toward zero (a sway of exactly 0 becomes -2) and calls decay. Codes
        // 3 to 6 handle item, balloon, event and end-line hits; any other code does nothing.
        switch (car.hitTest()) {
            case 2:
                if (car.sway < 0) {
                    car.sway += 2;
                } else {
                    car.sway -= 2;
                }
                car.decay();
                break;
            case 3:
                // Item pickup
                int index = track.pickupIndex > 0
                        ? track.pickupIndex - 1 : items.length - 1;
                // The item taken is the one before track.pickupIndex, wrapping to the last one at
                // 0: pickupIndex 3 gives items[2] at 6400, and pickupIndex 0 gives items[6]. The
                // pickup is then hidden and its position zeroed.
                track.pickupIsShow = false;
                track.pairLeftX = 0;
                track.pairRightX = 0;
                track.pairY = 0;
                car.addItem(items[index][1]);
                break;
            // A balloon hit hides the balloon, puts it back at (0, 90) and sets state 7, which
            // also stops the AI steering, for 10 frames, or adds 10 if the car is already in state
            // 7.
            case 4:
                track.isShowBalloon = false;
                track.X_ShowBalloon = 0;
                track.Y_ShowBalloon = 90;
                car.previousState = car.state;
                car.state = 7;
                if (car.previousState == car.state) {
                    car.stateTimer += 10;
                } else {
                    car.stateTimer = 10;
                }
                break;
            // An event hit sets state 6 for 20, or adds 20, and moves eventMark to 18000 so the
            // marker is not met again.
            case 5:
                car.previousState = car.state;
                car.state = 6;
                if (car.previousState == car.state) {
                    car.stateTimer += 20;
                } else {
                    car.stateTimer = 20;
                }
                track.isShowEvent = false;
                track.eventMark = 18000;
                track.X_ShowEvent = 0;
                track.Y_ShowEvent = 0;
                break;
            // An end-line hit only affects a car that canAct. It sets state 2 with a fixed timer
            // of 10 and keeps 90 percent of the money, while the marker is cleared either way.
            case 6:
                if (car.canAct) {
                    car.previousState = car.state;
                    car.state = 2;
                    car.stateTimer = 10;
                    // Multiplying first keeps integer precision: money of 2000 becomes 1800, and
                    // 1005 becomes 904.
                    car.money = car.money * 9 / 10;
                }
                track.isShowEndLine = false;
                track.endLineMark = 18000;
                track.X_ShowEndLineXY = 0;
                track.Y_ShowEndLineXY = 0;
                break;
            default:
                break;
        }
    }

    /**
     * One iteration per frame until exiting is set: advance the active screen, force a synchronous
     * repaint, then sleep out the rest of 100 ms.
     */
    public void run() {
        while (!exiting) {
            // Flipped once per frame for the title prompt.
            blink = !blink;
            long currentTimeMillis = System.currentTimeMillis();

            // Splash states count frames here, and paint reads the count. The race state advances
            // the clock and game before drawing, and the two loading states do their heavy work
            // after their frame is drawn.
            switch (screenState) {
                case screenOpening:
                    splashFrame++;
                    repaint();
                    serviceRepaints();
                    break;

                case screenMenu:
                    repaint();
                    serviceRepaints();
                    break;

                // LOADING... is drawn before the slow work starts. The state becomes
                // screenLoadScene, then the shop is closed and the cars loaded; the next frame
                // draws LOADING...... and builds the scene.
                case screenLoad:
                    repaint();
                    serviceRepaints();
                    stopMusic();
                    screenState = screenLoadScene;
                    closeShop();
                    loadCars();
                    break;

                // Frame order in a race: the clock advances 10 hundredths, then updateGame, then
                // updateRound, then the draw.
                case screenGame:
                    subSeconds += 10;
                    updateGame();
                    updateRound();
                    repaint();
                    serviceRepaints();
                    break;

                case screenSplash:
                    splashFrame++;
                    repaint();
                    serviceRepaints();
                    break;

                case screenResult:
                    repaint();
                    serviceRepaints();
                    break;

                case screenOptions:
                    repaint();
                    serviceRepaints();
                    break;

                case screenPause:
                    repaint();
                    serviceRepaints();
                    break;

                case screenShop:
                    repaint();
                    serviceRepaints();
                    break;

                case screenEndingSplash:
                    splashFrame++;
                    repaint();
                    serviceRepaints();
                    break;

                case screenEnding:
                    repaint();
                    serviceRepaints();
                    break;

                // screenState switches to screenGame before initScene so that its playMusic call
                // picks the race track.
                case screenLoadScene:
                    repaint();
                    serviceRepaints();
                    screenState = screenGame;
                    initScene();
                    break;
            }

            // Sleeps off the rest of the 100 ms frame: a frame that took 30 ms sleeps 70, and
            // frames over 100 ms run back to back.
            long elapsed = System.currentTimeMillis() - currentTimeMillis;
            if (elapsed < 100) {
                try {
                    Thread.sleep(100 - elapsed);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs on this thread after the loop ends and finishes the MIDlet through
        // destroyApp(true).
        release();
    }

    // ======== Audio ========
    public void playMusic() {
        // The file comes from the current screenState, so callers set the new state before
        // calling. A race or pause uses scene1 for stage 0 and scene2 otherwise, the result and
        // options screens use game_start, and the shop uses shop.music.
        String musicFile = "";

        switch (screenState) {
            case screenGame:
            case screenPause:
                if (stage == 0) {
                    musicFile = "/res/scene1.music";
                } else {
                    musicFile = "/res/scene2.music";
                }
                break;
            case screenResult:
                musicFile = "/res/game_start.music";
                break;
            case screenOptions:
                musicFile = "/res/game_start.music";
                break;
            case screenShop:
                musicFile = "/res/shop.music";
                break;
        }

        // The player is created from the resource as a MIDI stream; any failure while creating or
        // starting it is printed and leaves the game without music.
        InputStream audioStream = getClass().getResourceAsStream(musicFile);
        try {
            music = Manager.createPlayer(audioStream, "audio/midi");
            music.realize();
            music.prefetch();
            // A loop count of -1 repeats the track until the player is closed; realize and
            // prefetch come before start.
            music.setLoopCount(-1);
            music.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * close releases the device player. Setting music to null lets the sound page tell that
     * nothing is playing, and repeated calls do nothing.
     */
    public void stopMusic() {
        if (music == null) {
            return;
        }
        music.close();
        music = null;
    }
}
