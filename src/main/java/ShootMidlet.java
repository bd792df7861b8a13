/*
 * MIDlet entry point that creates the game canvas on the first start and shows it. It keeps a
 * static self reference and a shared Random, and provides exit and a vibrate that follows the menu
 * setting.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ShootMidlet extends MIDlet {
  ShootGameCanvas mainCanvas;
  Display displaygame;
  static ShootMidlet midlet;
  Random rnd;

  public void pauseApp() {
  }

  public void destroyApp(boolean flag) {
  }

  public void exit() {
    destroyApp(true);
    notifyDestroyed();
  }

  public void vibrate() {
    try {
      if(mainCanvas.menu.vibrateOn)
        displaygame.vibrate(35);
    }
    catch(Exception e) { }
  }
  
  public ShootMidlet() {
    midlet = this;
    rnd = new Random();
  }

  public void startApp() {
    // Later starts reuse the existing canvas, so game state carries over.
    if (mainCanvas == null)
    {
      mainCanvas = new ShootGameCanvas(midlet);
    }
    displaygame = Display.getDisplay(midlet);
    displaygame.setCurrent(mainCanvas);
  }
}
