/*
 * Starts the game on a 320-by-240 resizable device and checks that the wide display holds it at
 * the splash state.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class WideScreenTest {
    @Test
    public void displayWiderThan240ShowsTheNoticeInsteadOfTheGame() {
        final BattleGame game = GameDriver.start(new String[] {"--resizableDevice", "320", "240"});
        // Waits, with a limit of 10000, for the game to flag a pending resize, so the width is
        // read only after the new size arrives.
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return BattleGame.pendingResize;
            }
        }, 10000);
        assertEquals(320, game.getWidth());
        // The splash never advances: the notice is drawn instead.
        GameDriver.ticks(40);
        assertEquals(0, BattleGame.screenState);
    }
}
