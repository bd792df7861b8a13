/*
 * Boots the game headless in MicroEmulator and drives its canvas with key and pointer events,
 * pacing itself on the canvas's globalTick frame counter. game is static, so every test in the JVM
 * shares one running instance that menu() brings back to the menu. Each wait polls every 5 ms and
 * fails with "timed out" 20 seconds after its deadline.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

/** Starts the MIDlet as the host does, once in each test JVM, and drives its canvas. */
class Phone {

    static ShootGameCanvas game;

    /** The running game, at the main menu without Continue. */
    static ShootGameCanvas menu() throws InterruptedException {
        long end = deadline();
        if (game == null) {
            org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "ShootMidlet"});
            // It also waits for adBtn, which the tests use as the store button.
            while (ShootMidlet.midlet == null || ShootMidlet.midlet.mainCanvas == null
                    || ShootMidlet.midlet.mainCanvas.adBtn == null) {
                await(end);
            }
            game = ShootMidlet.midlet.mainCanvas;
        }
        game.resumeGame();
        while (game.gameMode != game.STATE_MENU || game.menu.screen != 1) {
            await(end);
        }
        return game;
    }

    /** A new game, at wave 1 once its enemies are out. */
    static ShootGameCanvas play() throws InterruptedException {
        menu();
        press(Canvas.KEY_NUM5);
        long end = deadline();
        while (game.gameMode != game.STATE_READY) {
            await(end);
        }
        press(Canvas.KEY_NUM5);
        // Waiting on levelStart too means the wave intro is over.
        while (game.gameMode != game.STATE_PLAY || game.levelStart) {
            await(end);
        }
        return game;
    }

    static long deadline() {
        return System.currentTimeMillis() + 20000;
    }

    static void await(long end) throws InterruptedException {
        assertTrue("timed out", System.currentTimeMillis() < end);
        Thread.sleep(5);
    }

    static void frames(int count) throws InterruptedException {
        long end = deadline();
        for (int i = 0; i < count; i++) {
            int tick = game.globalTick;
            // A frame counts as done when globalTick changes, so count is measured in game frames,
            // not time.
            while (game.globalTick == tick) {
                await(end);
            }
        }
    }

    /** Holds a key for two frames. */
    static void press(int key) throws InterruptedException {
        game.keyPressed(key);
        frames(2);
        game.keyReleased(key);
    }

    static void tap(Button button) throws InterruptedException {
        // The +2 offset lands the point just inside the button's top-left corner, and a frame
        // passes after both press and release so the game handles each one.
        game.pointerPressed(button.x + 2, button.y + 2);
        frames(1);
        game.pointerReleased(button.x + 2, button.y + 2);
        frames(1);
    }
}
