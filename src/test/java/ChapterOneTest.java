import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChapterOneTest {
    static BattleGame game;

    @BeforeClass
    public static void startGame() {
        game = GameDriver.start();
        GameDriver.tapTo(GameDriver.SOFT_RIGHT, 2);
        GameDriver.sleep(1500);
        GameDriver.tapTo(GameDriver.FIRE, 3);
        GameDriver.tapTo(GameDriver.FIRE, 5);
        GameDriver.tapTo(GameDriver.SOFT_RIGHT, 4);
    }

    @Test
    public void aimAndHit() {
        GameDriver.tapTo(GameDriver.FIRE, 38);
        GameDriver.sleep(800);
        GameDriver.tapTo(GameDriver.FIRE, 47);
        GameDriver.tapTo(GameDriver.FIRE, 15);
        final int[] dx = {-18, -12, -8, -5, -3, 0, 3, 5, 8, 12, 18};
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.wanderer != null && game.wanderer.getAnimIndex() == 1;
            }
        }, 5000);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.wanderer.getAnimIndex() == 0 && game.wanderer.x == 92 || BattleGame.screenState != 15;
            }
        }, 15000);
        assertEquals(15, BattleGame.screenState);
        int x = game.wanderer.x;
        int y = game.wanderer.y;
        int best = 5;
        for (int d = 2; d <= 8; d++) {
            if (Math.abs(88 + dx[d] * (133 - y + 10) / 12 - x) < Math.abs(88 + dx[best] * (133 - y + 10) / 12 - x)) {
                best = d;
            }
        }
        System.out.println("target " + x + "," + y + " dir " + best);
        while (game.aimIndex < best) {
            GameDriver.tap(GameDriver.RIGHT);
            GameDriver.sleep(80);
        }
        while (game.aimIndex > best) {
            GameDriver.tap(GameDriver.LEFT);
            GameDriver.sleep(80);
        }
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return BattleGame.screenState != 15;
            }
        }, 5000);
        assertEquals(23, BattleGame.screenState);
    }
}
