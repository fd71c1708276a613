/*
 * Checks the sprite and text engine directly, with no emulator. The sheet helper turns text lines
 * into an Animation with imageless modules. The AnimSprite tests step it through update with
 * explicit millisecond counts, and the text test wraps strings in a TextBox with a font built
 * here. The expected numbers follow from the sheet's offsets and module sizes, traced below.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The sprite and text rules that every screen rests on, on sheets and fonts made here. */
public class EngineRulesTest {
    /**
     * Modules carry no image, only sizes of 10 by 20 and 4 by 4, so timing and geometry can be
     * checked without drawing.
     */
    private static Animation sheet(String[] lines) {
        Vector text = new Vector();
        for (int i = 0; i < lines.length; i++) {
            text.addElement(lines[i]);
        }
        Animation animation = new Animation(text);
        animation.setModules(new ImageModule[] {new ImageModule(null, 0, 0, 10, 20), new ImageModule(null, 0, 0, 4, 4)});
        return animation;
    }

    /**
     * Frame 1 places module 0 at -5,-20 and module 1 at 5,-24, and the bounds test derives its box
     * from these.
     */
    private static final String[] SHEET = {
        "F 0 -5 -20", "F 0 -5 -20 1 5 -24",
        "A 1 0 0 1 0,3,-2*2",
        "A -1 0 0 1",
        "A 2 100 0 1",
    };

    @Test
    public void anEndingAnimStepsOnceAPlayMovesAndRestsOnItsLastStep() {
        AnimSprite sprite = new AnimSprite(sheet(SHEET));
        sprite.setX(50);
        sprite.setY(60);
        assertEquals(4, sprite.getFrameCount());
        assertEquals(1, sprite.getRemainingLoops());
        // Even a 1000 ms call advances just one step, from 0 to 1.
        assertTrue(sprite.update(1000));
        assertEquals(1, sprite.getFrameIndex());
        assertTrue(sprite.update(40));
        assertTrue(sprite.update(40));
        assertEquals(3, sprite.getFrameIndex());
        // The two steps from 1 to 3 moved the sprite by 6 and -4, from 50,60 to 56,56.
        assertEquals(56, sprite.x);
        assertEquals(56, sprite.y);
        // On its last step update returns false, and the position stays put.
        assertFalse(sprite.update(40));
        assertFalse(sprite.update(40));
        assertEquals(3, sprite.getFrameIndex());
        assertEquals(0, sprite.getRemainingLoops());
        assertEquals(56, sprite.x);
        // Setting the anim again starts it over, even when it is the same one.
        sprite.setAnim(0);
        assertEquals(0, sprite.getFrameIndex());
        assertTrue(sprite.update(40));
    }

    @Test
    public void loopsCountDownAndALoopingAnimNeverEnds() {
        AnimSprite sprite = new AnimSprite(sheet(SHEET));
        sprite.setAnim(1);
        for (int i = 0; i < 50; i++) {
            assertTrue(sprite.update(40));
        }
        assertEquals(-1, sprite.getRemainingLoops());
        sprite.setAnim(2);
        // 100 ms a step: 40 ms is not enough, 80 more are, and a long call still moves one step.
        assertTrue(sprite.update(40));
        assertEquals(0, sprite.getFrameIndex());
        assertTrue(sprite.update(80));
        assertEquals(1, sprite.getFrameIndex());
        assertTrue(sprite.update(500));
        assertEquals(0, sprite.getFrameIndex());
        assertEquals(1, sprite.getRemainingLoops());
        assertTrue(sprite.update(500));
        assertFalse(sprite.update(500));
    }

    @Test
    public void boundsFollowTheFrameAndItsMirror() {
        AnimSprite sprite = new AnimSprite(sheet(SHEET));
        sprite.setAnim(1);
        sprite.update(0);
        sprite.setX(50);
        sprite.setY(60);
        Rect box = new Rect();
        sprite.copyBounds(box);
        // Frame 1 spans x from -5 to 5+4=9 and y from -24 to -20+20=0, so at 50,60 the box is
        // 45,36, 14 wide and 24 high.
        assertEquals(45, box.x);
        assertEquals(36, box.y);
        assertEquals(14, box.width);
        assertEquals(24, box.height);
        sprite.setTransform(2);
        sprite.copyBounds(box);
        // Mirrored, x spans -9 to 5, giving 50-9=41; frame 0's width is still its module's 10.
        assertEquals(41, box.x);
        assertEquals(10, sprite.getFrameWidth(0));
        // The box covers x 41 to 54, so an area starting at 54 touches it and one starting at 55
        // does not.
        assertTrue(box.intersectsArea(54, 59, 5, 5));
        assertFalse(box.intersectsArea(55, 59, 5, 5));
    }

    @Test
    public void textWrapsBetweenWordsWithinTheWidth() {
        ImageModule[] glyphs = new ImageModule[95];
        for (int i = 0; i < glyphs.length; i++) {
            glyphs[i] = new ImageModule(null, 0, 0, 5, 11);
        }
        BitmapFont font = BitmapFont.create(glyphs);
        TextBox box = new TextBox(null);
        // Each glyph is 5 wide with 1 between: "aaa bbb" is 41, too wide for 40.
        box.setText(font, "aaa bbb cc", 40);
        // At 40 the lines are aaa (17) and bbb cc (6 glyphs, 30+5=35), so the widest line is 35.
        assertEquals(2, box.getLineCount());
        assertEquals(35, box.getWidth());
        // At 41, aaa bbb fits exactly and leaves cc alone on the second line.
        box.setText(font, "aaa bbb cc", 41);
        assertEquals(2, box.getLineCount());
        assertEquals(41, box.getWidth());
        // A word wider than the box stands alone.
        box.setText(font, "a abcdefghij b", 20);
        assertEquals(3, box.getLineCount());
        // abcdefghij is 10*5+9=59 wide, so the box widens to it; 11-high glyphs give a line height
        // of 13.
        assertEquals(59, box.getWidth());
        assertEquals(13, box.getLineHeight());
    }
}
