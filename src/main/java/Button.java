/*
 * Holds one touch button: its rectangle, a pressed state of 0 or 1, and either images or fill
 * colours to draw it. A press arms the button only when the point hits it, and release reports a
 * click only when the release point hits it too, so dragging off cancels the click. paint and
 * paintWithOverlay pick the image or colour by indexing with state. The colour branch is used only
 * when images is null, as it is after the colour constructor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Button {

   /**
    * Top-left corner; hit tests and drawing both start here.
    */
   int x;
   int y;
   int width;
   int height;
   /**
    * 0 when idle, 1 while armed by pressAt; also the index into images and colors.
    */
   byte state = 0;
   byte mode  = 1; // 2 uses pixel collision, otherwise the bounding box is tested
   /**
    * Index 0 is the normal image, 1 the pressed one, 2 an optional overlay.
    */
   Image[] images;
   /**
    * A 2x2 sprite, made lazily, that stands for the touch point in pixel collision.
    */
   Sprite sprite;
   int[] colors = {0x000000, 0xFF0000};
   String label = "button";
   int textColor = 0;
   int textX, textY; // label position when drawn without images
/**
 * Shared across all buttons; numbers each new label.
 */
static byte count;
   boolean selected;
   /**
    * Last point given to pressAt that hit the button; release rewrites it with the release point
    * when that also hits.
    */
   int pressX;
   int pressY;

   public void setPosition(int xPos, int yPos){
        // The label moves by the same delta as the corner, so it keeps its offset: moving from
        // (0,0) to (10,20) adds 10 to textX and 20 to textY.
        textX += xPos - x;
        textY += yPos - y;
        x = xPos;
        y = yPos;
    }


   public Button(){
       images = new Image[2];
   }

   /**
    * images stays null here, so both paint methods take the colour branch; a colour of -1 skips
    * the fill.
    */
   public Button(int x, int y, int width, int height, int color0, int color1) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      colors[0] = color0;
      colors[1] = color1;
      mode = 1; 
      count++;
      label = "button" + count;
      textX = x + 5;
      textY = y + 5;
   }

   /*Create a button with a normal state and an active state*/
   public Button(int x, int y, String img0, String img1) {
      this.x = x;
      this.y = y;
      // Always null at this point, since the field has no initializer.
      if (images == null){
          images = new Image[2];
      }
      // A failed load is swallowed and leaves the slot null.
      try {
         images[0] = Image.createImage(img0);
      } catch (Exception e) {}
      try {
         images[1] = Image.createImage(img1);
      } catch (Exception e) {}
      // With no pressed image, the normal one is drawn in both states.
      if (images[1] == null && images[0] != null) {
         images[1] = images[0];
      }
      // Size comes from the first image that loaded; if neither loaded, width and height stay 0
      // and the rectangle test never hits.
      if (images[0] != null) {
         width = images[0].getWidth();
         height = images[0].getHeight();
      } else if (images[1] != null) {
         width = images[1].getWidth();
         height = images[1].getHeight();
      }
      mode = 1; //assume rectangular
      count++;
      label = "button" + count;
   }

   /*Create a button with a normal state,an active state and an overlay*/
   public Button(int x, int y, String img0, String img1, String img2) {
      this.x = x;
      this.y = y;
      if (images == null){
          images = new Image[3];
      }
      try {
         images[0] = Image.createImage(img0);
      } catch (Exception e) {}
      try {
         images[1] = Image.createImage(img1);
      } catch (Exception e) {}
      try{
       // The overlay is optional; a missing one is simply not drawn.
       images[2] = Image.createImage(img2);
      }catch(Exception e){}
      if (images[1] == null && images[0] != null) {
         images[1] = images[0];
      }
      if (images[0] != null) {
         width = images[0].getWidth();
         height = images[0].getHeight();
      } else if (images[1] != null) {
         width = images[1].getWidth();
         height = images[1].getHeight();
      }
      mode = 1; //assume rectangular
      count++;
      label = "button" + count;
   }

   public void setSelected(boolean b){
       selected = b;
   }

   public boolean pressAt(int x, int y) {
      boolean b = false;
      // An already armed button ignores further presses until release resets it.
      if (state == 0) {
         if (mode == 2 && images != null) {
            if (sprite == null) {
               // With mode 2, images[0], or images[1] if the first is null, is tested against the
               // sprite pixel by pixel, placed at the button's corner.
               sprite = new Sprite( Image.createImage(2,2));
            }
            sprite.setPosition(x, y);
            if (images[0] != null) {
               b = sprite.collidesWith(images[0], this.x, this.y, true);
            } else {
               b = sprite.collidesWith(images[1], this.x, this.y, true);
            }
         } else {
            // Half-open bounds: with x 10 and width 20, columns 10 to 29 hit and 30 misses.
            b = x >= this.x && x < this.x + width
               && y >= this.y && y < this.y + height;
         }
         if (b){
             state = 1;
             pressX = x;
             pressY = y;
         }
      }
      return b;
   }

   public boolean release(int x, int y) {
      if (state == 1) {
         // Disarm first so pressAt will test the release point; it re-arms only on a hit, which is
         // then cleared and reported as a click.
         state = 0;
         pressAt(x,y);
         if (state == 1) {
            state = 0;
            return true;
         }
      }
      return false;
   }

   public void paint(Graphics g) {
      if (images != null) {
        if(images[state] != null){
          g.drawImage(images[state], x, y, Graphics.TOP | Graphics.LEFT);
        }
      } else {
         // -1 marks a transparent state: the fill is skipped but the label is still drawn.
         if (colors[state] != -1) {
            g.setColor(colors[state]);
            g.fillRect(x, y, width, height);
         }
         g.setColor(textColor);
         g.drawString(label, textX, textY, Graphics.TOP | Graphics.LEFT);
      }
   }
   
   public void paintWithOverlay(Graphics g){
       if (images != null) {
        if(images[state] != null){
          g.drawImage(images[state], x, y,Graphics.TOP | Graphics.LEFT);
          if(images.length > 2 && images[2] != null){
            // Centres the overlay on the button: width 100 and overlay width 40 give x + 50 - 20 =
            // x + 30. It is drawn only over a base image that exists.
            g.drawImage(images[2], x+(width/2)-(images[2].getWidth()>>1), y+(height/2)-(images[2].getHeight()>>1),Graphics.TOP | Graphics.LEFT);
          }
        }
      } else {
         if (colors[state] != -1) {
            g.setColor(colors[state]);
            g.fillRect(x, y, width, height);
         }
         g.setColor(textColor);
         g.drawString(label, textX, textY, Graphics.TOP | Graphics.LEFT);
      }
   }
}
