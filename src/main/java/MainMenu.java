/*
 * Runs the front-end screens shown before play (splash, main menu, options, help text and about)
 * for the game canvas. The screen field picks the branch taken in handlePress, handleRelease,
 * handleKey, update and paint; setScreen runs a screen's setup, stores the screen and asks the
 * game to lay out its touch buttons. Touch works in two steps: a press arms a Button and the
 * matching release triggers its action, while keys 2 and 8 move a selection or cursor and 5
 * activates it. Sound and vibration flags persist as two booleans in record 1 of the "Settings"
 * record store. buildMenu must run before the menu and back buttons are pressed or painted, since
 * it creates them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class MainMenu {

    NumberRenderer numberRenderer;
    ShootGameCanvas game;
    /**
     * Current screen, one of the byte constants below; every switch in this class compares against
     * it.
     */
    int screen;
    final byte screenSplash = 0;
    final byte screenMenu = 1;
    final byte screenHelp = 2;
    final byte screenOptions = 3;
    final byte screenHelpText = 4;
    final byte screenAbout = 5;
    /**
     * No paint or input branch exists for this value; setScreen hands control to the game instead.
     */
    final byte screenStart = 7;
    final byte screenLoading = 8;

    int screenWidth;
    int screenHeight;

    Image gameLogoImage; //game logo on the main menu
    Image overlayImage;
    Image logoImage; //splash logo
    Image backgroundImage; //bg image
    Image aboutLogoImage; //logo for about screen

    /**
     * Large bold system font, set on the Graphics at the start of every paint.
     */
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    /**
     * Set only when a game is started through screenStart; it adds the continue button and
     * switches the menu to the tighter layout.
     */
    boolean hasSave;
    /**
     * Both default to true and are overwritten from storage by loadSettings.
     */
    boolean soundOn = true;
    boolean vibrateOn = true;

    Button continueButton;
    Button playButton;
    Button optionButton;
    Button helpButton;
    Button aboutButton;
    Button exitButton;

    Button soundOnButton;
    Button soundOffButton;
    Button vibrateOnButton;
    Button vibrateOffButton;
    Button backButton;
    Button helpPanel;

    int selection = 1;// 0-resume, 1-play, 2-option, 3-help, 4-About, 5-quit, 6-store
    int scrollOffset; //help scroll Y
    int touchY;
    byte optionCursor; // 0-sound,1-vibrate, 2-store link.

    Image helpTopImage;
    Image optionTopImage;
    Image aboutTopImage;
    /**
     * Each save and load opens the store afresh and closes it before returning normally.
     */
    RecordStore settingStore;

    /**
     * Settings load here so the flags are ready before any screen is shown.
     */
    public MainMenu(ShootGameCanvas game, NumberRenderer numberRenderer) {
        this.game = game;
        this.numberRenderer = numberRenderer;
        screenWidth = game.screenW;
        screenHeight = game.screenH;
        loadSettings();
    }

    /**
     * Load errors are only printed.
     */
    public void loadSplash() {
        try {
            logoImage = Image.createImage("/res/menu/logo.png");
            backgroundImage = Image.createImage("/res/menu/splash.jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        screen = screenSplash;
    }

    /**
     * Loads the menu art only while backgroundImage is null, which is why update clears the splash
     * background before calling this; otherwise the splash picture would remain as the menu
     * background.
     */
    public void buildMenu() {
        if (backgroundImage == null) {
            try {
                backgroundImage = Image.createImage("/res/menu/menubg.jpg");
                gameLogoImage = Image.createImage("/res/menu/gamelogo.png");
                helpTopImage = Image.createImage("/res/menu/helptop.png");
                optionTopImage = Image.createImage("/res/menu/optiontop.png");
                aboutTopImage = Image.createImage("/res/menu/aboutTop.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // continueButton doubles as the built flag; with no save it stays null, so every call
        // without a save builds the buttons again. The top image set goes to whichever button
        // heads the list: continue when a save exists, otherwise play.
        if (continueButton == null) {
            if (hasSave == true) {
                continueButton = new Button(0, 0, "/res/menu/top0.png", "/res/menu/top1.png", "/res/menu/continue0.png");
                playButton = new Button(0, 0, "/res/menu/rect0.png", "/res/menu/rect1.png", "/res/menu/play0.png");
            } else {
                playButton = new Button(0, 0, "/res/menu/top0.png", "/res/menu/top1.png", "/res/menu/play0.png");
            }
            optionButton = new Button(0, 0, "/res/menu/rect0.png", "/res/menu/rect1.png", "/res/menu/option0.png");
            helpButton = new Button(0, 0, "/res/menu/rect0.png", "/res/menu/rect1.png", "/res/menu/help0.png");
            aboutButton = new Button(0, 0, "/res/menu/rect0.png", "/res/menu/rect1.png", "/res/menu/about0.png");
            exitButton = new Button(0, 0, "/res/menu/bottom0.png", "/res/menu/bottom1.png", "/res/menu/exit0.png");
            // Option toggles and the back button get fixed positions; the on and off variants of
            // each toggle share a row.
            soundOnButton = new Button(116, 118, "/res/menu/soundon0.png", "/res/menu/soundon1.png");
            soundOffButton = new Button(112, 118, "/res/menu/soundoff0.png", "/res/menu/soundoff1.png");
            vibrateOnButton = new Button(100, 152, "/res/menu/vibrateon0.png", "/res/menu/vibrateon1.png");
            vibrateOffButton = new Button(95, 152, "/res/menu/vibrateoff0.png", "/res/menu/vibrateoff1.png");
            // Placed near the top-right here; the options, help text and about screens move it to
            // the bottom-right before showing it.
            backButton = new Button(screenWidth - 40, 2, "/res/menu1.png", "/res/menu0.png");
        }
        // The column is centred on x = 225 and each button sits a fixed gap below the previous
        // one, so these calls must stay in this order. With a save the steps are 30 pixels from y
        // = 57, giving 57, 87, 117, 147, 177 and 207; without one they are 32 pixels from y = 68.
        if (hasSave == true) {
            // The highlight starts on continue when it exists, otherwise on play.
            selection = 0;
            int len = 30;
            continueButton.setPosition(225 - (continueButton.width >> 1), 57);
            playButton.setPosition(225 - (playButton.width >> 1), continueButton.y + len);
            optionButton.setPosition(225 - (optionButton.width >> 1), playButton.y + len);
            helpButton.setPosition(225 - (helpButton.width >> 1), optionButton.y + len);
            aboutButton.setPosition(225 - (aboutButton.width >> 1), helpButton.y + len);
            exitButton.setPosition(225 - (exitButton.width >> 1), aboutButton.y + len);
        } else {
            selection = 1;
            int len = 32;
            playButton.setPosition(225 - (playButton.width >> 1), 68);
            optionButton.setPosition(225 - (optionButton.width >> 1), playButton.y + len);
            helpButton.setPosition(225 - (helpButton.width >> 1), optionButton.y + len);
            aboutButton.setPosition(225 - (aboutButton.width >> 1), helpButton.y + len);
            exitButton.setPosition(225 - (exitButton.width >> 1), aboutButton.y + len);
        }
        screen = screenMenu;
    }

    /**
     * Drops the menu art and buttons so the collector can reclaim them before the game loader
     * starts; backButton, gameLogoImage, logoImage and aboutLogoImage are kept. Any exception,
     * including one from startLoader, is swallowed.
     */
    void unloadMenu() {
        try {
            backgroundImage = null;
            continueButton = null;
            playButton = null;
            optionButton = null;
            helpButton = null;
            aboutButton = null;
            exitButton = null;
            optionTopImage = null;
            helpTopImage = null;
            aboutTopImage = null;
            helpPanel = null;
            overlayImage = null;
            optionTopImage = null;
            aboutTopImage = null;
            soundOnButton = null;
            soundOffButton = null;
            vibrateOnButton = null;
            vibrateOffButton = null;
            System.gc();
            System.out.println("menuCleared!");
            
            game.startLoader();

        } catch (Exception e) {
        }
    }

    public void showHelpScreen() {
    }

    public void showOptionsScreen() {
        // Sits 3 pixels in from the bottom-right corner: on a 320-wide screen with a 40-wide
        // button, x is 277.
        backButton.setPosition(screenWidth - backButton.width - 3, screenHeight - backButton.height - 3);
    }

    public void showHelpTextScreen() {
        if (helpPanel == null) {
            // Made once and kept until unloadMenu; its -1 colours mean no fill, and it serves as
            // the hit area and text holder for the help panel, whose newlines
            // TextUtil.drawWrappedText honours.
            helpPanel = new Button(25, 95, 260, 120, -1, -1);// no Color
            helpPanel.setSelected(true);
            // Text starts at the panel corner rather than the default 5-pixel inset.
            helpPanel.textX = helpPanel.x;
            helpPanel.textY = helpPanel.y;
            
            helpPanel.label = "Use the keys 2, 4, 6 & 8 to aim your opponent and press 5 or fire to shoot.\n\nMove crosshair to the edges of the screen to pan.";

        }
        backButton.setPosition(screenWidth - backButton.width - 3, screenHeight - backButton.height - 3);
    }

    public void showAboutScreen() {
        try {
            // The logo is loaded again on every visit; a failure is only printed.
            aboutLogoImage = Image.createImage("/res/menu/aboutLogo.png");
        } catch (Exception e) {
            e.printStackTrace();

        }
        backButton.setPosition(screenWidth - backButton.width - 3, screenHeight - backButton.height - 3);
    }

    /**
     * Runs the entered screen's setup and then records it, so the value stored here wins over any
     * set inside the setup. Back actions in the release and key handlers assign screen directly,
     * so they skip both the setup and layoutTouchButton.
     */
    public void setScreen(int newScreen) {
        switch (newScreen) {
            case screenSplash:
                loadSplash();
                break;

            case screenMenu:
                buildMenu();
                break;

            case screenHelp:
                showHelpScreen();
                break;

            case screenOptions:
                showOptionsScreen();
                break;

            case screenHelpText:
                showHelpTextScreen();
                break;

            case screenAbout:
                showAboutScreen();
                break;

            case screenStart:
                
                // Marks a game as begun, so the next buildMenu shows continue, then hands control
                // to the game.
                hasSave = true;
                game.changeMode(game.STATE_READY);
                game.enterStartScreen();
                break;
        }
        screen = newScreen;

        // Runs for every screen change made through here, whatever the screen.
        game.layoutTouchButton();
    }

    /**
     * Arms the button under the touch point; the action waits for handleRelease. Only buttons that
     * paint shows for the current screen and flags are tested.
     */
    protected void handlePress(int x, int y) {

        boolean b = false;
        switch (screen) {
            case screenMenu:
                // Continue is tried first; if it misses, the else-if chain arms at most one other
                // button. A hit on exit arms it but leaves selection alone.
                if (hasSave) {
                    if(continueButton.pressAt(x, y)){
                        selection = 0;
                        b = true;
                    }
                }
                if (!b) {
                    if (playButton.pressAt(x, y)) {
                            selection = 1;
                    }else
                    if (optionButton.pressAt(x, y)) {
                            selection = 2;
                     }else
                        if (helpButton.pressAt(x, y)) {//how to play
                            selection = 3;                               
                        }else
                            if(aboutButton.pressAt(x, y)) {
                                selection = 4;
                            }else exitButton.pressAt(x, y);
                }
                break;
            // Only the variant of each toggle that paint shows for the current flag is tested.
            case screenOptions:
                if (soundOn) {
                    if (soundOnButton.pressAt(x, y)) {
                        optionCursor = 0;
                    }
                } else {
                    if (soundOffButton.pressAt(x, y)) {
                        optionCursor = 0;
                    }
                }
                // b is set only by a vibrate hit, so back is still tested after a sound hit.
                if (vibrateOn) {
                    if (vibrateOnButton.pressAt(x, y)) {
                        optionCursor = 1;
                        b = true;
                    }
                } else {
                    if (vibrateOffButton.pressAt(x, y)) {
                        optionCursor = 1;
                        b = true;
                    }
                }
                if (!b) {
                    backButton.pressAt(x, y);
                }
                break;
            case screenHelpText:
                // The raw touch y is kept for this screen.
                touchY = y;
                if (!b) {
                    b = helpPanel.pressAt(x, y);
                    // A miss on the panel that falls in the 30-pixel strip at the right screen
                    // edge, strictly within the panel's vertical span, stores its y in
                    // helpPanel.pressY.
                    if (!b && x > screenWidth - 30) {
                        if (y > helpPanel.y && y < helpPanel.y + helpPanel.height) {
                            helpPanel.pressY = y;
                        }
                    }
                }
                if(!b){
                 backButton.pressAt(x, y);
                }
                break;
            case screenAbout:
                backButton.pressAt(x, y);
                break;
        }
    }

    /**
     * Each release call disarms its button whether or not the point still hits; a button fires
     * only if the release point is also inside it.
     */
    protected void handleRelease(int x, int y) {
        boolean b = false;
        switch (screen) {
            case screenMenu:
                // Exit is checked first and leaves the application at once.
                b = exitButton.release(x, y);
                 if (b) {
                     selection = 6;
                     game.midlet.exit();
                     break;
                 }
                 // Continue goes through activateSelection with selection 0, which calls
                 // startGame.
                 if (hasSave) {
                     b = continueButton.release(x, y);
                     if (b) {
                      selection = 0;
                      activateSelection();
                     }
                 }
                // The first button whose release fires triggers its action and ends the checks.
                if (!b) {
                    b = playButton.release(x, y);
                    if (b) {
                      selection = 1;
                      activateSelection();
                      break;
                    }
                    b = optionButton.release(x, y);
                    if (b) {
                      selection = 2;
                      activateSelection();
                      break;
                    }
                    b = helpButton.release(x, y);
                    if (b) {
                      selection = 3;
                      activateSelection();
                      break;
                    }
                    b = aboutButton.release(x, y);
                    if (b) {
                      selection = 4;
                      activateSelection();
                      break;
                    }
                }
                break;
            case screenHelp:
                b = backButton.release(x, y);
                if (b) {
                    screen = screenMenu;
                }
                break;
            case screenOptions:
                // Toggles flip on release, not press, and the new flag swaps which variant paint
                // and the next press use. Nothing is saved here; settings are saved when back is
                // released.
                if (soundOn) {
                    b = soundOnButton.release(x, y);
                    if (b) {
                        soundOn = false;
                    }
                } else {
                    b = soundOffButton.release(x, y);
                    if (b) {
                        soundOn = true;
                    }
                }
                if (vibrateOn) {
                    b = vibrateOnButton.release(x, y);
                    if (b) {
                        vibrateOn = false;
                    }
                } else {
                    b = vibrateOffButton.release(x, y);
                    if (b) {
                        vibrateOn = true;
                    }
                }

                // b holds only the vibrate result here, so back is tried whenever vibrate did not
                // fire.
                if (!b) {
                    b = backButton.release(x, y);
                    if (b) {
                        saveSettings();
                        screen = screenMenu;
                    }
                }
                break;
            case screenHelpText:
                b = backButton.release(x, y);
                if (b) {
                    screen = screenMenu;
                    break;
                }
                // Reached only when back did not fire; this disarms the panel.
                helpPanel.release(x, y);
                break;
            case screenAbout:
                b = backButton.release(x, y);
                if (b) {
                    screen = screenMenu;
                }
                break;
            
        }
    }

    /**
     * Continues the current game; reached through selection 0.
     */
    void startGame() {
        game.enterContinueScreen();
    }

    /**
     * Maps selection to its action: 0 continue, 1 new game through screenStart, 2 to 4 the
     * sub-screens, 5 exit, 6 the store link.
     */
    private void activateSelection() {
        switch (selection) {
            case 0:
                startGame();
                break;
            case 1:
                setScreen(screenStart);
                break;
            case 2:
                setScreen(screenOptions);
                break;
            case 3:
                setScreen(screenHelpText);
                break;
            case 4:
                setScreen(screenAbout);
                break;
            case 5:
                game.midlet.exit();
                break;
            case 6:
                game.openStoreLink();
                break;
        }
    }

    /**
     * Key 1 does nothing; 2 and 8 step the menu selection, the option cursor or the help scroll; 5
     * activates. The right soft key and '#' return from any sub-screen to the menu and save, while
     * the left soft key and '*' have no effect. heldKey is cleared on every call.
     */
    public void handleKey(int key) {
        if ((key != game.leftSoftcode && key != '*') && (key != ('#') && key != game.rightSoftcode)) {
            if (key == '1') {
                // reserved, no action
            } else if (key == '2') {
                switch (screen) {
                    case screenMenu:
                        if (hasSave) {
                            // Stepping up wraps by adding n - 1 modulo n, which avoids a negative
                            // result; n is 6, or 7 when game.adBtn exists. With no ad button,
                            // selection 0 gives (0 + 5) % 6 = 5.
                            selection = (selection + (game.adBtn != null ? 6 : 5)) % (game.adBtn != null ? 7 : 6);
                        } else {
                            // Without a save, selection 0 is skipped: going up from 1 reaches 0,
                            // which wraps to 5, or to 6 with an ad button.
                            selection--;
                            if (selection == 0) {
                                selection = game.adBtn != null ? 6 : 5;
                            }
                        }
                        break;
                    case screenOptions:
                        if (optionCursor > 0) {
                            optionCursor--;
                        } else {
                            // The cursor wraps over 0 to 1, or over 0 to 2 when the store entry
                            // exists.
                            optionCursor = (byte) (game.adBtn != null ? 2 : 1);
                        }
                        break;
                    case screenHelpText:
                        // scrollOffset stays between 0 and 16; key 2 raises it and key 8 lowers
                        // it.
                        if (scrollOffset < 16) {
                            scrollOffset++;
                        }
                        break;
                }

                game.heldKey = 0;
            } else if (key == '8') {
                switch (screen) {
                    case screenMenu:
                        if (hasSave) {
                            // With a save, stepping down past the last entry wraps to 0.
                            selection = (selection + 1) % (game.adBtn != null ? 7 : 6);
                        } else {
                            selection++;
                            // Without a save the wrap lands on 1, so the keys skip continue.
                            if (selection == (game.adBtn != null ? 7 : 6)) {
                                selection = 1;
                            }
                        }
                        break;
                    case screenOptions:
                        if (optionCursor < (game.adBtn != null ? 2 : 1)) {
                            optionCursor++;
                        } else {
                            optionCursor = 0;
                        }
                        break;
                    case screenHelpText:
                        if (scrollOffset >= 1) {
                            scrollOffset--;
                        }//0 lowest
                        break;
                }
            } else if (key == '5') {
                switch (screen) {
                    case screenMenu:
                        activateSelection();
                        break;
                    case screenOptions:
                        if (optionCursor == 0) {
                            soundOn = !soundOn;
                        } else if (optionCursor == 1) {
                            vibrateOn = !vibrateOn;
                        } else if (optionCursor == 2) {
                            if (game.adBtn != null) {
                                game.openStoreLink();
                            }
                        }
                        // Unlike a touch toggle, a key toggle is saved at once.
                        saveSettings();
                        break;
                    case screenHelpText:
                        if (game.adBtn != null) {
                            game.openStoreLink();
                        }
                        break;
                    case screenAbout:
                        if (game.adBtn != null) {
                            game.openStoreLink();
                        }
                        break;
                }
            }
        } else if (key != game.leftSoftcode && key != '*') {
            // right soft key and '#' go back to the menu
            switch (screen) {
                case screenHelp:
                case screenOptions:
                case screenHelpText:
                case screenAbout:
                    // Leaving a sub-screen this way also saves, whether or not anything changed.
                    screen = screenMenu;
                    saveSettings();
                    break;
            }
        }
        game.heldKey = 0;
    }

    /**
     * Only the splash screen advances over time.
     */
    public void update() {
        switch (screen) {
            case screenSplash:
                // Past tick 60 the splash art is cleared so buildMenu loads the menu background,
                // then the menu is entered and the game loader started.
                if (game.globalTick > 60) {
                    backgroundImage = null;
                    setScreen(screenMenu);
                    game.startLoader();
                }
                break;
        }

    }

    /**
     * Buttons are first drawn in their own state, then the selected one is drawn again with state
     * forced to 1 and put back to 0, unless it is already pressed, so the highlight never changes
     * the real state.
     */
    public void paint(Graphics g) {
        g.setFont(font);
        switch (screen) {
            case screenSplash:
                // Ticks 0 to 39 show the logo centred on white; from tick 40 the splash picture
                // shows until update moves to the menu.
                if (game.globalTick < 40) {
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case screenMenu:
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // The game logo is centred on x = 75 at y = 60.
                g.drawImage(gameLogoImage, 75 - (gameLogoImage.getWidth() >> 1), 60, Graphics.TOP | Graphics.LEFT);
                if(hasSave) continueButton.paintWithOverlay(g);
                playButton.paintWithOverlay(g);
                optionButton.paintWithOverlay(g);
                helpButton.paintWithOverlay(g);
                aboutButton.paintWithOverlay(g);
                // The clip is reset to the full screen before the exit button is drawn.
                g.setClip(0, 0, screenWidth, screenHeight);
                exitButton.paintWithOverlay(g);

                switch (selection) {
                    case 0:
                        // Selection 0 is highlighted only while continue exists.
                        if (hasSave) {
                            if (continueButton.state == 0) {
                                continueButton.state = 1;
                                continueButton.paintWithOverlay(g);
                                continueButton.state = 0;
                            }
                        }
                        break;
                    case 1:
                        if (playButton.state == 0) {
                            playButton.state = 1;
                            playButton.paintWithOverlay(g);
                            playButton.state = 0;
                        }
                        break;
                    case 2:
                        if (optionButton.state == 0) {
                            optionButton.state = 1;
                            optionButton.paintWithOverlay(g);
                            optionButton.state = 0;
                        }
                        break;
                    case 3:
                        if (helpButton.state == 0) {
                            helpButton.state = 1;
                            helpButton.paintWithOverlay(g);
                            helpButton.state = 0;
                        }
                        break;
                    case 4:
                        if (aboutButton.state == 0) {
                            aboutButton.state = 1;
                            aboutButton.paintWithOverlay(g);
                            aboutButton.state = 0;
                        }
                        break;
                    case 5:
                        if (exitButton.state == 0) {
                            exitButton.state = 1;
                            exitButton.paintWithOverlay(g);
                            exitButton.state = 0;
                        }
                        break;
                }
                break;
            case screenOptions:
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(optionTopImage, 160 - (optionTopImage.getWidth() >> 1), 56, Graphics.TOP | Graphics.LEFT);
                g.setColor(0x000000);
                // A black panel sits behind the toggles, and only the variant matching each flag
                // is drawn; cursor value 2 draws no highlight here.
                g.fillRect(80, 88, 160, 114);
                if (soundOn) {
                    soundOnButton.paint(g);
                } else {
                    soundOffButton.paint(g);
                }

                if (vibrateOn) {
                    vibrateOnButton.paint(g);
                } else {
                    vibrateOffButton.paint(g);
                }
                if (optionCursor == 0) {
                    if (soundOn) {
                        if (soundOnButton.state == 0) {
                            soundOnButton.state = 1;
                            soundOnButton.paint(g);
                            soundOnButton.state = 0;
                        }
                    } else if (soundOffButton.state == 0) {
                        soundOffButton.state = 1;
                        soundOffButton.paint(g);
                        soundOffButton.state = 0;
                    }
                } else if (optionCursor == 1) {
                    if (vibrateOn) {
                        if (vibrateOnButton.state == 0) {
                            vibrateOnButton.state = 1;
                            vibrateOnButton.paint(g);
                            vibrateOnButton.state = 0;
                        }
                    } else if (vibrateOffButton.state == 0) {
                        vibrateOffButton.state = 1;
                        vibrateOffButton.paint(g);
                        vibrateOffButton.state = 0;
                    }
                }
                backButton.paint(g);
                break;
            case screenHelpText:
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(helpTopImage, 160 - (helpTopImage.getWidth() >> 1), 57, Graphics.TOP | Graphics.LEFT);
                g.setColor(0x000000);
                // Black frame extending 5 pixels beyond the panel on every side.
                g.fillRect(helpPanel.x - 5, helpPanel.y - 5, helpPanel.width + 10, helpPanel.height + 10);
                g.setFont(TextUtil.smallFont);
                g.setColor(0xFFFFFF);
                // Clipping to the panel cuts any wrapped line that runs below it, and the
                // full-screen clip is restored before the back button. The HCENTER | VCENTER
                // anchor makes drawWrappedText centre each line horizontally, starting from the
                // panel's top.
                g.setClip(helpPanel.x, helpPanel.y, helpPanel.width, helpPanel.height);
                TextUtil.drawWrappedText(helpPanel.label, g, helpPanel.x, helpPanel.y, helpPanel.width, Graphics.HCENTER | Graphics.VCENTER);
                g.setClip(0, 0, screenWidth, screenHeight);
                backButton.paint(g);
                break;
            case screenAbout:
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(aboutTopImage, 160 - (aboutTopImage.getWidth() >> 1), 56, Graphics.TOP | Graphics.LEFT);
                g.drawImage(aboutLogoImage, 160 - (aboutLogoImage.getWidth() >> 1), 90, Graphics.TOP | Graphics.LEFT);
                backButton.paint(g);
                break;
            case screenLoading:
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(gameLogoImage, 0, screenHeight - gameLogoImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                backButton.paint(g);
                break;
        }
    }

    protected void handleDrag(int x, int y) {
    }

    /**
     * Record layout is two booleans, sound then vibrate, one byte each from DataOutputStream.
     * Record 1 is overwritten when any record exists; otherwise the data is added, and RMS numbers
     * the first record in a new store 1. Errors are printed and the flags then live only in
     * memory.
     */
    public void saveSettings() {
        try {

            settingStore = RecordStore.openRecordStore("Settings", true);
            ByteArrayOutputStream byteOut;
            DataOutputStream dataOut;
            byte[] data;

            //save Setting data
            byteOut = new ByteArrayOutputStream(60);
            dataOut = new DataOutputStream(byteOut);
            dataOut.writeBoolean(soundOn);
            dataOut.writeBoolean(vibrateOn);
            // Flush the stream to the byte array
            dataOut.flush();

            // Close the data output stream
            dataOut.close();
            // Get the binary representation of the data
            data = byteOut.toByteArray();
            dataOut.close();

            if (settingStore.getNumRecords() > 0) {
                settingStore.setRecord(1, data, 0, data.length);
            } else {
                settingStore.addRecord(data, 0, data.length);
            }

            settingStore.closeRecordStore();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads record 1 in the same order saveSettings writes it; an empty store gives both flags
     * true. On an exception the flags keep their current values.
     */
    public void loadSettings() {
        try {
            settingStore = RecordStore.openRecordStore("Settings", true);
            if (settingStore.getNumRecords() > 0) {
                ByteArrayInputStream byteIn;
                DataInputStream dataIn;

                byte[] data = settingStore.getRecord(1);
                // Prepare input streams for reading
                byteIn = new ByteArrayInputStream(data);
                dataIn = new DataInputStream(byteIn);
                soundOn = dataIn.readBoolean();
                vibrateOn = dataIn.readBoolean();
                dataIn.close();
            } else {
                soundOn = true;
                vibrateOn = true;
            }
            settingStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
