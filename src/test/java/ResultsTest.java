/*
 * Drives the results screen reached by losing wave 1 and checks its choices: play again, back to
 * the menu and the store link. It also checks NumberRenderer drawing. lose() zeroes armor so the
 * whole of health is taken as damage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class ResultsTest {

    static ShootGameCanvas lose() throws InterruptedException {
        ShootGameCanvas game = Phone.play();
        // With no armor the damage comes off health, dropping it to zero and ending the game lost.
        game.armor = 0;
        game.takeDamage(game.health);
        return game;
    }

    /** Waits until the results screen has been up for more than the given frames. */
    static void shownFor(ShootGameCanvas game, int frames) throws InterruptedException {
        long end = Phone.deadline();
        while (game.resultCounter <= frames) {
            Phone.await(end);
        }
    }

    @Test
    public void againStartsANewGameAndMenuLeavesWithoutContinue() throws Exception {
        ShootGameCanvas game = lose();
        shownFor(game, 40);
        Phone.tap(game.nextBtn);
        Phone.frames(1);
        assertEquals(game.STATE_READY, game.gameMode);
        // The next button starts a fresh game at the ready screen with health back to 73.
        assertEquals(73, game.health);

        game = lose();
        shownFor(game, 10);
        // One step down and then 5 picks the menu choice, which drops the save, so the menu
        // highlights item 1.
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(game.STATE_MENU, game.gameMode);
        assertFalse(game.menu.hasSave);
        assertEquals(1, game.menu.selection);
    }

    @Test
    public void storeChoiceHandsALinkToThePlatform() throws Exception {
        final Vector requests = new Vector();
        // The listener collects the text of each message MicroEmulator shows, and the store
        // request is expected there ending with the chosen link.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                requests.addElement(text);
            }
        });
        ShootGameCanvas game = lose();
        shownFor(game, 10);
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Canvas.KEY_NUM8);
        assertEquals(2, game.menuSel);
        // The frame is painted into an offscreen 320 by 240 image, and the pixel just inside
        // adBtn's corner is read with alpha masked off.
        Image screen = Image.createImage(320, 240);
        game.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, game.adBtn.x + 1, game.adBtn.y + 1, 1, 1);
        assertEquals("the chosen store button is highlighted", 0xff9900, pixel[0] & 0xffffff);

        // The link is read before 5 is pressed, using the linkIndex current at that time.
        String link = game.adLinks[game.linkIndex];
        Phone.press(Canvas.KEY_NUM5);
        long end = Phone.deadline();
        while (requests.isEmpty()) {
            Phone.await(end);
        }
        assertTrue(requests.elementAt(0).toString().endsWith(link));
    }

    @Test
    public void digitsDrawTheirOwnSliceAndOtherSignsNone() {
        final Vector drawn = new Vector();
        Graphics g = new Graphics() {
            public void drawImage(Image img, int x, int y, int anchor) {
                drawn.addElement(new Integer(x));
            }
        };
        NumberRenderer text = new NumberRenderer();
        // Both calls draw "-1:" at x 100, and the expected list holds the x of each drawImage call
        // from both.
        text.drawSmallText("-1:", g, 100, 0, 0);
        text.drawLargeText("-1:", g, 100, 0, 0);
        assertEquals("[89, 2, 88, -7]", drawn.toString());
    }
}
