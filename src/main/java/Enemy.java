/*
 * Drives one on-screen enemy, either the man kind or the specs kind, seen from the left, right or
 * top, through walk-in, attack, retreat and death animations built from MIDP sprites. A caller
 * spawns or moves it, then each tick calls update, checkHit with the player's shot, and paint.
 * updateFrame advances frames and state, checkHit tests collisions and passes hits to onHit, and
 * both report back to the canvas through takeDamage, flashHitSide, vibrate, activeEnemies and
 * points. Only the sprite arrays for the current kind and facing are loaded, and kind, facing and
 * state together pick which arrays each method indexes.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Enemy {
  ShootGameCanvas canvas;
  /**
   * Visible span for the attack range test: damage is dealt only while the enemy's x lies between
   * camX and camX + width.
   */
  int width = 320, height = 240;

  /**
   * 0 selects the man fields and 1 the specs fields; the fields of the other kind are not used.
   */
  int kind;
  /**
   * -1 before the first setState, then 0 walking, 1 attacking and 2 dying; with -1, updateFrame,
   * checkHit and paint match no case and do nothing.
   */
  int state;
  /**
   * 0 left, 1 right, 2 top; only facing 2 has death frames, so state 2 is reached only from the
   * top view.
   */
  int facing;
  Sprite[] manLeftFrames, manLeftAttack, manRightFrames, manRightAttack;
  Sprite[] specsLeftFrames, specsLeftAttack, specsRightFrames, specsRightAttack;
  Sprite[] manTopFrames, manTopAttack, manTopDeath;
  Sprite[] specsTopFrames, specsTopAttack, specsTopDeath;
  Sprite[] bloodFrames;
  /**
   * Frame index into whichever array kind, facing and state select; its valid range is that
   * array's length.
   */
  int manFrame, specsFrame, bloodFrame;
  /**
   * Counts updateFrame calls; its remainders set how often frames advance.
   */
  int tick;
  /**
   * The attack counts hold finished attack cycles and are reset when an attack starts.
   */
  int walkFrames, attackFrames, deathFrames, bloodCount, manAttackCount, specsAttackCount;
  /**
   * The Returning flags play the walk backwards to leave; the Dead flags make the score and
   * activeEnemies change happen once per kill.
   */
  boolean manAlive, specsAlive, manDead, specsDead, manReturning, specsReturning, startAtEnd, bloodVisible;
  Sprite hitProbe;
  /**
   * Hits still needed to bring the enemy down; each onHit uses one.
   */
  int fallTimer;
  /**
   * spawn and moveTo set both position pairs to the same values.
   */
  int manX, manY, specsX, specsY;
  int bloodX, bloodY;
  
  public Enemy(ShootGameCanvas canvas) {
    this.canvas = canvas;
    initCounts();
    initState();
  }
  
  void initCounts() {
    walkFrames = 7;
    attackFrames = 3;
    deathFrames = 6;
    bloodCount = 4;
  }
  
  void initState() {
    // Starting as dead with state -1 keeps a new enemy inert until spawn.
    manDead = specsDead = true;
    manAlive = specsAlive = manReturning = specsReturning = false;
    manFrame = specsFrame = 0;
    fallTimer = 1;
    state = -1;
  }

  void loadImages() {
    // Blood frames are recreated on every load, whatever the kind and facing.
    bloodFrames = new Sprite[bloodCount];

    try {
      switch(kind) {
        case 0:
          switch(facing) {
            case 0:
              manLeftFrames = new Sprite[walkFrames];
              manLeftAttack = new Sprite[attackFrames];

              // One loop over walkFrames fills every array, so walkFrames must stay the largest
              // count (7 against 3, 6 and 4); a larger attack, death or blood count would leave
              // the end of its array null.
              for(int i = 0; i < walkFrames; i++) {
                manLeftFrames[i] = new Sprite(Image.createImage("/res/game/ai/manleft/0/" + i + ".png"));
                if(i < attackFrames)
                  manLeftAttack[i] = new Sprite(Image.createImage("/res/game/ai/manleft/1/" + i + ".png"));
                if(i < bloodCount)
                  bloodFrames[i] = new Sprite(Image.createImage("/res/game/ai/blood/" + i + ".png"));
              }
              break;
            case 1:
              manRightFrames = new Sprite[walkFrames];
              manRightAttack = new Sprite[attackFrames];

              for(int i = 0; i < walkFrames; i++) {
                manRightFrames[i] = new Sprite(Image.createImage("/res/game/ai/manright/0/" + i + ".png"));
                if(i < attackFrames)
                  manRightAttack[i] = new Sprite(Image.createImage("/res/game/ai/manright/1/" + i + ".png"));
                if(i < bloodCount)
                  bloodFrames[i] = new Sprite(Image.createImage("/res/game/ai/blood/" + i + ".png"));
              }
              break;
            case 2:
              manTopFrames = new Sprite[walkFrames];
              manTopAttack = new Sprite[attackFrames];
              manTopDeath = new Sprite[deathFrames];

              for(int i = 0; i < walkFrames; i++) {
                manTopFrames[i] = new Sprite(Image.createImage("/res/game/ai/mantop/0/" + i + ".png"));
                if(i < attackFrames)
                  manTopAttack[i] = new Sprite(Image.createImage("/res/game/ai/mantop/1/" + i + ".png"));
                if(i < deathFrames)
                  manTopDeath[i] = new Sprite(Image.createImage("/res/game/ai/mantop/2/" + i + ".png"));
                if(i < bloodCount)
                  bloodFrames[i] = new Sprite(Image.createImage("/res/game/ai/blood/" + i + ".png"));
              }
              break;
          }
          break;
        case 1:
          switch(facing) {
            case 0:
              specsLeftFrames = new Sprite[walkFrames];
              specsLeftAttack = new Sprite[attackFrames];

              for(int i = 0; i < walkFrames; i++) {
                specsLeftFrames[i] = new Sprite(Image.createImage("/res/game/ai/specsleft/0/" + i + ".png"));
                if(i < attackFrames)
                  specsLeftAttack[i] = new Sprite(Image.createImage("/res/game/ai/specsleft/1/" + i + ".png"));
                if(i < bloodCount)
                  bloodFrames[i] = new Sprite(Image.createImage("/res/game/ai/blood/" + i + ".png"));
              }
              break;
            case 1:
              specsRightFrames = new Sprite[walkFrames];
              specsRightAttack = new Sprite[attackFrames];

              for(int i = 0; i < walkFrames; i++) {
                specsRightFrames[i] = new Sprite(Image.createImage("/res/game/ai/specsright/0/" + i + ".png"));
                if(i < attackFrames)
                  specsRightAttack[i] = new Sprite(Image.createImage("/res/game/ai/specsright/1/" + i + ".png"));
                if(i < bloodCount)
                  bloodFrames[i] = new Sprite(Image.createImage("/res/game/ai/blood/" + i + ".png"));
              }
              break;
            case 2:
              specsTopFrames = new Sprite[walkFrames];
              specsTopAttack = new Sprite[attackFrames];
              specsTopDeath = new Sprite[deathFrames];

              for(int i = 0; i < walkFrames; i++) {
                specsTopFrames[i] = new Sprite(Image.createImage("/res/game/ai/specstop/0/" + i + ".png"));
                if(i < attackFrames)
                  specsTopAttack[i] = new Sprite(Image.createImage("/res/game/ai/specstop/1/" + i + ".png"));
                if(i < deathFrames)
                  specsTopDeath[i] = new Sprite(Image.createImage("/res/game/ai/specstop/2/" + i + ".png"));
                if(i < bloodCount)
                  bloodFrames[i] = new Sprite(Image.createImage("/res/game/ai/blood/" + i + ".png"));
              }
              break;
          }
          break;
      }
    }
    catch(IOException e) { e.printStackTrace(); }
  }
  
  /**
   * Resets the frame and counters for the new state and places that state's first sprite at the
   * stored position, so paint and checkHit see a positioned sprite at once. The sprites for the
   * current kind and facing must already be loaded.
   */
  void setState(int state) {
    this.state = state;
    switch(kind) {
      case 0:
        switch(this.state) {
          case 0:
            // A retreat starts from the last walk frame (index 6) so updateFrame can count down to
            // 0.
            if(!manReturning) manFrame = 0;
            else manFrame = walkFrames - 1;

            switch(facing) {
              case 0: manLeftFrames[manFrame].setPosition(manX, manY); break;
              case 1: manRightFrames[manFrame].setPosition(manX, manY); break;
              case 2: manTopFrames[manFrame].setPosition(manX, manY); break;
            }
            break;
          case 1:
            manFrame = 0;
            // Restarts the count that ends the attack after 12 cycles for the man and 8 for specs.
            manAttackCount = 0;

            switch(facing) {
              case 0: manLeftAttack[manFrame].setPosition(manX, manY); break;
              case 1: manRightAttack[manFrame].setPosition(manX, manY); break;
              case 2: manTopAttack[manFrame].setPosition(manX, manY); break;
            }
            break;
          case 2:
            manFrame = 0;
            // Death frames exist only for facing 2; onHit enters this state only for that facing.
            manTopDeath[manFrame].setPosition(manX, manY);
            break;
        }
        break;
      case 1:
        switch(this.state) {
          case 0:
            if(!specsReturning) specsFrame = 0;
            else specsFrame = walkFrames - 1;

            switch(facing) {
              case 0: specsLeftFrames[specsFrame].setPosition(specsX, specsY); break;
              case 1: specsRightFrames[specsFrame].setPosition(specsX, specsY); break;
              case 2: specsTopFrames[specsFrame].setPosition(specsX, specsY); break;
            }
            break;
          case 1:
            specsFrame = 0;
            specsAttackCount = 0;

            switch(facing) {
              case 0: specsLeftAttack[specsFrame].setPosition(specsX, specsY); break;
              case 1: specsRightAttack[specsFrame].setPosition(specsX, specsY); break;
              case 2: specsTopAttack[specsFrame].setPosition(specsX, specsY); break;
            }
            break;
          case 2:
            specsFrame = 0;
            specsTopDeath[specsFrame].setPosition(specsX, specsY);
            break;
        }
        break;
    }
  }
  
  /**
   * Loads the sprites for the given kind and facing and marks both kinds alive. The walk starts at
   * once only when startAtEnd is set; otherwise state keeps its previous value, which is -1 for a
   * new enemy, and nothing animates until moveTo.
   */
  void spawn(int kind, int facing, int x, int y, int fallTimer, boolean startAtEnd) {
    this.kind = kind;
    this.facing = facing;
    this.startAtEnd = startAtEnd;
    // Number of hits the enemy takes before it falls.
    this.fallTimer = fallTimer;
    manX = x;
    manY = y;
    manFrame = 0;
    specsX = x;
    specsY = y;
    specsFrame = 0;
    manReturning = specsReturning = bloodVisible = manDead = specsDead = false;
    manAlive = specsAlive = true;

    loadImages();
    if(this.startAtEnd) setState(0);
  }
  
  /**
   * Restarts the walk at a new position using the sprites spawn already loaded; fallTimer is not
   * reset here.
   */
  void moveTo(int x, int y) {
	bloodVisible = manDead = specsDead = false;
    manAlive = specsAlive = true;
    manReturning = specsReturning = false;
    manX = x;
    manY = y;
    specsX = x;
    specsY = y;
    setState(0);
  }
  
  /**
   * Runs once per game tick through update. It advances the blood splash, then the frame for the
   * current state, and makes the state changes: end of walk to attack, end of attack to retreat,
   * and end of retreat or death to not alive.
   */
  void updateFrame() {
    if(bloodVisible) {
      bloodFrame++;
      // After the fourth blood frame the splash hides and goes back to frame 0.
      if(bloodFrame >= bloodCount) {
        bloodFrame = 0;
        bloodVisible = false;
      }

      bloodFrames[bloodFrame].setPosition(bloodX, bloodY);
    }
    else
      bloodFrame = 0;

    tick++;
    switch(kind) {
      case 0: // man
        if(manAlive) {
          switch(state) {
            case 0:
              if(!manReturning) {
                // The man steps one frame every third tick, so the seven-frame walk-in takes about
                // 21 ticks.
                if(tick % 3 == 0)  manFrame++;
                // Stepping past the last walk frame starts the attack, which resets the frame to 0
                // before the position call below.
                if(manFrame >= walkFrames) setState(1);
                // The frame stays at 1 for up to three ticks, and the canvas is told this enemy's
                // x on each of them.
                if(manFrame == 1)
                	canvas.flashHitSide(manX);
              }
              else {
                if(tick % 3 == 0) manFrame--;
                // Reaching frame 0 on the way back removes the enemy without scoring.
                if(manFrame <= 0) {
                  manFrame = 0;
                  manAlive = false;
                }
              }
              switch(facing) {
                case 0: manLeftFrames[manFrame].setPosition(manX, manY); break;
                case 1: manRightFrames[manFrame].setPosition(manX, manY); break;
                case 2: manTopFrames[manFrame].setPosition(manX, manY); break;
              }
              break;
            case 1:
              // Each attack cycle is three frames of three ticks, about 9 ticks.
              if(tick % 3 == 0) manFrame++;
              if(manFrame >= attackFrames) {
                manFrame = 0;
                manAttackCount++;
                // Every third cycle hits the player for 2 if the enemy is inside the camera view;
                // cycles 3, 6, 9 and 12 give 4 hits and 8 damage before the retreat.
                if(manAttackCount % 3 == 0 && manX >= canvas.camX && manX <= canvas.camX + width)
                  canvas.takeDamage(2);
              }
              switch(facing) {
                case 0: manLeftAttack[manFrame].setPosition(manX, manY); break;
                case 1: manRightAttack[manFrame].setPosition(manX, manY); break;
                case 2: manTopAttack[manFrame].setPosition(manX, manY); break;
              }
              // With manReturning set, setState(0) puts the frame at 6, so the walk plays
              // backwards.
              if(manAttackCount >= 12) {
                manReturning = true;
                setState(0);
              }
              break;
            case 2:
              // The Dead check stops the frame once the death has been counted.
              if(tick % 2 == 0 && !manDead) manFrame++;
              if(manFrame >= deathFrames) {
                manFrame = deathFrames - 1;
                manAlive = false;
                // Score and activeEnemies change once per kill; later ticks find manDead already
                // set.
                if(!manDead) {
                  canvas.activeEnemies--;
                  canvas.points++;
                }
                manDead = true;
              }
              manTopDeath[manFrame].setPosition(manX, manY);
              break;
          }
        }
        break;
      case 1: // specs
        if(specsAlive) {
          switch(state) {
            case 0:
              if(!specsReturning) {
                // Specs step every second tick, so their walk-in takes about 14 ticks.
                if(tick % 2 == 0)  specsFrame++;
                if(specsFrame >= walkFrames) setState(1);
                if(specsFrame == 1)
                	canvas.flashHitSide(specsX);
              }
              else {
                if(tick % 2 == 0) specsFrame--;
                if(specsFrame <= 0) {
                  specsFrame = 0;
                  specsAlive = false;
                }
              }
              switch(facing) {
                case 0: specsLeftFrames[specsFrame].setPosition(specsX, specsY); break;
                case 1: specsRightFrames[specsFrame].setPosition(specsX, specsY); break;
                case 2: specsTopFrames[specsFrame].setPosition(specsX, specsY); break;
              }
              break;
            case 1:
              if(tick % 3 == 0) specsFrame++;
              if(specsFrame >= attackFrames) {
                specsFrame = 0;
                specsAttackCount++;
                // Specs hit for 3 on cycles 3 and 6, 6 damage in all, and retreat after cycle 8.
                if(specsAttackCount % 3 == 0 && specsX >= canvas.camX && specsX <= canvas.camX + width)
                  canvas.takeDamage(3);
              }
              switch(facing) {
                case 0: specsLeftAttack[specsFrame].setPosition(specsX, specsY); break;
                case 1: specsRightAttack[specsFrame].setPosition(specsX, specsY); break;
                case 2: specsTopAttack[specsFrame].setPosition(specsX, specsY); break;
              }
              if(specsAttackCount >= 8) {
                specsReturning = true;
                setState(0);
              }
              break;
            case 2:
              if(tick % 2 == 0 && !specsDead) specsFrame++;
              if(specsFrame >= deathFrames) {
                specsFrame = deathFrames - 1;
                specsAlive = false;
                if(!specsDead) {
                  canvas.activeEnemies--;
                  canvas.points++;
                }
                specsDead = true;
              }
              specsTopDeath[specsFrame].setPosition(specsX, specsY);
              break;
          }
        }
        break;
    }
  }

  // Advances the animation by one tick.
  public void update() {
	updateFrame();
  }
  
  /**
   * Records one hit: starts the blood splash, uses up one point of fallTimer and, once fallTimer
   * reaches 0 or less, kills the enemy. The splash position comes from manX and manY for both
   * kinds, which spawn and moveTo keep equal to specsX and specsY.
   */
  void onHit() {
    bloodX = manX + 5;
    bloodY = manY;
    // A second hit does not restart a splash that is already playing.
    if(!bloodVisible) {
      bloodFrame = 0;
      bloodVisible = true;
    }
    fallTimer--;

    // Vibrates only for hits that land on an even tick.
    if(tick % 2 == 0)
      canvas.vibrate();

    // Example: spawned with fallTimer 3, the third hit brings it to 0 and the enemy goes down.
    if(fallTimer <= 0) {
      switch(kind) {
        case 0: // man
          switch(facing) {
            // Side views have no death frames, so the enemy disappears at once and is scored here.
            case 0: case 1:
              manAlive = false;
              if(!manDead) {
                canvas.activeEnemies--;
                canvas.points++;
              }
              manDead = true;
              break;
            case 2:
            	// The top view plays its death animation; updateFrame scores when the last frame
            	// is reached.
            	setState(2);
              break;
          }
          break;
        case 1:
          switch(facing) {
            case 0: case 1:
              specsAlive = false;
              if(!specsDead) {
                canvas.activeEnemies--;
                canvas.points++;
              }
              specsDead = true;
              break;
            case 2:
              setState(2);
              break;
          }
          break;
      }
    }
  }
  
  /**
   * Tests the player's shot against the frame currently shown. The shot sprite is copied into
   * hitProbe at (x, y) and compared by collision rectangle, not by pixels. Only the walking and
   * attacking states are tested, so a dying or unspawned enemy cannot be hit again.
   */
  public void checkHit(Sprite s, int x, int y) {
    hitProbe = new Sprite(s);
    hitProbe.setPosition(x, y);
    switch(kind) {
      case 0: // man
        switch(state) {
          case 0:
        	switch(facing) {
        	case 0: // left
              if(hitProbe.collidesWith(manLeftFrames[manFrame], false) && manAlive)
                onHit();
              break;
            case 1: // right
              if(hitProbe.collidesWith(manRightFrames[manFrame], false) && manAlive)
                onHit();              
              break;
            case 2: // top
              if(hitProbe.collidesWith(manTopFrames[manFrame], false) && manAlive)
                onHit();
              break;
          }
          break;
          case 1:
            switch (facing) {
            case 0: // left
              if(hitProbe.collidesWith(manLeftAttack[manFrame], false) && manAlive)
                onHit();
              break;
            case 1: // right
              if(hitProbe.collidesWith(manRightAttack[manFrame], false) && manAlive)
                onHit();
              break;
            case 2: // top
              if(hitProbe.collidesWith(manTopAttack[manFrame], false) && manAlive)
                onHit();
              break;
          }
          break;
        }
        break;
      case 1: // specs
        switch(state) {
          case 0:
            switch (facing) {
            case 0: // left
              if(hitProbe.collidesWith(specsLeftFrames[specsFrame], false) && specsAlive)
                onHit();
              break;
            case 1: // right
              if(hitProbe.collidesWith(specsRightFrames[specsFrame], false) && specsAlive)
                onHit();
              break;
            case 2: // top
              if(hitProbe.collidesWith(specsTopFrames[specsFrame], false) && specsAlive)
                onHit();
              break;
            }
            break;
          case 1:
            switch (facing) {
            case 0: // left
              if(hitProbe.collidesWith(specsLeftAttack[specsFrame], false) && specsAlive)
                onHit();
              break;
            case 1: // right
              if(hitProbe.collidesWith(specsRightAttack[specsFrame], false) && specsAlive)
                onHit();
              break;
            case 2: // top
              if(hitProbe.collidesWith(specsTopAttack[specsFrame], false) && specsAlive)
                onHit();
              break;
            }
            break;
        }
    }
  }
  /**
   * Draws the current frame of a living enemy, then the blood splash over it; the splash is drawn
   * even when the enemy is no longer alive, so it can finish after a side-view kill.
   */
  public void paint(Graphics g) {
    switch(kind) {
      case 0: // man
        if(manAlive) {
          switch(state) {
            case 0:
              switch(facing) {
                case 0: manLeftFrames[manFrame].paint(g); break;
                case 1: manRightFrames[manFrame].paint(g); break;
                case 2: manTopFrames[manFrame].paint(g); break;
              }
              break;
            case 1:
              switch(facing) {
                case 0: manLeftAttack[manFrame].paint(g); break;
                case 1: manRightAttack[manFrame].paint(g); break;
                case 2: manTopAttack[manFrame].paint(g); break;
              }
              break;
            case 2:
              switch(facing) {
                // Only the top view has a death animation to draw.
                case 2: manTopDeath[manFrame].paint(g); break;
              }
              break;
          }
        }
        break;
      case 1: // specs
        if(specsAlive) {
          switch(state) {
            case 0:
              switch(facing) {
                case 0: specsLeftFrames[specsFrame].paint(g); break;
                case 1: specsRightFrames[specsFrame].paint(g); break;
                case 2: specsTopFrames[specsFrame].paint(g); break;
              }
              break;
            case 1:
              switch(facing) {
                case 0: specsLeftAttack[specsFrame].paint(g); break;
                case 1: specsRightAttack[specsFrame].paint(g); break;
                case 2: specsTopAttack[specsFrame].paint(g); break;
              }
              break;
            case 2:
              switch(facing) {
                case 2: specsTopDeath[specsFrame].paint(g); break;
              }
              break;
          }
        }
        break;
    }
    if(bloodVisible)
      bloodFrames[bloodFrame].paint(g);
  }
}
