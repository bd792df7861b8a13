/*
 * Draws strings of digits and colons from two bitmap strips, one small and one large. For each
 * glyph it clips the Graphics to one glyph cell and shifts the strip so the wanted glyph falls
 * inside the clip. Both draw methods save the caller's clip, draw left to right from x (anchor 0)
 * or right to left ending at x (anchor 2), and restore the clip afterwards.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NumberRenderer{
	public Image[] images;
    public Image digitsSmall, digitsLarge;
   
    /**
     * A character's index here is its column in the strip images; characters that are not found
     * are skipped and x does not move.
     */
    private String digits = "0123456789:";
    public static final byte[][] widthTable = {
	     {   4,   8,  15,  13,  19,  15,   4,   8,   8,   8, 
	         14,   4,   8,   4,   9,  12,   8,  12,  12,  13, 
	         12,  12,  12,  12,  12,   4,   4,  12,  13,  13, 
	         12,  23,  15,  14,  15,  15,  14,  13,  17,  15, 
	          5,  10,  15,  12,  18,  15,  17,  14,  17,  17, 
	         14,  14,  15,  15,  23,  15,  17,  14,   6,   9, 
	          6,  10,  14,   5,  12,  12,  10,  12,  12,   9, 
	         12,  12,   4,   6,  11,   4,  17,  12,  12,  12, 
	         12,   8,  10,   6,  12,  13,  18,  11,  13,  12, 
	          9,   4,   9,  14,   0,   0, 
	      } 
	};
    public final byte[] spacing = new byte[]{23,25};
    public NumberRenderer(){
       
        // Any load failure is ignored, and the strip images stay null.
        try{images      = new Image[1];  
            digitsSmall  = Image.createImage("/res/drawstring/number1.png");
            digitsLarge  = Image.createImage("/res/drawstring/number2.png");

        } catch(Exception e){}
    }
    
    /**
     * Small strip: 11-pixel cells, with digits advancing 12 and a colon 4.
     */
    public void drawSmallText(String text, Graphics g, int _x, int _y, int anchor){
    
       int _cx = g.getClipX();
	   int _cy = g.getClipY();
	   int _cw = g.getClipWidth();
	   int _ch = g.getClipHeight();
	   
       
       int _d = 0;
       if(anchor == 0){
         
           for(byte c = 0; c < text.length(); c++){
              _d = digits.indexOf(text.charAt(c));              
              if(_d == digits.indexOf(":")) {
                 g.setClip(_x, _y, 11, 11);
                 // Example: '7' has index 7, so the strip is drawn at x - 77 and the 11-wide clip
                 // at x shows only its eighth cell.
                 g.drawImage(digitsSmall, _x-(_d*11), _y, Graphics.TOP | Graphics.LEFT);
                 // Example: '12:5' at x 0 puts '1' at 0, '2' at 12, ':' at 24 and '5' at 28.
                 _x += 4;
              } else if(_d > -1) {
                  g.setClip(_x, _y, 11, 11);
                  g.drawImage(digitsSmall, _x-(_d*11), _y, Graphics.TOP | Graphics.LEFT);
                  _x += 12;
              }
           }
       } else if(anchor == 2) {
           
           // With the right anchor, x is the left edge of the last glyph, and each drawn
           // character, colon included, moves x 12 to the left.
           for(int c = text.length()-1; c >= 0; c--) {
               _d = digits.indexOf(text.charAt(c));
               
               if(_d > -1) {
                  g.setClip(_x, _y, 11, 11);
                  g.drawImage(digitsSmall, _x-(_d*11), _y, Graphics.TOP | Graphics.LEFT);
                  
                  if(anchor == 2)
                      _x -= 12;
               }
           }
       }
       
       // Restoring the caller's clip keeps later drawing unaffected.
       g.setClip(_cx, _cy, _cw, _ch);
    }
    
     /**
      * Same as drawSmallText but with the large strip: 12-pixel cells, with digits advancing 13
      * and a colon 6.
      */
     public void drawLargeText(String text, Graphics g, int _x, int _y, int anchor){
    
       int _cx = g.getClipX();
	   int _cy = g.getClipY();
	   int _cw = g.getClipWidth();
	   int _ch = g.getClipHeight();
	   
       
       int _d = 0;
       if(anchor == 0){
         
           for(byte c = 0; c < text.length(); c++){
              _d = digits.indexOf(text.charAt(c));              
              if(_d == digits.indexOf(":")) {
                 g.setClip(_x, _y, 12, 11);
                 g.drawImage(digitsLarge, _x-(_d*12), _y, Graphics.TOP | Graphics.LEFT);
                 _x += 6;
              } else if(_d > -1) {
                  g.setClip(_x, _y, 12, 11);
                  g.drawImage(digitsLarge, _x-(_d*12), _y, Graphics.TOP | Graphics.LEFT);
                  _x += 13;
              }
           }
       } else if(anchor == 2) {
           
           for(int c = text.length()-1; c >= 0; c--) {
               _d = digits.indexOf(text.charAt(c));
               
               if(_d > -1) {
                  g.setClip(_x, _y, 12, 11);
                  g.drawImage(digitsLarge, _x-(_d*12), _y, Graphics.TOP | Graphics.LEFT);
                  
                  if(anchor == 2)
                      _x -= 13;
               }
           }
       }
       
       g.setClip(_cx, _cy, _cw, _ch);
    }
    
}
