/*
 * Draws a first-person gun at the bottom centre of a 320x240 screen, with a flickering muzzle
 * flash and ejected shell casings while firing. Images load once into per-weapon, per-aim arrays.
 * updatePosition, which also advances the animation, recomputes the gun, flash and shell positions
 * and should run before each render. The weapon, aimIndex and active fields pick what is drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GunRenderer {
    public GunRenderer(ShootGameCanvas canvas) {
        loadImages();
        reset();
    }

    /**
     * Restores the idle state with weapon 1 aimed at index 1. Because active is false, the
     * updatePosition call also sets the animation counters back to their start values.
     */
    public void reset() {
        active = false;
        weapon = 1;
        aimIndex = 1;
        updatePosition();
    }

    void loadImages() {
        try {
            // Images are loaded only on the first call, so later calls do nothing. If any
            // createImage fails, the exception is printed and the arrays are left filled only up
            // to the failing image.
            if (gunImages == null) {
                shellImages = new Image[12];
                fireImages = new Image[2];
                gunImages = new Image[2][5];
                // One loop fills all three tables: 12 shell frames, 2 flash frames, and a 2x5 gun
                // table indexed as [weapon][aimIndex].
                for (int i = 0; i < 12; ++i) {
                    shellImages[i] = Image.createImage("/res/game/gun/shells/" + i + ".png");
                    if (i < 2) fireImages[i] = Image.createImage("/res/game/gun/fire/" + i + ".png");
                    if (i < 2) for (int j = 0; j < 5; ++j)
                        gunImages[i][j] = Image.createImage("/res/game/gun/" + i + "/" + j + ".png");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void advanceAnimation() {
        if (active) {
            ++tick;
            ++shellFrame;
            // After the first pass through frames 1 to 10, the shell cycles 5 to 10, so the
            // opening frames play only once per burst. For example, 10 goes to 11, which wraps to
            // 5.
            if (shellFrame >= 11) shellFrame = 5;
            // The flash frame changes every second tick, alternating between 0 and 1.
            if (tick % 2 == 0) ++fireFrame;
            if (fireFrame >= 2) fireFrame = 0;
        } else {
            shellFrame = 0;
            fireFrame = 0;
            // With tick at 1, the first active advance makes it 2. That even tick at once shows
            // the flash, with fireFrame at 1.
            tick = 1;
        }
    }

    public void updatePosition() {
        if (weapon >= 0) {
            // Centres the gun horizontally and rests it on the bottom edge. For example, a
            // 100-pixel-wide image gives 160 - 50 = 110. A negative weapon skips this and keeps
            // the old position.
            gunX = (screenWidth >> 1) - (gunImages[weapon][aimIndex].getWidth() >> 1);
            gunY = screenHeight - gunImages[weapon][aimIndex].getHeight();
        }
        // Runs the animation once per call, so calling this every frame drives both movement and
        // animation.
        advanceAnimation();
        // Muzzle flash and shell offsets depend on weapon and aim direction
        if (active) {
            switch (weapon) {
                case 0:
                    switch (aimIndex) {
                        case 0:
                            fireX = gunX - 53;
                            fireY = gunY - 57;
                            shellX = gunX + 73;
                            shellY = gunY - 51;
                            break;
                        case 1:
                            fireX = gunX - 10;
                            fireY = gunY - 59;
                            shellX = gunX + 88;
                            shellY = gunY - 32;
                            break;
                        case 2:
                            fireX = gunX + 38;
                            fireY = gunY - 65;
                            shellX = gunX + 96;
                            shellY = gunY - 31;
                            break;
                        case 3:
                            fireX = gunX + 60;
                            fireY = gunY - 61;
                            shellX = gunX + 105;
                            shellY = gunY - 32;
                            break;
                        case 4:
                            fireX = gunX + 89;
                            fireY = gunY - 56;
                            shellX = gunX + 116;
                            shellY = gunY - 24;
                            break;
                    }
                    break;
                case 1:
                    switch (aimIndex) {
                        case 0:
                            fireX = gunX - 53;
                            fireY = gunY - 61;
                            shellX = gunX + 82;
                            shellY = gunY - 32;
                            break;
                        case 1:
                            fireX = gunX - 1;
                            fireY = gunY - 66;
                            shellX = gunX + 94;
                            shellY = gunY - 14;
                            break;
                        case 2:
                            fireX = gunX + 38;
                            fireY = gunY - 65;
                            shellX = gunX + 99;
                            shellY = gunY - 18;
                            break;
                        case 3:
                            fireX = gunX + 59;
                            fireY = gunY - 65;
                            shellX = gunX + 104;
                            shellY = gunY - 12;
                            break;
                        case 4:
                            fireX = gunX + 90;
                            fireY = gunY - 62;
                            shellX = gunX + 109;
                            shellY = gunY - 8;
                            break;
                    }
                    break;
                // Weapon 2 has offsets only for aims 0, 2 and 4. Other aims leave the previous
                // fireX, fireY, shellX and shellY unchanged.
                case 2:
                    switch (aimIndex) {
                        case 0:
                            fireX = gunX - 48;
                            fireY = gunY - 66;
                            shellX = gunX + 86;
                            shellY = gunY - 31;
                            break;
                        case 2:
                            fireX = gunX + 13;
                            fireY = gunY - 68;
                            shellX = gunX + 83;
                            shellY = gunY - 6;
                            break;
                        case 4:
                            fireX = gunX + 73;
                            fireY = gunY - 66;
                            shellX = gunX + 95;
                            shellY = gunY + 10;
                            break;
                    }
                    break;
            }
        }
    }

    public void render(Graphics g) {
        if (active) {
            // The flash appears only on even ticks, which gives the flicker.
            if (tick % 2 == 0) g.drawImage(fireImages[fireFrame], fireX, fireY, Graphics.TOP | Graphics.LEFT);
            if (aimIndex != 2) g.drawImage(shellImages[shellFrame], shellX, shellY, Graphics.TOP | Graphics.LEFT);
        }
        if (weapon >= 0) g.drawImage(gunImages[weapon][aimIndex], gunX, gunY, Graphics.TOP | Graphics.LEFT);
        if (active && aimIndex == 2) g.drawImage(shellImages[shellFrame], shellX, shellY, Graphics.TOP | Graphics.LEFT);
    }


    /**
     * Column index into gunImages and the key for the offset tables, from 0 to 4.
     */
    int aimIndex;
    /**
     * Row index into gunImages. A negative value hides the gun and skips repositioning.
     */
    int weapon;

    Image[][] gunImages;
    Image[] fireImages;
    Image[] shellImages;

    boolean active;
    int screenWidth = 320;
    int screenHeight = 240;
    int gunX;
    int gunY;
    int fireX;
    int fireY;
    int shellX;
    int shellY;
    int fireFrame;
    int shellFrame;

    int tick;
}
