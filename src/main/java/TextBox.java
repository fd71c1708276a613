import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Lays text out in lines of a font, broken between words so that no line is wider than the box,
 * and draws them.
 */
public class TextBox {
    private BitmapFont font;
    private final Vector lines = new Vector();
    private int width;

    /** A box for the game's screen; the layout needs nothing more of the game. */
    public TextBox(GameBase game) {
    }

    /**
     * Breaks text into lines at most maxWidth wide. A word wider than that stands on a line of its
     * own.
     */
    public void setText(BitmapFont font, String text, int maxWidth) {
        this.font = font;
        lines.removeAllElements();
        width = 0;
        StringBuffer line = new StringBuffer();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            start = end + 1;
            if (word.length() == 0) {
                continue;
            }
            if (line.length() > 0 && font.stringWidth(line + " " + word) > maxWidth) {
                addLine(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
        }
        if (line.length() > 0) {
            addLine(line.toString());
        }
    }

    private void addLine(String line) {
        lines.addElement(line);
        width = Math.max(width, font.stringWidth(line));
    }

    /** The widest line. */
    public int getWidth() {
        return width;
    }

    public int getLineHeight() {
        return font.getHeight() + 2;
    }

    public int getLineCount() {
        return lines.size();
    }

    /**
     * Draws the lines down from y, with x the box's left edge. With HCENTER in anchor each line is
     * centred in the box, otherwise it starts at x.
     */
    public void draw(Graphics graphics, int x, int y, int anchor) {
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int lineX = x;
            if ((anchor & Graphics.HCENTER) != 0) {
                lineX += (width - font.stringWidth(line)) / 2;
            }
            font.drawString(graphics, line, lineX, y + i * getLineHeight(), Graphics.LEFT | Graphics.TOP);
        }
    }
}
