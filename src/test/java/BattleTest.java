import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class BattleTest {
    static BattleGame game;
    static final int[] DX = {-18, -12, -8, -5, -3, 0, 3, 5, 8, 12, 18};

    @BeforeClass
    public static void startGame() {
        game = GameDriver.start();
        GameDriver.tapTo(GameDriver.SOFT_RIGHT, 2);
        GameDriver.sleep(1500);
        GameDriver.tapTo(GameDriver.FIRE, 3);
        GameDriver.tapTo(GameDriver.FIRE, 5);
        GameDriver.tapTo(GameDriver.SOFT_RIGHT, 4);
        BattleGame.chaptersUnlocked = 3;
    }

    @Test
    public void playBattle() {
        GameDriver.tap(GameDriver.UP);
        GameDriver.sleep(300);
        GameDriver.tapTo(GameDriver.FIRE, 38);
        GameDriver.sleep(2000);
        GameDriver.tapTo(GameDriver.FIRE, 47);
        GameDriver.tapTo(GameDriver.FIRE, 15);
        long t0 = System.currentTimeMillis();
        long last = 0;
        while (BattleGame.screenState == 15 && System.currentTimeMillis() - t0 < 240000) {
            java.util.Vector enemies = game.enemyList;
            AnimSprite target = null;
            if (enemies != null) {
                for (int i = 0; i < enemies.size(); i++) {
                    AnimSprite e = (AnimSprite) enemies.elementAt(i);
                    if (e.getAnimation() != game.hitSheet && e.getAnimation() != game.lockSheet && e.y > -10 && (target == null || e.y > target.y)) {
                        target = e;
                    }
                }
            }
            if (target != null) {
                int up = 133 - (target.y - 20);
                int best = 5;
                for (int d = 0; d <= 10; d++) {
                    if (Math.abs(88 + DX[d] * up / 12 - target.x) < Math.abs(88 + DX[best] * up / 12 - target.x)) best = d;
                }
                if (game.aimIndex < best) GameDriver.tap(GameDriver.RIGHT);
                else if (game.aimIndex > best) GameDriver.tap(GameDriver.LEFT);
                else GameDriver.tap(GameDriver.FIRE);
            }
            GameDriver.sleep(45);
            if (System.currentTimeMillis() - last > 3000) {
                last = System.currentTimeMillis();
                System.out.println("wave " + BattleGame.waveIndex + " cycle " + BattleGame.cycleCount + " health " + BattleGame.ravanHealth + " player " + game.playerMarker + " boss hits " + BattleGame.ravanDieCount + " enemies " + (enemies == null ? -1 : enemies.size()) + " mode " + BattleGame.lockMode);
            }
        }
        System.out.println("end state " + BattleGame.screenState + " t " + (System.currentTimeMillis() - t0));
        assertEquals(21, BattleGame.screenState);
    }
}
