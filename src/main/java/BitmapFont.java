import javax.microedition.lcdui.Graphics;

/**
 * A font drawn from image modules: module i is the glyph of character 32 + i (space to ~). A
 * character outside that range is drawn as a question mark. Glyphs stand one pixel apart.
 */
public class BitmapFont {
    private final ImageModule[] glyphs;
    private final int height;

    private BitmapFont(ImageModule[] glyphs) {
        this.glyphs = glyphs;
        int tallest = 0;
        for (int i = 0; i < glyphs.length; i++) {
            tallest = Math.max(tallest, glyphs[i].height);
        }
        height = tallest;
    }

    public static BitmapFont create(ImageModule[] glyphs) {
        return new BitmapFont(glyphs);
    }

    private ImageModule glyph(char c) {
        int index = c - 32;
        return glyphs[index >= 0 && index < glyphs.length ? index : '?' - 32];
    }

    public int getHeight() {
        return height;
    }

    public int stringWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += glyph(text.charAt(i)).width + 1;
        }
        return width > 0 ? width - 1 : 0;
    }

    /** Anchor: LEFT, HCENTER or RIGHT with TOP, as Graphics defines them. */
    public void drawString(Graphics graphics, String text, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= stringWidth(text) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(text);
        }
        for (int i = 0; i < text.length(); i++) {
            ImageModule glyph = glyph(text.charAt(i));
            glyph.draw(graphics, x, y + height - glyph.height, 0);
            x += glyph.width + 1;
        }
    }
}
