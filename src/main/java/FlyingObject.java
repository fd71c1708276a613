import javax.microedition.lcdui.Graphics;

/**
 * Something flying at the hunters from the right during the hunt: it enters past the right edge
 * and crosses the screen leftwards. Its kind (0 or 1) picks its height and colour.
 */
public class FlyingObject {
    public int x = 186;
    private final int y;
    private final int color;

    public FlyingObject(int kind) {
        y = kind == 0 ? 70 : 110;
        color = kind == 0 ? 0x603000 : 0x202020;
    }

    /** Moves 8 px left. */
    public void move() {
        x -= 8;
    }

    public void draw(Graphics graphics) {
        graphics.setColor(color);
        graphics.fillRect(x, y, 24, 3);
        graphics.fillTriangle(x - 4, y + 1, x + 2, y - 3, x + 2, y + 5);
    }
}
