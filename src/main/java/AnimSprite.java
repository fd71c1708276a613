import javax.microedition.lcdui.Graphics;

/**
 * A sprite that plays the anims of an Animation at its point x, y.
 *
 * update(ms) moves on at most one step a call, once the anim's ms per step have passed, and moves
 * the sprite by the step's dx, dy as the step begins. After the last step it starts the next loop,
 * or, when no loops are left, rests on the last step and returns false; an anim of -1 loops never
 * ends.
 */
public class AnimSprite {
    public short x;
    public short y;
    /** Free for the game's own count, such as damage taken. */
    public int counter;
    private Animation animation;
    private int[] anim;
    private int animIndex;
    private int step;
    private int loopsLeft;
    private int elapsed;
    private int transform;

    public AnimSprite() {
    }

    public AnimSprite(Animation animation) {
        setAnimation(animation);
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
        setAnim(0);
    }

    public Animation getAnimation() {
        return animation;
    }

    /** Starts anim index from its first step, even when it is already playing. */
    public void setAnim(int index) {
        animIndex = index;
        anim = (int[]) animation.anims.elementAt(index);
        step = 0;
        loopsLeft = anim[0];
        elapsed = 0;
    }

    public int getAnimIndex() {
        return animIndex;
    }

    public void setFrame(int index) {
        step = index;
    }

    /** The step of the current anim. */
    public int getFrameIndex() {
        return step;
    }

    /** The number of steps in the current anim. */
    public int getFrameCount() {
        return (anim.length - 2) / 3;
    }

    public SpriteFrame getCurrentFrame() {
        return animation.getFrame(anim[2 + step * 3]);
    }

    /** Width of frame index of the sheet. */
    public int getFrameWidth(int index) {
        return animation.getFrame(index).getWidth(transform);
    }

    public int getFrameHeight(int index) {
        return animation.getFrame(index).getHeight(transform);
    }

    public void setTransform(int transform) {
        this.transform = transform;
    }

    public void setX(int x) {
        this.x = (short) x;
    }

    public void setY(int y) {
        this.y = (short) y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** Loops still to play, the current one included: 0 once the anim has ended, -1 for ever. */
    public int getRemainingLoops() {
        return loopsLeft;
    }

    public boolean update(int ms) {
        if (loopsLeft == 0) {
            return false;
        }
        elapsed += ms;
        if (elapsed < anim[1]) {
            return true;
        }
        elapsed = 0;
        if (step + 1 < getFrameCount()) {
            step++;
        } else if (loopsLeft > 0 && --loopsLeft == 0) {
            return false;
        } else {
            step = 0;
        }
        x += anim[3 + step * 3];
        y += anim[4 + step * 3];
        return true;
    }

    public void paint(Graphics graphics) {
        getCurrentFrame().draw(graphics, x, y, transform);
    }

    /** The current frame's box at the sprite's place. */
    public void copyBounds(Rect rect) {
        SpriteFrame frame = getCurrentFrame();
        rect.x = x + frame.getLeft(transform);
        rect.y = y + frame.top;
        rect.width = frame.width;
        rect.height = frame.height;
    }
}
