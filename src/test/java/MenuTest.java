/*
 * Walks the screens outside play on one headless game with sound off. startGame passes the sound
 * prompt and the logo to the main menu, screen 3. Each test drives the menus with taps and tick
 * waits and leaves on screen 3 with row 0 selected, because the next test counts rows from there.
 * JUnit runs the tests in name order, so a_keysTapped runs before a_mainMenu, and e_ closes the
 * MIDlet, so it must stay last.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The screens outside play, driven from the main menu; each test starts and ends there. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static BattleGame game;

    @BeforeClass
    public static void startGame() {
        game = GameDriver.start();
        // No sound plays on the prompt, and choosing no sound on the way to screen 2 starts none.
        assertEquals(-1, GameDriver.playingSlot());
        GameDriver.tapTo(GameDriver.SOFT_RIGHT, 2);
        assertFalse(BattleGame.soundEnabled);
        assertEquals(-1, GameDriver.playingSlot());
        // Select waits for the logo's anim to end.
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.ticks(2);
        assertEquals(2, BattleGame.screenState);
        // 1200 ms lets the logo's anim end, after which select reaches the main menu.
        GameDriver.sleep(1200);
        GameDriver.tapTo(GameDriver.FIRE, 3);
    }

    @Test
    public void a_mainMenuRowsWrapAndOpenTheirScreens() {
        // Up from row 0 wraps to row 6, so the main menu has seven rows.
        GameDriver.tap(GameDriver.UP);
        GameDriver.ticks(2);
        assertEquals(6, BattleGame.menuSelection);
        GameDriver.tap(GameDriver.DOWN);
        GameDriver.ticks(2);
        assertEquals(0, BattleGame.menuSelection);
        // The screen each row opens, in row order. Each pass taps down row times from the top, so
        // backing out must return the selection to row 0.
        int[] screens = {5, 43, 8, 7, 10, 9, 11};
        for (int row = 0; row < screens.length; row++) {
            for (int i = 0; i < row; i++) {
                GameDriver.tap(GameDriver.DOWN);
                GameDriver.ticks(1);
            }
            GameDriver.tapTo(GameDriver.FIRE, screens[row]);
            if (row == 0) {
                // Row 0 opens the intro, whose back key leads to the chapter menu; back again
                // reaches the main menu.
                GameDriver.tapTo(GameDriver.SOFT_RIGHT, 4);
            }
            GameDriver.tapTo(GameDriver.SOFT_RIGHT, 3);
        }
    }

    @Test
    public void a_keysTappedActOnceAndHeldKeysAreForgotten() {
        GameDriver.tap(GameDriver.DOWN);
        GameDriver.ticks(3);
        assertEquals(1, BattleGame.menuSelection);
        // Held for four ticks, down still moves only one row, unlike play in chapter I, where a
        // held key acts every tick.
        game.keyPressed(GameDriver.DOWN);
        GameDriver.ticks(4);
        game.keyReleased(GameDriver.DOWN);
        assertEquals(2, BattleGame.menuSelection);
        // Two taps before a tick act as one, so the selection moves from 2 only to 1.
        GameDriver.tap(GameDriver.UP);
        GameDriver.tap(GameDriver.UP);
        GameDriver.ticks(3);
        assertEquals(1, BattleGame.menuSelection);
        // Back to row 0 for the next test.
        GameDriver.tap(GameDriver.UP);
        GameDriver.ticks(2);
    }

    @Test
    public void b_introPagesStepAndScroll() {
        GameDriver.tapTo(GameDriver.FIRE, 5);
        GameDriver.ticks(11);
        // Page 1's text is longer than its box: down scrolls one line, up back.
        int top = BattleGame.scrollY;
        // Page 1 overflows its box, and one line down lowers scrollY by 13.
        assertTrue(BattleGame.scrollMax > BattleGame.scrollPage);
        GameDriver.tap(GameDriver.DOWN);
        GameDriver.ticks(2);
        assertEquals(1, BattleGame.scrollOffset);
        assertEquals(top - 13, BattleGame.scrollY);
        GameDriver.tap(GameDriver.UP);
        GameDriver.ticks(2);
        assertEquals(0, BattleGame.scrollOffset);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.ticks(2);
        assertEquals(5, BattleGame.screenState);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.ticks(2);
        // Page 3: back no longer leaves, select goes to the chapter menu.
        GameDriver.tap(GameDriver.SOFT_RIGHT);
        GameDriver.ticks(2);
        assertEquals(5, BattleGame.screenState);
        GameDriver.tapTo(GameDriver.FIRE, 4);
        GameDriver.tapTo(GameDriver.SOFT_RIGHT, 3);
    }

    @Test
    public void c_chapterMenuOpensChapterOneAndRefusesLockedOnes() {
        GameDriver.toChapterMenu();
        // Only chapter I is open: down wraps within it, and a locked row cannot be chosen.
        GameDriver.tap(GameDriver.DOWN);
        GameDriver.ticks(2);
        assertEquals(0, BattleGame.menuSelection);
        GameDriver.playChapter(0);
        assertEquals(0, BattleGame.chapterIndex);
        GameDriver.quitPlay();
    }

    @Test
    public void d_settingsToggleSoundAndResetScores() {
        // The first two taps come before one tick and act once, so the three taps reach row 2,
        // screen 8, where select toggles sound.
        GameDriver.tap(GameDriver.DOWN);
        GameDriver.tap(GameDriver.DOWN);
        GameDriver.ticks(1);
        GameDriver.tap(GameDriver.DOWN);
        GameDriver.ticks(2);
        GameDriver.tapTo(GameDriver.FIRE, 8);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.ticks(2);
        assertTrue(BattleGame.soundEnabled);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.ticks(2);
        assertFalse(BattleGame.soundEnabled);
        // A non-zero score, so that the reset prompt on screen 25 is seen to clear all three.
        BattleGame.highScores[0] = 500;
        GameDriver.tap(GameDriver.DOWN);
        GameDriver.ticks(2);
        GameDriver.tapTo(GameDriver.FIRE, 25);
        GameDriver.tapTo(GameDriver.SOFT_LEFT, 7);
        assertArrayEquals(new int[3], BattleGame.highScores);
        GameDriver.tapTo(GameDriver.SOFT_RIGHT, 3);
    }

    @Test
    public void e_exitSavesAndCloses() {
        // Up from row 0 wraps to row 6, the exit screen 11; this first visit backs out with the
        // right soft key.
        GameDriver.tap(GameDriver.UP);
        GameDriver.ticks(2);
        GameDriver.tapTo(GameDriver.FIRE, 11);
        GameDriver.tapTo(GameDriver.SOFT_RIGHT, 3);
        // Values that the confirmed exit below must save.
        BattleGame.chaptersUnlocked = 2;
        BattleGame.highScores[1] = 640;
        GameDriver.tap(GameDriver.UP);
        GameDriver.ticks(2);
        GameDriver.tapTo(GameDriver.FIRE, 11);
        GameDriver.tap(GameDriver.SOFT_LEFT);
        // The emulator's current MIDlet changes once this one has closed.
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return org.microemu.MIDletBridge.getCurrentMIDlet() != GameDriver.midlet;
            }
        }, 5000);
        // What the next start reads back.
        BattleGame.chaptersUnlocked = 1;
        BattleGame.highScores[1] = 0;
        // The statics were overwritten first, so these asserts pass only if persistData(0) loads
        // the values that exit stored.
        game.persistData(0);
        assertEquals(2, BattleGame.chaptersUnlocked);
        assertEquals(640, BattleGame.highScores[1]);
    }
}
