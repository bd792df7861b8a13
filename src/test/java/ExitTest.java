/*
 * Opens the menu, records every MicroEmulator log message, then presses 2, 2, 5. From item 1 this
 * wraps through the store item to item 5 and chooses it. The test passes once "notifyDestroyed" is
 * logged and fails only through Phone.await's timeout.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

public class ExitTest {

    @Test
    public void exitNotifiesTheHost() throws Exception {
        ShootGameCanvas game = Phone.menu();
        final Vector log = new Vector();
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event) {
                log.addElement(event.getMessage());
            }
        });
        Phone.press(Canvas.KEY_NUM2);
        Phone.press(Canvas.KEY_NUM2);
        Phone.press(Canvas.KEY_NUM5);
        long end = Phone.deadline();
        while (!log.contains("notifyDestroyed")) {
            Phone.await(end);
        }
    }
}
