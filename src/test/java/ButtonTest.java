/*
 * Checks Button hit testing: presses outside the box are refused, and a press inside sets state to
 * 1. Release returns true only after such a press when it ends inside, and it resets state to 0
 * either way.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ButtonTest {

    @Test
    public void pressAndReleaseInsideAndOutside() {
        Button button = new Button(10, 10, 40, 20, 0, 0xFF0000);
        assertFalse(button.pressAt(9, 15));
        assertFalse(button.pressAt(30, 30));
        assertTrue(button.pressAt(30, 15));
        assertEquals(1, button.state);
        assertFalse("released outside", button.release(60, 15));
        assertEquals(0, button.state);
        assertFalse("not pressed", button.release(30, 15));

        button.pressAt(30, 15);
        assertTrue(button.release(40, 20));
        assertEquals(0, button.state);
    }
}
