/*
 * Drives the shared game's main menu by keys and taps, and calls MainMenu and TextUtil directly.
 * It checks how far the highlight may wrap, which depends on hasSave and the store button. It also
 * covers the options, help and about screens, and that option changes outlive the MainMenu
 * instance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

    ShootGameCanvas game;

    @Before
    public void atMenu() throws Exception {
        game = Phone.menu();
    }

    @Test
    public void keysMoveTheHighlightAndTapsOpenItems() throws Exception {
        assertEquals(1, game.menu.selection);
        Phone.press(Canvas.KEY_NUM2);
        // Without a save, Continue at 0 is skipped, so moving up from 1 wraps to the last item.
        assertEquals("wraps to the store item", 6, game.menu.selection);
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Canvas.KEY_NUM8);
        // Down from 6 wraps back to 1, then moves on to 2, the options item.
        assertEquals(2, game.menu.selection);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(game.menu.screenOptions, game.menu.screen);

        Phone.press(Canvas.KEY_POUND);
        Phone.tap(game.menu.helpButton);
        assertEquals(game.menu.screenHelpText, game.menu.screen);
    }

    @Test
    public void highlightWrapsWithAndWithoutContinueAndStore() {
        MainMenu menu = game.menu;
        Button store = game.adBtn;
        // With a save the range is 0 to 6, with adBtn null it ends at 5, and without a save it
        // starts at 1; each step below crosses one of these ends.
        menu.hasSave = true;
        menu.selection = 0;
        menu.handleKey('2');
        assertEquals(6, menu.selection);
        menu.handleKey('8');
        assertEquals(0, menu.selection);

        game.adBtn = null;
        menu.handleKey('2');
        assertEquals(5, menu.selection);
        menu.hasSave = false;
        menu.handleKey('8');
        assertEquals(1, menu.selection);
        menu.handleKey('2');
        assertEquals(5, menu.selection);
        // game is shared by every test in the JVM, so the store button is put back.
        game.adBtn = store;
    }

    @Test
    public void optionsToggleAndAreReadAtTheNextStart() throws Exception {
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(game.menu.screenOptions, game.menu.screen);
        // 5 toggles the highlighted option, 8 moves to the next and 5 toggles that one; the test
        // expects sound and vibration both off afterwards.
        Phone.press(Canvas.KEY_NUM5);
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Canvas.KEY_NUM5);
        assertFalse(game.menu.soundOn);
        assertFalse(game.menu.vibrateOn);
        // -7 is held for two frames by hand, as press does, to leave options for the menu.
        game.keyPressed(-7);
        Phone.frames(2);
        game.keyReleased(-7);
        assertEquals(game.menu.screenMenu, game.menu.screen);

        // A fresh MainMenu shows both options off, so the toggles were stored beyond the first
        // instance.
        MainMenu nextStart = new MainMenu(game, game.numberRenderer);
        assertFalse(nextStart.soundOn);
        assertFalse(nextStart.vibrateOn);
    }

    @Test
    public void helpShowsItsTextAndGoesBack() throws Exception {
        for (int i = 0; i < 2; i++) {
            Phone.press(Canvas.KEY_NUM8);
        }
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(game.menu.screenHelpText, game.menu.screen);
        assertNotNull(game.menu.helpPanel.label);
        Phone.press(Canvas.KEY_POUND);
        assertEquals(game.menu.screenMenu, game.menu.screen);
    }

    @Test
    public void aboutShowsAndItsBackButtonGoesBack() throws Exception {
        Phone.tap(game.menu.aboutButton);
        assertEquals(game.menu.screenAbout, game.menu.screen);
        assertNotNull(game.menu.aboutLogoImage);
        Phone.tap(game.menu.backButton);
        assertEquals(game.menu.screenMenu, game.menu.screen);
    }

    @Test
    public void helpTextWrapsAtSpacesAndAtItsLineBreak() {
        final Font font = TextUtil.smallFont;
        final Vector lines = new Vector();
        // This stub Graphics reports the test font and records each substring passed to
        // drawSubstring as one line.
        Graphics g = new Graphics() {
            public Font getFont() {
                return font;
            }

            public void drawSubstring(String text, int offset, int length, int x, int y, int anchor) {
                lines.addElement(text.substring(offset, offset + length));
            }
        };
        // The width fits "aaa bbb" by one pixel, so "ccc" wraps at its space and "ddd" starts
        // after the line break.
        TextUtil.drawWrappedText("aaa bbb ccc\nddd", g, 0, 0, font.stringWidth("aaa bbb") + 1,
                Graphics.TOP | Graphics.LEFT);
        assertEquals("[aaa bbb, ccc, ddd]", lines.toString());

        lines.removeAllElements();
        // Only "aaa" fits, so the long word must be split into pieces no wider than that; joined,
        // the pieces must give back every letter without the spaces or the break.
        int width = font.stringWidth("aaa") + 1;
        TextUtil.drawWrappedText("aaa bbbbbbbbbb\nc", g, 0, 0, width, Graphics.TOP | Graphics.LEFT);
        String all = "";
        for (int i = 0; i < lines.size(); i++) {
            assertTrue(font.stringWidth((String) lines.elementAt(i)) <= width);
            all += lines.elementAt(i);
        }
        assertEquals("a word too wide before a line break is cut, not lost", "aaabbbbbbbbbbc", all);
    }
}
