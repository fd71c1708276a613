import java.util.Vector;

/**
 * A sprite sheet: frames built from the modules of a module list, and anims, the frame sequences
 * that AnimSprite plays.
 *
 * Text form, one line a frame or an anim:
 * <pre>
 * F module dx dy [module dx dy ...]   a frame: each module placed at dx, dy from the sprite's point
 * A loops ms step [step ...]           an anim: played loops times (-1 for ever), ms per step
 * </pre>
 * A step is a frame number, or frame,dx,dy when the sprite moves by dx, dy as the step begins;
 * a trailing *n repeats the step n times.
 */
public class Animation {
    private final Vector frameData = new Vector();
    /** Per anim: loops, ms, then frame, dx, dy for each step. */
    final Vector anims = new Vector();
    private SpriteFrame[] frames;

    public Animation(Vector lines) {
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            if (line.startsWith("F")) {
                frameData.addElement(Resources.parseNumbers(line.substring(1)));
            } else if (line.startsWith("A")) {
                anims.addElement(parseAnim(line.substring(1).trim()));
            }
        }
    }

    private static int[] parseAnim(String text) {
        Vector tokens = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            if (end > start) {
                tokens.addElement(text.substring(start, end));
            }
            start = end + 1;
        }
        Vector steps = new Vector();
        for (int i = 2; i < tokens.size(); i++) {
            String token = (String) tokens.elementAt(i);
            int star = token.indexOf('*');
            int repeat = star < 0 ? 1 : Integer.parseInt(token.substring(star + 1));
            int[] step = Resources.parseNumbers(star < 0 ? token : token.substring(0, star));
            for (int r = 0; r < repeat; r++) {
                steps.addElement(step);
            }
        }
        int[] anim = new int[2 + steps.size() * 3];
        anim[0] = Integer.parseInt((String) tokens.elementAt(0));
        anim[1] = Integer.parseInt((String) tokens.elementAt(1));
        for (int i = 0; i < steps.size(); i++) {
            int[] step = (int[]) steps.elementAt(i);
            anim[2 + i * 3] = step[0];
            if (step.length == 3) {
                anim[3 + i * 3] = step[1];
                anim[4 + i * 3] = step[2];
            }
        }
        return anim;
    }

    /** Builds the frames from these modules. */
    public void setModules(ImageModule[] modules) {
        frames = new SpriteFrame[frameData.size()];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new SpriteFrame(modules, (int[]) frameData.elementAt(i));
        }
    }

    public int frameCount() {
        return frameData.size();
    }

    public SpriteFrame getFrame(int index) {
        return frames[index];
    }
}
