import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class HuntTest {
    static BattleGame game;

    @BeforeClass
    public static void startGame() {
        game = GameDriver.start();
        GameDriver.tapTo(GameDriver.SOFT_RIGHT, 2);
        GameDriver.sleep(1500);
        GameDriver.tapTo(GameDriver.FIRE, 3);
        GameDriver.tapTo(GameDriver.FIRE, 5);
        GameDriver.tapTo(GameDriver.SOFT_RIGHT, 4);
        BattleGame.chaptersUnlocked = 2;
    }

    @Test
    public void winHunt() {
        GameDriver.tap(GameDriver.DOWN);
        GameDriver.sleep(300);
        GameDriver.tapTo(GameDriver.FIRE, 38);
        GameDriver.sleep(1500);
        GameDriver.tapTo(GameDriver.FIRE, 47);
        GameDriver.tapTo(GameDriver.FIRE, 15);
        long t0 = System.currentTimeMillis();
        int lastCombo = -1;
        while (BattleGame.screenState == 15 && System.currentTimeMillis() - t0 < 120000) {
            if (game.comboA == 4 && game.hitSprite.getAnimIndex() == 0) {
                GameDriver.tap(GameDriver.LEFT);
            } else if (game.comboB == 6 && game.hitSprite.getAnimIndex() == 1) {
                GameDriver.tap(GameDriver.RIGHT);
            } else if (game.hitSprite != null && game.hitSprite.getAnimIndex() == 6) {
                GameDriver.tap(GameDriver.UP);
            }
            if (game.aimMeter != null && game.aimMeter.getAnimIndex() >= 10 && game.aimMeter.getAnimIndex() <= 14 && game.scrollSpeed == 0) {
                if (game.aimLevel < 3) GameDriver.tap(GameDriver.UP);
                else if (game.aimLevel > 3) GameDriver.tap(GameDriver.DOWN);
                else GameDriver.tap(GameDriver.FIRE);
            }
            GameDriver.sleep(30);
            if ((System.currentTimeMillis() - t0) % 3000 < 30) System.out.println("dist " + game.distanceTraveled + " total " + game.distanceTotal + " power " + game.powerLevel + " score " + game.score + " flying " + BattleGame.flyingArrows.size() + " meter " + game.meterX + " deer " + game.deerX);
        }
        System.out.println("end state " + BattleGame.screenState + " score " + game.score + " t " + (System.currentTimeMillis() - t0));
        assertEquals(19, BattleGame.screenState);
    }
}
