import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.junit.Test;

/** With sound on, each screen plays its sound slot; the host hiding and showing the game. */
public class MusicTest {
    static BattleGame game;

    @BeforeClass
    public static void startGame() {
        game = GameDriver.start();
        GameDriver.tapTo(GameDriver.SOFT_LEFT, 2);
        assertTrue(BattleGame.soundEnabled);
    }

    @Test
    public void screensPlayTheirSlotsAndHidingPausesPlay() throws Exception {
        assertEquals(0, GameDriver.playingSlot());
        GameDriver.sleep(1200);
        GameDriver.tapTo(GameDriver.FIRE, 3);
        assertEquals(-1, GameDriver.playingSlot());
        GameDriver.tapTo(GameDriver.FIRE, 5);
        assertEquals(1, GameDriver.playingSlot());

        // Hidden, the intro keeps its screen and loses its music; shown again, the music restarts.
        game.hideNotify();
        assertEquals(5, BattleGame.screenState);
        assertEquals(-1, GameDriver.playingSlot());
        game.showNotify();
        assertEquals(1, GameDriver.playingSlot());

        GameDriver.tapTo(GameDriver.SOFT_RIGHT, 4);
        GameDriver.playChapter(0);
        assertEquals(4, GameDriver.playingSlot());

        // Paused by the host in play (MicroEmulator's window iconified), the game goes to the
        // pause menu, which has no music; resumed, it stays there.
        MIDletBridge.getMIDletAccess(GameDriver.midlet).pauseApp();
        assertEquals(12, BattleGame.screenState);
        assertEquals(-1, GameDriver.playingSlot());
        MIDletBridge.getMIDletAccess(GameDriver.midlet).startApp();
        GameDriver.ticks(2);
        assertEquals(12, BattleGame.screenState);
        assertEquals(-1, GameDriver.playingSlot());
        GameDriver.tapTo(GameDriver.FIRE, 15);
        assertEquals(4, GameDriver.playingSlot());
    }
}
