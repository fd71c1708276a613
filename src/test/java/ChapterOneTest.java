import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Chapter I, target practice: each test starts in the chapter menu and plays from there. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChapterOneTest {
    static BattleGame game;
    /** x pixels an arrow of each direction moves for 12 up, as its sheet says. */
    static final int[] DX = {-18, -12, -8, -5, -3, 0, 3, 5, 8, 12, 18};

    @BeforeClass
    public static void startGame() {
        game = GameDriver.startToMenu(false);
        GameDriver.toChapterMenu();
    }

    /** The direction whose arrow passes nearest the middle of the target standing at x, y. */
    static int directionTo(int x, int y) {
        int up = 133 - (y - 10);
        int best = 5;
        for (int d = 2; d <= 8; d++) {
            if (Math.abs(88 + DX[d] * up / 12 - x) < Math.abs(88 + DX[best] * up / 12 - x)) {
                best = d;
            }
        }
        return best;
    }

    static void turnTo(final int direction) {
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                if (game.aimIndex != direction) {
                    GameDriver.tap(game.aimIndex < direction ? GameDriver.RIGHT : GameDriver.LEFT);
                    GameDriver.sleep(60);
                }
                return game.aimIndex == direction;
            }
        }, 2000);
    }

    /** Waits for the target to stand at a waypoint, aims at it and shoots. */
    static void shootTheStandingTarget() {
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.wanderer.getAnimIndex() == 0 && game.wanderer.y > 0;
            }
        }, 5000);
        turnTo(directionTo(game.wanderer.x, game.wanderer.y));
        GameDriver.tap(GameDriver.FIRE);
    }

    @Test
    public void a_heldKeysActEveryTickInPlay() {
        GameDriver.playChapter(0);
        game.keyPressed(GameDriver.LEFT);
        GameDriver.ticks(6);
        game.keyReleased(GameDriver.LEFT);
        // Held, left turned the bow a direction a tick, down to the leftmost of chapter I.
        assertEquals(2, game.aimIndex);
        GameDriver.waitForPlayToEnd();
        GameDriver.tapTo(GameDriver.SOFT_RIGHT, 3);
        GameDriver.toChapterMenu();
    }

    @Test
    public void b_hittingTheTargetWinsAndOpensChapterTwo() {
        BattleGame.highScores[0] = 0;
        GameDriver.playChapter(0);
        shootTheStandingTarget();
        GameDriver.waitForPlayToEnd();
        assertEquals(23, BattleGame.screenState);
        assertTrue(BattleGame.totalScore > 0 && BattleGame.totalScore < 2000);
        assertEquals(0, BattleGame.totalScore % 10);
        GameDriver.ticks(2);
        assertEquals(BattleGame.totalScore, BattleGame.highScores[0]);
        GameDriver.tapTo(GameDriver.FIRE, 45);
        GameDriver.tapTo(GameDriver.FIRE, 38);
        assertEquals(2, BattleGame.chaptersUnlocked);
        assertEquals(1, BattleGame.chapterIndex);
        GameDriver.tapUntil(GameDriver.SOFT_RIGHT, 4);
    }

    @Test
    public void c_aShotThatLeavesTheFieldLosesAndRetryStartsAfresh() {
        GameDriver.playChapter(0);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.wanderer.y > 0;
            }
        }, 5000);
        // The leftmost direction, away from a target on the right half; the arrow leaves through
        // the top or the side long before the time runs out.
        turnTo(game.wanderer.x > 88 ? 2 : 8);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitForPlayToEnd();
        assertEquals(24, BattleGame.screenState);
        GameDriver.tapTo(GameDriver.SOFT_LEFT, 15);
        GameDriver.ticks(2);
        assertEquals(5, game.aimIndex);
        assertEquals(0, game.projectiles.size());
        assertTrue(BattleGame.screenState == 15);
        // Waiting out the time loses too: 200 ticks of 50 ms.
        long start = System.currentTimeMillis();
        GameDriver.waitForPlayToEnd();
        assertEquals(24, BattleGame.screenState);
        assertTrue(System.currentTimeMillis() - start > 8000);
        GameDriver.tapTo(GameDriver.SOFT_RIGHT, 3);
        GameDriver.toChapterMenu();
    }

    @Test
    public void d_pauseMenuResumesTogglesSoundAndQuits() {
        GameDriver.playChapter(0);
        GameDriver.ticks(5);
        GameDriver.tapTo(GameDriver.SOFT_RIGHT, 12);
        GameDriver.ticks(5);
        AnimSprite target = game.wanderer;
        GameDriver.tapTo(GameDriver.FIRE, 15);
        // Resumed where it stopped: the same chapter, not loaded again.
        assertSame(target, game.wanderer);
        GameDriver.tapTo(GameDriver.SOFT_RIGHT, 12);
        GameDriver.tap(GameDriver.DOWN);
        GameDriver.ticks(2);
        boolean sound = BattleGame.soundEnabled;
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.ticks(2);
        assertEquals(!sound, BattleGame.soundEnabled);
        assertEquals(12, BattleGame.screenState);
        GameDriver.tapTo(GameDriver.SOFT_RIGHT, 46);
        GameDriver.tapTo(GameDriver.SOFT_RIGHT, 12);
        GameDriver.tapTo(GameDriver.SOFT_RIGHT, 46);
        GameDriver.tapTo(GameDriver.SOFT_LEFT, 3);
        assertNull(game.wanderer);
    }
}
