/*
 * Runs a turn-based battle between the player party and up to three enemies on a tiled background,
 * driven one frame at a time by update and one key at a time by handleKey. The screen field
 * `state` picks the active phase: 0 main menu, 1 enemy selection, 2 skill list, 3 item list, 5
 * player acting, 6 enemy acting, 7 results, 8 defeat, 9 choosing a party member. Each Party also
 * carries its own state, which updatePlayer and updateEnemy step through: approach, strike,
 * return, hit reaction and so on. The two sides hand the turn back and forth through advanceTurn,
 * using moveCursor to find units still in state 0. setMoveTarget and moveSpriteToward share the
 * startX/targetX, stepX/stepY and moveDir fields, so only one movement is meant to run at a time.
 * Leaving the battle goes through pendingTransition, which update hands to the host level at the
 * end of a frame.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.Sprite;

public class BattleScreen extends BaseScreen {
   /**
    * Built by openItemMenu from Party.keyCounters. Read by handleItemKey and drawn in state 3.
    */
   public ListMenu itemMenu;
   /**
    * Effect sprite moved by isActionDone. It is set to null once the effect reaches its target.
    */
   public Sprite sprite;
   /**
    * Image behind `sprite`. Cleared when the effect finishes and again in reset.
    */
   public SpriteImage weaponImage;
   public SpriteImage overlayImage;
   public TileMap tileMap;
   public final int maxSteps = 10;
   public final int maxCols = 10;
   public final int maxRows = 10;
   /**
    * -1 means stay. Otherwise the value is handed to level.enterState at the end of update: 0 after
    * results, 1 after defeat, 2 after a successful flee.
    */
   public byte pendingTransition = -1;
   /**
    * Per-frame step sizes from setMoveTarget. They are multiplied by moveDir in moveSpriteToward.
    */
   public int stepX;
   public int stepY;
   public int cursor;
   public int enemyIndex = 0;
   public int itemIndex;
   /**
    * Origin of the last setMoveTarget. Units in state 4 walk back to this point.
    */
   public int startX;
   public int startY;
   public int targetX;
   public int targetY;
   /**
    * Direction per axis, -1 or 1 once setMoveTarget has run. flipDirections reverses it for the
    * return trip.
    */
   public int[] moveDir = new int[2];
   public int slope;
   public int playerIndex = 0;
   /**
    * Skill or effect id being performed, or -1 for a plain attack. applyWeapon resets it to -1 so
    * that update applies an effect only once.
    */
   public int actionId;
   /**
    * Index of the unit performing actionId. In state 6 it indexes enemies, otherwise playerUnits.
    */
   public int actorIndex;
   public String[] MAIN_MENU_ITEMS = new String[]{"攻击", "绝技", "物品", "逃跑"};
   public Party[] playerUnits;
   public Party[] enemies;
   public String noSkillText = "尚未习得绝技";
   public String noItemText = "没有物品";
   public int mapIndex;
   /**
    * Count of living units per side, decremented when a unit drops to state 5. A count of zero
    * ends the battle.
    */
   public int playerCount;
   public int enemyCount;
   public Vector messages;
   public int messageIndex;
   /**
    * Sum of stats[8] of defeated enemies. buildResults divides it among surviving players.
    */
   public int rewardTotal;
   /**
    * Last enemy targeted by the player. confirmTarget reuses it while that enemy is still alive.
    */
   public int savedEnemyIndex = 0;
   /**
    * One image per unit type, shared by all units of that type. It is filled lazily in loadBattle
    * and released in reset.
    */
   public SpriteImage[] spriteCache = new SpriteImage[Party.imageNames.length];
   /**
    * Outer index is enemy count minus one, inner index is the enemy's slot. So
    * ENEMY_OFFSET_X[1][0] is the first of two enemies.
    */
   public int[][] ENEMY_OFFSET_X = new int[][]{{62}, {124, 75}, {124, 78, 62}};
   public int[][] ENEMY_OFFSET_Y = new int[][]{{64}, {78, 106}, {66, 75, 113}};
   /**
    * Only a single row with a single slot, so loadBattle can place exactly one player unit.
    */
   public int[][] PLAYER_OFFSET_X = new int[][]{{228}};
   public int[][] PLAYER_OFFSET_Y = new int[][]{{151}};
   public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   public FrameDrawer dialogBox;
   public int animStep;
   // 数值文字的两种颜色
   public int[] textColors = new int[]{16711680, 255};
   public int colorIndex;
   /**
    * Vertical offset added to floating labels, indexed by animStep. The swing shrinks from ±4
    * toward 1, and assignAction, useItem and applyWeapon restart it at 0.
    */
   public final int[] bobOffsets = new int[]{4, -4, 3, -3, 2, -2, 1};
   public final byte tileSize = 32;
   public final byte tileSize2 = 32;
   /**
    * Indexed by map. sheetMasks[map][i] is passed along with imagePaths[map][i], so inner lengths
    * must match.
    */
   public String[][] imagePaths = new String[][]{{"/grass.png", "/tree.png"}, {"/incave.png"}, {"/mud.png", "/shouse.png", "/sweapon.png", "/grass.png"}, {"/grass.png", "/tree.png", "/flagging.png", "/house02.png", "/house01.png"}};
   public String[][] sheetMasks = new String[][]{{"", ""}, {"040010000005001000000600100000070010000008001000001100100000120010000013001000001400100000"}, {"010111000002011100000300100110", "", "", ""}, {"", "", "", "", ""}};

    /**
     * Queues the three dialog images that attachTo later reads back as host sprites 0 to 2. The 50
     * ms frame delay is passed to host.start.
     */
    public BattleScreen() {
      this.items = new Vector();
      this.items.addElement("/wardialogtit.png");
      this.items.addElement("/wardialogback.png");
      this.items.addElement("/wardialogcor.png");
      this.frameDelay = 50;
   }

   /**
    * Returns every unit not in state 5 (defeated) to idle state 0. moveCursor can then find it
    * again as a unit ready to act.
    */
   public void resetUnits(Party[] units) {
        for(int i = 0; i < units.length; ++i) {
            if (units[i].state != 5) {
                units[i].state = 0;
            }
        }

   }

   public void handleKeyRelease(int keyCode) {
   }

   /**
    * Builds the tile map for `map`, attaches shared type images to each unit and places units
    * using the offset tables. The offset tables require exactly one player unit and one to three
    * enemies. enemyLevels must be at least as long as enemyIds.
    */
   public void loadBattle(Party[] units, byte[] enemyIds, byte[] enemyLevels, int map) {
      this.mapIndex = map;
      this.tileMap = new TileMap();
      // Second layer with the same dimensions as the base layout, filled with -1 below. This
      // appears to leave the upper layer empty.
      int[][] overlay = new int[GameData.tileLayouts[this.mapIndex].length][GameData.tileLayouts[this.mapIndex][0].length];

      for(int row = 0; row < overlay.length; ++row) {
         for(int col = 0; col < overlay[row].length; ++col) {
            overlay[row][col] = -1;
         }
      }

      this.tileMap.setTileSize((byte) 32, (byte) 32);
      this.tileMap.setLayers(GameData.tileLayouts[this.mapIndex], overlay);
      this.tileMap.setViewSize(GameScreen.screenHeight, GameScreen.screenWidth);
      this.tileMap.setClipRect(0, GameData.maxItems, 0, GameData.maxParty);

      int idx;
      for(idx = 0; idx < this.imagePaths[map].length; ++idx) {
         // Each image of the map becomes a sheet, with the mask string at the same index.
         this.tileMap.addSheet(new SpriteImage(this.imagePaths[map][idx]), null, this.sheetMasks[map][idx]);
      }

      this.playerUnits = units;

      for(idx = 0; idx < this.playerUnits.length; ++idx) {
         // A player type seen for the first time loads its image. Later units of that type reuse
         // the cached one.
         if (this.spriteCache[this.playerUnits[idx].type] == null) {
            this.spriteCache[this.playerUnits[idx].type] = new SpriteImage(Party.imageNames[this.playerUnits[idx].type]);
         }

         this.playerUnits[idx].setSprite(this.spriteCache[this.playerUnits[idx].type], this.playerUnits[idx].type);
         this.playerUnits[idx].setState(0);
      }

      for(idx = 0; idx < this.playerUnits.length; ++idx) {
         this.playerUnits[idx].setRefPixelPosition(this.PLAYER_OFFSET_X[this.playerUnits.length - 1][idx], this.PLAYER_OFFSET_Y[this.playerUnits.length - 1][idx]);
      }

      this.enemies = new Party[enemyIds.length];

      for(idx = 0; idx < enemyIds.length; ++idx) {
         if (this.spriteCache[enemyIds[idx]] == null) {
            this.spriteCache[enemyIds[idx]] = new SpriteImage(Party.imageNames[enemyIds[idx]]);
         }

         this.enemies[idx] = Party.create(enemyIds[idx], enemyLevels[idx]);
         this.enemies[idx].setSprite(this.spriteCache[enemyIds[idx]], enemyIds[idx]);
         this.enemies[idx].setState(0);
      }

      for(idx = 0; idx < this.enemies.length; ++idx) {
         this.enemies[idx].setRefPixelPosition(this.ENEMY_OFFSET_X[this.enemies.length - 1][idx], this.ENEMY_OFFSET_Y[this.enemies.length - 1][idx]);
      }

      // Counts start at full strength and are decremented in updatePlayer and updateEnemy as units
      // die.
      this.playerCount = this.playerUnits.length;
      this.enemyCount = this.enemies.length;
   }

   /**
    * Releases effect, overlay and cached unit images and nulls the references. loadBattle can then
    * load them fresh.
    */
   public void reset() {
      if (this.host != null) {
         this.host.resetSprites();
      }

      if (this.weaponImage != null) {
         this.weaponImage.clear();
         this.weaponImage = null;
      }

      if (this.overlayImage != null) {
         this.overlayImage.clear();
         this.overlayImage = null;
      }

      for(int idx = 0; idx < this.spriteCache.length; ++idx) {
         if (this.spriteCache[idx] != null) {
            this.spriteCache[idx].clear();
            this.spriteCache[idx] = null;
         }
      }

   }

   /**
    * Draws a frame and then writes text character by character with an 8-pixel inner margin,
    * wrapping when the next character would reach the right margin. It stops once all characters
    * are drawn or no full line fits above the bottom margin. The text must be non-empty, because
    * the first character is measured before the length is checked.
    */
   public void drawWrappedText(String text, int x, int y, int width, int height) {
      char[] chars = text.toCharArray();
      int index = 0;
      int drawX = x + 8;
      int drawY = y + 8;
      this.dialogBox.drawFrame(this.host, x, y, width, height, 0, 0);
      this.host.graphics.setColor(0);

      outer:
      while(drawY + this.font.getHeight() < y + (height - 8)) {
         do {
            // A character that does not fit starts a new line. The outer condition is checked
            // again before anything else is drawn.
            if (drawX + this.font.charWidth(chars[index]) >= x + (width - 8)) {
               drawX = x + 8;
               drawY += this.font.getHeight();
               continue outer;
            }

            this.host.graphics.drawChar(chars[index], drawX, drawY, 20);
            drawX += this.font.charWidth(chars[index]);
            ++index;
         } while(index != chars.length);

         return;
      }

   }

   /**
    * Fill width is width × curValue / maxValue, scaled by 10000 to keep integer precision. For
    * width 134, max 120, current 60: 1340000 / 120 = 11166, × 60 = 669960, / 10000 = 66 pixels.
    * maxValue must not be zero.
    */
   public void drawGauge(GameScreen target, int x, int y, int width, int height, int maxValue, int curValue, int fillColor, int bgColor) {
      int gaugeWidth = width / 2;
      int gaugeIndex = width * 10000 / maxValue * curValue / 10000;
      target.graphics.setColor(0);
      // A dark copy offset by one pixel is drawn first, so it shows as a shadow on the lower right
      // of the bar.
      target.graphics.fillRect(x + 1, y + 1, width, height);
      target.graphics.setColor(bgColor);
      target.graphics.fillRect(x, y, width, height);
      target.graphics.setColor(fillColor);
      target.graphics.fillRect(x, y, gaugeIndex, height);
   }

   /**
    * Marks the enemy under the selection cursor. It draws a small triangle above the unit, then a
    * translucent box with its HP number and HP gauge.
    */
   public void drawHitEffect(Party target) {
      int effectWidth = 65;
      int effectHeight = 20;
      int startY = target.getRefPixelY() - 1;
      this.host.graphics.setColor(65535);

      // 目标头顶的三角标记
      for(int lineLen = 1; lineLen < 9; lineLen += 2) {
         int lineWidth = target.getRefPixelX() + target.getWidth() / 2 - lineLen / 2;
         this.host.graphics.drawLine(lineWidth, startY, lineWidth + lineLen, startY);
         --startY;
      }

      // A filled ARGB buffer drawn with processAlpha true, so the box blends over the scene.
      int[] pixelBuffer = new int[effectWidth * effectHeight];

      for(int i = 0; i < pixelBuffer.length; ++i) {
         pixelBuffer[i] = 1426063360;
      }

      int effectX = target.getRefPixelX() + target.getWidth() / 2 - effectWidth / 2;
      int effectY = target.getRefPixelY() - 3 - effectHeight;
      this.host.graphics.drawRGB(pixelBuffer, 0, 0, effectX, effectY, effectWidth, effectHeight, true);
      effectX += 2;
      String hpText = String.valueOf(target.stats[2]);
      this.host.graphics.setColor(16777215);
      this.host.graphics.drawString(GameData.hpLabel, effectX, effectY, 20);
      // Anchor 24 aligns the number's right edge to the box's right side. Anchor 20 elsewhere
      // aligns top-left.
      this.host.graphics.drawString(hpText, effectX + effectWidth - 4, effectY, 24);
      this.drawGauge(this.host, effectX, effectY + this.font.getHeight() + 1, effectWidth - 6, 2, target.stats[3], target.stats[2], 16711680, 7829367);
   }

   /**
    * Shows the selected party member with the same triangle marker and a status panel at the
    * bottom of the screen. The panel's x is type × 150, so each unit type gets its own column. The
    * text lines read playerUnits[playerIndex], while the gauges read `target`. update passes that
    * same unit.
    */
   public void drawUnitStatus(Party target) {
      int boxWidth = 150;
      int boxHeight = 70;
      int boxY = GameScreen.screenWidth - boxHeight;
      int startY = target.getRefPixelY() - 1;
      this.host.graphics.setColor(65535);

      // 当前角色头顶的三角标记
      for(int lineLen = 1; lineLen < 9; lineLen += 2) {
         int lineWidth = target.getRefPixelX() + target.getWidth() / 2 - lineLen / 2;
         this.host.graphics.drawLine(lineWidth, startY, lineWidth + lineLen, startY);
         --startY;
      }

      this.dialogBox.drawFrame(this.host, target.type * boxWidth, GameScreen.screenWidth - boxHeight, boxWidth, boxHeight, 1, 1431308104);
      int textX = target.type * boxWidth + 8;
      int textY = GameScreen.screenWidth - boxHeight + 8;
      this.host.graphics.setColor(16776960);
      this.host.graphics.drawString(GameData.enemyNames[this.playerUnits[this.playerIndex].type], textX, textY, 20);
      String levelText = GameData.levelLabel + this.playerUnits[this.playerIndex].stats[1];
      this.host.graphics.drawString(levelText, textX + boxWidth - 16, textY, 24);
      textX = target.type * boxWidth + 8;
      textY += this.font.getHeight() + 1;
      String hpText = Integer.toString(this.playerUnits[this.playerIndex].stats[2]) + "/" + Integer.toString(this.playerUnits[this.playerIndex].stats[3]);
      this.host.graphics.setColor(16777215);
      this.host.graphics.drawString(GameData.hpLabel, textX, textY, 20);
      this.host.graphics.setColor(16777215);
      this.host.graphics.drawString(hpText, textX + boxWidth - 16, textY, 24);
      textY += this.font.getHeight() + 1;
      // HP gauge, drawn from stats[2] over stats[3].
      this.drawGauge(this.host, textX, textY, boxWidth - 16, 2, target.stats[3], target.stats[2], 16711680, 7829367);
      textX = target.type * boxWidth + 8;
      textY += 1;
      String mpText = Integer.toString(this.playerUnits[this.playerIndex].stats[4]) + "/" + Integer.toString(this.playerUnits[this.playerIndex].stats[5]);
      this.host.graphics.setColor(16777215);
      this.host.graphics.drawString(GameData.mpLabel, textX, textY, 20);
      this.host.graphics.setColor(16777215);
      this.host.graphics.drawString(mpText, textX + boxWidth - 16, textY, 24);
      textY += this.font.getHeight() + 1;
      // MP gauge, drawn from stats[4] over stats[5], matching the text above it.
      this.drawGauge(this.host, textX, textY, boxWidth - 16, 2, target.stats[5], target.stats[4], 16711680, 7829367);
   }

   /**
    * Draws the current results message in the middle of the screen over the box drawn in update
    * state 7.
    */
   public void drawCurrentMessage() {
      String text = (String)this.messages.elementAt(this.messageIndex);
      this.host.graphics.setColor(16777215);
      this.host.graphics.drawString(text, (GameScreen.screenHeight - this.font.stringWidth(text)) / 2, (GameScreen.screenWidth - this.font.getHeight()) / 2, 20);
   }

   /**
    * Paints one player unit and advances its own state machine. A normal attack goes 1 (walk to
    * the target), 2 (strike), 4 (walk back) and 6 (done). A skill cast in place is 3. Hit
    * reactions are 7 and 8, item use is 9, and fleeing is 10 or 11. Defeated units (5) are neither
    * drawn nor updated.
    */
   public void updatePlayer(Party unit) {
      if (unit.state != 5) {
         unit.paint(this.host.graphics);
         switch(unit.state) {
         case 0:
            unit.tick();
            break;
         case 1:
            unit.tick();
            // Arrival deals the unit's stats[6] to the selected enemy. It then switches to the
            // strike animation.
            if (this.moveSpriteToward(this.targetX, this.targetY, unit)) {
               this.assignAction(this.playerUnits[this.playerIndex].stats[6], this.enemies[this.enemyIndex]);
               unit.setState(2);
            }
            break;
         case 2:
            if (unit.tick()) {
               // Reverses moveDir so that state 4 can reuse the same step sizes to return to
               // startX/startY.
               this.flipDirections();
               unit.setState(4);
            }
            break;
         case 3:
            if (unit.tick()) {
               unit.setState(6);
            }
            break;
         case 4:
            unit.tick();
            if (this.moveSpriteToward(this.startX, this.startY, unit)) {
               unit.setState(6);
            }
            break;
         case 5:
         default:
            break;
         case 6:
            unit.tick();
            break;
         case 7:
            this.colorIndex = 0;
            this.drawUnitLabel(unit, this.animStep);
            unit.tick();
            // The unit blinks: tickCount advances once per frame, and the reaction only
            // progresses on even (visible) frames.
            unit.setVisible(this.tickCount % 2 == 0);
            if (unit.isVisible()) {
               if (this.animStep < this.bobOffsets.length - 1) {
                  ++this.animStep;
               }

               // The reaction ends only once the attacking enemy has reached state 6. A unit with
               // HP left goes back to idle, otherwise it is removed from the battle.
               if (this.enemies[this.enemyIndex].state == 6) {
                  unit.topText = null;
                  unit.bottomText = null;
                  if (unit.getStat(2) > 0) {
                     unit.setState(0);
                  } else {
                     unit.setState(5);
                     // The last living player falling switches the screen to defeat (state 8). The
                     // early return skips advanceTurn.
                     if (--this.playerCount == 0) {
                        this.state = 8;
                        return;
                     }
                  }

                  this.advanceTurn();
               }
            }
            break;
         // Floating label for an effect that is not a hit. The label rises until animStep runs
         // past bobOffsets, then the unit finishes and the turn moves on.
         case 8:
            this.colorIndex = 1;
            unit.tick();
            ++this.animStep;
            if (this.animStep < this.bobOffsets.length) {
               this.drawUnitLabel(unit, this.animStep);
            } else {
               unit.topText = null;
               unit.bottomText = null;
               unit.setState(6);
               this.advanceTurn();
            }
            break;
         case 9:
            if (unit.tick()) {
               // Once the use animation finishes, the chosen item is applied to this unit.
               this.useItem(this.itemIndex);
            }
            break;
         case 10:
            unit.tick();
            if (this.moveSpriteToward(this.targetX, this.targetY, unit)) {
               // Reaching the flee destination schedules a return to the level with code 2.
               this.pendingTransition = 2;
            }
            break;
         case 11:
            if (unit.tick()) {
               unit.setState(6);
               this.advanceTurn();
            }

            // Drawn on every frame of state 11, including the frame that ends it.
            this.drawWrappedText("逃跑失败", (GameScreen.screenHeight - 100) / 2, (GameScreen.screenWidth - 50) / 2, 100, 50);
         }

      }
   }

   /**
    * Mirrors updatePlayer for enemies. In state 1, an enemy with a skill performs it on arrival;
    * without one, it deals its stats[6] to the current player. Defeat in state 7 adds the enemy's
    * stats[8] to rewardTotal. The last defeat switches to results (state 7) and builds the
    * messages before the early return.
    */
   public void updateEnemy(Party unit) {
      if (unit.state != 5) {
         unit.paint(this.host.graphics);
         switch(unit.state) {
         case 0:
            unit.tick();
            break;
         case 1:
            unit.tick();
            if (this.moveSpriteToward(this.targetX, this.targetY, unit)) {
               if (this.actionId != -1) {
                  this.showEffect(this.actionId);
                  this.applyWeapon(unit, this.actionId);
               } else {
                  this.assignAction(this.enemies[this.enemyIndex].stats[6], this.playerUnits[this.playerIndex]);
               }

               unit.setState(2);
            }
            break;
         case 2:
            if (unit.tick()) {
               this.flipDirections();
               unit.setState(4);
            }
            break;
         case 3:
            if (unit.tick()) {
               unit.setState(6);
            }
            break;
         case 4:
            unit.tick();
            if (this.moveSpriteToward(this.startX, this.startY, unit)) {
               unit.setState(6);
            }
            break;
         case 5:
         default:
            break;
         case 6:
            unit.tick();
            break;
         case 7:
            this.colorIndex = 0;
            this.drawUnitLabel(unit, this.animStep);
            unit.tick();
            unit.setVisible(this.tickCount % 2 == 0);
            if (unit.isVisible()) {
               if (this.animStep < this.bobOffsets.length - 1) {
                  ++this.animStep;
               }

               // The enemy's reaction ends when the acting player has reached state 6.
               if (this.playerUnits[this.playerIndex].state == 6) {
                  unit.topText = null;
                  unit.bottomText = null;
                  if (unit.getStat(2) > 0) {
                     unit.setState(0);
                  } else {
                     unit.setState(5);
                     this.rewardTotal += unit.stats[8];
                     if (--this.enemyCount == 0) {
                        this.state = 7;
                        this.buildResults();
                        return;
                     }
                  }

                  this.advanceTurn();
               }
            }
         }

      }
   }

   /**
    * Draws a unit's top and bottom labels raised by bobOffsets[animStep]. Each one also moves 3
    * pixels to the right per call, so labels drift sideways while they bob.
    */
   public void drawUnitLabel(Party unit, int animStep) {
      this.host.graphics.setColor(this.textColors[this.colorIndex]);
      if (unit.topText != null) {
         this.host.graphics.drawString(unit.topText, unit.topTextX, unit.topTextY + this.bobOffsets[animStep], 20);
         unit.topTextX += 3;
      }

      if (unit.bottomText != null) {
         this.host.graphics.drawString(unit.bottomText, unit.bottomTextX, unit.bottomTextY + this.bobOffsets[animStep], 20);
         unit.bottomTextX += 3;
      }

   }

   /**
    * Restarts the label bob and applies `attack` to stat 2, the value shown as HP elsewhere.
    */
   public void assignAction(int attack, Party unit) {
      this.animStep = 0;
      unit.applyHit(2, attack);
   }

   /**
    * Starts a new player round. It revives idle state on living enemies, selects the next player
    * in state 0 and shows that player's status panel (state 9).
    */
   public void resetState() {
      this.resetUnits(this.enemies);
      this.moveCursor(0, 1);
      this.state = 9;
   }

   /**
    * itemIndex is cleared before the menu opens, so a cancelled item choice does not trigger item
    * use in executeAttack.
    */
   public void openItemMenu() {
      this.itemIndex = -1;
      this.itemMenu = KeyCounter.collectMatching(Party.keyCounters, 0);
      this.state = 3;
   }

   public void resetMenu() {
      this.cursor = 0;
      this.state = 0;
   }

   /**
    * Keeps the previous target if it is still alive. Otherwise it steps to the next enemy in state
    * 0. It then enters enemy selection (state 1).
    */
   public void confirmTarget() {
      if (this.enemies[this.savedEnemyIndex].state == 5) {
         this.moveCursor(1, 1);
      } else {
         this.enemyIndex = this.savedEnemyIndex;
      }

      this.state = 1;
   }

   /**
    * actionId is cleared until a skill is picked from the freshly built list.
    */
   public void confirmSkill() {
      this.actionId = -1;
      this.playerUnits[this.playerIndex].skillMenu = WareEffect.collectEffects(this.playerUnits[this.playerIndex].effects, -1);
      this.state = 2;
   }

   /**
    * Picks how the current player acts on the selected target. A chosen skill starts its effect
    * and casts in place (state 3). A chosen item plays the use animation (state 9). Otherwise the
    * player walks to the enemy's centre, 10 pixels below its top. All three branches hand control
    * to state 5.
    */
   public void executeAttack() {
      this.savedEnemyIndex = this.enemyIndex;
      if (this.actionId != -1) {
         this.showEffect(this.actionId);
         this.playerUnits[this.playerIndex].setState(3);
      } else if (this.itemIndex != -1) {
         this.playerUnits[this.playerIndex].setState(9);
      } else {
         // Destination x is the enemy's centre. Arrival is tested on the player's reference pixel.
         this.setMoveTarget(this.playerUnits[this.playerIndex].getX(), this.playerUnits[this.playerIndex].getY(), this.enemies[this.enemyIndex].getX() + this.enemies[this.enemyIndex].getWidth() / 2, this.enemies[this.enemyIndex].getY() + 10);
         this.playerUnits[this.playerIndex].setState(1);
      }

      this.state = 5;
   }

   /**
    * Starts an enemy action. Living players are returned to state 0, the next enemy in state 0 is
    * chosen, and a random player becomes the target, stepped forward to one in state 0. The
    * enemy's skill comes from Party.actionIds by type, with -1 meaning a plain attack. Ends in
    * state 6.
    */
   public void startAttack() {
      this.resetUnits(this.playerUnits);
      this.moveCursor(1, 1);
      this.playerIndex = GameScreen.randomRange(0, this.playerUnits.length);
      this.moveCursor(0, 1);
      this.actionId = Party.actionIds[this.enemies[this.enemyIndex].type];
      this.actorIndex = this.enemyIndex;
      if (this.actionId != -1) {
         // A castsInPlace value of 1 casts in place (state 3). Anything else walks up to the
         // player first.
         if (WareEffect.castsInPlace[this.actionId] == 1) {
            this.enemies[this.enemyIndex].setState(3);
         } else {
            this.setMoveTarget(this.enemies[this.enemyIndex].getX(), this.enemies[this.enemyIndex].getY(), this.playerUnits[this.playerIndex].getX() - this.enemies[this.enemyIndex].getWidth() / 2, this.playerUnits[this.playerIndex].getY() - 10);
            this.enemies[this.enemyIndex].setState(1);
         }
      } else {
         this.setMoveTarget(this.enemies[this.enemyIndex].getX(), this.enemies[this.enemyIndex].getY(), this.playerUnits[this.playerIndex].getX() - this.enemies[this.enemyIndex].getWidth() / 2, this.playerUnits[this.playerIndex].getY() - 10);
         this.enemies[this.enemyIndex].setState(1);
      }

      this.state = 6;
   }

   /**
    * Key codes -2 and -1 move the cursor with wrap-around. -6 opens the highlighted entry, in
    * MAIN_MENU_ITEMS order: attack, skill, item, flee. -7 goes back to choosing a party member.
    */
   public void handleMainMenuKey(int keyCode) {
      switch(keyCode) {
      case -7:
         this.resetState();
         break;
      case -6:
         switch(this.cursor + 1) {
         case 1:
            this.confirmTarget();
            break;
         case 2:
            this.confirmSkill();
            break;
         case 3:
            this.openItemMenu();
            break;
         case 4:
            this.tryFlee(this.playerUnits[this.playerIndex]);
         }
         break;
      case -2:
         ++this.cursor;
         if (this.cursor == this.MAIN_MENU_ITEMS.length) {
            this.cursor = 0;
         }
         break;
      case -1:
         --this.cursor;
         if (this.cursor < 0) {
            this.cursor = this.MAIN_MENU_ITEMS.length - 1;
         }
      }

   }

   /**
    * Routes keys by screen state. States 4, 5 and 6 ignore input, so keys do nothing while actions
    * animate. In defeat, key -6 schedules transition 1.
    */
   public void handleKey(int keyCode) {
      switch(this.state) {
      case 0:
         this.handleMainMenuKey(keyCode);
         break;
      case 1:
         this.handleSkillKey(keyCode);
         break;
      case 2:
         this.handleSkillSelectKey(keyCode);
         break;
      case 3:
         this.handleItemKey(keyCode);
         break;
      case 4:
      case 5:
      case 6:
      default:
         break;
      case 7:
         this.handleResultKey(keyCode);
         break;
      case 8:
         if (keyCode == -6) {
            this.pendingTransition = 1;
         }
         break;
      case 9:
         this.handleTargetKey(keyCode);
      }

   }

   /**
    * A picked skill whose target side is 2 goes on to enemy selection. For sides 0 and 1 this call
    * leaves the screen in the skill list.
    */
   public void handleSkillSelectKey(int keyCode) {
      if (keyCode == -7) {
         this.resetMenu();
      } else {
         this.actionId = this.playerUnits[this.playerIndex].skillMenu.handleKey(keyCode);
         if (this.actionId != -1) {
            this.actorIndex = this.playerIndex;
            switch(WareEffect.targetSides[this.actionId]) {
            case 0:
            default:
               break;
            case 1:
               break;
            case 2:
               this.confirmTarget();
            }

         }
      }
   }

   /**
    * An item whose count entry is 0 sends the screen back to choosing a party member with
    * itemIndex kept. In state 9, key -6 then uses the item through executeAttack.
    */
   public void handleItemKey(int keyCode) {
      if (keyCode == -7) {
         this.resetMenu();
      } else {
         this.itemIndex = this.itemMenu.handleKey(keyCode);
         if (this.itemIndex != -1) {
            switch(KeyCounter.counts[this.itemIndex]) {
            case 0:
               this.resetState();
               break;
            case 1:
            }

         }
      }
   }

   /**
    * Applies item `itemId` to the current player from Party.keyCounters when its counts entry is
    * 0. Either way, itemIndex is then cleared.
    */
   public void useItem(int itemId) {
      this.animStep = 0;
      switch(KeyCounter.counts[itemId]) {
      case 0:
         this.playerUnits[this.playerIndex].useFrom(Party.keyCounters, itemId);
         break;
      case 1:
      }

      this.itemIndex = -1;
   }

   /**
    * Divides rewardTotal evenly among surviving players; for example, 90 with 2 survivors gives 45
    * each. It fills `messages` with experience and level-up lines and any skill learned. It may
    * add a random medicine and a random product entry. playerCount is the survivor count, which is
    * above zero whenever the enemies lose.
    */
   public void buildResults() {
      this.messages = new Vector();
      this.messageIndex = 0;
      int score = this.rewardTotal / this.playerCount;

      for(int i = 0; i < this.playerUnits.length; ++i) {
         if (this.playerUnits[i].state != 5) {
            if (this.playerUnits[i].gainExperience(score)) {
               this.messages.addElement(GameData.expGainedMsg + score);
               this.messages.addElement(GameData.enemyNames[this.playerUnits[i].type] + GameData.levelUpMsg);
               // Only the exact levels 10 and 20 teach skills 2 and 4, and these are checked right
               // after gainExperience reports true.
               if (this.playerUnits[i].getStat(1) == 10) {
                  this.playerUnits[i].learnSkill(2);
                  this.messages.addElement(GameData.learnText + GameData.skillNames[2]);
               } else if (this.playerUnits[i].getStat(1) == 20) {
                  this.playerUnits[i].learnSkill(4);
                  this.messages.addElement(GameData.learnText + GameData.skillNames[4]);
               }
            } else {
               this.messages.addElement(GameData.expGainedMsg + score);
            }
         }
      }

      // A medicine drop happens only when randomRange(0, 10) returns 5.
      if (GameScreen.randomRange(0, 10) == 5) {
         int itemId = GameScreen.randomRange(0, 4);
         KeyCounter.increment(Party.keyCounters, itemId);
         this.messages.addElement(GameData.itemObtainedMsg + GameData.medicineNames[itemId]);
      }

      if (GameScreen.randomRange(0, 100) % 10 == 0) {
         int productIndex = GameScreen.randomRange(0, ProductTable.productTable.length - 1);
         this.host.level.player.addEntry(productIndex);
         this.messages.addElement(GameData.unknownItemMsg);
      }

   }

   /**
    * Each key -6 pages to the next result message. On the last one it schedules transition 0.
    */
   public void handleResultKey(int keyCode) {
      if (keyCode == -6) {
         if (this.messageIndex < this.messages.size() - 1) {
            ++this.messageIndex;
         } else {
            this.pendingTransition = 0;
         }
      }

   }

   /**
    * Loads the effect image if the action has one. For action ids 0, 1, 2 and 4, it places the
    * effect at the current player and aims it at the current enemy. Any other id gets no placement
    * or path.
    */
   public void showEffect(int actionId) {
      if (WareEffect.effectPaths[actionId] != null) {
         this.weaponImage = new SpriteImage(WareEffect.effectPaths[actionId]);
         this.sprite = new Sprite(this.weaponImage.image);
      }

      // These ids fly from the current player toward the current enemy, whichever side is casting.
      // setMoveTarget here overwrites the shared movement fields.
      switch(actionId) {
      case 0:
      case 1:
      case 2:
      case 4:
         this.sprite.setRefPixelPosition(this.playerUnits[this.playerIndex].getX(), this.playerUnits[this.playerIndex].getY());
         this.sprite.setFrameSequence(WareEffect.frameData[actionId]);
         this.setMoveTarget(this.sprite.getX(), this.sprite.getY(), this.enemies[this.enemyIndex].getX(), this.enemies[this.enemyIndex].getY() + 10);
         break;
      default:
         break;
      }

   }

   /**
    * Moves the effect sprite one step and paints it. When the sprite reports arrival, its image is
    * released and the method returns true. For ids other than 0, 1, 2 and 4 it returns false, so
    * update does not apply those effects.
    */
   public boolean isActionDone(int actionId) {
      boolean isDone = false;
      switch(actionId) {
      case 0:
      case 1:
      case 2:
      case 4:
         if (this.moveSpriteToward(this.targetX, this.targetY, this.sprite)) {
            isDone = true;
            break;
         }

         this.sprite.paint(this.host.graphics);
         break;
      default:
         break;
      }

      if (isDone) {
         this.weaponImage.clear();
         this.sprite = null;
      }

      return isDone;
   }

   /**
    * Moves `sprite` one step along moveDir with the stepX/stepY sizes, clamping each axis so it
    * cannot pass the target. It returns true only when the sprite is already at the target when
    * called. The frame that lands on the target therefore still returns false, and the next call
    * reports arrival.
    */
   public boolean moveSpriteToward(int targetX, int targetY, Sprite sprite) {
      int currentX = sprite.getRefPixelX();
      int currentY = sprite.getRefPixelY();
      boolean isSucc = false;
      if (currentX == targetX && currentY == targetY) {
         isSucc = true;
      } else {
         currentX += this.stepX * this.moveDir[0];
         currentY += this.stepY * this.moveDir[1];
         // The clamp for each axis follows moveDir. A positive direction stops at the target from
         // below, otherwise from above.
         if (this.moveDir[0] > 0) {
            if (currentX > targetX) {
               currentX = targetX;
            }
         } else if (currentX < targetX) {
            currentX = targetX;
         }

         if (this.moveDir[1] > 0) {
            if (currentY > targetY) {
               currentY = targetY;
            }
         } else if (currentY < targetY) {
            currentY = targetY;
         }

         sprite.setRefPixelPosition(currentX, currentY);
      }

      return isSucc;
   }

   /**
    * Key -6 in enemy selection commits the action. Keys -4 and -3 cycle through living enemies.
    * Key -7 returns to the skill list if a skill was chosen, or to the main menu otherwise.
    * Resetting the current enemy to state 0 first keeps it a valid stop for moveCursor.
    */
   public void handleSkillKey(int keyCode) {
      this.enemies[this.enemyIndex].state = 0;
      switch(keyCode) {
      case -7:
         if (this.actionId == -1) {
            this.resetMenu();
         } else {
            this.confirmSkill();
         }
         break;
      case -6:
         this.executeAttack();
         break;
      case -4:
         this.moveCursor(1, -1);
         break;
      case -3:
         this.moveCursor(1, 1);
      }

   }

   /**
    * Key -6 on the party member panel opens the main menu, or uses a pending item on the shown
    * member. Keys -2 and -1 cycle through members. Key -7 reopens the item menu only when an item
    * is pending, then falls through to the default break.
    */
   public void handleTargetKey(int keyCode) {
      this.playerUnits[this.playerIndex].state = 0;
      switch(keyCode) {
      case -7:
         if (this.itemIndex != -1) {
            this.openItemMenu();
         }
      default:
         break;
      case -6:
         if (this.itemIndex != -1) {
            this.executeAttack();
         } else {
            this.resetMenu();
         }
         break;
      case -2:
         this.moveCursor(0, -1);
         break;
      case -1:
         this.moveCursor(0, 1);
      }

   }

   /**
    * Adds the effect's value to the stat it names, then puts the target into the state that effect
    * lists for reacting.
    */
   public void applyItem(Party target, int itemIndex) {
      target.applyHit(WareEffect.targetStats[itemIndex], WareEffect.damageValues[itemIndex]);
      target.setState(WareEffect.hitStates[itemIndex]);
   }

   /**
    * Any entry that is not 1 becomes 1. An untouched 0 therefore turns into 1 rather than staying
    * 0.
    */
   public void flipDirections() {
      for(int i = 0; i < this.moveDir.length; ++i) {
         if (this.moveDir[i] == 1) {
            this.moveDir[i] = -1;
         } else {
            this.moveDir[i] = 1;
         }
      }

   }

   /**
    * Applies skill `actionId` to the side chosen by targetSides and charges the actor's stat 4
    * with mpCosts. Clearing actionId stops update from applying it again on the next frame.
    */
   public void applyWeapon(Party target, int actionId) {
      this.animStep = 0;
      // Value 0 applies the effect to the current player and 2 to the current enemy. The same
      // mpCosts entry is checked against stats[4] in update.
      switch(WareEffect.targetSides[actionId]) {
      case 0:
         this.applyItem(this.playerUnits[this.playerIndex], actionId);
         break;
      case 1:
         break;
      case 2:
         this.applyItem(this.enemies[this.enemyIndex], actionId);
      }

      target.addToStat(4, WareEffect.mpCosts[actionId]);
      this.actionId = -1;
   }

   /**
    * Steps playerIndex (target 0) or enemyIndex (target 1) by `direction`, wrapping at both ends,
    * until it lands on a unit in state 0. It gives up after one full loop and returns false,
    * leaving the index back where it began. For example, with 3 enemies, enemyIndex 2 and
    * direction 1, the first step checks enemy 0.
    */
   public boolean moveCursor(int target, int direction) {
      int steps = 0;
      switch(target) {
      case 0:
         do {
            if (steps >= this.playerUnits.length) {
               return false;
            }

            ++steps;
            this.playerIndex += direction;
            if (this.playerIndex >= this.playerUnits.length) {
               this.playerIndex = 0;
            } else if (this.playerIndex < 0) {
               this.playerIndex = this.playerUnits.length - 1;
            }
         } while(this.playerUnits[this.playerIndex].state != 0);

         return true;
      case 1:
         while(true) {
            if (steps >= this.enemies.length) {
               return false;
            }

            ++steps;
            this.enemyIndex += direction;
            if (this.enemyIndex >= this.enemies.length) {
               this.enemyIndex = 0;
            } else if (this.enemyIndex < 0) {
               this.enemyIndex = this.enemies.length - 1;
            }

            if (this.enemies[this.enemyIndex].state == 0) {
               return true;
            }
         }
      default:
         return false;
      }
   }

   /**
    * Called when an action finishes. In state 5, another idle player keeps the player round going;
    * otherwise the enemies begin. In state 6, another idle enemy acts; otherwise a new player
    * round starts. States 7 and 8 end the battle, so nothing follows.
    */
   public void advanceTurn() {
      switch(this.state) {
      case 5:
         if (!this.moveCursor(0, 1)) {
            this.startAttack();
         } else {
            this.resetState();
         }
         break;
      case 6:
         if (!this.moveCursor(1, 1)) {
            this.resetState();
         } else {
            this.startAttack();
         }
         break;
      case 7:
      case 8:
      }

   }

   /**
    * Fleeing fails when randomRange(0, 5) returns 3: the unit plays state 11 with its animation
    * counter reset by hand. Otherwise it heads for the far screen corner in state 10. The state is
    * assigned directly rather than through setState.
    */
   public void tryFlee(Party unit) {
      int chance = GameScreen.randomRange(0, 5);
      if (chance == 3) {
         unit.animTick = 0;
         unit.state = 11;
         this.state = 5;
      } else {
         int destX = unit.getX();
         int destY = unit.getY();
         this.setMoveTarget(destX, destY, GameScreen.screenHeight, GameScreen.screenWidth);
         unit.state = 10;
         this.state = 5;
      }

   }

   /**
    * Draws one frame in a fixed order: background, enemies, players, then the overlay for the
    * current phase. Units are updated while being drawn, so their state changes in that pass can
    * change the phase before the overlay is chosen. States 2 and 3 return early on an empty menu,
    * which skips the transition check for that frame.
    */
   public void update() {
      // tickCount cycles 0 to 199. The blinking in state 7 tests its parity.
      this.tickCount = ++this.tickCount % 200;
      this.drawBackground();

      int idx;
      for(idx = 0; idx < this.enemies.length; ++idx) {
         this.updateEnemy(this.enemies[idx]);
      }

      for(idx = 0; idx < this.playerUnits.length; ++idx) {
         this.updatePlayer(this.playerUnits[idx]);
      }

      switch(this.state) {
      case 0:
         this.drawMenu();
         break;
      case 1:
         this.drawHitEffect(this.enemies[this.enemyIndex]);
         break;
      case 2:
         this.dialogBox.drawFrame(this.host, 0, GameScreen.screenWidth - 150, 150, 100, 0, 0);
         if (this.playerUnits[this.playerIndex].skillMenu.size() == 0) {
            this.drawWrappedText(this.noSkillText, 0, GameScreen.screenWidth - 50, 150, 50);
            return;
         }

         // The selected skill is marked when current MP (stats[4]) is below the absolute value of
         // its cost, and unmarked otherwise.
         if (this.playerUnits[this.playerIndex].stats[4] < Math.abs(WareEffect.mpCosts[this.playerUnits[this.playerIndex].skillMenu.selectedId()])) {
            this.playerUnits[this.playerIndex].skillMenu.setChecked(this.playerUnits[this.playerIndex].skillMenu.selected, true);
         } else {
            this.playerUnits[this.playerIndex].skillMenu.setChecked(this.playerUnits[this.playerIndex].skillMenu.selected, false);
         }

         this.playerUnits[this.playerIndex].skillMenu.draw(this.host, 0, GameScreen.screenWidth - 150, 150, 100, ListMenu.modeRank);
         this.drawWrappedText(GameData.attackItemNames[this.playerUnits[this.playerIndex].skillMenu.selectedId()], 0, GameScreen.screenWidth - 50, 150, 50);
         break;
      case 3:
         this.dialogBox.drawFrame(this.host, 0, GameScreen.screenWidth - 150, 120, 100, 0, 0);
         if (this.itemMenu.size() == 0) {
            this.drawWrappedText(this.noItemText, 0, GameScreen.screenWidth - 50, 120, 50);
            return;
         }

         this.itemMenu.draw(this.host, 0, GameScreen.screenWidth - 150, 120, 100, ListMenu.modeValue);
         this.drawWrappedText(GameData.healItemNames[this.itemMenu.selectedId()], 0, GameScreen.screenWidth - 50, 120, 50);
         break;
      case 5:
      case 6:
         // Once a moving effect arrives, the actor is charged for it. actorIndex is read from
         // enemies during the enemy phase and from playerUnits otherwise.
         if (this.actionId != -1 && this.isActionDone(this.actionId)) {
            this.applyWeapon(this.state == 6 ? this.enemies[this.actorIndex] : this.playerUnits[this.actorIndex], this.actionId);
         }
         break;
      case 7:
         this.dialogBox.drawFrame(this.host, (GameScreen.screenHeight - 200) / 2, (GameScreen.screenWidth - 50) / 2, 200, 50, 0, 0);
         this.drawCurrentMessage();
         break;
      case 8:
         this.dialogBox.drawFrame(this.host, (GameScreen.screenHeight - 100) / 2, (GameScreen.screenWidth - 50) / 2, 100, 50, 0, 0);
         this.host.graphics.setColor(16711680);
         this.host.graphics.drawString(GameData.battleFailedMsg, GameScreen.screenHeight / 2, (GameScreen.screenWidth - this.font.getHeight()) / 2, 17);
         break;
      case 9:
         this.drawUnitStatus(this.playerUnits[this.playerIndex]);
      }

      // Hands the result code to the level and switches the director back to it, ending this
      // screen.
      if (this.pendingTransition != -1) {
         this.host.level.enterState(this.pendingTransition);
         this.host.director.switchTo(this, this.host.level);
      }

   }

   /**
    * Draws the centred command menu with the entry at `cursor` in the second colour. The vertical
    * start assumes four rows of font height plus 2, matching MAIN_MENU_ITEMS.
    */
   public void drawMenu() {
      int menuWidth = 100;
      int menuHeight = 80;
      int menuX = (GameScreen.screenHeight - menuWidth) / 2;
      int menuY = (GameScreen.screenWidth - menuHeight) / 2;
      this.dialogBox.drawFrame(this.host, menuX, menuY, menuWidth, menuHeight, 0, 0);
      int itemY = (GameScreen.screenWidth - (this.font.getHeight() + 2) * 4) / 2;

      for(int i = 0; i < this.MAIN_MENU_ITEMS.length; ++i) {
         int itemX = (GameScreen.screenHeight - this.font.stringWidth(this.MAIN_MENU_ITEMS[i])) / 2;
         this.host.graphics.setColor(16777215);
         if (i == this.cursor) {
            this.host.graphics.setColor(16711680);
         }

         this.host.graphics.drawString(this.MAIN_MENU_ITEMS[i], itemX, itemY, 20);
         itemY += this.font.getHeight() + 2;
      }

   }

   // 计算朝目标移动时每帧的步长和方向
   public void setMoveTarget(int fromX, int fromY, int toX, int toY) {
      this.startX = fromX;
      this.startY = fromY;
      this.targetX = toX;
      this.targetY = toY;
      // A difference of zero gives direction 1. moveSpriteToward's clamp then stops the sprite on
      // that axis at once.
      int diffX = fromX - toX;
      int diffY = fromY - toY;
      if (diffX > 0) {
         this.moveDir[0] = -1;
      } else {
         this.moveDir[0] = 1;
      }

      if (diffY > 0) {
         this.moveDir[1] = -1;
      } else {
         this.moveDir[1] = 1;
      }

      int absDiffX = Math.abs(diffX);
      int absDiffY = Math.abs(diffY);
      // slope is about 20 × dy / dx, truncated. From (0,0) to (100,50): slope = 50*100/100/10*2 =
      // 10, so stepY = 20 and stepX = 100/(50/20) = 100/2 = 50. X arrives after 2 frames, and Y is
      // clamped to 50 on frame 3. When the shorter side is under one step, the move takes one
      // frame.
      this.slope = absDiffY * 100 / Math.max(1, absDiffX) / 10 * 2;
      if (absDiffX > absDiffY) {
         this.stepY = 10 + this.slope;
         // The longer axis is split into as many steps as the shorter axis needs, so both axes
         // finish close together. Dividing by at least 1 avoids a zero divisor.
         this.stepX = absDiffX / Math.max(1, absDiffY / this.stepY);
      } else {
         this.stepX = 10 + this.slope;
         this.stepY = absDiffY / Math.max(1, absDiffX / this.stepX);
      }

   }

   /**
    * Prepares the screen for a new battle after loadBattle. It clears the reward, indexes and
    * pending exit, builds the frame drawer from host sprites, and starts at the party member
    * panel. actionId and itemIndex are cleared before resetState so that no skill or item carries
    * over. The host loop then starts with this screen's frame delay.
    */
   public void attachTo(GameScreen host) {
      this.pendingTransition = -1;
      this.rewardTotal = 0;
      this.enemyIndex = 0;
      this.playerIndex = 0;
      this.savedEnemyIndex = 0;
      this.host = host;
      // Frame pieces come from host sprites 0, 1 and 2. The constructor lists three dialog images
      // in items.
      GameData.edgeSprite = this.host.getSprite(0);
      GameData.tileSprite = this.host.getSprite(1);
      GameData.cornerSprite = this.host.getSprite(2);
      this.dialogBox = new FrameDrawer();
      this.actionId = -1;
      this.itemIndex = -1;
      this.resetState();
      this.host.start(this.frameDelay);
   }

   /**
    * Clears the screen and draws the base tile layer. Every update begins with this call, so units
    * and menus are drawn over it.
    */
   public void drawBackground() {
      this.host.graphics.setColor(0);
      this.host.graphics.fillRect(0, 0, GameScreen.screenHeight, GameScreen.screenWidth);
      this.tileMap.drawBase(this.host, 0, 0);
   }
}
