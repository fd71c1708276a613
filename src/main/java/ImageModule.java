import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One rectangle of an image: the piece that sprite frames and font glyphs are drawn from.
 */
public class ImageModule {
    public final Image image;
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public ImageModule(Image image, int x, int y, int width, int height) {
        this.image = image;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Draws the rectangle with its top-left corner at left, top, under a MIDP Sprite transform. */
    public void draw(Graphics graphics, int left, int top, int transform) {
        if (width > 0 && height > 0) {
            graphics.drawRegion(image, x, y, width, height, transform, left, top, Graphics.TOP | Graphics.LEFT);
        }
    }
}
