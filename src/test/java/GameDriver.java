import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts BattleMIDlet as MicroEmulator does, headless, and drives it with the device's key codes.
 * The game keeps its screen in statics, so each test class runs in a JVM of its own.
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

    /** Starts the MIDlet with these extra host arguments and waits for its first screen after the splash. */
    public static BattleGame start(String[] hostArguments) {
        String[] arguments = new String[hostArguments.length + 3];
        System.arraycopy(hostArguments, 0, arguments, 0, hostArguments.length);
        arguments[hostArguments.length] = "--appclassloader";
        arguments[hostArguments.length + 1] = "system";
        arguments[hostArguments.length + 2] = "BattleMIDlet";
        Headless.main(arguments);
        waitFor(new Condition() {
            public boolean holds() {
                midlet = MIDletBridge.getCurrentMIDlet();
                game = midlet == null ? null : (BattleGame) Display.getDisplay(midlet).getCurrent();
                return game != null;
            }
        }, 10000);
        return game;
    }

    /** Starts the MIDlet and waits for the sound prompt. */
    public static BattleGame start() {
        start(new String[0]);
        waitForScreen(1);
        return game;
    }

    /** Starts the MIDlet and goes through the sound prompt (sound on or off) and the logo to the main menu. */
    public static BattleGame startToMenu(boolean sound) {
        start();
        tapTo(sound ? SOFT_LEFT : SOFT_RIGHT, 2);
        tapUntil(FIRE, 3);
        return game;
    }

    /** From the main menu to the chapter menu, through the intro's skip key. */
    public static void toChapterMenu() {
        tapTo(FIRE, 5);
        tapTo(SOFT_RIGHT, 4);
    }

    /** From the chapter menu's first row: chapter row, title, controls, play. */
    public static void playChapter(int row) {
        for (int i = 0; i < row; i++) {
            tap(DOWN);
            sleep(250);
        }
        tapTo(FIRE, 38);
        tapUntil(FIRE, 47);
        tapTo(FIRE, 15);
        waitFor(new Condition() {
            public boolean holds() {
                return BattleGame.chapterIndex == 1 ? game.hitSprite != null : game.playerMarker != null;
            }
        }, 5000);
    }

    public static void waitForPlayToEnd() {
        waitFor(new Condition() {
            public boolean holds() {
                return BattleGame.screenState != 15;
            }
        }, 60000);
    }

    /** From play through the pause menu and the quit prompt to the main menu. */
    public static void quitPlay() {
        tapTo(SOFT_RIGHT, 12);
        tapTo(SOFT_RIGHT, 46);
        tapTo(SOFT_LEFT, 3);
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

    /** Taps the key and waits for the screen it should open, and a tick more while it opens. */
    public static void tapTo(int keyCode, int screen) {
        tap(keyCode);
        waitForScreen(screen);
        ticks(1);
    }

    /** Taps the key every few ticks until the screen opens: for screens that wait for an anim to end. */
    public static void tapUntil(final int keyCode, final int screen) {
        waitFor(new Condition() {
            public boolean holds() {
                tap(keyCode);
                sleep(150);
                return BattleGame.screenState == screen;
            }
        }, 10000);
        ticks(1);
    }

    /** Waits for a few ticks of the game's loop. */
    public static void ticks(int count) {
        sleep(count * 110L);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The sound slot that plays on channel 0, or -1. */
    public static int playingSlot() {
        try {
            Field audioField = BattleGame.class.getDeclaredField("audio");
            audioField.setAccessible(true);
            Object audio = audioField.get(null);
            Field playingField = DeviceSoundPlayer.class.getDeclaredField("playing");
            Field playersField = DeviceSoundPlayer.class.getDeclaredField("players");
            playingField.setAccessible(true);
            playersField.setAccessible(true);
            int slot = ((int[]) playingField.get(audio))[0];
            Player[] players = (Player[]) playersField.get(audio);
            return slot >= 0 && players[slot].getState() == Player.STARTED ? slot : -1;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
