import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts BattleMIDlet as MicroEmulator does, headless, and drives it with the device's key codes.
 */
public class GameDriver {
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;

    public static MIDlet midlet;
    public static BattleGame game;

    public interface Condition {
        boolean holds();
    }

    /** Starts the MIDlet and waits for the sound prompt. */
    public static BattleGame start() {
        Headless.main(new String[] {"--appclassloader", "system", "BattleMIDlet"});
        waitFor(new Condition() {
            public boolean holds() {
                midlet = MIDletBridge.getCurrentMIDlet();
                game = midlet == null ? null : (BattleGame) Display.getDisplay(midlet).getCurrent();
                return game != null;
            }
        }, 10000);
        waitForScreen(1);
        return game;
    }

    /** A tap: pressed and released between two ticks. */
    public static void tap(int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
    }

    public static void waitFor(Condition condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out in screen " + BattleGame.screenState);
            }
            sleep(5);
        }
    }

    public static void waitForScreen(final int screen) {
        waitFor(new Condition() {
            public boolean holds() {
                return BattleGame.screenState == screen;
            }
        }, 10000);
    }

    /** Taps the key and waits for the screen it should open. */
    public static void tapTo(int keyCode, int screen) {
        tap(keyCode);
        waitForScreen(screen);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
