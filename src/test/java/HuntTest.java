/*
 * Plays chapter II through the headless emulator. startGame opens the chapter menu with two
 * chapters unlocked, and startHunt enters play and shortens the frame. hunt polls the game's
 * public fields from the test thread, tapping keys to answer calls and the threat and to set and
 * fire the aim. Tests run in name order on one game, and each returns to the chapter menu except
 * the last. Screen 15 is play, 19 the won end and 20 the lost one, as the asserts use them.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Chapter II, the hunt, from the chapter menu with chapter II open. Play runs at a 30 ms frame
 * instead of 100 ms, so that a whole hunt takes seconds.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HuntTest {
    static BattleGame game;

    @BeforeClass
    public static void startGame() {
        game = GameDriver.startToMenu(false);
        // Raised before the chapter menu opens, so that its second row can be chosen;
        // playChapter(1) then waits for hitSprite rather than playerMarker.
        BattleGame.chaptersUnlocked = 2;
        GameDriver.toChapterMenu();
    }

    static void startHunt() {
        GameDriver.playChapter(1);
        // Set only once play has begun; the retry in c_ sets it again.
        game.setFrameDelay(30);
    }

    /** Plays until the hunt ends, answering every call when answer is set. */
    static void hunt(final boolean answer, final int aimLevel) {
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                // The end of the hunt releases the sprites on the game thread: read each one once.
                AnimSprite hit = game.hitSprite, aim = game.aimMeter, arrow = game.arrowSprite;
                if (hit == null || aim == null || arrow == null) {
                    return BattleGame.screenState != 15;
                }
                // Left answers leftCombo 4 on hit anim 0, and right answers rightCombo 6 on anim
                // 1. Up answers anim 6, the threat that a_ shows turning into anim 7.
                if (answer && game.leftCombo == 4 && hit.getAnimIndex() == 0) {
                    GameDriver.tap(GameDriver.LEFT);
                } else if (answer && game.rightCombo == 6 && hit.getAnimIndex() == 1) {
                    GameDriver.tap(GameDriver.RIGHT);
                } else if (answer && hit.getAnimIndex() == 6) {
                    GameDriver.tap(GameDriver.UP);
                }
                int meter = aim.getAnimIndex();
                // Meter anims 10 to 14, with scrollSpeed 0 and the arrow on anim 0, mark the
                // aiming moment. Each poll steps aimLevel one toward the wanted level and fires
                // once they match.
                if (meter >= 10 && meter <= 14 && game.scrollSpeed == 0 && arrow.getAnimIndex() == 0) {
                    GameDriver.tap(game.aimLevel < aimLevel ? GameDriver.UP : game.aimLevel > aimLevel ? GameDriver.DOWN : GameDriver.FIRE);
                }
                // Keeps polls shorter than the 30 ms frame.
                GameDriver.sleep(20);
                return BattleGame.screenState != 15;
            }
        }, 60000);
    }

    @Test
    public void a_callsAndTheThreatChangeScoreAndPower() {
        startHunt();
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.leftCombo != 0 || game.rightCombo != 0;
            }
        }, 10000);
        // The wrong side costs a level, the right side gives 10 points and the level back.
        int score = game.score;
        GameDriver.tap(game.leftCombo != 0 ? GameDriver.RIGHT : GameDriver.LEFT);
        // 60 ms is two 30 ms frames, time for the game thread to act on the tap.
        GameDriver.sleep(60);
        assertEquals(2, game.powerLevel);
        assertEquals(score, game.score);
        GameDriver.tap(game.leftCombo != 0 ? GameDriver.LEFT : GameDriver.RIGHT);
        GameDriver.sleep(60);
        assertEquals(3, game.powerLevel);
        assertEquals(score + 10, game.score);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.hitSprite.getAnimIndex() == 6;
            }
        }, 30000);
        // The threat comes with one arrow in flight.
        assertEquals(1, BattleGame.flyingArrows.size());
        score = game.score;
        GameDriver.tap(GameDriver.UP);
        GameDriver.sleep(60);
        assertEquals(7, game.hitSprite.getAnimIndex());
        assertEquals(score + 10, game.score);
        GameDriver.quitPlay();
        GameDriver.toChapterMenu();
    }

    @Test
    public void b_anUnansweredCallExpiresAndCostsPower() {
        startHunt();
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.leftCombo != 0 || game.rightCombo != 0;
            }
        }, 10000);
        // A hunt starts at power 3, and a call left alone drops it to 2 within 2 s.
        assertEquals(3, game.powerLevel);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.leftCombo == 0 && game.rightCombo == 0;
            }
        }, 2000);
        assertEquals(2, game.powerLevel);
        // The pause lets scrollSpeed follow the new power level.
        GameDriver.sleep(100);
        // Power to speed: level 2 runs at 30 hundredths a frame, level 1 at 20.
        assertEquals(30, game.scrollSpeed);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.powerLevel == 1;
            }
        }, 5000);
        GameDriver.sleep(100);
        assertEquals(20, game.scrollSpeed);
        GameDriver.quitPlay();
        GameDriver.toChapterMenu();
    }

    @Test
    public void c_ignoredCallsLetTheDeerGetAwayAndRetryStartsOver() {
        startHunt();
        hunt(false, 3);
        assertEquals(20, BattleGame.screenState);
        // The end test: the target past 350 units, more than 100 ahead.
        assertTrue(game.distanceTotal / 100 > 350);
        assertTrue(game.distanceTotal / 100 - game.distanceTraveled / 100 > 100);
        GameDriver.tapTo(GameDriver.SOFT_LEFT, 15);
        // The retry restores power 3, a zero score, a distance under 1000 hundredths and a
        // negative deerX.
        assertEquals(3, game.powerLevel);
        assertEquals(0, game.score);
        assertTrue(game.distanceTraveled < 1000);
        assertTrue(game.deerX < 0);
        // Set again for the restarted hunt, as startHunt does for a new one.
        game.setFrameDelay(30);
        hunt(false, 3);
        assertEquals(20, BattleGame.screenState);
        GameDriver.tapTo(GameDriver.SOFT_RIGHT, 3);
        GameDriver.toChapterMenu();
    }

    @Test
    public void d_missingUntilTheTimeIsUpLoses() {
        startHunt();
        // Aim level 5 is expected to miss, so play ends on the lost screen after more than 250
        // units traveled.
        hunt(true, 5);
        assertEquals(20, BattleGame.screenState);
        assertTrue(game.distanceTraveled / 100 > 250);
        GameDriver.tapTo(GameDriver.SOFT_RIGHT, 3);
        GameDriver.toChapterMenu();
    }

    @Test
    public void e_aTrueShotWinsAndOpensChapterThree() {
        // Zeroed so that this win's score must become the chapter's high score, read two ticks
        // after the end.
        BattleGame.highScores[1] = 0;
        startHunt();
        hunt(true, 3);
        assertEquals(19, BattleGame.screenState);
        assertTrue(game.score > 0);
        GameDriver.ticks(2);
        assertEquals(game.score, BattleGame.highScores[1]);
        GameDriver.tapTo(GameDriver.FIRE, 45);
        // Select through screens 45 and 38 leaves the chapter menu on chapter III, now the third
        // one unlocked.
        GameDriver.tapTo(GameDriver.FIRE, 38);
        assertEquals(3, BattleGame.chaptersUnlocked);
        assertEquals(2, BattleGame.chapterIndex);
    }
}
