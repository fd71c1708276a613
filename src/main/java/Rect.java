/**
 * A box in screen pixels: x, y is its top-left corner.
 */
public class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    /** True when the two boxes share at least one pixel; an empty box shares none. */
    public boolean intersects(Rect other) {
        return intersectsArea(other.x, other.y, other.width, other.height);
    }

    public boolean intersectsArea(int areaX, int areaY, int areaWidth, int areaHeight) {
        return width > 0 && height > 0 && areaWidth > 0 && areaHeight > 0
                && x < areaX + areaWidth && areaX < x + width && y < areaY + areaHeight && areaY < y + height;
    }

    /** n boxes, each a copy of template, or empty where template is null. */
    public static Rect[] createArray(Rect template, int n) {
        Rect[] rects = new Rect[n];
        for (int i = 0; i < n; i++) {
            rects[i] = new Rect();
            if (template != null) {
                rects[i].x = template.x;
                rects[i].y = template.y;
                rects[i].width = template.width;
                rects[i].height = template.height;
            }
        }
        return rects;
    }
}
