/*
 * Shares fonts, colours and a word-wrap routine. drawWrappedText draws text one line at a time
 * within a given width, breaking at spaces, at explicit newlines, and inside any single word wider
 * than the line. It measures with the font the Graphics currently holds, so the caller sets the
 * font first.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextUtil {
        
        public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        public static Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        public static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        /**
         * Heights are read once, when the class loads.
         */
        public static int smallFontHeight = smallFont.getHeight();
        public static int mediumFontHeight =  mediumFont.getHeight();
        public static int mediumFontHeightAlt =  mediumFont.getHeight();
        public static int defaultFontHeight = defaultFont.getHeight();
        public static int shadowColor = 0x373737;
        public static int highlightColor = 0x476581;
        public static int textColor = 0x373737;
        public static int whiteColor = 0xffffff;
        public static void drawWrappedText (String text, Graphics g,
	int x, int y, int lineWidth, int anchor)
{

	int startIndex = 0;
	int endIndex = 0;
	Font f = g.getFont();

	// Each pass draws one line starting at startIndex; null or empty text draws nothing.
	while ((text != null) && (text.length() > 0) && (startIndex < text.length())) {
		int searchIndex = startIndex;
		// Grows the line a word at a time: while the text from startIndex still fits, endIndex
		// moves on to the next space.
		while (endIndex < text.length()) {
			int previousEnd = endIndex;
			endIndex = text.indexOf(' ', searchIndex);
			if (endIndex == -1) {
				endIndex = text.length();
			}
			int newlineIndex = text.substring(startIndex, endIndex).indexOf('\n');
			int spaceIndex = text.substring(startIndex, endIndex).indexOf(' ');
			// A newline in the candidate ends the line at that newline, unless it belongs to the
			// first word and the text before it is too wide, in which case the width checks below
			// handle it.
			if (newlineIndex != -1 && (previousEnd > startIndex
					|| f.substringWidth(text, startIndex, newlineIndex) <= lineWidth)) {
				// an explicit line break ends the line, or the word before it is cut below
				endIndex = startIndex + newlineIndex;
				// If the text up to the newline is too wide, the line falls back to the last word
				// end that fit.
				if (f.substringWidth(text, startIndex, endIndex - startIndex) > lineWidth) {
					endIndex = previousEnd;
				}
				break;
			}
			if (f.substringWidth(text, startIndex, endIndex - startIndex) <= lineWidth) {
				searchIndex = endIndex + 1;
				continue;
			}
			// When the candidate holds more than one word, the line ends after the last word that
			// fit.
			if (spaceIndex != -1) {
				endIndex = previousEnd;
				break;
			}
			// a single word wider than the line is cut at the width
			int charCount;
			// Counts characters until the width reaches lineWidth and keeps one fewer, then draws
			// that piece as its own line.
			for (charCount = 1; f.substringWidth(text, startIndex, charCount) < lineWidth; charCount++) {}
			endIndex = startIndex + charCount - 1;
			if (anchor == (Graphics.HCENTER | Graphics.VCENTER)){
				g.drawSubstring(text, startIndex, endIndex - startIndex, x + ((lineWidth - f.substringWidth(text, startIndex, endIndex - startIndex))>>1), y, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawSubstring (text, startIndex, endIndex - startIndex, x, y, anchor);
			}
			startIndex = endIndex;
			y = y + f.getHeight();
			searchIndex = startIndex;
		}
                // With HCENTER | VCENTER the line is centred by hand and drawn TOP | LEFT, so y
                // stays the top of the first line: a 100-pixel line in a 260 width starts at x +
                // 80.
                if (anchor == (Graphics.HCENTER | Graphics.VCENTER)){
			g.drawSubstring(text, startIndex, endIndex - startIndex, x + ((lineWidth - f.substringWidth(text, startIndex, endIndex - startIndex))>>1), y, Graphics.TOP | Graphics.LEFT);
                } else {
			g.drawSubstring (text, startIndex, endIndex - startIndex, x, y, anchor);
		}
		// Skips the space or newline that ended the line.
		startIndex = endIndex + 1;
		y = y + f.getHeight();
	}
}
 }
