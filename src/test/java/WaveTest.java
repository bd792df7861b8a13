/*
 * Plays through waves of the shared game, editing enemies and levels while paused and then
 * continuing. It checks wave sizes, the win after wave 10, the hit and damage rules, enemies held
 * back until others die, and an enemy's walk back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class WaveTest {

    static void kill(Enemy enemy) {
        // Hits the enemy until fallTimer reaches zero, which these tests treat as killed.
        while (enemy.fallTimer > 0) {
            enemy.onHit();
        }
    }

    /** Pauses with the right soft key: in the menu the loop leaves the level and the enemies alone. */
    static void pause(ShootGameCanvas game) throws InterruptedException {
        Phone.press(-7);
        assertEquals(game.STATE_MENU, game.gameMode);
    }

    /** Continue, then 5 on "touch to continue": the same wave goes on. */
    static void playOn() throws InterruptedException {
        Phone.press(Canvas.KEY_NUM5);
        Phone.press(Canvas.KEY_NUM5);
    }

    @Test
    public void clearedWaveBringsTheNextAndWaveTenTheWin() throws Exception {
        ShootGameCanvas game = Phone.play();
        pause(game);
        // Killing wave 1's only enemy while paused ends the wave once play resumes, and wave 2
        // then has two enemies.
        kill(game.enemies[0]);
        playOn();
        long end = Phone.deadline();
        while (game.currentLevel != 2 || game.levelStart) {
            Phone.await(end);
        }
        assertEquals(2, game.activeEnemies);

        pause(game);
        // Setting the level to 9 makes the cleared wave lead to 10, whose wave has ten enemies and
        // keeps play going.
        game.currentLevel = 9;
        kill(game.enemies[0]);
        kill(game.enemies[1]);
        playOn();
        while (game.currentLevel != 10 || game.levelStart) {
            Phone.await(end);
        }
        assertEquals(game.STATE_PLAY, game.gameMode);
        assertEquals(10, game.activeEnemies);

        pause(game);
        for (int c = 0; c < 10; c++) {
            kill(game.enemies[c]);
        }
        playOn();
        // Clearing wave 10 gives a won result, and the 13 points are the kills of waves 1, 2 and
        // 10: 1 + 2 + 10.
        while (game.gameMode != game.STATE_RESULTS) {
            Phone.await(end);
        }
        assertFalse("won", game.lost);
        assertEquals(13, game.points);
    }

    @Test
    public void hitTakesOnePointAndTheLastKillsOnce() throws Exception {
        ShootGameCanvas game = Phone.play();
        // A separate enemy is spawned and hit at x 342 on its own manY.
        Enemy enemy = new Enemy(game);
        enemy.spawn(0, 0, 342, game.bottomBottomYPositions[0], 2, true);
        enemy.checkHit(game.crosshair, 342, enemy.manY);
        // The first hit leaves it alive with fallTimer at 1 and the active count unchanged.
        assertEquals(1, enemy.fallTimer);
        assertTrue(enemy.manAlive);
        assertEquals(1, game.activeEnemies);

        // The second hit kills it, taking activeEnemies from 1 to 0 and adding one point; the
        // third hit must not count it again.
        enemy.checkHit(game.crosshair, 342, enemy.manY);
        enemy.checkHit(game.crosshair, 342, enemy.manY);
        assertTrue(enemy.manDead);
        assertEquals(0, game.activeEnemies);
        assertEquals(1, game.points);
    }

    @Test
    public void damageTakesArmourBeforeHealthAndHealthAtZeroLoses() throws Exception {
        ShootGameCanvas game = Phone.play();
        // Armor 2 takes the whole hit of 3 and goes to -1 with health untouched; at -1, the next 3
        // comes off health.
        game.armor = 2;
        int health = game.health;
        game.takeDamage(3);
        assertEquals(-1, game.armor);
        assertEquals(health, game.health);
        game.takeDamage(3);
        assertEquals(health - 3, game.health);
        assertEquals(game.STATE_PLAY, game.gameMode);

        // From 12 points, losing yields 2 bonus points and a result image.
        game.points = 12;
        game.takeDamage(game.health);
        assertEquals(game.STATE_RESULTS, game.gameMode);
        assertTrue("lost", game.lost);
        assertNotNull(game.resultImg);
        assertEquals(2, game.bonusPoints);
    }

    @Test
    public void heldBackEnemiesComeOnceEnoughHaveDied() throws Exception {
        ShootGameCanvas game = Phone.play();
        pause(game);
        // Level 4 leads to wave 5, where enemy 5 starts held back with state -1.
        game.currentLevel = 4;
        kill(game.enemies[0]);
        playOn();
        long end = Phone.deadline();
        while (game.currentLevel != 5 || game.levelStart) {
            Phone.await(end);
        }
        Enemy[] wave = game.enemies;
        assertEquals(-1, wave[5].state);
        pause(game);
        // One death is not enough, since two frames later enemy 5 still waits; after a second
        // death it enters with state 0.
        kill(wave[0]);
        playOn();
        while (!wave[0].manDead) {
            Phone.await(end);
        }
        Phone.frames(2);
        assertEquals(-1, wave[5].state);
        pause(game);
        kill(wave[1]);
        playOn();
        while (wave[5].state != 0) {
            Phone.await(end);
        }
        assertTrue(wave[1].manDead);
    }

    @Test
    public void enemyWalksInAndOnceOutComesBack() throws Exception {
        ShootGameCanvas game = Phone.play();
        Enemy enemy = game.enemies[0];
        long end = Phone.deadline();
        while (enemy.state != 1) {
            Phone.await(end);
        }
        // Forcing manReturning with state 0 makes the enemy walk back, and it ends alive in state
        // 0.
        enemy.manReturning = true;
        enemy.setState(0);
        while (enemy.manReturning) {
            Phone.await(end);
        }
        assertTrue(enemy.manAlive);
        assertEquals(0, enemy.state);
    }
}
