/*
 * Boots the MIDlet headless itself and checks that the splash screen shows first. It then waits
 * for the main menu and expects menu mode with more than 60 frames passed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashThenMainMenu() throws Exception {
        org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "ShootMidlet"});
        ShootGameCanvas game = ShootMidlet.midlet.mainCanvas;
        assertEquals(game.menu.screenSplash, game.menu.screen);
        long end = Phone.deadline();
        while (game.menu.screen != game.menu.screenMenu) {
            Phone.await(end);
        }
        assertTrue(game.globalTick > 60);
        assertEquals(game.STATE_MENU, game.gameMode);
    }
}
