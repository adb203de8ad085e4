/*
 * Runs per-actor animation scripts, small programs stored as short arrays in the static scripts
 * table. Each step decrements a timer and, when it reaches zero, runs opcodes from the script's
 * program counter until a frame opcode sets a non-zero duration or a wait opcode parks the
 * counter. Opcodes change flags, the owner's velocity and position and the engine's move states,
 * or jump and branch between scripts. When the frame code or cell changes, the renderer's bitmap,
 * bounds and origin are looked up in frameData, which is read once from resource 48 for all
 * instances. Call reset or play before step.
 */
package unnamed;

import java.io.DataInputStream;

public final class SpriteAnimator {
   /**
    * Cells per frame for each of the 18 image groups, used to index frameData.
    */
   private static int[] cellsPerFrame = new int[18];
   static int[] dirVelX;
   static int[] dirVelY;
   static short[][] scripts = new short[137][];
   private static boolean loaded = false;
   /**
    * Six values per cell: four bounds values, then the origin x and y.
    */
   private static int[][] frameData = new int[18][];
   private int scriptIndex;
   private int pc;
   int timer;
   int flags;
   private int frameCode;
   int direction;
   int lastDirection;
   boolean inputLocked;
   private short frameGroup;
   private int groupIndex;
   private int cell;
   private int frameOffset;
   int progressOffset;
   private Actor owner;
   Camera renderer;
   private Point2 velocity;

   public SpriteAnimator(Actor owner) {
      if(this.owner == null) {
         this.owner = owner;
         // velocity aliases the owner's vel, so velocity opcodes move the actor directly.
         this.velocity = this.owner.vel;
      }

      if(!loaded) {
         loadFrameTable();
      }

      this.renderer = new Camera(ImageCache.getBitmap(0, this.owner.team));
      // Starts from the first cell of group 0 until a frame is chosen.
      this.renderer.bounds.setBounds(frameData[0][4], frameData[0][5], frameData[0][2], frameData[0][3]);
      this.renderer.worldPos = this.owner.pos;
   }

   final void reset() {
      // Setting these to -1 makes the first frame always count as changed, forcing a bitmap and
      // bounds lookup.
      this.frameGroup = -1;
      this.groupIndex = 0;
      this.frameCode = -1;
      this.cell = -1;
      this.frameOffset = 0;
      this.play(8);
      // These resets come after play(8), so they override anything script 8's first opcodes set.
      this.flags = 0;
      this.direction = 4;
      this.lastDirection = -1;
      this.inputLocked = false;
      this.progressOffset = 0;
   }

   final void play(int scriptIndex) {
      this.scriptIndex = scriptIndex;
      this.pc = 0;
      // A timer of 1 makes step's decrement hit zero, so the script starts running at once.
      this.timer = 1;
      this.step();
   }

   final boolean isFrozen() {
      // True when flag bit 2 or bit 4 is set.
      return (this.flags & 6) != 0;
   }

   // Runs script opcodes until a frame with a non-zero duration is reached.
   final void step() {
      int prevFrameCode = this.frameCode;
      int prevCell = this.cell;
      short[] script = scripts[this.scriptIndex];
      // A timer of -1 from the halt opcode keeps decrementing away from zero, so the script stays
      // stopped until play is called.
      --this.timer;

      while(this.timer == 0) {
         switch(script[this.pc]) {
         case 0:
            ++this.pc;
            break;
         case 16384:
            ++this.pc;
            if((script[this.pc] & 2) != 0 && !this.owner.hasBall) {
               // Flag bit 2 is kept only for a ball holder; the XOR clears it because the test
               // just saw it set.
               this.flags = script[this.pc++] ^ 2;
            } else {
               this.flags = script[this.pc++];
            }

            if((this.flags & 1) != 0) {
               this.inputLocked = true;
            } else {
               this.inputLocked = false;
            }

            this.progressOffset = 0;
            break;
         case 16385:
            this.lastDirection = -1;
            this.velocity.z = 0;
            this.velocity.y = 0;
            this.velocity.x = 0;
            ++this.pc;
            break;
         case 16386:
            ++this.pc;
            this.velocity.x = script[this.pc++];
            this.velocity.y = script[this.pc++];
            this.velocity.z = script[this.pc++];
            break;
         case 16387:
            ++this.pc;
            this.velocity.y = script[this.pc++];
            break;
         case 16388:
            ++this.pc;
            this.velocity.x = script[this.pc++];
            this.velocity.z = script[this.pc++];
            break;
         case 16389:
            // Loops the current script from its start.
            this.pc = 0;
            break;
         case 16390:
            ++this.pc;
            this.scriptIndex = script[this.pc];
            this.pc = 0;
            script = scripts[this.scriptIndex];
            break;
         case 16391: {
            ++this.pc;
            boolean condition = false;
            // The selector picks the test, then two script indices follow: the first when true,
            // the second when false.
            switch(script[this.pc++]) {
            case 0:
               condition = this.direction < 4;
               break;
            case 1:
               condition = this.owner.index == BattleEngine.ballCarrierIndex;
               break;
            default:
               break;
            }

            short target;
            // -1 for the chosen side falls through past both indices; for example [16391, 1, 12,
            // -1] jumps to script 12 only for the ball carrier.
            if((target = script[this.pc + (condition?0:1)]) == -1) {
               this.pc += 2;
            } else {
               this.scriptIndex = target;
               this.pc = 0;
               script = scripts[this.scriptIndex];
            }
            break;
         }
         case 16392:
            // Waits on the ground: setting timer to 1 leaves pc on this opcode, ends this step and
            // retries on the next.
            if(this.velocity.y == 0 && this.owner.pos.y == 0) {
               ++this.pc;
            } else {
               this.timer = 1;
            }
            break;
         case 16393:
            if(this.velocity.y > 0) {
               this.timer = 1;
            } else {
               ++this.pc;
            }
            break;
         case 16394:
            ++this.pc;
            this.owner.pos.x += script[this.pc++];
            this.owner.pos.z += script[this.pc++];
            break;
         case 16395:
            ++this.pc;
            this.velocity.y = 0;
            if(this.owner.targetDir == -1) {
               this.velocity.x = 0;
               this.velocity.z = 0;
            } else {
               this.velocity.x = dirVelX[this.owner.targetDir];
               this.velocity.z = dirVelY[this.owner.targetDir];
            }
            break;
         case 16396:
            if(this.owner.hasBall) {
               ++this.pc;
            } else {
               this.timer = 1;
            }
            break;
         case 16397:
            ++this.pc;
            this.owner.ai.completeHandoff();
            break;
         case 16398: {
            ++this.pc;
            int variant = 0;
            if(this.owner.hasBall) {
               if(this.owner.team == BattleEngine.sideIndex) {
                  variant = 1;
               } else {
                  variant = 2;
               }
            }

            // Layout is opcode, three frame-code variants, cell, duration; variant 1 is for a ball
            // holder on sideIndex's team, 2 for the other team, 0 without the ball.
            this.frameCode = script[this.pc + variant];
            this.pc += 3;
            this.cell = script[this.pc++];
            this.timer = script[this.pc++];
            break;
         }
         case 16399:
            ++this.pc;
            if(this.owner.engaged) {
               // An engaged pair is released on both sides before the owner enters state 3.
               BattleEngine.units[this.owner.partnerIndex].setMoveState(0);
               this.owner.setMoveState(0);
            }

            this.owner.setMoveState(3);
            break;
         case 16400: {
            ++this.pc;
            boolean condition = false;
            switch(script[this.pc]) {
            case 0:
               ++this.pc;
               condition = this.owner.free;
               break;
            case 1:
               ++this.pc;
               condition = BattleEngine.isPlayLive();
               break;
            default:
               break;
            }

            // skip to the matching else (16401) or end (16402) marker
            if(!condition) {
               // A false test skips to the first else or end marker and past it; the scan matches
               // raw values, so blocks cannot nest.
               while(script[this.pc] != 16401 && script[this.pc] != 16402) {
                  ++this.pc;
               }

               ++this.pc;
            }
            break;
         }
         case 16401:
            // Reaching else means the true branch ran, so the rest up to the end marker is
            // skipped.
            while(script[this.pc] != 16402) {
               ++this.pc;
            }
            break;
         case 16402:
            ++this.pc;
            break;
         case 16403:
            this.progressOffset = script[this.pc + 1];
            this.pc += 2;
            break;
         case 16404:
            ++this.pc;
            break;
         case 16405:
            ++this.pc;
            CameraDirector.startPunt(this.owner);
            break;
         case 16406:
            ++this.pc;
            if(this.owner.pos.z > GameState.lineOfScrimmage && BattleEngine.snapPlayKind == 3 && BattleEngine.turnoverCount == 0) {
               // Scales planar speed to three quarters, for example 40 becomes 30.
               this.velocity.x = this.velocity.x * 3 >> 2;
               this.velocity.z = this.velocity.z * 3 >> 2;
            }
            break;
         case 16407: {
            ++this.pc;
            int ratio;
            // Half the distance-to-speed ratio sets the lift: distance 400 at speed 20 gives ratio
            // 10 and vertical velocity 48/10>>1 = 2.
            if((ratio = GameStateMachine.squareRoot(this.owner.distSqToPlayer()) / GameStateMachine.squareRoot(this.velocity.x * this.velocity.x + this.velocity.z * this.velocity.z) >> 1) != 0) {
               this.velocity.y = 48 / ratio >> 1;
            } else {
               this.velocity.y = 0;
            }
            break;
         }
         case 16408:
            if(!this.owner.engaged) {
               int dir = script[++this.pc];
               short speed = script[++this.pc];
               // A -1 operand falls back to the last direction, then the current one.
               if(dir == -1) {
                  dir = this.lastDirection;
               }

               if(dir == -1) {
                  dir = this.direction;
               }

               // Table values are 1/256 units, so a value of 256 at speed 64 gives 64.
               this.velocity.x = GameStateMachine.dirStepX[dir] * speed >> 8;
               this.velocity.z = GameStateMachine.dirStepY[dir] * speed >> 8;
               ++this.pc;
            } else {
               // While engaged, the opcode and both operands are skipped without changing
               // velocity.
               this.pc += 3;
            }
            break;
         case 16409:
            this.timer = -1;
            break;
         default:
            this.frameCode = script[this.pc++];
            this.cell = script[this.pc++];
            this.timer = script[this.pc++];
            if(BattleEngine.slowMotion) {
               // Integer division scales durations, so 50 percent doubles them and 30 percent
               // triples them.
               this.timer *= 100 / BattleEngine.slowMotionPercent;
            }

            if(this.owner.hasBall && !this.inputLocked && this.owner.moveState == 2 && (this.velocity.x != 0 || this.velocity.z != 0)) {
               // A moving ball holder that isn't locked holds each frame four times as long.
               this.timer <<= 2;
            }
            break;
         }
      }

      if(this.frameCode != prevFrameCode || this.cell != prevCell) {
         // The high byte selects the image group, counted from 1, and the low seven bits the frame
         // inside it.
         short group = (short)(this.frameCode & '\uff00');
         short frame = (short)(this.frameCode & 127);
         if(this.frameGroup != group) {
            this.groupIndex = (this.frameCode >> 8 & 255) - 1;
            this.renderer.setImage(ImageCache.getBitmap(this.groupIndex, this.owner.team));
         }

         this.frameGroup = group;
         // Example: frame 2 of a group with 3 cells per frame, cell 1, starts at (2*3+1)*6 = 42.
         this.frameOffset = frame * cellsPerFrame[this.groupIndex] * 6 + this.cell * 6;
         this.renderer.bounds.setBounds(frameData[this.groupIndex][this.frameOffset], frameData[this.groupIndex][this.frameOffset + 1], frameData[this.groupIndex][this.frameOffset + 2], frameData[this.groupIndex][this.frameOffset + 3]);
         this.renderer.origin.x = frameData[this.groupIndex][this.frameOffset + 4];
         this.renderer.origin.y = frameData[this.groupIndex][this.frameOffset + 5];
      }
   }

   private static void loadFrameTable() {
      try {
         DataInputStream stream = Resources.openStream(48);

         for(int group = 0; group < 18; ++group) {
            // Groups with image id -1 have no data in the stream and are skipped.
            if(ImageCache.imageIds[group] != -1) {
               frameData[group] = new int[stream.readUnsignedShort()];
               cellsPerFrame[group] = stream.readUnsignedByte();

               for(int index = 0; index < frameData[group].length; ++index) {
                  frameData[group][index] = stream.readUnsignedByte();
               }
            }
         }

         stream.close();
      } catch (Exception e) {
         ;
      }

      // Set even after a read failure, so loading is never retried.
      loaded = true;
   }
}
