/*
 * Runs the game's front end as one state machine driven by update() once per frame. It plays a
 * splash with a text reveal (100), a logo page (101) and a board slide with fading credits (102),
 * then scrolls the story (5) into the main menu (0), from which the manual (3) can be opened. The
 * integer state and tickCount fields, used but not declared here, are shared by every phase; each
 * phase resets tickCount and sets the next state when its frame count or scroll end is reached.
 * attachTo must run before update, since it fetches the sprites, creates the text vectors and
 * reads the saved slot from a record store. Keys arrive through handleKey and are read once per
 * frame.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class IntroScreen extends BaseScreen {
    static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static final int listWidth = BaseScreen.screenWidth - 60;
    static final int listBoxHeight = BaseScreen.screenHeight - 60;
    /**
     * Centres the list box vertically: its top sits half its height above the screen's middle
     * line.
     */
    static final int listBoxY = BaseScreen.halfHeight - listBoxHeight / 2;
    static final int listTextX = BaseScreen.halfWidth - listWidth/2;
    /**
     * Rounds font height plus 4 down to an even number and adds 2, so the line height is always
     * even; a font 15 pixels high gives 19 / 2 * 2 + 2 = 20.
     */
    static final int smallLineHeight = (smallFont.getHeight() + 4) / 2 * 2 + 2;
    static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static final int storyWidth = BaseScreen.screenWidth - 60;
    static final int storyBoxHeight = BaseScreen.screenHeight - 80;
    static final int storyTextX = BaseScreen.halfWidth - storyWidth/2;
    static final int storyBoxY = BaseScreen.halfHeight - storyBoxHeight / 2;
    static final int storyLineHeight = (largeFont.getHeight() + 4) / 2 * 2 + 2;

    String[] creditLines;
    int keyStates;
    /**
     * Index of the highlighted menu row, 0 to 3; it wraps at both ends in handleMenuInput.
     */
    byte selectedItem;
    /**
     * Per-row slide level from 0 to 4; the selected row climbs one level per frame and the others
     * fall back, and a row can only be chosen at level 4.
     */
    byte[] itemAnimLevels;

    /**
     * Scroll tick passed to drawList for the manual; the text moves 2 pixels per tick.
     */
    int listScrollPos;
    int keyCode;
    int textWidth;

    int storyScroll;

    /**
     * Slot read from the record store; only 0 to 8 counts as a usable save, and -1 means none.
     */
    byte savedSlot;

    int itemWidth;
    int itemHeight;
    int menuX;
    int menuY;
    int rowSpacing;
    int iconWidth;
    int iconOffsetY;
    int iconOffsetX;
    int menuRowHeight;
    /**
     * Resting x offsets for rows whose slide level is 0, so the unselected rows sit staggered
     * instead of aligned.
     */
    int[] menuOffsets;

    String titleText;
    String[] logoTexts;
    String introText;

    private SpriteImage logoSprite;
    SpriteImage itemFrameSprite;
    SpriteImage bgSprite;
    private SpriteImage splashSprite;
    SpriteImage iconSprite;
    SpriteImage selectedIconSprite;
    SpriteImage tileSprite;
    SpriteImage cornerSprite;
    private SpriteImage boardSprite = null;
    SpriteImage edgeSprite;

    Vector manualLines;
    Vector storyList;

    public IntroScreen() {
        itemWidth = 109;
        itemHeight = 20;
        menuX = 28;
        menuY = 90;
        rowSpacing = 30;
        iconWidth = 23;
        iconOffsetY = 2;
        iconOffsetX = 13;
        menuRowHeight = 20;
        menuOffsets = new int[] {0, 1, 9, 21};

        creditLines = new String[] {
            "示 例 工 作 室",
            "原 型 开 发 部",
            "版 权 所 有",
            "www.sample-studio.example"
        };
        itemAnimLevels = new byte[4];

        titleText = null;
        logoTexts = null;
        introText = null;

        splashSprite = null;
        logoSprite = null;
        bgSprite = null;
        itemFrameSprite = null;
        iconSprite = null;
        selectedIconSprite = null;
        cornerSprite = null;
        edgeSprite = null;
        tileSprite = null;

        storyList = null;
        storyScroll = 0;

        manualLines = null;
        listScrollPos = 0;

        savedSlot = -1;

        // Frame delay used before attachTo runs; attachTo changes it to 75.
        frameDelay = 40;
        // Ten image paths queued for loading; attachTo later asks the host for ten sprites.
        items = new Vector();
        items.addElement("/monternet.png");
        items.addElement("/bbox50.png");
        items.addElement("/LOGO_S60.png");
        items.addElement("/cover_h.png");
        items.addElement("/board_h.png");
        items.addElement("/items_h.png");
        items.addElement("/dis_item1.png");
        items.addElement("/sdcorner.png");
        items.addElement("/sdedge.png");
        items.addElement("/wardialogback.png");

        introText = "移 动 互 连  无 限 可 能";
        titleText = "样本娱乐";
        logoTexts = new String[] {"ENTERTAINMENT", "SAMPLE", "样本娱乐","模板互动公司"};
        textWidth = 0;
        keyStates = 0;
        keyCode = 0;
    }

    /**
     * Binds the screen to its host and prepares it for update; nextSprite is called once for each
     * of the ten sprite fields, in a fixed order.
     */
    public void attachTo(GameScreen host) {
        frameDelay = 75;
        this.host = host;
        graphics = this.host.graphics;

        splashSprite = this.host.nextSprite();
        logoSprite = this.host.nextSprite();
        boardSprite = this.host.nextSprite();
        bgSprite = this.host.nextSprite();
        itemFrameSprite = this.host.nextSprite();
        iconSprite = this.host.nextSprite();
        selectedIconSprite = this.host.nextSprite();
        cornerSprite = this.host.nextSprite();
        edgeSprite = this.host.nextSprite();
        tileSprite = this.host.nextSprite();

        manualLines = new Vector();
        storyList = new Vector();

        // The save slot is read once here, so the Continue row and its icon reflect the store as
        // it was on entry.
        savedSlot = readSavedSlot();

        // The key state read here is thrown away, and pendingValue is cleared, so nothing pressed
        // before entry acts on the first frame.
        this.host.getKeyStates();
        pendingValue = 0;
    }

    // Draws the visible lines of text scrolling upwards through the list box.
    public static void drawList(Vector lines, int scroll, GameScreen host) {
        // The first line starts at the box bottom and rises 2 pixels per scroll tick; with box top
        // 30, height 200, line height 20 and scroll 50, top is 130, startIdx is max(0, -100 / 20)
        // = 0 and endIdx is (230 - 130) / 20 = 5.
        int top = listBoxY + listBoxHeight - scroll * 2;
        int startIdx = Math.max(0, (listBoxY - top) / smallLineHeight);
        int endIdx = Math.min(lines.size() - 1,
                              (listBoxY + listBoxHeight - top) / smallLineHeight);

        // The clip limits drawing to the box, so lines partly above or below it are cut off at its
        // edges.
        host.graphics.setClip(0, listBoxY, BaseScreen.screenWidth, listBoxHeight);
        host.graphics.setFont(smallFont);
        for (int i = startIdx; i <= endIdx; i++) {
            host.drawShadowText((String)lines.elementAt(i),
                                listTextX,
                                top + i * smallLineHeight,
                                20,
                                16777215,
                                0);
        }
        // The full-screen clip is restored so later drawing isn't confined to the box.
        host.graphics.setClip(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);
    }

    /**
     * Draws the background, then each of the four rows as a frame plus an icon, sliding out by
     * slide level; a strip of the background is drawn last over the left edge.
     */
    private void drawMenu() {
        host.drawSpriteAt(0, 0,
                         bgSprite.width, bgSprite.height,
                         0, 0,
                         bgSprite);

        for (int i = 0; i < 4; i++) {
            int x;
            if (itemAnimLevels[i] != 0) {
                // With itemWidth 109, iconWidth 23 and menuX 28, level 4 puts the frame at 28 -
                // 109 + 92 = 11 and level 1 at -58, so most of the frame is off screen until the
                // row slides out.
                x = menuX - itemWidth + itemAnimLevels[i] * iconWidth;
            } else {
                // At level 0 the frames rest at -81, -80, -72 and -60 for rows 0 to 3.
                x = menuX - itemWidth + menuOffsets[i];
            }
            host.drawSpriteAt(x, menuY + i * rowSpacing,
                             itemWidth, itemHeight,
                             0, 0,
                             itemFrameSprite);
            // Row 1 takes its icon from a separate sprite when no usable save exists; otherwise
            // each row takes its own band, menuRowHeight pixels tall, from iconSprite.
            if (i == 1 && (savedSlot < 0 || savedSlot >= 9)) {
                host.drawSpriteAt(x + iconOffsetX,
                                 menuY + i * rowSpacing + iconOffsetY,
                                 iconSprite.width, menuRowHeight,
                                 0, 0,
                                 selectedIconSprite);
            } else {
                host.drawSpriteAt(x + iconOffsetX,
                                 menuY + i * rowSpacing + iconOffsetY,
                                 iconSprite.width, menuRowHeight,
                                 0, menuRowHeight * i,
                                 iconSprite);
            }
        }

        // Redrawing the background's left 11-pixel column hides the frames' leftmost part, so the
        // rows appear to emerge from that edge.
        host.drawSpriteAt(0, 0, 11, BaseScreen.screenHeight,
                         0, 0,
                         bgSprite);
    }

    private void drawStory() {
        // Uses the same rising-text maths as drawList, with the story box and large font.
        int top = storyBoxY + storyBoxHeight - storyScroll * 2;
        int startIdx = Math.max(0, (storyBoxY - top) / storyLineHeight);
        int endIdx = Math.min(storyList.size() - 1,
                              (storyBoxY + storyBoxHeight - top) / storyLineHeight);

        // The whole screen is cleared to black each frame before the story lines are drawn.
        host.graphics.setColor(0);
        host.graphics.fillRect(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);

        host.graphics.setClip(0, storyBoxY, BaseScreen.screenWidth, storyBoxHeight);
        host.graphics.setFont(largeFont);
        for (int i = startIdx; i <= endIdx; i++) {
            host.drawShadowText((String)storyList.elementAt(i),
                                storyTextX,
                                top + i * storyLineHeight,
                                20,
                                16777215,
                                0);
        }
        host.graphics.setClip(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);
    }

    /**
     * Wraps the manual text to the list width and enters state 3 with the scroll reset to the
     * start.
     */
    private void loadManual() {
        manualLines.removeAllElements();
        MapScreen.wrapTexts(GameTexts.manualText, manualLines, smallFont, listWidth);
        listScrollPos = 0;
        tickCount = 0;
        state = 3;
    }

    /**
     * Returns to the menu (state 0) with every row retracted and the first row selected.
     */
    public void resetMenuState() {
        for (int i = 0; i < 4; i++) {
            itemAnimLevels[i] = 0;
        }
        selectedItem = 0;
        tickCount = 0;
        state = 0;
    }

    /**
     * Wraps the story paragraph to the story width and enters state 5 scrolling from the bottom of
     * the box.
     */
    private void loadStory() {
        storyList.removeAllElements();
        MapScreen.wrapText("        他是一个没有名字，没有未来的人。他的一生，是无数个谜语的纠缠和集合。与生俱来的仇恨与使命，让他不得不接受命运的安排，成为玩物。可是，他要掐住那命运的喉咙，成为破茧而出的英雄。他，究竟能成功么？命运，掌握在你的手中…", storyList, largeFont, storyWidth);
        storyScroll = 0;
        tickCount = 0;
        state = 5;
    }

    /**
     * Value 102 starts the board slide at tickCount -8, so eight frames of sliding pass before the
     * credits; any other value restarts the splash at state 100.
     */
    public void setState(byte newState) {
        switch (newState) {
            case 102:
                tickCount = -8;
                state = 102;
                break;
            default:
                tickCount = 0;
                state = 100;
        }
    }

    /**
     * Only the latest code is kept; a second press before the next update overwrites the first.
     */
    public void handleKey(int keyCode) {
        pendingValue = keyCode;
    }

    public void handleKeyRelease(int keyCode) {}

    // Reads the saved slot; on first run the record is created holding -1 (no save).
    private byte readSavedSlot() {
        // The result stays -1 whenever the store can't be opened, is empty, or its first record
        // can't be read.
        byte result = -1;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("LEGEND_KEEP_02", true);
            // On an empty store a single record holding the byte -1 is written, so later calls
            // find record 1.
            if (store.getNumRecords() == 0) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                dos.writeByte(-1);
                byte[] data = bos.toByteArray();
                store.addRecord(data, 0, data.length);
                store.closeRecordStore();
                return -1;
            }
        } catch (RecordStoreException rse) {
            return -1;
        } catch (Exception ex) {
            return -1;
        }

        try {
            // Record 1 is the first record added, which holds one byte written by writeByte.
            byte[] rec = store.getRecord(1);
            ByteArrayInputStream bis = new ByteArrayInputStream(rec);
            DataInputStream dis = new DataInputStream(bis);
            result = dis.readByte();
            store.closeRecordStore();
        } catch (Exception ex) {
            // The store is closed on a read failure as well, ignoring a further close error.
            try { store.closeRecordStore(); } catch (RecordStoreException rse) { }
            return -1;
        }

        return result;
    }

    /**
     * Releases the host's sprites and drops both text vectors; attachTo must run again to rebuild
     * them before update.
     */
    public void reset() {
        if (host != null) {
            host.resetSprites();
        }
        storyList = null;
        manualLines = null;
    }

        /**
         * Each frame reads the held keys and the latest pressed code, then runs one phase; in
         * states 0, 5 and 3 drawing is skipped on a frame where the input handler has left that
         * state.
         */
        public void update() {
            keyStates = host.getKeyStates();
            keyCode = takePending();

        switch (state) {
            case 0:
                if (handleMenuInput()) {
                    drawMenu();
                }
                break;
            case 5:
                if (scrollStory()) {
                    drawStory();
                }
                break;
            case 3:
                if (scrollManual()) {
                    MapScreen.drawFrame(6, 6,
                                          BaseScreen.screenWidth - 12,
                                          BaseScreen.screenHeight - 12,
                                          tileSprite, edgeSprite, cornerSprite,
                                          host);
                    drawList(manualLines, listScrollPos, host);
                }
                break;
           
            case 100:
                graphics.setColor(0xffffff);
                graphics.fillRect(0,0,BaseScreen.screenWidth,BaseScreen.screenHeight);
                // The splash image shows only after 12 frames; the text below is revealed from
                // frame 0.
                if (tickCount > 12) {
                    host.drawSpriteAt(BaseScreen.halfWidth - splashSprite.width / 2,
                                     BaseScreen.halfHeight - splashSprite.height / 2 - 10,
                                     splashSprite.width, splashSprite.height,
                                     0, 0,
                                     splashSprite);
                }
                // Places the text 8 pixels under the splash image, with the same 10-pixel upward
                // shift as the image.
                int posY = BaseScreen.halfHeight + splashSprite.height/2 + 8 - 10;

                graphics.setColor(255, 0, 0);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                textWidth = graphics.getFont().stringWidth(introText);
                // Widens the clip from the left edge of the centred text by one twelfth per frame;
                // with a 120-pixel text, frame 6 shows 60 pixels and frame 12 the full text.
                graphics.setClip(BaseScreen.halfWidth - textWidth / 2, 0, tickCount * textWidth / 12, BaseScreen.screenHeight);
                // Anchor 17 is HCENTER | TOP, so the string is centred on the x given.
                graphics.drawString(introText, BaseScreen.halfWidth, posY, 17);
                graphics.setClip(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);

                tickCount++;
                // The splash lasts 22 frames before the logo page starts.
                if (23 - 1 == tickCount) {
                    introText = null;
                    tickCount = 0;
                    state = 101;
                }
                break;

        case 101:
            graphics.setColor(0xffffff);
            graphics.fillRect(0,0,BaseScreen.screenWidth,BaseScreen.screenHeight);

            // Logo image and four text lines are drawn at fixed positions; each text line starts
            // below the previous one by its font height plus a gap of 1, 1 or 8 pixels.
            host.drawSpriteAt(90, 50, logoSprite.width, logoSprite.height,
                             0, 0,
                             logoSprite);

            int textY = 104;
                graphics.setColor(255, 0, 0);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                graphics.drawString(logoTexts[0], BaseScreen.halfWidth, textY, 17);

                textY += graphics.getFont().getHeight() + 1;
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
                graphics.drawString(logoTexts[1], BaseScreen.halfWidth, textY, 17);

                textY += graphics.getFont().getHeight() + 1;
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                graphics.drawString(logoTexts[2], BaseScreen.halfWidth, textY, 17);

                textY += graphics.getFont().getHeight() + 8;
                graphics.setColor(0);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                graphics.drawString(logoTexts[3], BaseScreen.halfWidth, textY, 17);

                textY += graphics.getFont().getHeight() + 2;

                tickCount++;
                // The logo page lasts 12 frames, then the board slide begins at tickCount -8.
                if (12 == tickCount) {
                    logoTexts = null;
                    setState((byte) 102);
                }
                break;

            default:
                break;
            case 102:
                graphics.setColor(0);
                graphics.fillRect(0,0,BaseScreen.screenWidth,BaseScreen.screenHeight);

                if (tickCount < 0) {
                    // While tickCount is negative the board is drawn one pixel row at a time, even
                    // rows shifted left and odd rows right by tickCount * halfWidth / 8; at -8 the
                    // shift is halfWidth, and it shrinks to 0, interlacing the halves into place.
                    for (int i = boardSprite.height - 1; i >= 0; i--) {

                        if (i % 2 == 0) {
                            host.drawSpriteAt(BaseScreen.halfWidth - boardSprite.getWidth()/2 + tickCount * BaseScreen.halfWidth/8, 80 + i, boardSprite.width, 1,
                                             0, i,
                                             boardSprite);
                        } else {
                            host.drawSpriteAt(BaseScreen.halfWidth - boardSprite.getWidth()/2 - tickCount * BaseScreen.halfWidth/8, 80 + i, boardSprite.width, 1,
                                             0, i,
                                             boardSprite);
                        }
                    }
                } else {
                    // Credit grey rises 20 per frame from black, reaching the 255 cap at frame 13;
                    // frame 0 draws black on the black background.
                    int itemY = Math.min (255 ,Math.abs(tickCount)* 20);
                    host.drawSpriteAt(BaseScreen.halfWidth - boardSprite.getWidth()/2, 80, boardSprite.getWidth(), boardSprite.getHeight(),
                                     0, 0,
                                     boardSprite);

                    host.graphics.setColor(itemY,itemY,itemY);
                    host.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    for (int j = creditLines.length - 1; j >= 0; j--) {
                        host.graphics.drawString(creditLines[j], BaseScreen.halfWidth, 132 + j * 20, 17);
                    }
                }

                tickCount++;
                // The credits end at frame 16, and the story then starts scrolling.
                if (16 == tickCount) {
                    creditLines = null;
                    loadStory();
                }
                break;
        }
    }

    /**
     * Advances the manual one tick per frame; key code -6 leaves at once, and key code -2 adds
     * half a line height, which is one full line at 2 pixels per tick.
     */
    private boolean scrollManual() {
        if (keyCode == -6) {
            resetMenuState();
            return false;
        }
        if (keyCode == -2) {
            tickCount += smallLineHeight / 2;
        }
        listScrollPos = tickCount;
        // Ends the manual when the bottom of its last line has risen above the box top, i.e. every
        // line has scrolled out.
        if (listBoxY + listBoxHeight - tickCount * 2
            + smallLineHeight * manualLines.size() < listBoxY) {
            resetMenuState();
            return false;
        }
        tickCount++;
        return true;
    }

    /**
     * Moves the selection, acts on a fully extended row, and steps the slide levels; it returns
     * false whenever the screen has been left or the state changed, so the menu isn't drawn that
     * frame.
     */
    private boolean handleMenuInput() {
        // Key code -1 moves to the previous row and -2 to the next, each wrapping between 0 and 3.
        if (keyCode == -1) {
            if (selectedItem < 0) {
                selectedItem = 0;
            } else {
                selectedItem--;
                if (selectedItem < 0) {
                    selectedItem = 3;
                }
            }
        } else if (keyCode == -2) {
            if (selectedItem < 0) {
                selectedItem = 0;
            } else {
                selectedItem++;
                if (selectedItem >= 4) {
                    selectedItem = 0;
                }
            }
        } else if (keyCode == -6 &&
                  selectedItem >= 0 && selectedItem < 4 &&
                  itemAnimLevels[selectedItem] == 4) {
            // A row is acted on only once its slide level has reached 4, so pressing during the
            // slide does nothing.
            switch (selectedItem) {
                case 0:
                    host.level.reset2();
                    host.director.switchTo(this, host.level);
                    return false;
                case 1:
                    // Without a save in slot 0 to 8, choosing Continue stays on the menu but skips
                    // drawing for that one frame.
                    if (savedSlot >= 0 && savedSlot < 9) {
                        host.level.loadMap(savedSlot);
                        host.director.switchTo(this, host.level);
                    }
                    return false;
                case 2:
                    loadManual();
                    return false;
                case 3:
                    host.exitRequested = true;
                    return false;
                default:
                    break;
            }
        }

        // Each frame moves every row one slide step: the selected row toward 4, the others toward
        // 0.
        for (int i = 0; i < 4; i++) {
            if (i == selectedItem) {
                if (itemAnimLevels[i] < 4) {
                    itemAnimLevels[i]++;
                }
            } else if (itemAnimLevels[i] > 0) {
                itemAnimLevels[i]--;
            }
        }
        return true;
    }

    /**
     * Works like scrollManual but without a key to speed it up; key code -6 skips the story into
     * the menu.
     */
    private boolean scrollStory() {
        if (keyCode == -6) {
            resetMenuState();
            return false;
        }
        storyScroll = tickCount;
        // The story ends once its last line has risen above the box top, and the menu follows.
        if (storyBoxY + storyBoxHeight - tickCount * 2
            + storyLineHeight * storyList.size() < storyBoxY) {
            resetMenuState();
            return false;
        }
        tickCount++;
        return true;
    }
}
