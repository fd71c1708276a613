import javax.microedition.lcdui.Graphics;

/**
 * One frame of a sheet: modules placed at offsets from the sprite's point. Its box is the smallest
 * one holding all its modules; left and top are the box's offsets from the sprite's point.
 */
public class SpriteFrame {
    public int width;
    public int height;
    public int left;
    public int top;
    private final ImageModule[] modules;
    /** module, dx, dy for each placed module */
    private final int[] placed;

    public SpriteFrame(ImageModule[] modules, int[] placed) {
        this.modules = modules;
        this.placed = placed;
        int right = 0;
        int bottom = 0;
        for (int i = 0; i < placed.length; i += 3) {
            ImageModule module = modules[placed[i]];
            if (i == 0 || placed[i + 1] < left) {
                left = placed[i + 1];
            }
            if (i == 0 || placed[i + 2] < top) {
                top = placed[i + 2];
            }
            if (i == 0 || placed[i + 1] + module.width > right) {
                right = placed[i + 1] + module.width;
            }
            if (i == 0 || placed[i + 2] + module.height > bottom) {
                bottom = placed[i + 2] + module.height;
            }
        }
        width = right - left;
        height = bottom - top;
    }

    /** Width under a MIDP Sprite transform: those from 4 up turn the frame a quarter. */
    public int getWidth(int transform) {
        return transform >= 4 ? height : width;
    }

    public int getHeight(int transform) {
        return transform >= 4 ? width : height;
    }

    /** Left offset of the box under the transform; mirroring (2) flips it about the sprite's point. */
    public int getLeft(int transform) {
        return transform == 2 ? -(left + width) : left;
    }

    /** Draws the modules around x, y; transform 2 mirrors the frame about x. */
    public void draw(Graphics graphics, int x, int y, int transform) {
        for (int i = 0; i < placed.length; i += 3) {
            ImageModule module = modules[placed[i]];
            int dx = transform == 2 ? -(placed[i + 1] + module.width) : placed[i + 1];
            module.draw(graphics, x + dx, y + placed[i + 2], transform);
        }
    }
}
