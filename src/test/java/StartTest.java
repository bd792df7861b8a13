import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashThenMainMenu() throws Exception {
        org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "ShootMidlet"});
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline
                && (ShootMidlet.midlet == null || ShootMidlet.midlet.mainCanvas == null || ShootMidlet.midlet.mainCanvas.menu.screen != 1)) {
            Thread.sleep(20);
        }
        assertEquals(1, ShootMidlet.midlet.mainCanvas.menu.screen);
    }
}
