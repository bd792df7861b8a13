/*
 * Runs a side-scrolling shooting game on a fixed 320x240 full-screen canvas. A background thread
 * ticks every 50 ms: it reads the one latched key, advances the active mode (menu, ready prompt,
 * play or results) and requests a repaint. In play, each level builds a wave of Enemy objects from
 * fixed slot tables, the camera slides between three stops, and armor, health, time and points are
 * tracked until level 10 is cleared or health runs out. Key and pointer callbacks mostly just set
 * shared fields such as heldKey, camTarget or the gun's active flag, and the loop thread acts on
 * them. changeMode is the main switch point and loads what each mode needs; a fixed-point sine
 * table and a step search over a second table turn a pointer drag into an angle and a distance.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Implements Runnable so the same object is both the drawing surface and the body of the game
 * thread; run, paint and the input callbacks share all fields below without locking.
 */
public class ShootGameCanvas extends Canvas implements Runnable {

    ShootMidlet midlet;
    NumberRenderer numberRenderer;
    MainMenu menu;
    Thread gameThread;
    long lastActionTime;
    boolean running = false;
    boolean paused = false;
    /**
     * Frame timing: loopStartMs is taken at the top of each loop pass, and elapsedMs is how long
     * the pass took, used to sleep out the rest of 50 ms.
     */
    long elapsedMs;
    long loopStartMs;
    /**
     * Mode codes held in gameMode and passed to changeMode; run, handleKeys, paint and the pointer
     * callbacks each branch on them.
     */
    final byte STATE_MENU             = 0;
    final byte STATE_PLAY             = 1;
    final byte STATE_GAMEOVER_TIME    = 2;
    final byte STATE_GAMEOVER_WIN     = 3;
    final byte STATE_RESULTS          = 4;
    final byte STATE_READY            = 5;
    int gameMode;
    /**
     * Both size pairs start at 320x240 whatever the device reports; canvasW/canvasH are used to
     * centre the ad button and the ready prompt, screenW/screenH for clipping, layout and
     * crosshair bounds.
     */
    int canvasW;
    int canvasH;
    /**
     * The single key currently latched by keyPressed, normalised to a number-key code or a
     * soft-key code, with 0 meaning none. It stays set until keyReleased, so in play mode
     * handleKeys repeats its action on every frame the key is held.
     */
    int heldKey;
    /**
     * Values written to heldKey for the two soft keys, so handleKeys can compare heldKey with them
     * directly instead of with raw device codes.
     */
    int leftSoftcode;
    int rightSoftcode;
    /**
     * Frame counter, advanced only while the canvas is shown; it makes HUD items flash (blank on
     * every third frame) and sets the 500-frame cadence of the link loader.
     */
    int globalTick;
    int screenW;
    int screenH;
    /**
     * Selected results-screen entry: 0 play again, 1 menu, 2 the ad button, the last reachable
     * only when adBtn exists.
     */
    int menuSel;
    Random rng;
    Font gameFont;
    Image floorImg;
    Image touchPromptImg;
    Image resultImg;
    Button pauseBtn;
    Button nextBtn;
    Button menuBtn;
    Button leftBtn;
    Button rightBtn;
    Image mainArchImg;
    Image backArchImg;
    Image cloudsImg;
    Image wireImg;
    Sprite crosshair;
    Image armorSlotImg;
    Image armorImg;
    Image incomingImg;
    Image enemiesLeftImg;
    Image waveImg;
    /**
     * Horizontal camera offset into the level in pixels, kept between 0 and 480; world-space
     * drawing is shifted by -camX, and the arrow buttons only react when it sits exactly on 0, 280
     * or 480.
     */
    int camX;
    int camY;
    /**
     * Parallax offsets recomputed from camX in updateScroll, so the back arches move at half and
     * the clouds at a quarter of the camera speed.
     */
    int backArchCamX;
    int cloudsCamX;
    /**
     * The stop the camera slides toward while moveLeft or moveRight is set; updateScroll clears
     * the flag on arrival.
     */
    int camTarget;
    boolean moveLeft;
    boolean moveRight;
    /**
     * Scratch x for the floor tile being drawn; drawBackground overwrites it for every tile.
     */
    int floorScroll;
    int floorY;
    int archY;
    int bgBaseY;
    int wireY;
    /**
     * Crosshair top-left in screen coordinates; adding camX gives the world x used for hit tests.
     */
    int gunX;
    int gunY;
    /**
     * Enemies left in the current wave, set by spawnWave and shown in the HUD; the stage advances
     * once it is zero or below.
     */
    int activeEnemies;
    int playTicks;
    GunRenderer gunRenderer;
    Enemy[] enemies;
    /**
     * World x slots where enemies are placed: 15 along the top row and 5 each in the bottom-left
     * and bottom-right lanes. Below level 3 only the middle slots are drawn at first.
     */
    int[] topXPositions;
    int bottomTopY;
    int[] bottomLeftXPositions;
    int[] bottomRightXPositions;
    int[] bottomBottomYPositions;
    /**
     * Slot indexes chosen by the choose*Target methods, read right after each call to give moveTo
     * its destination.
     */
    int manTopSlot;
    int manLeftSlot;
    int manRightSlot;
    int specsTopSlot;
    int specsLeftSlot;
    int specsRightSlot;
    /**
     * Armor absorbs damage first and is drawn as up to 20 pips (armor / 5); health is drawn as a
     * bar health pixels wide inside a 73 px frame and only drops once armor is at or below zero.
     */
    int armor;
    int health;
    int points;
    int bonusPoints;
    /**
     * Side damage flashes: flashHitSide sets a flag and zeroes its timer, run counts the timer up
     * each frame and drops the flag once it passes 5.
     */
    boolean showLeftDamage;
    boolean showRightDamage;
    int leftDamageTimer;
    int rightDamageTimer;
    Sprite damageSprite;
    /**
     * Milliseconds spent in play, accumulated from timeTick deltas and split into minutes and
     * seconds each frame; timeTick is reset on entering play so time spent in other modes is not
     * counted.
     */
    int levelTime;
    long timeTick;
    int minutes;
    int seconds;
    int resultsTimer;
    /**
     * Level 1 to 10, selecting the wave spawnWave builds; passing 10 ends the game as a win.
     */
    int currentLevel;
    int prevMode;
    /**
     * Frames spent on the results screen; keys are ignored until it exceeds 10 and pointer presses
     * until it exceeds 40.
     */
    int resultCounter;
    /**
     * Frames counted while levelStart is set; the wave spawns once it passes 30 on level 1 or 60
     * on later levels.
     */
    int levelCounter;
    Player bgPlayer;
    Player sfxPlayer;
    /**
     * Set when health runs out; the play update then waits loseDelay frames (more than 10) before
     * opening the results.
     */
    boolean lost;
    boolean levelStart;
    int lastTouchEvent;
    int loseDelay;
    int lastPointerX;
    int lastPointerY;
    /**
     * How far the current drag has moved from its press point; the crosshair only follows once it
     * exceeds 8.
     */
    int dragDistance;
    int aimLevel;
    /**
     * openStoreLink reads element 1 of this vector as the URL to open, when the vector and that
     * element exist.
     */
    Vector prop;
    /**
     * Optional touch button; ad behaviour is skipped while it is null, and the results selection
     * only reaches entry 2 when it exists.
     */
    Button adBtn;

    // ads
    String[] adLinks;
    /**
     * When set, openStoreLink uses adLinks[linkIndex] in place of the URL from prop.
     */
    boolean displayLink;
    byte linkIndex;

    // lane of the enemy being spawned: 0 bottom left, 1 bottom right, 2 top
    int spawnLane;
    /**
     * Output of randomRange and the pick*Slot methods, read immediately afterwards by spawnWave to
     * index a slot table.
     */
    int slotIndex;
    /**
     * Source for randomRange; it is created before startThread so the game thread can draw from it
     * at once.
     */
    Random rangeRng;

    /**
     * Fixes a 320x240 logical screen, builds the menu with a shared NumberRenderer, loads the
     * splash and starts the game thread. In a fresh instance both menu and numberRenderer are
     * null, so the nested checks always create them. rangeRng is ready before the thread starts;
     * rng and lastActionTime are set just after.
     */
    public ShootGameCanvas(ShootMidlet midlet) {
        super(); // construtor padrão do Canvas
        heldKey = 0;
        leftSoftcode = 6;
        rightSoftcode = 7;
        gameFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        lastTouchEvent = -1;
        aimLevel = 0;
        adLinks = new String[]{"http://store.example/content/100001", "http://store.example/content/100002",
                "http://store.example/content/100003"};
        spawnLane = 0;
        slotIndex = 0;
        rangeRng = new Random();
        // Full-screen mode removes the title and command area so the canvas can use the whole
        // display.
        setFullScreenMode(true);
        this.midlet = midlet;
        screenW = 320;
        screenH = 240;
        canvasW = screenW;
        canvasH = screenH;

        if (menu == null) {
            if (numberRenderer == null) {
                numberRenderer = new NumberRenderer();
            }
            menu = new MainMenu(this, numberRenderer);
        }

        menu.loadSplash();
        startThread();
        rng = new Random();
        lastActionTime = System.currentTimeMillis();
    }

    /**
     * Creates and starts a fresh LinkLoader on each call; the run loop calls this about every 25 s
     * (500 frames of 50 ms) while the game is not in play mode.
     */
    public void startLoader() {
        LinkLoader linkLoader = new LinkLoader(this);
        linkLoader.start();
    }

    /**
     * Centres adBtn horizontally at y 1 on the main menu, on the options, help and about screens,
     * and in the win game-over mode; on any other screen its position is left as it was. The
     * expression shifts the whole difference because shift binds looser than minus: a 100 px
     * button on 320 px lands at x 110.
     */
    public void layoutTouchButton() {
        if (adBtn != null) {
            if (menu.screen == menu.screenMenu) {
                adBtn.setPosition(canvasW - adBtn.width >> 1, 1);
            } else if (gameMode != STATE_GAMEOVER_WIN
                    && menu.screen != menu.screenOptions
                    && menu.screen != menu.screenHelpText
                    && menu.screen != menu.screenAbout) {
                // do nothing!
                return;
            } else {
                adBtn.setPosition(canvasW - adBtn.width >> 1, 1);
            }

        }
    }

    // touch button
    public boolean pressTouchButton(int x, int y) {
        // Forwards a press to adBtn and reports whether it took it; false when there is no button.
        if (adBtn != null) {
            return adBtn.pressAt(x, y);
        }
        return false;
    }

    /**
     * A release that adBtn accepts opens the store link; the return value says whether the button
     * took the release.
     */
    public boolean releaseTouchButton(int x, int y) {
        if (adBtn != null) {
            boolean button = adBtn.release(x, y);
            if (button) {
                openStoreLink();
            }
            return button;
        }
        return false;
    }

    // open ads link
    public void openStoreLink() {
        // Picks a URL and hands it to the platform. The prop entry is tried first; a null prop or
        // a vector without element 1 throws and is swallowed, leaving url null. displayLink
        // replaces it with one of the fixed links. Null or empty URLs are skipped, and any
        // exception from the request is swallowed as well.
        try {
            String url = null;
            try {
                url = (String) prop.elementAt(1);
            } catch (Exception e) {
            }

            if (displayLink) {
                url = adLinks[linkIndex];
            }

            if (null != url && !url.equals("")) {
                // platformRequest returns true when the device needs the MIDlet to exit before it
                // can handle the request; here the value is only printed.
                boolean shouldClose = ShootMidlet.midlet.platformRequest(url);
                System.out.println("platformRequest - the midlet should be close? " + shouldClose);
            }
        } catch (Exception e) {
        }
    }

    // ready to play
    public void enterContinueScreen() {
        // done with menu...
        menu.unloadMenu();

        // The prompt image is loaded only when none is held or the held one is not 457 px wide, so
        // a 457 px image loaded by either prompt method is kept as it is. A load failure is
        // swallowed and leaves the previous image.
        if (touchPromptImg == null || (touchPromptImg != null && touchPromptImg.getWidth() != 457)) {
            try {
                touchPromptImg = Image.createImage("/res/touchToContinue.png");
            } catch (Exception e) {
            }
        }
        // The mode is set directly rather than through changeMode, so heldKey, the ad button
        // layout and the play setup done by changeMode's ready branch are left untouched.
        gameMode = STATE_READY;
    }

    // start mode
    public void enterStartScreen() {

        // Resets everything for a new game at level 1 and re-centres the camera and crosshair. It
        // reads the crosshair sprite, so changeMode calls loadGameImages before it. The prompt
        // image follows the same 457 px reload rule as the continue screen.
        if (touchPromptImg == null || (touchPromptImg != null && touchPromptImg.getWidth() != 457)) {
            try {
                touchPromptImg = Image.createImage("/res/touchToStart.png");
            } catch (Exception e) {
            }
        }
        // enemies - dispose
        try {
            // Enemies from the last game are dropped; the catch covers the case where enemies is
            // already null.
            for (int c = 0; c < enemies.length; c++) {
                enemies[c] = null;
            }
            enemies = null;
        } catch (Exception e) {
        }

        // set startup map
        currentLevel = 1;
        // levelStart with levelCounter at 0 makes run hold the first wave back for the level-start
        // pause.
        levelStart = true;
        levelCounter = 0;
        showRightDamage = false;
        showLeftDamage = false;
        rightDamageTimer = 0;
        leftDamageTimer = 0;
        loseDelay = 0;
        lost = false;
        levelTime = 0;
        resultsTimer = 0;
        seconds = 0;
        minutes = 0;

        // scroll, set initial view
        camX = 280;
        // camX 280 is the middle of the three camera stops (0, 280, 480).
        moveRight = false;
        moveLeft = false;

        // startup level positions
        bgBaseY = 93;
        // Layer heights in pixels; the enemy y values below are derived from archY, so changing it
        // moves the enemies together with the arches.
        archY = 49;
        wireY = 177;
        floorY = 185;
        floorScroll = -155;

        // gun initial position
        gunRenderer = new GunRenderer(this);
        // Crosshair starts centred on screen: for a 20 px square sprite gunX is 160 - 10 = 150 and
        // gunY 120 - 10 = 110.
        gunX = screenW >> 1;
        gunX -= crosshair.getWidth() >> 1;
        gunY = screenH >> 1;
        gunY -= crosshair.getHeight() >> 1;

        // Health 73 exactly fills the 73 px HUD health frame.
        armor = 100;
        health = 73;
        bonusPoints = 0;
        points = 0;

        // Top-row x slots in world space, 15 of them spread across the scrollable width.
        topXPositions = new int[]{50, 100, 155, 200, 250, 300, 350, 400,
                    450, 500, 550, 600, 650, 700, 750};

        // Top-row enemies stand 18 px above the arches (31 with archY 49); bottom-lane enemies are
        // spawned at bottomBottomYPositions[0], archY + 83 = 132.
        bottomTopY = archY - 18;

        bottomLeftXPositions = new int[]{26, 184, 342, 500, 658};
        bottomRightXPositions = new int[]{111, 270, 428, 586, 744};
        bottomBottomYPositions = new int[]{archY + 83, archY + 60};

        // Aim frame and parallax offsets are computed once here so the first painted frame matches
        // the start position.
        updateGunAim();
        updateScroll();
    }

    /**
     * Writes a top-row index into slotIndex for the enemy numbered spawned: 6 to 9 below level 3,
     * else 0 to 14. It then scans enemies[0] to enemies[spawned - 1]; at the first whose manX
     * equals the chosen slot's x it draws once more from 0 to 14 and returns with that draw, which
     * is not compared again. Example: level 2 draws 7 (x 400); if enemies[0].manX is 400, a new
     * index from the whole row replaces it.
     */
    void pickTopSlotForMan(int spawned) {

        if (currentLevel < 3) {
            slotIndex = randomRange(6, 10);
        } else {
            slotIndex = randomRange(0, 15);
        }
        for (int i = 0; i < spawned; i++) {
            if (topXPositions[slotIndex] == enemies[i].manX) {
                slotIndex = randomRange(0, 15);
                return;
            }
        }
    }

    /**
     * Same scheme for the bottom-left lane: index 2 or 3 below level 3, else any of the five, with
     * one redraw over all five slots when an earlier enemy's manX matches.
     */
    void pickLeftSlotForMan(int spawned) {
        if (currentLevel < 3) {
            slotIndex = randomRange(2, 4);
        } else {
            slotIndex = randomRange(0, bottomLeftXPositions.length);
        }
        for (int i = 0; i < spawned; i++) {
            if (bottomLeftXPositions[slotIndex] == enemies[i].manX) {
                slotIndex = randomRange(0, bottomLeftXPositions.length);
                return;
            }
        }
    }

    /**
     * Bottom-right counterpart of pickLeftSlotForMan, indexing bottomRightXPositions.
     */
    void pickRightSlotForMan(int spawned) {
        if (currentLevel < 3) {
            slotIndex = randomRange(2, 4);
        } else {
            slotIndex = randomRange(0, bottomRightXPositions.length);
        }

        for (int i = 0; i < spawned; i++) {
            if (bottomRightXPositions[slotIndex] == enemies[i].manX) {
                slotIndex = randomRange(0, bottomRightXPositions.length);
                return;
            }
        }
    }

    /**
     * Same logic as pickTopSlotForMan; spawnWave uses it for enemies spawned with first argument
     * 1. It also compares against the manX of earlier enemies.
     */
    void pickTopSlotForSpecs(int spawned) {

        if (currentLevel < 3) {
            slotIndex = randomRange(6, 10);
        } else {
            slotIndex = randomRange(0, 15);
        }
        for (int i = 0; i < spawned; i++) {
            if (topXPositions[slotIndex] == enemies[i].manX) {
                slotIndex = randomRange(0, 15);
                return;
            }
        }
    }

    /**
     * Same logic as pickLeftSlotForMan, used for first-argument-1 enemies in the bottom-left lane.
     */
    void pickLeftSlotForSpecs(int spawned) {
        if (currentLevel < 3) {
            slotIndex = randomRange(2, 4);
        } else {
            slotIndex = randomRange(0, bottomLeftXPositions.length);
        }
        for (int i = 0; i < spawned; i++) {
            if (bottomLeftXPositions[slotIndex] == enemies[i].manX) {
                slotIndex = randomRange(0, bottomLeftXPositions.length);
                return;
            }
        }
    }

    /**
     * Same logic as pickRightSlotForMan, used for first-argument-1 enemies in the bottom-right
     * lane.
     */
    void pickRightSlotForSpecs(int spawned) {
        if (currentLevel < 3) {
            slotIndex = randomRange(2, 4);
        } else {
            slotIndex = randomRange(0, bottomRightXPositions.length);
        }
        for (int i = 0; i < spawned; i++) {
            if (bottomRightXPositions[slotIndex] == enemies[i].manX) {
                slotIndex = randomRange(0, bottomRightXPositions.length);
                return;
            }
        }
    }

    /**
     * Builds the wave for currentLevel: allocates activeEnemies new Enemy objects, then for each
     * draws a lane with randomRange(0, 3) and a slot in that lane, and calls spawn with the slot's
     * world x and the lane's y. The second spawn argument equals the lane; the first is 0 where
     * the Man pickers are used and 1 where the Specs pickers are used; the fifth is a per-level
     * number; the last flag splits the array into a first and second group. Levels outside 1 to 10
     * spawn nothing.
     */
    void spawnWave() {

        // more health and armor!
        if (currentLevel % 1 == 0) {
            // Each new wave tops up the player: health below 63 gains 15, otherwise armor below 85
            // gains 5. Health 60 becomes 75; with health 70 and armor 80, armor becomes 85.
            if (health < 63) {
                health += 15;
            } else if (armor < 85) {
                armor += 5;
            }
        }

        switch (currentLevel) {
            // Level 10: ten first-argument-1 enemies at value 10, the first five spawned with the
            // flag true and the last five with false.
            case 10:

                activeEnemies = 10;
                enemies = new Enemy[activeEnemies];

                for (int c = 0; c < enemies.length; c++) {
                    enemies[c] = new Enemy(this);
                }

                // Index 0 takes a plain random slot since there is no earlier enemy to compare
                // with; later indexes go through a picker that compares with the enemies spawned
                // so far.
                for (int c = 0; c < enemies.length; c++) {
                    spawnLane = randomRange(0, 3);
                    if (c < 5) {
                        if (spawnLane == 0) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomLeftXPositions.length);
                            } else {
                                pickLeftSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 0, bottomLeftXPositions[slotIndex], bottomBottomYPositions[0], 10, true);
                        } else if (spawnLane == 1) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomRightXPositions.length);
                            } else {
                                pickRightSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 1, bottomRightXPositions[slotIndex], bottomBottomYPositions[0], 10, true);
                        } else {
                            if (c == 0) {
                                slotIndex = randomRange(0, 15);
                            } else {
                                pickTopSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 2, topXPositions[slotIndex], bottomTopY, 10, true);
                        }
                    } else {
                        if (spawnLane == 0) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomLeftXPositions.length);
                            } else {
                                pickLeftSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 0, bottomLeftXPositions[slotIndex], bottomBottomYPositions[0], 10, false);
                        } else if (spawnLane == 1) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomRightXPositions.length);
                            } else {
                                pickRightSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 1, bottomRightXPositions[slotIndex], bottomBottomYPositions[0], 10, false);
                        } else {
                            if (c == 0) {
                                slotIndex = randomRange(0, 15);
                            } else {
                                pickTopSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 2, topXPositions[slotIndex], bottomTopY, 10, false);
                        }
                    }
                }
                break;

            // Level 9: eight first-argument-1 enemies at value 10, four with the flag true and
            // four with false.
            case 9:

                activeEnemies = 8;
                enemies = new Enemy[activeEnemies];

                for (int c = 0; c < enemies.length; c++) {
                    enemies[c] = new Enemy(this);
                }

                for (int c = 0; c < enemies.length; c++) {
                    spawnLane = randomRange(0, 3);
                    if (c < 4) {
                        if (spawnLane == 0) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomLeftXPositions.length);
                            } else {
                                pickLeftSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 0, bottomLeftXPositions[slotIndex], bottomBottomYPositions[0], 10, true);
                        } else if (spawnLane == 1) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomRightXPositions.length);
                            } else {
                                pickRightSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 1, bottomRightXPositions[slotIndex], bottomBottomYPositions[0], 10, true);
                        } else {
                            if (c == 0) {
                                slotIndex = randomRange(0, 15);
                            } else {
                                pickTopSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 2, topXPositions[slotIndex], bottomTopY, 10, true);
                        }
                    } else {
                        if (spawnLane == 0) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomLeftXPositions.length);
                            } else {
                                pickLeftSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 0, bottomLeftXPositions[slotIndex], bottomBottomYPositions[0], 10, false);
                        } else if (spawnLane == 1) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomRightXPositions.length);
                            } else {
                                pickRightSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 1, bottomRightXPositions[slotIndex], bottomBottomYPositions[0], 10, false);
                        } else {
                            if (c == 0) {
                                slotIndex = randomRange(0, 15);
                            } else {
                                pickTopSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 2, topXPositions[slotIndex], bottomTopY, 10, false);
                        }
                    }
                }
                break;

            // Level 8: four first-argument-0 enemies at value 5 with the flag true, then four
            // first-argument-1 enemies at value 10 with the flag false.
            case 8:

                activeEnemies = 8;
                enemies = new Enemy[activeEnemies];

                for (int c = 0; c < enemies.length; c++) {
                    enemies[c] = new Enemy(this);
                }

                for (int c = 0; c < enemies.length; c++) {
                    spawnLane = randomRange(0, 3);
                    if (c < 4) {
                        if (spawnLane == 0) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomLeftXPositions.length);
                            } else {
                                pickLeftSlotForMan(c);
                            }
                            enemies[c].spawn(0, 0, bottomLeftXPositions[slotIndex], bottomBottomYPositions[0], 5, true);
                        } else if (spawnLane == 1) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomRightXPositions.length);
                            } else {
                                pickRightSlotForMan(c);
                            }
                            enemies[c].spawn(0, 1, bottomRightXPositions[slotIndex], bottomBottomYPositions[0], 5, true);
                        } else {
                            if (c == 0) {
                                slotIndex = randomRange(0, 15);
                            } else {
                                pickTopSlotForMan(c);
                            }
                            enemies[c].spawn(0, 2, topXPositions[slotIndex], bottomTopY, 5, true);
                        }
                    } else {
                        if (spawnLane == 0) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomLeftXPositions.length);
                            } else {
                                pickLeftSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 0, bottomLeftXPositions[slotIndex], bottomBottomYPositions[0], 10, false);
                        } else if (spawnLane == 1) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomRightXPositions.length);
                            } else {
                                pickRightSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 1, bottomRightXPositions[slotIndex], bottomBottomYPositions[0], 10, false);
                        } else {
                            if (c == 0) {
                                slotIndex = randomRange(0, 15);
                            } else {
                                pickTopSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 2, topXPositions[slotIndex], bottomTopY, 10, false);
                        }
                    }
                }
                break;

            // Level 7 is built exactly like level 8.
            case 7:

                activeEnemies = 8;
                enemies = new Enemy[activeEnemies];

                for (int c = 0; c < enemies.length; c++) {
                    enemies[c] = new Enemy(this);
                }

                for (int c = 0; c < enemies.length; c++) {
                    spawnLane = randomRange(0, 3);
                    if (c < 4) {
                        if (spawnLane == 0) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomLeftXPositions.length);
                            } else {
                                pickLeftSlotForMan(c);
                            }
                            enemies[c].spawn(0, 0, bottomLeftXPositions[slotIndex], bottomBottomYPositions[0], 5, true);
                        } else if (spawnLane == 1) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomRightXPositions.length);
                            } else {
                                pickRightSlotForMan(c);
                            }
                            enemies[c].spawn(0, 1, bottomRightXPositions[slotIndex], bottomBottomYPositions[0], 5, true);
                        } else {
                            if (c == 0) {
                                slotIndex = randomRange(0, 15);
                            } else {
                                pickTopSlotForMan(c);
                            }
                            enemies[c].spawn(0, 2, topXPositions[slotIndex], bottomTopY, 5, true);
                        }
                    } else {
                        if (spawnLane == 0) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomLeftXPositions.length);
                            } else {
                                pickLeftSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 0, bottomLeftXPositions[slotIndex], bottomBottomYPositions[0], 10, false);
                        } else if (spawnLane == 1) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomRightXPositions.length);
                            } else {
                                pickRightSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 1, bottomRightXPositions[slotIndex], bottomBottomYPositions[0], 10, false);
                        } else {
                            if (c == 0) {
                                slotIndex = randomRange(0, 15);
                            } else {
                                pickTopSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 2, topXPositions[slotIndex], bottomTopY, 10, false);
                        }
                    }
                }
                break;

            // Level 6: as level 7, except the first four enemies use value 6.
            case 6:
                activeEnemies = 8;
                enemies = new Enemy[activeEnemies];

                for (int c = 0; c < enemies.length; c++) {
                    enemies[c] = new Enemy(this);
                }

                for (int c = 0; c < enemies.length; c++) {
                    spawnLane = randomRange(0, 3);
                    if (c < 4) {
                        if (spawnLane == 0) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomLeftXPositions.length);
                            } else {
                                pickLeftSlotForMan(c);
                            }
                            enemies[c].spawn(0, 0, bottomLeftXPositions[slotIndex], bottomBottomYPositions[0], 6, true);
                        } else if (spawnLane == 1) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomRightXPositions.length);
                            } else {
                                pickRightSlotForMan(c);
                            }
                            enemies[c].spawn(0, 1, bottomRightXPositions[slotIndex], bottomBottomYPositions[0], 6, true);
                        } else {
                            if (c == 0) {
                                slotIndex = randomRange(0, 15);
                            } else {
                                pickTopSlotForMan(c);
                            }
                            enemies[c].spawn(0, 2, topXPositions[slotIndex], bottomTopY, 6, true);
                        }
                    } else {
                        if (spawnLane == 0) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomLeftXPositions.length);
                            } else {
                                pickLeftSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 0, bottomLeftXPositions[slotIndex], bottomBottomYPositions[0], 10, false);
                        } else if (spawnLane == 1) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomRightXPositions.length);
                            } else {
                                pickRightSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 1, bottomRightXPositions[slotIndex], bottomBottomYPositions[0], 10, false);
                        } else {
                            if (c == 0) {
                                slotIndex = randomRange(0, 15);
                            } else {
                                pickTopSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 2, topXPositions[slotIndex], bottomTopY, 10, false);
                        }
                    }
                }
                break;

            // Level 5: six enemies, three first-argument-0 at value 6 with the flag true, then
            // three first-argument-1 at value 10 with the flag false.
            case 5:
                activeEnemies = 6;
                enemies = new Enemy[activeEnemies];

                for (int c = 0; c < enemies.length; c++) {
                    enemies[c] = new Enemy(this);
                }

                for (int c = 0; c < enemies.length; c++) {
                    spawnLane = randomRange(0, 3);
                    if (c < 3) {
                        if (spawnLane == 0) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomLeftXPositions.length);
                            } else {
                                pickLeftSlotForMan(c);
                            }
                            enemies[c].spawn(0, 0, bottomLeftXPositions[slotIndex], bottomBottomYPositions[0], 6, true);
                        } else if (spawnLane == 1) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomRightXPositions.length);
                            } else {
                                pickRightSlotForMan(c);
                            }
                            enemies[c].spawn(0, 1, bottomRightXPositions[slotIndex], bottomBottomYPositions[0], 6, true);
                        } else {
                            if (c == 0) {
                                slotIndex = randomRange(0, 15);
                            } else {
                                pickTopSlotForMan(c);
                            }
                            enemies[c].spawn(0, 2, topXPositions[slotIndex], bottomTopY, 6, true);
                        }
                    } else {
                        if (spawnLane == 0) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomLeftXPositions.length);
                            } else {
                                pickLeftSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 0, bottomLeftXPositions[slotIndex], bottomBottomYPositions[0], 10, false);
                        } else if (spawnLane == 1) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomRightXPositions.length);
                            } else {
                                pickRightSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 1, bottomRightXPositions[slotIndex], bottomBottomYPositions[0], 10, false);
                        } else {
                            if (c == 0) {
                                slotIndex = randomRange(0, 15);
                            } else {
                                pickTopSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 2, topXPositions[slotIndex], bottomTopY, 10, false);
                        }
                    }
                }
                break;
            // Level 4: five enemies, two first-argument-0 with the flag true, then three
            // first-argument-1 with the flag false.
            case 4:
                activeEnemies = 5;
                enemies = new Enemy[activeEnemies];

                for (int c = 0; c < enemies.length; c++) {
                    enemies[c] = new Enemy(this);
                }

                for (int c = 0; c < enemies.length; c++) {

                    spawnLane = randomRange(0, 3);
                    if (c < 2) {

                        if (spawnLane == 0) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomLeftXPositions.length);
                            } else {
                                pickLeftSlotForMan(c);
                            }
                            enemies[c].spawn(0, 0, bottomLeftXPositions[slotIndex], bottomBottomYPositions[0], 6, true);
                        } else if (spawnLane == 1) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomRightXPositions.length);
                            } else {
                                pickRightSlotForMan(c);
                            }
                            enemies[c].spawn(0, 1, bottomRightXPositions[slotIndex], bottomBottomYPositions[0], 6, true);
                        } else {
                            if (c == 0) {
                                slotIndex = randomRange(0, 15);
                            } else {
                                pickTopSlotForMan(c);
                            }
                            enemies[c].spawn(0, 2, topXPositions[slotIndex], bottomTopY, 6, true);
                        }
                    } else {
                        if (spawnLane == 0) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomLeftXPositions.length);
                            } else {
                                pickLeftSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 0, bottomLeftXPositions[slotIndex], bottomBottomYPositions[0], 10, false);
                        } else if (spawnLane == 1) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomRightXPositions.length);
                            } else {
                                pickRightSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 1, bottomRightXPositions[slotIndex], bottomBottomYPositions[0], 10, false);
                        } else {
                            if (c == 0) {
                                slotIndex = randomRange(0, 15);
                            } else {
                                pickTopSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 2, topXPositions[slotIndex], bottomTopY, 10, false);
                        }
                    }
                }
                break;
            // Level 3: four enemies, three first-argument-0 and one first-argument-1, all spawned
            // with the flag true; updateUnits has no wake-up threshold for this level.
            case 3:
                activeEnemies = 4;
                enemies = new Enemy[activeEnemies];

                for (int c = 0; c < enemies.length; c++) {
                    enemies[c] = new Enemy(this);
                }

                for (int c = 0; c < enemies.length; c++) {
                    spawnLane = randomRange(0, 3);
                    if (c < 3) {
                        if (spawnLane == 0) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomLeftXPositions.length);
                            } else {
                                pickLeftSlotForMan(c);
                            }
                            enemies[c].spawn(0, 0, bottomLeftXPositions[slotIndex], bottomBottomYPositions[0], 6, true);
                        } else if (spawnLane == 1) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomRightXPositions.length);
                            } else {
                                pickRightSlotForMan(c);
                            }
                            enemies[c].spawn(0, 1, bottomRightXPositions[slotIndex], bottomBottomYPositions[0], 6, true);
                        } else {
                            if (c == 0) {
                                slotIndex = randomRange(0, 15);
                            } else {
                                pickTopSlotForMan(c);
                            }
                            enemies[c].spawn(0, 2, topXPositions[slotIndex], bottomTopY, 6, true);
                        }
                    } else {
                        if (spawnLane == 0) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomLeftXPositions.length);
                            } else {
                                pickLeftSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 0, bottomLeftXPositions[slotIndex], bottomBottomYPositions[0], 10, true);
                        } else if (spawnLane == 1) {
                            if (c == 0) {
                                slotIndex = randomRange(0, bottomRightXPositions.length);
                            } else {
                                pickRightSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 1, bottomRightXPositions[slotIndex], bottomBottomYPositions[0], 10, true);
                        } else {
                            if (c == 0) {
                                slotIndex = randomRange(0, 15);
                            } else {
                                pickTopSlotForSpecs(c);
                            }
                            enemies[c].spawn(1, 2, topXPositions[slotIndex], bottomTopY, 10, true);
                        }
                    }
                }
                break;
            // Level 2: two first-argument-0 enemies. The first takes its slot straight from the
            // middle ranges (bottom 2 or 3, top 6 to 9); the second uses the Man pickers, which
            // use the same ranges below level 3.
            case 2:
                activeEnemies = 2;

                enemies = new Enemy[activeEnemies];
                for (int c = 0; c < enemies.length; c++) {
                    enemies[c] = new Enemy(this);
                }

                for (int c = 0; c < enemies.length; c++) {
                    spawnLane = randomRange(0, 3);
                    if (spawnLane == 0) {
                        if (c == 0) {
                            slotIndex = randomRange(2, 4);
                        } else {
                            pickLeftSlotForMan(c);
                        }
                        enemies[c].spawn(0, 0, bottomLeftXPositions[slotIndex], bottomBottomYPositions[0], 6, true);
                    } else if (spawnLane == 1) {
                        if (c == 0) {
                            slotIndex = randomRange(2, 4);
                        } else {
                            pickRightSlotForMan(c);
                        }
                        enemies[c].spawn(0, 1, bottomRightXPositions[slotIndex], bottomBottomYPositions[0], 6, true);
                    } else {
                        if (c == 0) {
                            slotIndex = randomRange(6, 10);
                        } else {
                            pickTopSlotForMan(c);
                        }
                        enemies[c].spawn(0, 2, topXPositions[slotIndex], bottomTopY, 6, true);
                    }
                }
                break;
            // Level 1: a single enemy in a random lane, slot from the middle ranges: bottom index
            // 2 or 3, top index 6 to 9.
            case 1:

                activeEnemies = 1;
                enemies = new Enemy[activeEnemies];

                for (int c = 0; c < enemies.length; c++) {
                    enemies[c] = new Enemy(this);
                }

                spawnLane = randomRange(0, 3);
                if (spawnLane == 0) {
                    slotIndex = randomRange(2, 4);
                    enemies[0].spawn(0, 0, bottomLeftXPositions[slotIndex], bottomBottomYPositions[0], 6, true);
                } else if (spawnLane == 1) {
                    slotIndex = randomRange(2, 4);
                    enemies[0].spawn(0, 1, bottomRightXPositions[slotIndex], bottomBottomYPositions[0], 6, true);
                } else {
                    slotIndex = randomRange(6, 10);
                    enemies[0].spawn(0, 2, topXPositions[slotIndex], bottomTopY, 6, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Once activeEnemies is zero or below, drops the enemy array, moves to the next level and
     * re-arms levelStart, so run counts the level-start pause again and then spawns the next wave;
     * firing is switched off meanwhile. Clearing level 10 makes currentLevel 11 and opens the
     * winning results, whose changeMode branch sets currentLevel back to 1.
     */
    void advanceStageIfCleared() {

        // clear all enemies
        if (activeEnemies <= 0) {
            // Entries are cleared before the array itself; paint skips null entries while drawing
            // from its own copy of the array.
            if (enemies != null) {
                for (int c = 0; c < enemies.length; c++) {
                    enemies[c] = null;
                }
                enemies = null;
                // Requests a collection now that the old wave's objects are unreachable.
                System.gc();
            }
            currentLevel++;
            levelStart = true;
            if (levelStart) {
                gunRenderer.active = false;
            }
            if (currentLevel > 10) {
                lost = false;
                changeMode(STATE_RESULTS);
            }
        }
    }

    /**
     * Per-frame wave logic called from run. It first checks for a cleared stage, which can null
     * enemies and so needs the early return. Then, for each enemy whose man or specs part is not
     * alive while its fallTimer is still positive, it picks a fresh slot in the lane given by
     * facing and sends the enemy there with moveTo. From level 3 up it also counts man and specs
     * deaths and, past a level-dependent count, moves the second half of the array from state -1
     * to state 0.
     */
    void updateUnits() {

        advanceStageIfCleared();

        if (enemies == null) {
            return;
        }
        switch (currentLevel) {
            case 1:
            case 2:
                for (int c = 0; c < enemies.length; c++) {
                    // Acts only when manAlive is false and fallTimer is above zero; the empty
                    // branch covers every other case.
                    if (enemies[c].manAlive || enemies[c].fallTimer <= 0) {
                    } else {
                        // travel
                        if (enemies[c].facing == 2) {
                            chooseTopTargetForMan();
                            enemies[c].moveTo(topXPositions[manTopSlot], bottomTopY);
                        } else if (enemies[c].facing == 0) {
                            chooseLeftTargetForMan();
                            enemies[c].moveTo(bottomLeftXPositions[manLeftSlot], bottomBottomYPositions[0]);
                        } else if (enemies[c].facing == 1) {
                            chooseRightTargetForMan();
                            enemies[c].moveTo(bottomRightXPositions[manRightSlot], bottomBottomYPositions[0]);
                        }
                    }

                    if (enemies[c].specsAlive || enemies[c].fallTimer <= 0) {
                    } else {
                        // travel
                        if (enemies[c].facing == 2) {
                            chooseTopTargetForSpecs();
                            enemies[c].moveTo(topXPositions[specsTopSlot], bottomTopY);
                        } else if (enemies[c].facing == 0) {
                            chooseLeftTargetForSpecs();
                            enemies[c].moveTo(bottomLeftXPositions[specsLeftSlot], bottomBottomYPositions[0]);
                        } else if (enemies[c].facing == 1) {
                            chooseRightTargetForSpecs();
                            enemies[c].moveTo(bottomRightXPositions[specsRightSlot], bottomBottomYPositions[0]);
                        }
                    }
                }
                break;
            case 10:
            case 9:
            case 8:
            case 7:
            case 6:
            case 5:
            case 4:
            case 3: {
                // Each enemy can add up to two to the count: one for manDead and one for
                // specsDead.
                int deadEnemies = 0;
                for (int c = 0; c < enemies.length; c++) {
                    if (enemies[c].manDead) {
                        deadEnemies++;
                    }
                    if (enemies[c].specsDead) {
                        deadEnemies++;
                    }
                }

                // Thresholds: level 4 needs 1 death, level 5 needs 2, levels 6 to 9 need 3, level
                // 10 needs 4; level 3 has none. The count is redone every frame, so the wake-up
                // also applies to any of those enemies found at state -1 on a later frame.
                if (currentLevel == 4) {
                    if (deadEnemies >= 1) {
                        // Integer halving picks the second group from spawnWave: level 4 has 5
                        // entries, so indexes 2 to 4; level 5 gives 3 to 5; levels 6 to 9 give 4
                        // to 7; level 10 gives 5 to 9, the enemies spawned with the flag false.
                        for (int c = (enemies.length / 2); c < enemies.length; c++) {
                            if (enemies[c].state == -1) {
                                enemies[c].setState(0);
                            }
                        }
                    }
                } else if (currentLevel == 5) {
                    if (deadEnemies >= 2) {
                        for (int c = (enemies.length / 2); c < enemies.length; c++) {
                            if (enemies[c].state == -1) {
                                enemies[c].setState(0);
                            }
                        }
                    }
                } else if (currentLevel == 10) {
                    if (deadEnemies >= 4) {
                        for (int c = (enemies.length / 2); c < enemies.length; c++) {
                            if (enemies[c].state == -1) {
                                enemies[c].setState(0);
                            }
                        }
                    }
                } else if (currentLevel > 5 && deadEnemies >= 3) {
                    for (int c = (enemies.length / 2); c < enemies.length; c++) {
                        if (enemies[c].state == -1) {
                            enemies[c].setState(0);
                        }
                    }
                }

                for (int c = 0; c < enemies.length; c++) {
                    if (enemies[c].manAlive || enemies[c].fallTimer <= 0) {
                    } else {
                        // travel
                        if (enemies[c].facing == 2) {
                            chooseTopTargetForMan();
                            enemies[c].moveTo(topXPositions[manTopSlot], bottomTopY);
                        } else if (enemies[c].facing == 0) {

                            chooseLeftTargetForMan();
                            enemies[c].moveTo(bottomLeftXPositions[manLeftSlot], bottomBottomYPositions[0]);
                        } else if (enemies[c].facing == 1) {

                            chooseRightTargetForMan();
                            enemies[c].moveTo(bottomRightXPositions[manRightSlot], bottomBottomYPositions[0]);
                        }
                    }

                    if (enemies[c].specsAlive || enemies[c].fallTimer <= 0) {
                    } else {
                        // travel
                        if (enemies[c].facing == 2) {
                            chooseTopTargetForSpecs();
                            enemies[c].moveTo(topXPositions[specsTopSlot], bottomTopY);
                        } else if (enemies[c].facing == 0) {
                            chooseLeftTargetForSpecs();
                            enemies[c].moveTo(bottomLeftXPositions[specsLeftSlot], bottomBottomYPositions[0]);
                        } else if (enemies[c].facing == 1) {
                            chooseRightTargetForSpecs();
                            enemies[c].moveTo(bottomRightXPositions[specsRightSlot], bottomBottomYPositions[0]);
                        }
                    }
                }

                break;
            }
            default:
                break;
        }
    }

    // pick and choose target for multiple now!
    void chooseTopTargetForMan() {
        // Picks manTopSlot as a destination along the top row, with the same ranges as the spawn
        // pickers. The clash scan covers the whole enemies array, including the enemy that is
        // about to move, and allows a single redraw over all 15 slots.
        if (currentLevel < 3) {
            manTopSlot = randomRange(6, 10);
        } else {
            manTopSlot = randomRange(0, 15);
        }

        for (int c = 0; c < enemies.length; c++) {
            if (topXPositions[manTopSlot] == enemies[c].manX) {
                manTopSlot = randomRange(0, 15);
                return;
            }
        }
    }

    /**
     * Bottom-left destination picker: index 2 or 3 below level 3, else any of five, with one
     * redraw if some enemy's manX already equals that x.
     */
    void chooseLeftTargetForMan() {

        if (currentLevel < 3) {
            manLeftSlot = randomRange(2, 4);
        } else {
            manLeftSlot = randomRange(0, bottomLeftXPositions.length);
        }

        for (int c = 0; c < enemies.length; c++) {
            if (bottomLeftXPositions[manLeftSlot] == enemies[c].manX) {
                manLeftSlot = randomRange(0, bottomLeftXPositions.length);
                return;
            }
        }
    }

    /**
     * Bottom-right destination picker, same ranges and single redraw as the left one.
     */
    void chooseRightTargetForMan() {
        if (currentLevel < 3) {
            manRightSlot = randomRange(2, 4);
        } else {
            manRightSlot = randomRange(0, bottomRightXPositions.length);
        }

        for (int c = 0; c < enemies.length; c++) {
            if (bottomRightXPositions[manRightSlot] == enemies[c].manX) {
                manRightSlot = randomRange(0, bottomRightXPositions.length);
                return;
            }
        }
    }

    // change x target position for multiple now
    void chooseTopTargetForSpecs() {

        // Specs variants write their own slot fields but, like the Man pickers, compare against
        // every enemy's manX.
        if (currentLevel < 3) {
            specsTopSlot = randomRange(6, 10);
        } else {
            specsTopSlot = randomRange(0, 15);
        }

        for (int c = 0; c < enemies.length; c++) {
            if (topXPositions[specsTopSlot] == enemies[c].manX) {
                specsTopSlot = randomRange(0, 15);
                return;
            }
        }
    }

    /**
     * Bottom-left destination for a specs part, same ranges and redraw rule as
     * chooseLeftTargetForMan.
     */
    void chooseLeftTargetForSpecs() {

        if (currentLevel < 3) {
            specsLeftSlot = randomRange(2, 4);
        } else {
            specsLeftSlot = randomRange(0, bottomLeftXPositions.length);
        }

        for (int c = 0; c < enemies.length; c++) {
            if (bottomLeftXPositions[specsLeftSlot] == enemies[c].manX) {
                specsLeftSlot = randomRange(0, bottomLeftXPositions.length);
                return;
            }
        }
    }

    /**
     * Bottom-right destination for a specs part, same ranges and redraw rule as
     * chooseRightTargetForMan.
     */
    void chooseRightTargetForSpecs() {

        if (currentLevel < 3) {
            specsRightSlot = randomRange(2, 4);
        } else {
            specsRightSlot = randomRange(0, bottomRightXPositions.length);
        }

        for (int c = 0; c < enemies.length; c++) {
            if (bottomRightXPositions[specsRightSlot] == enemies[c].manX) {
                specsRightSlot = randomRange(0, bottomRightXPositions.length);
                return;
            }
        }
    }

    // scroller
    void updateScroll() {

        // Parallax offsets are taken from camX before this frame's step, so the back layers trail
        // the camera by one frame while it slides; enterStartScreen calls this once to set them.
        backArchCamX = camX / 2;
        cloudsCamX = camX / 4;

        // gradually move left
        if (moveLeft) {

            // Slides 15 px per frame toward camTarget and snaps to it on overshoot: from 280 to 0,
            // 18 steps reach 10, the 19th gives -5 and clamps to 0.
            camX -= 15;
            if (camX <= camTarget) {
                camX = camTarget;
                moveLeft = false;
            }
        }
        // gradually move right
        if (moveRight) {

            // Same on the way right: 280 to 480 takes 14 frames, the last clamping 490 to 480.
            camX += 15;
            if (camX >= camTarget) {
                camX = camTarget;
                moveRight = false;
            }
        }
    }

    // game loop
    public void startThread() {
        // gameThread is assigned before the start because run keeps looping only while its own
        // thread equals gameThread; replacing the field makes any older loop end at its next
        // check.
        gameThread = new Thread(this);
        gameThread.start();
    }

    // change mode
    public void changeMode(int mode) {
        // Runs the entry work for the new mode, then clears heldKey so the key that caused the
        // switch is not handled again, stores the mode and repositions the ad button. STATE_READY
        // does the full game setup: unload the menu, load background and game images, then
        // enterStartScreen, which needs the crosshair from loadGameImages. STATE_PLAY only
        // restarts the time base so levelTime excludes time spent elsewhere.
        switch (mode) {
            case STATE_MENU:
                menu.buildMenu();
                break;
            case STATE_PLAY:
                timeTick = System.currentTimeMillis();
                break;
            case STATE_RESULTS:
                // Results entry: the selection starts on play again, the picture follows lost, and
                // the two buttons are centred at y 169 and 207. Image or button load failures are
                // swallowed and leave the earlier objects in place.
                menuSel = 0;
                // result images
                try {
                    if (lost) {
                        resultImg = Image.createImage("/res/lose.png");
                    } else {
                        resultImg = Image.createImage("/res/win.png");
                    }
                    nextBtn = new Button(0, 0, "/res/menu/rect0.png",
                            "/res/menu/rect1.png", "/res/again0.png");
                    menuBtn = new Button(0, 0, "/res/menu/bottom0.png",
                            "/res/menu/bottom1.png", "/res/menu0.png");
                    nextBtn.setPosition((screenW >> 1) - (nextBtn.width >> 1), 169);
                    menuBtn.setPosition((screenW >> 1) - (menuBtn.width >> 1), 207);
                } catch (Exception e) {
                }
                // Bonus is a fifth of the points, rounded down: 47 points give 9.
                bonusPoints = points / 5;
                resultCounter = 0;
                resultsTimer = 0;
                // The level goes back to 1 here, so the next new game starts at the first wave.
                currentLevel = 1;
                break;
            case STATE_READY:
                menu.unloadMenu();
                loadBackground();
                loadGameImages();
                enterStartScreen();
                break;
            default:
                break;
        }
        heldKey = 0;
        gameMode = mode;
        layoutTouchButton();
    }

    /**
     * Loads the floor and creates the pause and camera arrow buttons only while floorImg is null,
     * with the arrows in the bottom corners. If the floor image fails to load the buttons are
     * still created, and the next call builds them again.
     */
    public void loadBackground() {
        // game
        if (floorImg == null) {
            try {
                floorImg = Image.createImage("/res/game/bg/floor.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // buttons
            pauseBtn = new Button(screenW - 60, screenH - 14, "/res/menu0.png", "/res/menu1.png");
            // arrow buttons
            leftBtn = new Button(0, 0, "/res/game/left.png", "/res/game/left1.png");
            rightBtn = new Button(0, 0, "/res/game/right.png", "/res/game/right1.png");
            leftBtn.setPosition(0, screenH - leftBtn.height);
            // Both arrows take their y from leftBtn.height, so they sit on the same row.
            rightBtn.setPosition(screenW - rightBtn.width, screenH - leftBtn.height);
        }
    }

    /**
     * Loads HUD pictures, the parallax layers and the crosshair and damage sprites once, keyed on
     * cloudsImg. An IOException stops the rest of the list and is only printed; the next call
     * retries only if the failure came before cloudsImg was set.
     */
    public void loadGameImages() {
        if (cloudsImg == null) {
            try {

                armorSlotImg = Image.createImage("/res/game/armor0.png");
                armorImg = Image.createImage("/res/game/armor1.png");
                enemiesLeftImg = Image.createImage("/res/game/aileft.png");
                incomingImg = Image.createImage("/res/game/incoming.png");
                waveImg = Image.createImage("/res/game/wave.png");

                // images
                cloudsImg = Image.createImage("/res/game/bg/clouds.png");
                backArchImg = Image.createImage("/res/game/bg/backarch.png");
                mainArchImg = Image.createImage("/res/game/bg/mainarch.png");
                wireImg = Image.createImage("/res/game/bg/wire.png");

                // sprites
                crosshair = new Sprite(Image.createImage("/res/game/gun/crosshair.png"));
                damageSprite = new Sprite(Image.createImage("/res/game/damage.png"));
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Called by the platform when the canvas leaves the screen: a game in play is paused into the
     * menu, the ready prompt is left as it is.
     */
    protected void hideNotify() {
        if (gameMode == STATE_READY) {
            // do nothing...
        } else if (gameMode == STATE_PLAY) {
            pauseGame();
        }
    }

    /**
     * Plays the background track only while menu.soundOn is set. The player is built from the
     * bundled MP3 on first use and realized, prefetched and started; on later calls it is started
     * again if it is not in the STARTED state. Errors are swallowed, so a device that cannot play
     * the file stays silent.
     */
    void playMusic() {
        if (menu.soundOn) {
            try {
                if (bgPlayer == null) {
                    bgPlayer = Manager.createPlayer(
                            getClass().getResourceAsStream("/res/sounds/5_45B.mp3"), "audio/mpeg");
                    if (bgPlayer.getState() != Player.STARTED) {
                        bgPlayer.realize();
                        bgPlayer.prefetch();
                        bgPlayer.start();
                    }
                }
                if (bgPlayer.getState() != Player.STARTED) {
                    bgPlayer.start();
                }
            } catch (Exception e) {
            }
        }
        System.gc();
    }

    /**
     * Stops both players if they are playing; they are kept, not closed, so playMusic can start
     * bgPlayer again.
     */
    void stopMusic() {
        try {
            // stop game sounds
            if (bgPlayer != null && bgPlayer.getState() == Player.STARTED) {
                bgPlayer.stop();
            }
            if (sfxPlayer != null && sfxPlayer.getState() == Player.STARTED) {
                sfxPlayer.stop();
            }
        } catch (Exception e) {
        }
        System.gc();
    }

    /**
     * Stops firing and sound, records the mode in prevMode and sets menu.hasSave before changeMode
     * builds the menu.
     */
    void pauseGame() {
        gunRenderer.active = false;
        stopMusic();
        prevMode = gameMode;
        menu.hasSave = true;
        changeMode(STATE_MENU);
    }

    /**
     * Used by the results screen's menu choice: clears menu.hasSave, stops sound and returns to
     * the menu.
     */
    void resumeGame() {
        menu.hasSave = false;
        stopMusic();
        changeMode(STATE_MENU);
    }

    /**
     * Armor takes the whole hit while it is above zero, even if that drives it negative; only
     * later hits reach health. Example: armor 3 and a hit of 5 leave armor -2 and health
     * unchanged; the next hit of 5 takes health from 73 to 68. Health at or below zero marks a
     * loss and opens the results at once.
     */
    public void takeDamage(int amount) {
        if (armor > 0) {
            armor -= amount;
        } else if (armor <= 0) {
            health -= amount;
            if (health <= 0) {
                lost = true;
                changeMode(STATE_RESULTS);
            }
        }
    }

    /**
     * x is a world coordinate compared with the visible span camX to camX + screenW; only hits
     * from off-screen light a side flash, and each one restarts that side's timer. Example: with
     * camX 280, x 100 flashes left, x 700 flashes right, x 400 flashes nothing.
     */
    public void flashHitSide(int x) {
        if (x < camX) {
            leftDamageTimer = 0;
            showLeftDamage = true;
        } else if (x > camX + screenW) {
            rightDamageTimer = 0;
            showRightDamage = true;
        }
    }

    /**
     * Game loop on gameThread: each pass, while the main canvas is shown, advances the tick,
     * applies input, updates the current mode and repaints, then sleeps so a pass lasts at least
     * 50 ms (about 20 frames a second). An exception in a pass is printed and the loop goes on
     * with the next pass.
     */
    public void run() {
        Thread t = Thread.currentThread();

        while (t == gameThread) {

            loopStartMs = System.currentTimeMillis();

            try {
                // Nothing advances while the main canvas is hidden; the loop still sleeps, so it
                // idles rather than spinning.
                if (ShootMidlet.midlet.mainCanvas.isShown()) {

                    globalTick++;

                    // Every 500 shown frames the link loader is started unless the game is in
                    // play; globalTick restarts at 1, so the next trigger comes 499 frames later.
                    if (globalTick % 500 == 0) {

                        if (gameMode != STATE_PLAY) {
                            startLoader();
                        }

                        globalTick = 1;
                    }

                    // Input is applied before the mode update, so this frame already reflects the
                    // latched key.
                    handleKeys();

                    switch (gameMode) {
                        case STATE_MENU:
                            menu.update();
                            break;
                        case STATE_PLAY: {

                            long now = System.currentTimeMillis();
                            // accumulate time
                            levelTime += now - timeTick;
                            timeTick = now;
                            // Example: levelTime 125000 ms gives 2 minutes and 5 seconds.
                            minutes = (levelTime / 1000) / 60;
                            seconds = (levelTime / 1000) % 60;

                            // During the level-start pause firing is held off and frames are
                            // counted; past 30 on level 1 (about 1.5 s) or 60 on later levels
                            // (about 3 s) the wave is spawned and the pause ends.
                            if (levelStart) {
                                gunRenderer.active = false;
                                levelCounter++;
                                // spawn units
                                if (currentLevel == 1) {
                                    if (levelCounter > 30) {
                                        spawnWave();
                                        levelCounter = 0;
                                        levelStart = false;
                                    }
                                } else {
                                    if (levelCounter > 60) {
                                        spawnWave();
                                        levelCounter = 0;
                                        levelStart = false;
                                    }
                                }

                            }

                            // lost: show results after a short delay
                            if (lost) {
                                // A loss waits more than 10 frames before the results open; the
                                // break skips the rest of the play update meanwhile.
                                loseDelay++;
                                if (loseDelay > 10) {
                                    changeMode(STATE_RESULTS);
                                    layoutTouchButton();
                                }
                                break;
                            }

                            playTicks++;
                            // The crosshair sprite follows gunX/gunY as key and drag input change
                            // them; while not firing, gunRenderer.tick is held at 1.
                            crosshair.setPosition(gunX, gunY);
                            if (!gunRenderer.active) {
                                gunRenderer.tick = 1;
                            }

                            // update enemies
                            if (enemies != null && !levelStart) {
                                // Enemies update only after the level-start pause; while firing,
                                // each is tested against the crosshair at world x gunX + camX, so
                                // the same screen spot reaches different enemies as the camera
                                // moves.
                                for (int c = 0; c < enemies.length; c++) {
                                    enemies[c].update();
                                    if (gunRenderer.active) {
                                        enemies[c].checkHit(crosshair, gunX + camX, gunY);
                                    }
                                }
                            }

                            // units
                            if (enemies != null) {
                                // updateUnits may clear the array and advance the level, so
                                // nothing after it in this pass uses enemies.
                                updateUnits();
                            }

                            // flash timeout
                            if (showLeftDamage) {
                                // Each side flash stays on for about six frames (300 ms) after the
                                // hit before its flag drops.
                                leftDamageTimer++;
                                if (leftDamageTimer > 5) {
                                    showLeftDamage = false;
                                }
                            }
                            if (showRightDamage) {
                                rightDamageTimer++;
                                if (rightDamageTimer > 5) {
                                    showRightDamage = false;
                                }
                            }

                            // update scroll
                            updateScroll();
                            break;
                        }
                        case STATE_RESULTS:
                            // Counts results frames so handleKeys and the pointer callbacks can
                            // ignore input during the first moments.
                            resultCounter++;
                            break;
                        default:
                            break;
                    }
                    // repaint only queues a paint; paint then runs on the UI thread while this
                    // loop continues.
                    repaint();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // keep the frame at 50 ms
            elapsedMs = System.currentTimeMillis() - loopStartMs;
            // Example: a pass that took 18 ms sleeps 32 ms; a pass of 50 ms or more goes straight
            // to the next one.
            if (elapsedMs < 50) {
                try {
                    Thread.sleep(50 - elapsedMs);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    // vibrate on a hit
    void vibrate() {
        midlet.vibrate();
    }

    // keys
    public void handleKeys() {
        // Acts on the latched heldKey once per frame. In play the key is not cleared, so moves
        // repeat every frame while it is held (10 px a frame, about 200 px/s); in results and
        // ready modes it is cleared after use, so one press gives one action. Menu keys are passed
        // to menu.handleKey.
        switch (gameMode) {
            case STATE_MENU:
                menu.handleKey(heldKey);
                break;
            case STATE_PLAY:
                // right soft key pauses the game
                if (heldKey == leftSoftcode) {
                    // The left soft key does nothing in play.
                    break;
                }
                if (heldKey == rightSoftcode) {
                    pauseGame();
                    break;
                }
                // Each aim key moves the crosshair 10 px, clamps it to the screen, then refreshes
                // the weapon frame through updateGunAim and gunRenderer.updatePosition so the
                // drawn gun points at the new spot.
                if (heldKey == Canvas.KEY_NUM2) {
                    // aim up
                    gunY -= 10;
                    if (gunY < 0) {
                        gunY = 0;
                    }
                    crosshair.setPosition(gunX, gunY);
                    updateGunAim();
                    gunRenderer.updatePosition();
                } else if (heldKey == Canvas.KEY_NUM8) {
                    // aim down
                    gunY += 10;
                    if (gunY + crosshair.getHeight() > screenH) {
                        gunY = screenH - crosshair.getHeight();
                    }
                    crosshair.setPosition(gunX, gunY);
                    updateGunAim();
                    gunRenderer.updatePosition();
                } else if (heldKey == Canvas.KEY_NUM4) {
                    // aim left
                    gunX -= 10;
                    // Past the left edge the camera scrolls 10 px instead, down to 0; this can
                    // leave camX between the three stops the arrow buttons expect.
                    if (gunX < 0) {
                        gunX = 0;

                        // left edge reached, scroll the view
                        camX -= 10;
                        if (camX <= 0) {
                            camX = 0;
                        }
                    }

                    crosshair.setPosition(gunX, gunY);
                    updateGunAim();
                    gunRenderer.updatePosition();
                } else if (heldKey == Canvas.KEY_NUM6) {
                    // aim right
                    gunX += 10;

                    // At the right edge the crosshair is held at screenW minus its width and the
                    // camera scrolls right instead, up to 480.
                    if (gunX + crosshair.getWidth() > screenW) {
                        gunX = screenW - crosshair.getWidth();

                        // right edge reached, scroll the view
                        camX += 10;
                        if (camX >= 480) {
                            camX = 480;
                        }
                    }
                    crosshair.setPosition(gunX, gunY);
                    updateGunAim();
                    gunRenderer.updatePosition();
                } else if (heldKey == Canvas.KEY_NUM5) {
                    // Fire is refused during the level-start pause; firing also starts the
                    // background music.
                    if (!levelStart) {
                        gunRenderer.active = true;
                        gunRenderer.updatePosition();
                        playMusic();
                    }
                }
                break;
            case STATE_RESULTS:
                // Keys only count after more than 10 results frames, about half a second.
                if (resultCounter > 10) {
                    if (heldKey == Canvas.KEY_NUM5) {

                        if (menuSel == 0) {
                            // new game
                            changeMode(STATE_READY);
                        } else if (menuSel == 1) {
                            // The result picture is dropped before leaving; the next results entry
                            // loads a fresh one.
                            if (resultImg != null) {
                                resultImg = null;
                            }
                            resumeGame();
                        } else {
                            // 2 -> ads
                            openStoreLink();
                        }

                    } else if (heldKey == Canvas.KEY_NUM2) {
                        // Up and down cycle the selection with wrap-around over 0 and 1, plus 2
                        // when adBtn exists: up from 0 goes to 2 with the button and to 1 without
                        // it.
                        if (menuSel > 0) {
                            menuSel--;
                        } else {
                            menuSel = adBtn != null ? 2 : 1;
                        }
                    } else if (heldKey == Canvas.KEY_NUM8) {
                        if (menuSel < (adBtn != null ? 2 : 1)) {
                            menuSel++;
                        } else {
                            menuSel = 0;
                        }
                    }
                }
                heldKey = 0;
                break;
            case STATE_READY:
                // On the ready prompt, fire starts play, which also resets the time base.
                if (heldKey == Canvas.KEY_NUM5) {
                    changeMode(STATE_PLAY);
                }
                heldKey = 0;

                break;
            default:
                break;
        }
        lastTouchEvent = -1;
    }

    // paint
    void drawBackground(Graphics g) {

        // Draws the far layers back to front: clouds at a quarter of camera speed, the floor at
        // full speed, then the back arches at half speed. Each layer translates the Graphics by
        // its own offset and back again, so the origin is unchanged on return. Only the first 3
        // loop passes draw clouds and the first 5 draw floor.
        for (int c = 0; c < 9; c++) {

            if (c < 3) {
                g.translate(-cloudsCamX, -camY);
                // Cloud tiles step by their width less one pixel per tile, so neighbours overlap
                // slightly: a 200 px image gives tiles at 0, 199 and 398.
                g.drawImage(cloudsImg, c * cloudsImg.getWidth() - (c * 1), -2, Graphics.TOP | Graphics.LEFT);
                g.translate(cloudsCamX, camY);
            }

            if (c < 5) {
                if (c == 0) {
                    floorScroll = -155;
                } else {
                    // Floor tiles start at -155 and step 182 px: -155, 27, 209, 391 and 573 in
                    // world space.
                    floorScroll = -155 + (c * 182);
                }

                g.translate(-camX, -camY);
                g.drawImage(floorImg, floorScroll, floorY, Graphics.TOP | Graphics.LEFT);
                g.translate(camX, camY);
            }
        }

        for (int c = 0; c < 4; c++) {
            if (c < 4) {
                g.translate(-backArchCamX, -camY);
                // The four back-arch tiles use the same one-pixel overlap and sit at bgBaseY.
                g.drawImage(backArchImg, c * backArchImg.getWidth() - (c * 1), bgBaseY, Graphics.TOP | Graphics.LEFT);
                g.translate(backArchCamX, camY);
            }
        }
    }

    /**
     * Paints the HUD in screen space after the world layers: armor pips, health bar, either the
     * wave and incoming banners or the enemies-left count, the side damage flashes, and the pause
     * button (not on the ready prompt).
     */
    void drawHud(Graphics g) {

        for (int c = 0; c < 20; c++) {
            // Twenty empty pips 4 px apart, with armor / 5 of them filled: armor 100 fills all 20,
            // armor 37 fills 7, negative armor fills none.
            g.drawImage(armorSlotImg, 2 + (c * 4), 4, Graphics.TOP | Graphics.LEFT);
            // armor that remains
            if (c < armor / 5) {
                g.drawImage(armorImg, 2 + (c * 4), 4, Graphics.TOP | Graphics.LEFT);
            }
        }

        g.setColor(0);
        // A black 73 px frame behind a red bar health pixels wide, so full health 73 fills the
        // frame exactly.
        g.fillRect(245, 4, 73, 14);
        g.setColor(0x9B0000);
        g.fillRect(245, 4, health, 14);

        if (gameMode != STATE_READY) {
            int sx = (screenW >> 1) - (enemiesLeftImg.getWidth() >> 1);
            if (levelStart) {
                if (currentLevel == 1) {
                    // Skipping every third frame makes the banner flash.
                    if (globalTick % 3 == 0) {
                    } else {
                        g.drawImage(incomingImg, (screenW >> 1) - (incomingImg.getWidth() >> 1),
                                6, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    // From level 2 on, the wave picture sits mid-screen for the first 30 counted
                    // frames of the pause, then the incoming banner flashes until the wave spawns.
                    if (levelCounter < 30 && currentLevel > 1) {
                        g.drawImage(waveImg, (screenW >> 1) - (waveImg.getWidth() >> 1),
                                (screenH >> 1) - (waveImg.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                    } else if (globalTick % 3 == 0) {
                    } else {
                        g.drawImage(incomingImg, (screenW >> 1) - (incomingImg.getWidth() >> 1),
                                6, Graphics.TOP | Graphics.LEFT);
                    }
                }
            } else {

                g.drawImage(enemiesLeftImg, sx, 6, Graphics.TOP | Graphics.LEFT);

                // The count is drawn 2 px right of the label's end.
                numberRenderer.drawSmallText("" + activeEnemies, g, sx + enemiesLeftImg.getWidth() + 2, 5, 0);
            }
        }

        // damage flash
        if (showLeftDamage) {
            if (globalTick % 3 == 0) {
            } else {
                damageSprite.setPosition(0, 40);
                damageSprite.setTransform(Sprite.TRANS_NONE);
                damageSprite.paint(g);
            }
        }
        if (showRightDamage) {
            if (globalTick % 3 == 0) {
            } else {
                // For the right flash the reference pixel moves to the top-right corner and the
                // frame is mirrored, then the sprite is placed flush with the right edge. These
                // settings stay on the sprite, so the left branch sets TRANS_NONE again before it
                // paints.
                damageSprite.defineReferencePixel(damageSprite.getWidth(), 0);
                damageSprite.setTransform(Sprite.TRANS_MIRROR);
                damageSprite.setPosition(screenW - damageSprite.getWidth(), 40);
                damageSprite.paint(g);
            }
        }

        // buttons
        if (gameMode != STATE_READY) {
            pauseBtn.paint(g);
        }
    }

    /**
     * Clears to black inside the 320x240 clip, then draws the current mode. Errors while drawing
     * the menu are swallowed, so that frame simply ends early.
     */
    public void paint(Graphics g) {
        g.setClip(0, 0, screenW, screenH);
        g.setColor(0);
        g.fillRect(0, 0, screenW, screenH);
        switch (gameMode) {

            case STATE_MENU:
                try {
                    menu.paint(g);

                    if (adBtn != null) {
                        if (menu.screen != menu.screenSplash) {
                            adBtn.paint(g);
                            // The ad button is drawn highlighted when menu.selection is 6, on the
                            // about or help screens, or on the options screen with optionCursor 2.
                            // Its state is raised to 1 only for that extra paint and then set
                            // back, so its press state is not changed.
                            if (menu.selection == 6 || menu.screen == menu.screenAbout || menu.screen == menu.screenHelpText
                                    || (menu.optionCursor == 2 && menu.screen == menu.screenOptions)) {
                                // highlight
                                if (adBtn.state == 0) {
                                    adBtn.state = 1;
                                    adBtn.paint(g);
                                    adBtn.state = 0;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case STATE_READY:
            case STATE_PLAY:
                // background
                drawBackground(g);

                if (gameMode != STATE_READY) {
                    g.translate(-camX, -camY);
                    // A local copy of enemies is drawn because the game thread can set the field
                    // to null during this paint when a wave is cleared; null entries are skipped
                    // for the same reason.
                    Enemy[] shown = enemies;
                    if (shown != null) {
                        for (int c = 0; c < shown.length; c++) {
                            if (shown[c] != null) {
                                shown[c].paint(g);
                            }
                        }
                    }
                    g.translate(camX, camY);
                }
                // foreground arches and wires
                g.translate(-camX, -camY);
                // Main arches and wires are drawn after the enemies so they cover them: six arches
                // side by side and nine wires spaced by their width plus 22 px, starting at x 5.
                for (int c = 0; c < 9; c++) {
                    if (c < 6) {
                        g.drawImage(mainArchImg, c * mainArchImg.getWidth(), archY, Graphics.TOP | Graphics.LEFT);
                    }
                    g.drawImage(wireImg, 5 + (c * (wireImg.getWidth() + 22)), wireY, Graphics.TOP | Graphics.LEFT);
                }
                g.translate(camX, camY);

                if (gameMode != STATE_READY) {
                    // Crosshair and gun are in screen space, drawn after the camera translation is
                    // undone.
                    crosshair.paint(g);
                    gunRenderer.render(g);
                }

                drawHud(g);

                // start level
                if (gameMode == STATE_READY) {
                    // The prompt is centred on the canvas through the VCENTER | HCENTER anchor.
                    g.drawImage(touchPromptImg, canvasW >> 1, canvasH >> 1,
                            Graphics.VCENTER | Graphics.HCENTER);
                }
                break;
            case STATE_RESULTS:

                drawBackground(g);

                // Score positions are offsets from the picture's left edge sx2, so they stay
                // aligned with the centred image.
                int sx2 = (screenW >> 1) - (resultImg.getWidth() >> 1);
                g.drawImage(resultImg, sx2, 53, Graphics.TOP | Graphics.LEFT);

                if (lost) {
                    numberRenderer.drawLargeText("" + points, g, 167 + sx2 - 54, 96, 0);
                    numberRenderer.drawLargeText("" + bonusPoints, g, 164 + sx2 - 64, 116, 0);
                    // On a loss the third number is 60 minus the points: 42 points shows 18.
                    numberRenderer.drawLargeText(""
                            + (60 - points), g, 146 + sx2 - 74, 139, 0);
                } else {
                    numberRenderer.drawLargeText("" + points, g, 167 + sx2, 74, 0);
                    numberRenderer.drawLargeText("" + bonusPoints, g, 167 + sx2, 104, 0);
                }

                nextBtn.paintWithOverlay(g);
                menuBtn.paintWithOverlay(g);

                if (adBtn != null) {
                    adBtn.paint(g);
                }
                // The selected entry is painted a second time in its pressed look, with the same
                // temporary-state step as in the menu.
                switch (menuSel) {
                    case 0:
                        if (nextBtn.state == 0) {
                            nextBtn.state = 1;
                            nextBtn.paintWithOverlay(g);
                            nextBtn.state = 0;
                        }
                        break;
                    case 1:
                        if (menuBtn.state == 0) {
                            menuBtn.state = 1;
                            menuBtn.paintWithOverlay(g);
                            menuBtn.state = 0;
                        }
                        break;
                    case 2:
                        // Case 2 is only reached when adBtn exists, since handleKeys lets menuSel
                        // become 2 only then.
                        if (adBtn.state == 0) {
                            adBtn.state = 1;
                            adBtn.paint(g);
                            adBtn.state = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        g.setColor(0);
    }

    // move dragged gun
    void dragGun(int x, int y) {
        // Moves the crosshair by the pointer's movement since the last event. Bounds are checked
        // before the move, so one event can push it past an edge; the next event then clamps it
        // back instead of moving it. lastPointerX/Y are updated on every call. Example: gunX 100,
        // last pointer x 50, new x 62 gives gunX 112.
        if (gunX < 0) {
            gunX = 0;
        } else if (gunX + crosshair.getWidth() > screenW) {
            gunX = screenW - crosshair.getWidth();
        } else {
            gunX += x - lastPointerX;
        }
        lastPointerX = x;

        if (gunY < 0) {
            gunY = 0;
        } else if (gunY + crosshair.getHeight() > screenH) {
            gunY = screenH - crosshair.getHeight();
        } else {
            gunY += y - lastPointerY;
        }
        lastPointerY = y;
    }

    void updateGunAim() {
        // Picks the gun frame from the crosshair: weapon 1 when its top is in the upper half (gunY
        // below 120), else 0, and aimIndex from five horizontal bands 0–59, 60–109, 110–199,
        // 200–259 and 260–320. Example: gunX 150, gunY 40 gives weapon 1, aim 2. An x outside 0 to
        // 320 keeps the previous aimIndex.
        if (gunY >= 0 && gunY < 120) {
            gunRenderer.weapon = 1;
            if (gunX >= 0 && gunX < 60) {
                gunRenderer.aimIndex = 0;
            } else if (gunX >= 60 && gunX < 110) {
                gunRenderer.aimIndex = 1;
            } else if (gunX >= 110 && gunX < 200) {
                gunRenderer.aimIndex = 2;
            } else if (gunX >= 200 && gunX < 260) {
                gunRenderer.aimIndex = 3;
            } else if (gunX >= 260 && gunX < 321) {
                gunRenderer.aimIndex = 4;
            }
        } else {
            gunRenderer.weapon = 0;
            if (gunX >= 0 && gunX < 60) {
                gunRenderer.aimIndex = 0;
            } else if (gunX >= 60 && gunX < 110) {
                gunRenderer.aimIndex = 1;
            } else if (gunX >= 110 && gunX < 200) {
                gunRenderer.aimIndex = 2;
            } else if (gunX >= 200 && gunX < 260) {
                gunRenderer.aimIndex = 3;
            } else if (gunX >= 260 && gunX < 321) {
                gunRenderer.aimIndex = 4;
            }
        }
    }

    // input
    protected void keyPressed(int keyCode) {
        // soft key pressed
        if (Math.abs(keyCode) == 6
                || Math.abs(keyCode) == 21) {
            // Soft keys are matched on the absolute code, so 6 or 21 with either sign gives the
            // left soft key and 7 or 22 the right one.
            heldKey = leftSoftcode;
        } else if (Math.abs(keyCode) == 7
                || Math.abs(keyCode) == 22) {
            heldKey = rightSoftcode;
        } // qwerty keyboard
        else if (keyCode == Canvas.KEY_NUM2
                || keyCode == 116
                || keyCode == 84) {
            // Each number key is also accepted as two extra codes for QWERTY keypads, and heldKey
            // always stores the number-key code, so the rest of the class only tests KEY_NUM
            // values.
            heldKey = Canvas.KEY_NUM2;
        } else if (keyCode == Canvas.KEY_NUM4
                || keyCode == 102
                || keyCode == 70) {
            heldKey = Canvas.KEY_NUM4;
        } else if (keyCode == Canvas.KEY_NUM5
                || keyCode == 103
                || keyCode == 71) {
            heldKey = Canvas.KEY_NUM5;
        } else if (keyCode == Canvas.KEY_NUM6
                || keyCode == 104
                || keyCode == 72) {
            heldKey = Canvas.KEY_NUM6;
        } else if (keyCode == Canvas.KEY_NUM8
                || keyCode == 98
                || keyCode == 66) {
            heldKey = Canvas.KEY_NUM8;
        } else if (keyCode == Canvas.KEY_STAR
                || keyCode == 117
                || keyCode == 85) {
            heldKey = Canvas.KEY_STAR;

        } else if (keyCode == Canvas.KEY_POUND
                || keyCode == 106
                || keyCode == 74) {
            heldKey = Canvas.KEY_POUND;
        } else {
            // check game action
            switch (getGameAction(keyCode)) {
                // Other keys go through their game action and are fed back in as the matching
                // number key, which the branches above then latch; keys with no mapped action
                // leave heldKey unchanged.
                case Canvas.UP:
                    keyPressed(Canvas.KEY_NUM2);
                    break;
                case Canvas.LEFT:
                    keyPressed(Canvas.KEY_NUM4);
                    break;
                case Canvas.RIGHT:
                    keyPressed(Canvas.KEY_NUM6);
                    break;
                case Canvas.DOWN:
                    keyPressed(Canvas.KEY_NUM8);
                    break;
                case Canvas.FIRE:
                    keyPressed(Canvas.KEY_NUM5);
                    break;
                default:
                    break;
            }
        }
    }

    protected void keyReleased(int keyCode) {
        if (gameMode == STATE_PLAY) {
            // Releasing any key during play stops firing, including an aim key released while fire
            // is still held.
            gunRenderer.active = false; // stops firing
        }
        // Only one key is tracked: a second press replaces the first, and releasing either one
        // clears heldKey.
        heldKey = 0;
    }

    /**
     * Repeats are ignored; a held key already acts every frame through heldKey.
     */
    protected void keyRepeated(int keyCode) {
    }

    // pointers
    protected void pointerPressed(int x, int y) {
        // In play, a press on the pause or arrow buttons only arms them, with their action coming
        // on release; a press elsewhere resets the drag distance, records the start point and
        // starts firing. On the results screen, after more than 40 frames, a press on either
        // button selects it. A press not taken by a results button goes to the ad button outside
        // play and ready modes.
        boolean clicked = false;
        switch (gameMode) {
            case STATE_MENU:
                menu.handlePress(x, y);
                break;
            case STATE_PLAY:
                if (pauseBtn.pressAt(x, y)) {
                    break;
                }

                lastPointerX = x;
                lastPointerY = y;
                if (leftBtn.pressAt(x, y)
                        || rightBtn.pressAt(x, y)) {
                } else {
                    dragDistance = 0;
                    lastPointerX = x;
                    lastPointerY = y;
                    gunRenderer.active = true;
                }
                break;
            case STATE_RESULTS:
                if (resultCounter > 40) {
                    clicked = nextBtn.pressAt(x, y);
                    if (clicked) {
                        menuSel = 0;
                    } else {
                        clicked = menuBtn.pressAt(x, y);
                        if (clicked) {
                            menuSel = 1;
                        }
                    }
                }
                break;
            default:
                break;
        }

        if (!clicked) {
            if (gameMode != STATE_PLAY && gameMode != STATE_READY) {
                pressTouchButton(x, y);
            }
        }
    }

    protected void pointerReleased(int x, int y) {
        boolean clicked = false;
        switch (gameMode) {
            case STATE_MENU:
                menu.handleRelease(x, y);
                break;
            case STATE_PLAY:
                // Releases act on the button pressed earlier: pause opens the menu, an arrow
                // slides the camera one stop, and any other release ends firing.
                if (pauseBtn.release(x, y)) {
                    pauseGame();
                } else if (leftBtn.release(x, y)) {

                    // Left arrow: 280 slides to 0 and 480 to 280; at 0, mid-slide, or at a camX
                    // off the stops it does nothing. The right arrow mirrors this, 0 to 280 and
                    // 280 to 480.
                    if (camX == 280 && moveLeft == false) {
                        camTarget = 0;
                        moveLeft = true;
                    } else if (camX == 480 && moveLeft == false) {
                        camTarget = 280;
                        moveLeft = true;
                    }
                } else if (rightBtn.release(x, y)) {

                    if (camX == 0 && moveRight == false) {
                        camTarget = 280;
                        moveRight = true;
                    } else if (camX == 280 && moveRight == false) {
                        camTarget = 480;
                        moveRight = true;
                    }
                } else {
                    gunRenderer.active = false; // stop firing
                }
                break;
            case STATE_RESULTS:
                // A released results button sets heldKey to fire, so the next frame's handleKeys
                // runs the action chosen by the menuSel set on press.
                if (resultCounter > 40) {
                    if (!clicked) {
                        clicked = nextBtn.release(x, y);
                        if (clicked) {
                            heldKey = Canvas.KEY_NUM5;
                        } else {
                            clicked = menuBtn.release(x, y);
                            if (clicked) {
                                heldKey = Canvas.KEY_NUM5;
                            }
                        }
                    }
                }
                break;
            case STATE_READY:
                // Any release on the ready prompt starts play.
                changeMode(STATE_PLAY);
                break;
            default:
                break;
        }

        if (!clicked) {
            if (gameMode != STATE_PLAY && gameMode != STATE_READY) {
                releaseTouchButton(x, y);
            }
        }
    }

    /**
     * In play, a drag over the pause button pauses. Otherwise the drag must travel more than 8 px
     * from the press point before the crosshair follows and firing stops. Past that threshold
     * dragDistance is no longer recomputed, so every later event of the same drag moves the gun
     * until the next press resets it.
     */
    protected void pointerDragged(int x, int y) {
        switch (gameMode) {
            case STATE_MENU:
                menu.handleDrag(x, y);
                break;
            case STATE_PLAY:
                if (pauseBtn.release(x, y)) {
                    pauseGame();
                } else {
                    // start moving the gun only after the drag passes a small threshold
                    if (dragDistance <= 8) {
                        // Distance from the press point along the drag direction: a straight 12 px
                        // move right gives angle 0 and distance 12.
                        dragDistance = projectDistance(lastPointerX, lastPointerY, x, y,
                                angleBetween(lastPointerX, lastPointerY, x, y));
                    }
                    if (dragDistance > 8) {
                        gunRenderer.active = false;
                        dragGun(x, y);
                        updateGunAim();
                    }
                }
                break;
            default:
                break;
        }
    }

    // helper method
    public int randomRange(int min, int max) {
        // Returns a value from min to max - 1: the absolute value of a random int modulo the span,
        // plus min. randomRange(6, 10) gives 6 to 9 and randomRange(0, 15) any top-row index. max
        // must be greater than min, since a span of 0 makes the modulo divide by zero.
        return min + (Math.abs(rangeRng.nextInt()) % (max - min));
    }

    // Game engine

    public static final short[] SIN_TABLE = new short[]{0, 286, 572, 857, 1143, 1428,
        1713, 1997, 2280, 2563, 2845, 3126, 3406, 3686, 3964, 4240, 4516,
        4790, 5063, 5334, 5604, 5872, 6138, 6402, 6664, 6924, 7182, 7438,
        7692, 7943, 8192, 8438, 8682, 8923, 9162, 9397, 9630, 9860, 10087,
        10311, 10531, 10749, 10963, 11174, 11381, 11585, 11786, 11982,
        12176, 12365, 12551, 12733, 12911, 13085, 13255, 13421, 13583,
        13741, 13894, 14044, 14189, 14330, 14466, 14598, 14726, 14849,
        14968, 15082, 15191, 15296, 15396, 15491, 15582, 15668, 15749,
        15826, 15897, 15964, 16026, 16083, 16135, 16182, 16225, 16262,
        16294, 16322, 16344, 16362, 16374, 16382, 16384};
    /**
     * Ascending thresholds at indexes 0 to 45, ending at 1024; angleBetween compares a ratio on
     * the same 1024 scale against them, and the index where its search stops becomes the angle in
     * degrees.
     */
    public static final short[] ATAN_TABLE = new short[]{0, 18, 36, 54, 72, 90,
        108, 126, 144, 162, 181, 199, 218, 236, 255, 274, 294, 313,
        333, 353, 373, 393, 414, 435, 456, 477, 499, 522, 544, 568,
        591, 615, 640, 665, 691, 717, 744, 772, 800, 829, 859, 890,
        922, 955, 989, 1024};

    /**
     * Gets scaled sine (1.0 = 16384) of an angle in degrees
     */
    public static final int sinScaled(int angle) {
        // Negative angles are brought into range by adding 360 after the remainder, so -30 becomes
        // 330. Only angles above 360 are reduced; 360 itself reads table index 0.
        if (angle < 0) {
            angle = angle % 360 + 360;
        } else if (angle > 360) {
            angle = angle % 360;
        }
        // One quarter-wave table serves all four quadrants by mirroring: 150 reads index 30, 200
        // reads index 20 negated, 300 reads index 60 negated.
        if (angle < 91) {
            return SIN_TABLE[angle];
        }
        if (angle < 181) {
            return SIN_TABLE[180 - angle];
        }
        if (angle < 271) {
            return -SIN_TABLE[angle - 180];
        } else {
            return -SIN_TABLE[360 - angle];
        }
    }

    /**
     * Estimates the length of the move from (x1,y1) to (x2,y2) from one component and the angle:
     * near horizontal it divides the x span by the cosine, otherwise the y span by the sine, both
     * on the 16384 scale, and returns the absolute value. A zero divisor is replaced by 1.
     * Example: angle 0, dx 12 gives (12 << 14) / 16384 = 12; angle 270 with dy -20 divides by
     * -16384 and gives 20.
     */
    private static int projectDistance(int x1, int y1, int x2, int y2, int angle) {
        // Adding 45 makes each quadrant a 90-degree sector centred on an axis: 315–359 and 0–44
        // give 0, 45–134 give 1, 135–224 give 2 and 225–314 give 3.
        int quadrant = (angle + 45) % 360 / 90;
        if (quadrant == 0 || quadrant == 2) {
            return Math.abs(((x2 - x1) << 14)
                    / (sinScaled(90 - angle) == 0 ? 1 : sinScaled(90 - angle)));
        } else {
            return Math.abs(((y2 - y1) << 14)
                    / (sinScaled(angle) == 0 ? 1 : sinScaled(angle)));
        }
    }

    /**
     * Gets angle between two points
     */
    public int angleBetween(int x1, int y1, int x2, int y2) {
        // Returns the direction from (x1,y1) to (x2,y2) in whole degrees from 0 to 360, with
        // screen y growing downward, so a move straight up gives 270. It works in the first octant
        // with the smaller-over-larger ratio, looks the angle up in ATAN_TABLE, then mirrors the
        // result into the right octant and quadrant.
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);

        int ratio = 0;
        if (dx != 0 && dy != 0) {
            // Ratio on a 1024 scale, never above 1024: dx 10 and dy 5 give 512. If either span is
            // zero the ratio stays 0.
            ratio = dx >= dy ? (dy << 10) / dx : (dx << 10) / dy;
        }
        int angle;
        switch (ratio) {
            // A zero ratio means a purely horizontal or vertical move, or no move; it yields 0
            // here, and the octant step turns a vertical one into 90.
            case 0:
                angle = ratio;
                break;
            case 1024:
                angle = 45;
                break;
            default:
                // The coarse start index skips most of the linear search; the loop then steps up
                // until the table entry is at least the ratio. For 512 the start is 19 and the
                // walk stops at index 27.
                if (ratio < 181) {
                    angle = 1;
                } else if (ratio < 353) {
                    angle = 10;
                } else if (ratio < 544) {
                    angle = 19;
                } else if (ratio < 772) {
                    angle = 28;
                } else {
                    angle = 37;
                }
                for (; ratio > ATAN_TABLE[angle]; angle++) {
                }
                break;
        }

        // If dy was the larger span the angle becomes 90 minus it; a move to the left reflects it
        // about 90 and an upward move about 180. Example: dx -10, dy 5 gives 27, then 153.
        angle = dx >= dy ? angle : 90 - angle;
        if (x2 < x1) {
            angle = 180 - angle;
        }
        if (y2 < y1) {
            angle = 360 - angle;
        }
        return angle;
    }

}
