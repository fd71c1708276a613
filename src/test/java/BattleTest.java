import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Chapter III, the battle, from the chapter menu with all chapters open. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
    static BattleGame game;
    /** x pixels an arrow of each direction moves for 12 up, as its sheet says. */
    static final int[] DX = {-18, -12, -8, -5, -3, 0, 3, 5, 8, 12, 18};

    @BeforeClass
    public static void startGame() {
        game = GameDriver.startToMenu(false);
        BattleGame.chaptersUnlocked = 3;
        GameDriver.toChapterMenu();
    }

    static int privateInt(String name) {
        try {
            Field field = BattleGame.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(game);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The lowest enemy in view, not counting effects. */
    static AnimSprite lowestEnemy() {
        Vector enemies = game.enemyList;
        AnimSprite lowest = null;
        for (int i = 0; enemies != null && i < enemies.size(); i++) {
            AnimSprite enemy = (AnimSprite) enemies.elementAt(i);
            if (enemy.getAnimation() != game.hitSheet && enemy.getAnimation() != game.lockSheet && enemy.y > -10 && (lowest == null || enemy.y > lowest.y)) {
                lowest = enemy;
            }
        }
        return lowest;
    }

    /** Aims at the lowest enemy and shoots, a key a tick, until watch says stop or play ends. */
    static void fight(final GameDriver.Condition watch) {
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                AnimSprite target = lowestEnemy();
                if (target != null) {
                    int up = 133 - (target.y - 20);
                    int best = 5;
                    for (int d = 0; d <= 10; d++) {
                        if (Math.abs(88 + DX[d] * up / 12 - target.x) < Math.abs(88 + DX[best] * up / 12 - target.x)) {
                            best = d;
                        }
                    }
                    GameDriver.tap(game.aimIndex < best ? GameDriver.RIGHT : game.aimIndex > best ? GameDriver.LEFT : GameDriver.FIRE);
                }
                GameDriver.sleep(45);
                return BattleGame.screenState != 15 || watch.holds();
            }
        }, 200000);
    }

    static void waitForEnemies() {
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.enemyList.size() > 0;
            }
        }, 2000);
    }

    @Test
    public void a_anEnemyLowInTheMiddleLosesAndRetryStartsAtWaveZero() {
        GameDriver.playChapter(2);
        GameDriver.waitForPlayToEnd();
        assertEquals(24, BattleGame.screenState);
        GameDriver.tapTo(GameDriver.SOFT_LEFT, 15);
        assertEquals(0, BattleGame.waveIndex);
        assertEquals(0, BattleGame.cycleCount);
        assertEquals(65, BattleGame.defenceHealth);
        // Health 0 loses too: two enemy arrows past the line.
        BattleGame.defenceHealth = 2;
        GameDriver.waitForPlayToEnd();
        assertEquals(24, BattleGame.screenState);
        assertEquals(0, BattleGame.defenceHealth);
        GameDriver.tapTo(GameDriver.SOFT_RIGHT, 3);
        GameDriver.toChapterMenu();
    }

    @Test
    public void b_formationsKindThreeDamageAndShotModes() {
        GameDriver.playChapter(2);
        // Wave 2 is one enemy of kind 3, which takes four plain hits and falls to the fifth.
        fight(new GameDriver.Condition() {
            public boolean holds() {
                return BattleGame.waveIndex == 2 && lowestEnemy() != null;
            }
        });
        final AnimSprite kind3 = lowestEnemy();
        assertSame(game.sheetKind3, kind3.getAnimation());
        fight(new GameDriver.Condition() {
            public boolean holds() {
                return !game.enemyList.contains(kind3);
            }
        });
        assertEquals(4, kind3.counter);
        // Wave 3 of the first cycle: kind 1 at the left and right slots, on one row, the centre empty.
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return BattleGame.waveIndex == 3 && game.enemyList.size() == 2;
            }
        }, 5000);
        AnimSprite left = (AnimSprite) game.enemyList.elementAt(0);
        AnimSprite right = (AnimSprite) game.enemyList.elementAt(1);
        assertEquals(88 - BattleGame.slotSpacing, left.x);
        assertEquals(88 + BattleGame.slotSpacing, right.x);
        assertEquals(left.y, right.y);

        // The switch key cycles 0, 1, 2, 3 and back, skipping a mode whose ammo is spent.
        assertEquals(0, BattleGame.shotMode);
        int[] cycle = {1, 2, 3, 0};
        for (int i = 0; i < cycle.length; i++) {
            game.keyPressed('*');
            game.keyReleased('*');
            GameDriver.sleep(100);
            assertEquals(cycle[i], BattleGame.shotMode);
        }
        BattleGame.lockAmmo = 0;
        game.keyPressed('*');
        game.keyReleased('*');
        GameDriver.sleep(100);
        game.keyPressed('*');
        game.keyReleased('*');
        GameDriver.sleep(100);
        assertEquals(3, BattleGame.shotMode);
        // A split shot spends one of its ammo and sends arrows to either side of the first.
        int ammo = BattleGame.splitAmmo;
        final int before = game.projectiles.size();
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.projectiles.size() >= before + 5;
            }
        }, 2000);
        assertEquals(ammo - 1, BattleGame.splitAmmo);
        // A trail shot spends its ammo and sends a follower after the arrow.
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.projectiles.size() == 0 && game.playerMarker.getAnimIndex() == 11 + game.aimIndex;
            }
        }, 3000);
        BattleGame.shotMode = 1;
        ammo = BattleGame.trailAmmo;
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.projectiles.size() > 0;
            }
        }, 2000);
        assertEquals(ammo - 1, BattleGame.trailAmmo);
        assertSame(game.trailSheet, ((AnimSprite) game.projectiles.lastElement()).getAnimation());
        // A lock shot that strikes an enemy starts the sweep from the top, which ends at rest.
        BattleGame.lockAmmo = 10;
        BattleGame.shotMode = 2;
        fight(new GameDriver.Condition() {
            public boolean holds() {
                return game.sweepSprite.getAnimIndex() == 4;
            }
        });
        assertTrue(BattleGame.lockAmmo < 10);
        assertTrue(game.sweepSprite.y < 40);
        GameDriver.waitFor(new GameDriver.Condition() {
            public boolean holds() {
                return game.sweepSprite.getAnimIndex() == 3;
            }
        }, 10000);
        GameDriver.quitPlay();
        GameDriver.toChapterMenu();
    }

    @Test
    public void c_wavesTheSecondCycleAndTheBossCanBeCleared() {
        BattleGame.highScores[2] = 0;
        GameDriver.playChapter(2);
        // In the second cycle play restarts at wave 3, with its centre slot filled.
        fight(new GameDriver.Condition() {
            public boolean holds() {
                return BattleGame.cycleCount == 1;
            }
        });
        waitForEnemies();
        assertEquals(3, BattleGame.waveIndex);
        assertEquals(3, game.enemyList.size());
        fight(new GameDriver.Condition() {
            public boolean holds() {
                return false;
            }
        });
        assertEquals(21, BattleGame.screenState);
        assertTrue(BattleGame.ravanHitCount >= 10);
        assertEquals(privateInt("playerHealth") * 100, privateInt("chapter2Score"));
        GameDriver.ticks(2);
        assertEquals(privateInt("chapter2Score"), BattleGame.highScores[2]);
        GameDriver.tapTo(GameDriver.FIRE, 45);
        GameDriver.tapTo(GameDriver.FIRE, 36);
        GameDriver.tapTo(GameDriver.FIRE, 7);
        GameDriver.tapTo(GameDriver.SOFT_RIGHT, 3);
        GameDriver.toChapterMenu();
    }

    @Test
    public void d_theBossWinsWhenItIsNotShot() {
        GameDriver.playChapter(2);
        waitForEnemies();
        // As if the last wave of the second cycle had just been cleared.
        BattleGame.cycleCount = 1;
        BattleGame.waveStep = game.waveTable.length;
        BattleGame.waveIndex = game.waveTable.length - 1;
        game.enemyList.removeAllElements();
        waitForEnemies();
        assertSame(game.bossSheet, ((AnimSprite) game.enemyList.elementAt(0)).getAnimation());
        assertEquals(1, BattleGame.shotMode);
        // A shot that meets a boss-hit effect still in the enemy list is spent on it.
        AnimSprite boss = (AnimSprite) game.enemyList.elementAt(0);
        AnimSprite effect = new AnimSprite(game.hitSheet);
        effect.setAnim(3);
        effect.setFrame(1);
        effect.setX(boss.x < 88 ? 150 : 26);
        effect.setY(100);
        AnimSprite shot = new AnimSprite(game.arrowTailSheet);
        shot.setAnim(5);
        shot.setX(effect.x);
        shot.setY(effect.y - 14);
        game.enemyList.addElement(effect);
        game.projectiles.addElement(shot);
        GameDriver.ticks(2);
        assertFalse(game.projectiles.contains(shot));
        GameDriver.waitForPlayToEnd();
        assertEquals(24, BattleGame.screenState);
        assertEquals(0, privateInt("playerHealth"));
        assertEquals(0, BattleGame.ravanHitCount);
        GameDriver.tapTo(GameDriver.SOFT_LEFT, 15);
        assertEquals(1, game.waveTable[0][0]);
        GameDriver.quitPlay();
    }
}
