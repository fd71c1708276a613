import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    @BeforeClass
    public static void startGame() {
        GameDriver.start();
    }

    @Test
    public void soundPromptThenLogoThenMenu() {
        GameDriver.tapTo(GameDriver.SOFT_LEFT, 2);
        assertTrue(BattleGame.soundEnabled);
        GameDriver.sleep(1500);
        GameDriver.tapTo(GameDriver.FIRE, 3);
    }
}
