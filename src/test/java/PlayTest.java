/*
 * Plays wave 1 of the shared game through Phone and checks what input does to the crosshair,
 * camera, firing and pausing. Tests read canvas fields directly: gunX and camX for crosshair and
 * camera, gameMode for the state and activeEnemies for what remains. One test swaps the emulator
 * device for a recording proxy to see vibration calls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class PlayTest {

    @Test
    public void playShowsTouchToStartThenWaveOne() throws Exception {
        ShootGameCanvas game = Phone.menu();
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(game.STATE_READY, game.gameMode);
        assertNotNull(game.touchPromptImg);
        // A tap on the ready screen starts play with the wave intro running.
        game.pointerPressed(160, 120);
        game.pointerReleased(160, 120);
        assertEquals(game.STATE_PLAY, game.gameMode);
        assertTrue(game.levelStart);
        // enemies stays null through at least 30 frames of intro, and wave 1 brings one enemy.
        int frames = 0;
        while (game.enemies == null) {
            Phone.frames(1);
            frames++;
        }
        assertTrue(frames >= 30);
        assertEquals(1, game.activeEnemies);
    }

    @Test
    public void keysAimPanAndShootTheEnemyDead() throws Exception {
        ShootGameCanvas game = Phone.play();
        final Vector vibrations = new Vector();
        final Device phone = DeviceFactory.getDevice();
        // Every Device call is forwarded to the real device, and vibrate's first argument is also
        // recorded.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class[]{Device.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("vibrate")) {
                            vibrations.addElement(args[0]);
                        }
                        return method.invoke(phone, args);
                    }
                }));
        Enemy enemy = game.enemies[0];

        int x = game.gunX;
        Phone.press(Canvas.KEY_NUM4);
        // One two-frame press moves the crosshair left by a multiple of 10 pixels.
        assertTrue(game.gunX < x && (x - game.gunX) % 10 == 0);
        int camX = game.camX;
        // Holding 4 runs the crosshair to the left edge, where further movement pans the camera
        // instead.
        game.keyPressed(Canvas.KEY_NUM4);
        long end = Phone.deadline();
        while (game.camX == camX) {
            Phone.await(end);
        }
        game.keyReleased(Canvas.KEY_NUM4);
        Phone.frames(1);
        assertEquals("pans at the left edge", 0, game.gunX);

        // Steers by world x, gunX plus camX, then vertically by gunY, toward the target offsets
        // from the enemy's manX and manY.
        hold(game, Canvas.KEY_NUM6, enemy.manX - 7);
        hold(game, game.gunY < enemy.manY ? Canvas.KEY_NUM8 : Canvas.KEY_NUM2, enemy.manY + 13);
        game.keyPressed(Canvas.KEY_NUM5);
        Phone.frames(2);
        assertTrue(game.gunRenderer.active);
        end = Phone.deadline();
        // Fire stays held until no enemy is active; the kill is worth one point and must have
        // vibrated the phone.
        while (game.activeEnemies > 0) {
            Phone.await(end);
        }
        game.keyReleased(Canvas.KEY_NUM5);
        assertEquals(1, game.points);
        assertFalse(vibrations.isEmpty());
    }

    /** Holds a key until the crosshair's world position passes the target on the key's axis. */
    static void hold(ShootGameCanvas game, int key, int target) throws Exception {
        boolean vertical = key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM8;
        // before records which side of the target the crosshair starts on, and the loop ends when
        // that side flips, so the key may approach the target from either direction.
        boolean before = (vertical ? game.gunY : game.gunX + game.camX) < target;
        game.keyPressed(key);
        long end = Phone.deadline();
        while (((vertical ? game.gunY : game.gunX + game.camX) < target) == before) {
            Phone.await(end);
        }
        game.keyReleased(key);
    }

    @Test
    public void crosshairZonePicksWeaponAndAim() throws Exception {
        ShootGameCanvas game = Phone.play();
        // Each x pairs with its expected aim: 0 below 60, 1 from 60 to 109, 2 to 199, 3 to 259 and
        // 4 from 260. At y 119 the weapon is 1, and at y 120 it is 0.
        int[] xs = {59, 60, 109, 110, 199, 200, 259, 260, 320};
        int[] aims = {0, 1, 1, 2, 2, 3, 3, 4, 4};
        for (int i = 0; i < xs.length; i++) {
            game.gunX = xs[i];
            game.gunY = 119;
            game.updateGunAim();
            assertEquals(1, game.gunRenderer.weapon);
            assertEquals(aims[i], game.gunRenderer.aimIndex);
            game.gunY = 120;
            game.updateGunAim();
            assertEquals(0, game.gunRenderer.weapon);
        }
    }

    @Test
    public void touchDragsPastThresholdFiresPansAndPauses() throws Exception {
        ShootGameCanvas game = Phone.play();
        int x = game.gunX;
        game.pointerPressed(100, 100);
        assertTrue("tap and hold fires", game.gunRenderer.active);
        // A 6-pixel drag leaves the crosshair still, while dragging to 130 moves it the full 30
        // pixels from the press point.
        game.pointerDragged(106, 100);
        assertEquals(x, game.gunX);
        game.pointerDragged(130, 100);
        assertEquals(x + 30, game.gunX);
        game.pointerReleased(130, 100);
        assertFalse(game.gunRenderer.active);

        // The left button pans the camera to 0 and the right one to 280; these are waited on
        // because panning takes frames.
        Phone.tap(game.leftBtn);
        long end = Phone.deadline();
        while (game.camX != 0) {
            Phone.await(end);
        }
        Phone.tap(game.rightBtn);
        while (game.camX != 280) {
            Phone.await(end);
        }
        Phone.tap(game.pauseBtn);
        assertEquals(game.STATE_MENU, game.gameMode);
        assertTrue(game.menu.hasSave);
    }

    @Test
    public void pauseAndContinueGoesOnWithTheSameWave() throws Exception {
        ShootGameCanvas game = Phone.play();
        Enemy[] wave = game.enemies;
        game.keyPressed(-7);
        Phone.frames(2);
        game.keyReleased(-7);
        assertEquals(game.STATE_MENU, game.gameMode);
        assertEquals("Continue is chosen", 0, game.menu.selection);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(game.STATE_READY, game.gameMode);
        // hideNotify leaves the ready screen as it is, but sends a running game to the menu with a
        // save.
        game.hideNotify();
        assertEquals(game.STATE_READY, game.gameMode);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(game.STATE_PLAY, game.gameMode);
        assertSame(wave, game.enemies);

        game.hideNotify();
        assertEquals(game.STATE_MENU, game.gameMode);
        assertTrue(game.menu.hasSave);
    }

    @Test
    public void firingPlaysTheMusic() throws Exception {
        ShootGameCanvas game = Phone.play();
        game.keyPressed(Canvas.KEY_NUM5);
        long end = Phone.deadline();
        // Player.getMediaTime above zero shows the background music has actually advanced while
        // firing.
        while (game.bgPlayer == null || game.bgPlayer.getMediaTime() <= 0) {
            Phone.await(end);
        }
        game.keyReleased(Canvas.KEY_NUM5);
    }
}
