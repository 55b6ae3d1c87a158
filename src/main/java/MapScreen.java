/*
 * Runs the in-map game screen. It loads a map's tile layers, clip bounds and NPC spawn list from
 * Tables, walks the player, lets visible NPCs think, and draws the world as base layer, y-sorted
 * sprites, then overlay. Each update reads keys and dispatches on state to an update method, which
 * may change state and returns whether to draw; the matching panel (main menu, dialog, hint,
 * storage list, item prompt, status, scrolling text) is then drawn, and a pendingState set during
 * the tick takes effect at its end. attachTo builds the map according to mode, which enterMap,
 * loadMap, enterState and reset2 set beforehand. saveGame and loadGame share one record-store
 * record with a fixed field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MapScreen extends BaseScreen
{
	/**
	 * mode picks what attachTo does: 0 starts a new game, 1 places the kept player at startIndex,
	 * 2 only refreshes story state, 3 loads the saved record. pendingState is -1 when no state
	 * change is queued. commandIndex is the main-menu selection.
	 */
	byte mapId,
		mode,
		startIndex,
		actionType,
		actionMode,
		pendingState,
		enterArg,
		commandIndex = 0;
	
	final static Font listFont = Font.getFont(
		Font.FACE_SYSTEM,
		Font.STYLE_PLAIN,
		Font.SIZE_MEDIUM
	);
	
	/**
	 * Rounds the font height plus padding down to an even number and adds 2, so the result is
	 * always even. For example, a height of 17 gives 21 / 2 * 2 + 2 = 22. The credits list scrolls
	 * 2 px per tick.
	 */
	final static int listLineHeight = (listFont.getHeight() + 4) / 2 * 2 + 2;
	
	ListMenu medicineList;
	
	/**
	 * stateArrays holds the same three arrays that stateCounters, stateValues and stateFlags point
	 * to. loadGame replaces both the outer array and the three fields together, so the aliases
	 * stay in step.
	 */
	int[][] mapTiles,
		mapFlags,
		stateArrays;
	int[] stateCounters,
		stateValues,
		stateFlags;
	/**
	 * NPCs of the current map, rebuilt by spawnObjects. Each per-tick loop over it handles only
	 * entries that are active and overlap the view.
	 */
	Vector objects;
	
	/**
	 * Filled by attachTo in the same order as the resource paths the constructor adds to items.
	 */
	SpriteImage playerImage,
		markerImage,
		borderCorner,
		borderEdge,
		borderBack,
		unused1,
		unusedImage1,
		unusedImage2;
	SpriteImage[] npcImages;
	
	/**
	 * Camera pan set up by startMove: the view target in moveStartX/Y, the per-tick step in
	 * moveDx/Dy, and the number of steps.
	 */
	int moveSteps,
		moveStartX,
		moveStartY,
		moveDx,
		moveDy;
	/**
	 * logSpeaker is -1 when the player speaks, otherwise an index into GameTexts.characterNames.
	 * logLineIndex and logCharIndex mark how far the typing effect has reached in logLines.
	 */
	int logSpeaker = 0;
	int dialogSpeakerIndex = 0;
	String[] dialogLines = null;
	int lineIndex = 0;
	StringBuffer logBuffer = new StringBuffer();
	Vector logLines = new Vector();
	boolean logTyping = false;
	boolean dialogOpen = false;
	int logLineIndex = 0;
	int logCharIndex = 0;
	TileMap mapView;
	Vector drawQueue;
	NpcSprite unused2;
	int keyPressed,
		keyStates;
	StringBuffer hintBuffer = new StringBuffer();
	/**
	 * Hint box position and size are in world coordinates; the draw code subtracts viewX/viewY.
	 * hintPhase records the tick used to stop redrawing the box after the first ticks.
	 */
	int hintX = 0,
		hintY = 0,
		hintWidth = 0,
		hintHeight = 0,
		hintPhase = 0,
		storyStage = 0;
	int[] stateDurations,
		stateSpeeds,
		stateOffsets;
	int[] statePoints;
	int unused4;
	int npcIndex = 0;
	StringBuffer[] lineBuffers;
	int viewX,
		viewY,
		unused5,
		listStartTick,
		listScrollStart = 0;
	Vector listLines,
		itemLines;
		
	/**
	 * storageMode is -1 while browsing the list, and 0 or 1 while the popup highlights that entry
	 * of itemChoices. ynIndex is the selected verifyOptions entry.
	 */
	byte pickIndex = 0,
		storageIndex = 0,
		storageMode = 0,
		ynIndex = 0;		
	
	final static String[] mainMenuItems = {
		"返回游戏",
		"使用物品",
		"验证物品",
		"保存进度",
		"回主界面"
	};
	
	static byte commandFontHeight = (byte)Font.getFont(
		Font.FACE_SYSTEM,
		Font.STYLE_PLAIN,
		Font.SIZE_MEDIUM
	).getHeight();
	
	static Font commandFont = Font.getFont(
		Font.FACE_SYSTEM,
		Font.STYLE_PLAIN,
		Font.SIZE_MEDIUM
	);
	
	/**
	 * One row per menu item: font height plus 4 px spacing.
	 */
	static byte menuItemHeight = (byte)(commandFontHeight + 4);
	static short centerX = (short)halfWidth;
	static short centerY = (short)halfHeight;
	/**
	 * The command box width is taken from the first menu item's width plus 32 px of padding.
	 */
	static short commandBoxWidth = (short)(commandFont.stringWidth(mainMenuItems[0]) + 32);
	static short commandBoxHeight = (short)(menuItemHeight * mainMenuItems.length + 24);
	/**
	 * Puts the first item so that the whole stack of items is centred on centerY.
	 */
	static short commandStartY = (short)(centerY - menuItemHeight * mainMenuItems.length / 2);
	static int selectedColor = 0xFFFFFF;
	static int normalColor = 0x000000;
	
	final static String[] verifyOptions = { "现在验证", "以后验证" };

	String playerName = "示例公司";
	/**
	 * Static, so the player and its items and party are shared by every MapScreen and survive
	 * screen switches. mode 1 relies on this to keep the player.
	 */
	static Walker player = null;

	final static Font hudFont = Font.getFont(
		Font.FACE_SYSTEM,
		Font.STYLE_PLAIN,
		Font.SIZE_LARGE
	);
	
	final static Font smallFont = Font.getFont(
		Font.FACE_SYSTEM,
		Font.STYLE_PLAIN,
		Font.SIZE_SMALL
	);

	final static int smallFontHeight = smallFont.getHeight();
	final static int obtainTextWidth = smallFont.stringWidth("得到一个未验证物品！");
	final static int lineHeight = smallFontHeight + 4;
	final static int obtainCenterX = halfWidth;
	final static int obtainY = screenHeight / 3;
	final static int obtainWidth = obtainTextWidth + 32;
	/**
	 * One title row plus one row per verify option, plus 24 px of padding.
	 */
	final static int boxHeight = lineHeight * (1 + verifyOptions.length) + 24;
	final static Font textFont;
	final static int textFontHeight;
	final static int storageTextWidth;
	final static int rowHeight;
	final static int storageCenterX;
	final static int storageY;
	final static int storageBoxWidth;
	final static int storageBoxHeight;
	final static String[] itemTypeNames;
	final static String[] itemChoices;
	final static int menuBoxWidth;
	final static int menuBoxHeight;
	final static int menuX;
	final static Font buttonFont;
	final static int buttonFontHeight;
	final static int statusRowHeight;
	final static int statusCenterX;
	final static int statusBoxHeight;
	final static int infoPanelCenterX;
	final static int itemNameCenterX;
	static {
		// The storage box is sized for the label plus a two-digit number, with 5 visible rows. The
		// item popup sits at the storage box's right edge, moved 16 px inward.
		itemTypeNames = new String[] { "使用物品", "验证物品" };
		itemChoices = new String[] { "验证", "丢弃" };
		textFont = Font.getFont(
			Font.FACE_SYSTEM,
			Font.STYLE_PLAIN,
			Font.SIZE_SMALL
		);
		textFontHeight = textFont.getHeight();
		storageTextWidth = textFont.stringWidth("未验证物品00");
		rowHeight = textFontHeight + 4;
		storageCenterX = halfWidth;
		storageY = screenHeight / 3;
		storageBoxWidth = storageTextWidth + 32;
		storageBoxHeight = rowHeight * 5 + 16;
		menuBoxWidth = textFont.stringWidth(itemChoices[0]) + 32;
		menuBoxHeight = rowHeight * itemChoices.length + 16;
		menuX = storageCenterX + storageBoxWidth / 2 - 16;
		buttonFont = Font.getFont(
			Font.FACE_SYSTEM,
			Font.STYLE_PLAIN,
			Font.SIZE_SMALL
		);
		buttonFontHeight = buttonFont.getHeight();
		statusRowHeight = buttonFontHeight + 3;
		statusCenterX = halfWidth;
		statusBoxHeight = statusRowHeight * 3 + 8;
		infoPanelCenterX = halfWidth;
		itemNameCenterX = halfWidth;
	}
	
	final static Font dialogFont = Font.getFont(
		Font.FACE_SYSTEM,
		Font.STYLE_PLAIN,
		Font.SIZE_LARGE
	);
	
	final static int dialogLineHeight = dialogFont.getHeight() + 4;
	final static int dialogBoxHeight = dialogLineHeight * 2 + 20;
	/**
	 * A 310 px wide box centred on the screen, 5 px above the bottom, with room for two text lines
	 * and 10 px inner padding.
	 */
	final static int dialogBoxX = halfWidth - 155;
	final static int dialogBoxY = screenHeight - 5 - dialogBoxHeight;
	final static int dialogTextX = dialogBoxX + 10;
	final static int dialogTextY = dialogBoxY + 10;

	/**
	 * The scrolling-text panel keeps a 30 px margin on the left and right and a 40 px margin at
	 * the top and bottom, centred on the screen.
	 */
	final static int panelWidth = screenWidth - 60;
	final static int panelHeight = screenHeight - 80;
	final static int panelStartX = halfWidth - panelWidth / 2;
	final static int panelStartY = halfHeight - panelHeight / 2;

	public MapScreen()
	{
		// Resources are listed in the order attachTo pulls them from host.nextSprite: player,
		// marker, corner, edge, background, then one per NpcSprite.imagePaths entry. Changing one
		// order without the other mismatches the images.
		mapView = new TileMap();
		pendingState = -1;
		frameDelay = 50;
		items = new Vector();
		items.addElement("/player.png");
		items.addElement("/exclaim.png");
		items.addElement("/sdcorner.png");
		items.addElement("/sdedge.png");
		items.addElement("/wardialogback.png");
		for (int i1 = 0; i1 < NpcSprite.imagePaths.length; i1++) {
			items.addElement(NpcSprite.imagePaths[i1]);
		}
		npcImages = new SpriteImage[NpcSprite.imagePaths.length];
		drawQueue = new Vector();
		// Sized from the Tables object list lengths for a new game. loadGame later replaces them
		// with the saved lengths.
		stateCounters = new int[Tables.objectList0.length];
		stateValues = new int[Tables.objectList1.length];
		stateFlags = new int[Tables.objectList2.length];
		stateArrays = new int[3][];
		stateArrays[0] = stateCounters;
		stateArrays[1] = stateValues;
		stateArrays[2] = stateFlags;
		statePoints = new int[12];
		stateSpeeds = new int[12];
		stateOffsets = new int[12];
		stateDurations = new int[12];
		lineBuffers = new StringBuffer[12];
		listLines = new Vector();
		itemLines = new Vector();
		// The 12 line buffers are created up front, so callers can reuse them without a null
		// check.
		for (int i1 = 0; i1 < 12; i1++) {
			lineBuffers[i1] = new StringBuffer();
		}
	}

	/**
	 * Returns the first nonzero result from an active NPC that overlaps the view. A result in the
	 * 3000s also records that NPC's index in npcIndex.
	 */
	public int processAction(MovableSprite actor, byte actionCode)
	{
		int result = 0;
		for (int index = 0; index < objects.size(); index++) {
			NpcSprite npc = (NpcSprite)objects.elementAt(index);
			if (npc.active &&
				npc.overlaps(viewX, viewY, screenWidth, screenHeight)) {
				result = npc.collideWith(actionCode, actor);
				if (result / 1000 == 3) { this.npcIndex = index; }
				if ( result != 0) { return result; }
			}
		}
		return result;
	}
	
	/**
	 * Keeps drawQueue sorted by ascending y, so sprites lower on the screen are drawn later and
	 * appear in front. A new sprite goes before the first entry with an equal or greater y, so on
	 * a tie the newer insert is drawn first.
	 */
	private void insertSorted(MovableSprite ln)
	{
		int size;
		size = this.drawQueue.size();
		for (int i1 = 0; i1 < size; i1++) {
			if (ln.y <= ((MovableSprite)this.drawQueue.elementAt(i1)).y) {
				this.drawQueue.insertElementAt(ln, i1);
				return;
			}
		}
		this.drawQueue.addElement(ln);
	}
	
	/**
	 * Moves the view so that (x, y) is its centre, clamped to the map's clip rectangle on each
	 * axis.
	 */
	private void centerView(int x, int y)
	{
		this.viewX = clampToBounds(x, this.mapView.clipX, this.mapView.clipWidth, screenWidth);
		this.viewY = clampToBounds(y, this.mapView.clipY, this.mapView.clipHeight, screenHeight);
	}
	
	/**
	 * Queues a story refresh: mode 2 makes the next attachTo call StoryEvents.updateByState and
	 * return without rebuilding the player or NPCs.
	 */
	public void enterState(byte arg)
	{
		this.mode = 2;
		this.enterArg = arg;
		this.tickCount = 0;
		this.state = 0;
	}
	
	/**
	 * On confirm, removes the item at storageIndex, moves the selection up one when it can, and
	 * saves right away. Either branch closes the popup by setting storageMode to -1.
	 */
	public void useSelected(boolean ok)
	{
		if (ok) {
			player.removeAt(storageIndex);
			storageMode = -1;
			if (storageIndex > 0) { storageIndex--; }
			saveGame();
		} else {
			storageMode = -1;
		}
	}

	/**
	 * Greedy wrapper. Each line starts as 7 characters and grows one character at a time until its
	 * pixel width reaches or exceeds width, or until the remaining text fits. A line may therefore
	 * be slightly wider than width, because the character that crosses the limit stays on it.
	 */
	public static void wrapText(String text, Vector results, Font font, int width) {
		int startIndex = 0;
		while (startIndex < text.length()) {
			for (int width2 = 7; width2 > 0; width2++) {
				// When fewer than 7 characters remain, for example 5, the whole rest is emitted at
				// once. startIndex then passes text.length(), which ends the outer loop.
				if (startIndex + width2 >= text.length()) {
					results.addElement(text.substring(startIndex, text.length()));
					startIndex += width2;
					break;
				}
				if (font.stringWidth(text.substring(startIndex, startIndex + width2)) >= width) {
					results.addElement(text.substring(startIndex, startIndex + width2));
					startIndex += width2;
					break;
				}
			}
		}
	}

	/**
	 * Appends the wrapped lines of every text, in order, into the one results vector.
	 */
	public static void wrapTexts(String[] texts, Vector results, Font font, int width) {
		for (int i1 = 0; i1 < texts.length; i1++)
			wrapText(texts[i1], results, font, width);
	}

	/**
	 * Asks the mover whether the player blocks or reacts in the given direction.
	 */
	public int checkPlayer(MovableSprite mover, byte direction)
	{
		return mover.checkNeighbor(direction, this.player);
	}
	
	/**
	 * Same scan as processAction, but asks the mover to test each visible active NPC through
	 * checkNeighbor. The first nonzero result wins, and a result from 3000 to 3999 also stores
	 * that NPC's index in npcIndex.
	 */
	public int checkNpcs(MovableSprite mover, byte direction)
	{
		int result = 0;
		for (int index = 0; index < objects.size(); index++) {
			NpcSprite npc = (NpcSprite)objects.elementAt(index);
			if (npc.active &&
				npc.overlaps(viewX, viewY, screenWidth, screenHeight)) {
				result = mover.checkNeighbor(direction, npc);
				if (result / 1000 == 3) { this.npcIndex = index; }
				if ( result != 0) { return result; }
			}
		}
		return result;
	}
	
	/**
	 * Must be called after mode, mapId and startIndex are set. Sprites are taken from the host in
	 * the constructor's resource order, the map with tiles 32 px square is built from Tables for
	 * mapId, and the player and NPCs are then prepared according to mode.
	 */
	public void attachTo(GameScreen host)
	{
		this.host = host;
		this.playerImage = this.host.nextSprite();
		this.markerImage = this.host.nextSprite();
		this.borderCorner = this.host.nextSprite();
		this.borderEdge = this.host.nextSprite();
		this.borderBack = this.host.nextSprite();
		for (int i1 = 0; i1 < NpcSprite.imagePaths.length; i1++) {
			this.npcImages[i1] = this.host.nextSprite();
		}
		this.mapView.setTileSize((byte)32, (byte)32);
		this.mapView.setViewSize(screenWidth, screenHeight);
		byte[] sheetIndexes = null; int[][] baseLayer = null, 
			overlayLayer = null, maskLayer = null;
		int[] clipBounds = null;
		int[][] objectList = null;
		// mapId must be 0 to 8. Any other value leaves sheetIndexes null, and the next line throws
		// NullPointerException.
		switch (mapId) {
		case 0:
			sheetIndexes = Tables.sheetIndexes0;
			baseLayer = Tables.baseLayer0;
			overlayLayer = Tables.overlayLayer0;
			maskLayer = Tables.maskLayer0;
			clipBounds = Tables.clipBounds0;
			objectList = Tables.objectList0;
			break;
		case 1:
			sheetIndexes = Tables.sheetIndexes1;
			baseLayer = Tables.baseLayer1;
			overlayLayer = Tables.overlayLayer1;
			maskLayer = Tables.maskLayer1;
			clipBounds = Tables.clipBounds1;
			objectList = Tables.objectList1;
			break;
		case 2:
			sheetIndexes = Tables.sheetIndexes2;
			baseLayer = Tables.baseLayer2;
			overlayLayer = Tables.overlayLayer2;
			maskLayer = Tables.maskLayer2;
			clipBounds = Tables.clipBounds2;
			objectList = Tables.objectList2;
			break;
		case 3:
			sheetIndexes = Tables.sheetIndexes3;
			baseLayer = Tables.baseLayer3;
			overlayLayer = Tables.overlayLayer3;
			maskLayer = Tables.maskLayer3;
			clipBounds = Tables.clipBounds3;
			objectList = Tables.objectList3;
			break;
		case 4:
			sheetIndexes = Tables.sheetIndexes4;
			baseLayer = Tables.baseLayer4;
			overlayLayer = Tables.overlayLayer4;
			maskLayer = Tables.maskLayer4;
			clipBounds = Tables.clipBounds4;
			objectList = Tables.objectList4;
			break;
		case 5:
			sheetIndexes = Tables.sheetIndexes5;
			baseLayer = Tables.baseLayer5;
			overlayLayer = Tables.overlayLayer5;
			maskLayer = Tables.maskLayer5;
			clipBounds = Tables.clipBounds5;
			objectList = Tables.objectList5;
			break;
		case 6:
			sheetIndexes = Tables.sheetIndexes6;
			baseLayer = Tables.baseLayer6;
			overlayLayer = Tables.overlayLayer6;
			maskLayer = Tables.maskLayer6;
			clipBounds = Tables.clipBounds6;
			objectList = Tables.objectList6;
			break;
		case 7:
			sheetIndexes = Tables.sheetIndexes7;
			baseLayer = Tables.baseLayer7;
			overlayLayer = Tables.overlayLayer7;
			maskLayer = Tables.maskLayer7;
			clipBounds = Tables.clipBounds7;
			objectList = Tables.objectList7;
			break;
		case 8:
			sheetIndexes = Tables.sheetIndexes8;
			baseLayer = Tables.baseLayer8;
			overlayLayer = Tables.overlayLayer8;
			maskLayer = Tables.maskLayer8;
			clipBounds = Tables.clipBounds8;
			objectList = Tables.objectList8;
			break; 
		}
		int length = sheetIndexes.length;
		SpriteImage[] tileSprites = new SpriteImage[length];
		for (int i2 = 0; i2 < length; i2++) {
			byte b1 = sheetIndexes[i2];
			// Each sheet index selects a row of tileSheetNames: element 0 is the image path and
			// element 1 is passed to addSheet together with the matching tileSheetCodes row.
			tileSprites[i2] = new SpriteImage(Tables.tileSheetNames[b1][0]);
			mapView.addSheet(
				tileSprites[i2], Tables.tileSheetCodes[b1],
				Tables.tileSheetNames[b1][1]
			);
		}
		this.mapView.setLayers(baseLayer, overlayLayer);
		this.mapView.setMask(maskLayer);
		// clipBounds[3] and clipBounds[1] are counted from the far column and row. For example, a
		// 20-column layer with clipBounds[3] = 2 passes 20 - 1 - 2 = 17.
		this.mapView.setClipRect(
			clipBounds[2], baseLayer[0].length - 1 - clipBounds[3],
			clipBounds[0], baseLayer.length - 1 - clipBounds[1]
		);
		switch (mode) {
		// New game: a fresh player facing direction 2, and every state array zeroed. The code then
		// falls through to the placement code after the switch.
		case 0:
			this.player = new Walker(this.playerImage, this);
			this.player.direction = 2;
			for (int i2 = this.stateArrays.length - 1; i2 >= 0; i2--) {
				for (int i3 = this.stateArrays[i2].length - 1; i3 >= 0; i3--) {
					this.stateArrays[i2][i3] = 0;
				}
			}
			break;
		// Entering a map keeps the existing static player and only moves it to the start point
		// below.
		case 1:
			break;
		// Modes 2 and 3, and any unknown mode, return early. The key state is read once and
		// pendingValue is cleared, so input from before the switch is not handled on the first
		// update.
		case 2:
			StoryEvents.updateByState(this);
			host.getKeyStates();
			pendingValue = 0;
			return;
		// The saved position is used, so the startIndex placement below is skipped. loadGame's
		// return value is ignored here.
		case 3:
			loadGame();
			spawnObjects(objectList);
			StoryEvents.refreshSlots(this);
			host.getKeyStates();
			pendingValue = 0;
			return;
		default:
			host.getKeyStates();
			pendingValue = 0;
			return;
		}
		// An out-of-range start index falls back to the first entry of the mask table.
		if (this.startIndex >= this.mapView.mask.length ||
			this.startIndex < 0) {
			this.startIndex = 0;
		}
		// Mask entries hold tile coordinates, so they are multiplied by the 32 px tile size to get
		// pixels.
		this.player.placeAt(
			this.mapView.mask[this.startIndex][0] * 32,
			this.mapView.mask[this.startIndex][1] * 32
		);
		// The +12/+16 offset is half of the 24 x 32 box this file passes for the player to
		// showHint and showToast, so the view centres on the sprite's middle.
		centerView(this.player.x + 12, this.player.y + 16);
		spawnObjects(objectList);
		this.player.frameIndex = 0;
		this.player.moving = 0;
		this.actionType = -1;
		StoryEvents.refreshSlots(this);
		host.getKeyStates();
		pendingValue = 0;
	}
	
	/**
	 * Draws a framed box: a tiled background, then edges along all four sides, then corners placed
	 * 2 px outside the box. Nothing is drawn if any of the three sprites is null.
	 */
	public static void drawFrame(int x, int y, int width, int height, SpriteImage fillSprite, SpriteImage edgeSprite, SpriteImage cornerSprite, GameScreen screen)
	{
		if (fillSprite != null && edgeSprite != null && cornerSprite != null) {

		// Tiles columns 0..hFills and rows 0..vFills, and the last column and row are cut to the
		// remainder. For example, with a 64 px fill sprite, a width of 310 gives 4 full columns
		// plus one 54 px column.
		int hFills = width / fillSprite.width;
		int vFills = height / fillSprite.height;
		for (int col = 0; col <= hFills; col++) {
			int xPos = x + fillSprite.width * col;
			int fillH = fillSprite.height;
			int fillW;
			if (col == hFills) { fillW = width % fillSprite.width; }
			else { fillW = fillSprite.width; }
			for (int row = 0; row <= vFills; row++) {
				int yPos = y + fillSprite.height * row;
				if (row == vFills) { fillH = height % fillSprite.height; }
				screen.drawSpriteAt(xPos, yPos, fillW, fillH, 0, 0, fillSprite);
			}
		}
		int hCount = width / edgeSprite.width;
		int vCount = height / edgeSprite.width;
		int edgeW = edgeSprite.width,
			edgeH = edgeSprite.height;
		// Top and bottom edges use the sprite's own size; the last piece is cut to width %
		// edgeSprite.width.
		for (int idx = 0; idx <= hCount; idx++) {
			int xPos = x + edgeSprite.width * idx;
			if (idx == hCount) {
				edgeW = width % edgeSprite.width;
			}
			screen.drawSpriteAt(xPos, y, edgeW, edgeH, 0, 0, edgeSprite);
			screen.drawSpriteAt(xPos, y + height - edgeH, edgeW, edgeH, 0, 0, edgeSprite);
		}
		int edgeW2 = edgeSprite.width,
			edgeH2 = edgeSprite.height;
		// The side edges reuse the edge sprite through drawSprite. Along the side, the step is the
		// sprite's width and its thickness is its height, so the right side starts at x + width -
		// edgeSprite.height.
		for (int idx = 0; idx <= vCount; idx++) {
			int yPos = y + edgeSprite.width * idx;
			if (idx == vCount) {
				edgeW2 = height % edgeSprite.width;
			}
			screen.drawSprite(x, yPos, edgeW2, edgeH2, 0, 0,
				5, 20, edgeSprite);
			screen.drawSprite(x + width - edgeSprite.height, yPos, edgeW2, edgeH2, 0, 0, 5, 20, edgeSprite);
		}
		// The top-left corner is drawn as is. The other three use drawSprite, and their final ints
		// 24, 36 and 40 equal the Graphics anchor sums TOP|RIGHT, BOTTOM|LEFT and BOTTOM|RIGHT,
		// which match each corner's position.
		screen.drawSpriteAt(
			x - 2,
			y - 2,
			cornerSprite.width, cornerSprite.height,
			0, 0,
			cornerSprite
		);
		screen.drawSprite(
			x + width + 2,
			y - 2,
			cornerSprite.width, cornerSprite.height,
			0, 0, 2, 24,
			cornerSprite
		);
		screen.drawSprite(
			x - 2,
			y + height + 2,
			cornerSprite.width, cornerSprite.height,
			0, 0, 1, 36,
			cornerSprite
		);
		screen.drawSprite(
			x + width + 2,
			y + height + 2,
			cornerSprite.width, cornerSprite.height,
			0, 0, 3, 40,
			cornerSprite
		);
		
		}
	}
	
	/**
	 * The list starts at the bottom of the panel and moves up 2 px per tick of listScrollStart.
	 * Only the indexes whose rows fall inside the panel are drawn, and the clip hides partial rows
	 * at the edges.
	 */
	private void drawLogList()
	{
		int top = panelStartY + panelHeight - this.listScrollStart * 2;
		
		// For example, with top 100 px above panelStartY and 22 px rows, first is 100 / 22 = 4.
		// last is capped at the last line.
		int first = Math.max(
			0, (panelStartY - top) / listLineHeight
		);
		int last = Math.min(
			this.listLines.size() - 1, (panelStartY + panelHeight - top) / listLineHeight
		);
		
		host.graphics.setColor(0);
		host.graphics.fillRect(0, 0, screenWidth, screenHeight);
		host.graphics.setClip(0, panelStartY, screenWidth, panelHeight);
		host.graphics.setFont(listFont);
		for (int idx = first; idx <= last; idx++) {
			host.drawShadowText(
				(String)this.listLines.elementAt(idx),
				panelStartX,
				top + idx * listLineHeight,
				20, 0xFFFFFF, 0
			);
		}
		// Restores the full-screen clip so later drawing is not cut to the panel.
		host.graphics.setClip(0, 0, screenWidth, screenHeight);
	}
	
	/**
	 * Shows two wrapped lines per page. Earlier lines on the current page are drawn in full, and
	 * the current line is drawn up to logCharIndex; idx % 2 picks the upper or lower slot.
	 */
	private void drawDialog()
	{
		drawFrame(dialogBoxX, dialogBoxY, 310, dialogBoxHeight, 
			borderBack, borderEdge, borderCorner, host
		);
		host.graphics.setFont(dialogFont);
		// Lines spoken by other characters are drawn in orange, and the player's lines (logSpeaker
		// < 0) in white.
		int color = 0xFFAD38;
		if (this.logSpeaker < 0) { color = 0xFFFFFF; }
		for (int idx = this.logLineIndex / 2 * 2;
			idx < this.logLineIndex;
			idx++) {
			host.drawShadowText(
				(String)this.logLines.elementAt(idx),
				dialogTextX, dialogTextY + idx % 2 * dialogLineHeight,
				20, color, 0
			);
		}
		host.drawShadowText(
			((String)this.logLines.elementAt(this.logLineIndex)).substring(0,this.logCharIndex),
			dialogTextX, dialogTextY + this.logLineIndex % 2 * dialogLineHeight,
			20, color, 0
		);
	}
	
	private void drawMenu()
	{
		drawFrame(
			centerX - commandBoxWidth / 2,
			centerY - commandBoxHeight / 2,
			commandBoxWidth, commandBoxHeight,
			borderBack, borderEdge, borderCorner,
			this.host
		);
		host.graphics.setFont(commandFont);
		host.graphics.setColor(normalColor);
		// Every item is drawn in normalColor first, then the selected one is drawn again on top in
		// selectedColor.
		for (int idx = mainMenuItems.length - 1;
			idx >= 0;
			idx--) {
			host.graphics.drawString(
				mainMenuItems[idx], centerX, commandStartY + idx * menuItemHeight, Graphics.HCENTER|Graphics.TOP
			);
		}
		host.graphics.setColor(selectedColor);
		host.graphics.drawString(
			mainMenuItems[this.commandIndex],
			centerX, commandStartY + this.commandIndex * menuItemHeight,
			Graphics.HCENTER|Graphics.TOP
		);
	}
	
	/**
	 * drawQueue is rebuilt every frame from the player and the visible active NPCs. The overlay
	 * layer is drawn after the sprites, so it covers them.
	 */
	private void drawWorld()
	{
		this.mapView.drawBase(host, this.viewX, this.viewY);
		this.drawQueue.removeAllElements();
		insertSorted(this.player);
		for (int index = 0; index < this.objects.size(); index++) {
			NpcSprite npc = (NpcSprite)this.objects.elementAt(index);
			if (npc.active &&
				npc.overlaps(this.viewX, this.viewY, screenWidth, screenHeight)) {
				insertSorted(npc);
			}
		}
		int size = this.drawQueue.size();
		for (int idx = 0; idx < size; idx++) {
			((MovableSprite)this.drawQueue.elementAt(idx)).draw(host, this.viewX, this.viewY);
		}
		this.mapView.drawOverlay(host, this.viewX, this.viewY);
	}
	
	/**
	 * The status box is placed so its bottom edge sits at y 70. The item list panel spans y 76 to
	 * 176, and the selected item's name box starts at y 180.
	 */
	private void drawStatus()
	{
		StringBuffer buffer = new StringBuffer();
		// 绘制玩家状态框
		drawFrame(
			statusCenterX - 70,
			70 - statusBoxHeight,
			140, statusBoxHeight,
			borderBack, borderEdge, borderCorner,
			host
		);
		host.graphics.setFont(buttonFont);
		// 显示玩家姓名
		host.graphics.setColor(0xFFFF00);
		host.graphics.drawString(
			Walker.heroName,
			statusCenterX - 70 + 8, 70 - statusBoxHeight + 5,
			Graphics.TOP|Graphics.LEFT
		);
		buffer.setLength(0);
		buffer.append(GameData.levelLabel).append(this.player.party[0].getStat(1));
		host.graphics.drawString(
			buffer.toString(),
			statusCenterX + 70 - 8, 70 - statusBoxHeight + 5,
			Graphics.TOP|Graphics.RIGHT
		);
		// 显示玩家生命值
		host.graphics.setColor(0xFFFFFF);
		host.graphics.drawString(
			"生命：",
			statusCenterX - 70 + 8, 70 - statusBoxHeight + 5 + statusRowHeight,
			Graphics.TOP|Graphics.LEFT
		);
		buffer.setLength(0);
		buffer.append(this.player.party[0].getStat(2)).append('/').append(this.player.party[0].getStat(3));
		host.graphics.drawString(
			buffer.toString(),
			statusCenterX + 70 - 8, 70 - statusBoxHeight + 5 + statusRowHeight,
			Graphics.TOP|Graphics.RIGHT
		);
		// 显示玩家魔法值
		host.graphics.drawString(
			"魔法：",
			statusCenterX - 70 + 8, 70 - statusBoxHeight + 5 + statusRowHeight * 2,
			Graphics.TOP|Graphics.LEFT
		);
		buffer.setLength(0);
		buffer.append(this.player.party[0].getStat(4)).append('/').append(this.player.party[0].getStat(5));
		host.graphics.drawString(
			buffer.toString(),
			statusCenterX + 70 - 8, 70 - statusBoxHeight + 5 + statusRowHeight * 2,
			Graphics.TOP|Graphics.RIGHT
		);

		drawFrame(infoPanelCenterX - 60, 76, 120, 100, borderBack, borderEdge, borderCorner, host);
		// A failure inside the list drawing is printed, and the rest of the panel is still drawn.
		try {
			medicineList.draw(host, infoPanelCenterX - 60, 76, 120, 100, ListMenu.modeValue);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		drawFrame(itemNameCenterX - 70, 180, 140, 40, borderBack, borderEdge, borderCorner, host);
		// The item name is shown only while the list's selection is a valid index into its
		// entries.
		if (medicineList.selected >= 0 && medicineList.selected < medicineList.entries.size()) {
			int selected = medicineList.selectedId();
			host.graphics.drawString(GameData.healItemNames[selected], itemNameCenterX - 70 + 8, 180+5, Graphics.TOP|Graphics.LEFT);
		}
	}
	
	private void drawItemGain()
	{
		drawFrame(
			obtainCenterX - obtainWidth / 2,
			obtainY,
			obtainWidth, boxHeight,
			borderBack, borderEdge, borderCorner,
			host
		);
		host.graphics.setColor(0xFFFFFF);
		host.graphics.setFont(smallFont);
		host.graphics.drawString(
			"得到一个未验证物品！",
			obtainCenterX - obtainWidth / 2 + 16,
			obtainY + 8,
			Graphics.TOP|Graphics.LEFT
		);
		// 绘制阴影
		host.graphics.setColor(0);
		host.graphics.drawLine(
			obtainCenterX - obtainWidth / 2 + 16 + 1,
			obtainY + 8 + lineHeight + 4 + 1,
			obtainCenterX + obtainWidth / 2 - 16 + 1,
			obtainY + 8 + lineHeight + 4 + 1
		);
		// 绘制分隔线
		host.graphics.setColor(0xFFFFFF);
		host.graphics.drawLine(
			obtainCenterX - obtainWidth / 2 + 16,
			obtainY + 8 + lineHeight + 4,
			obtainCenterX + obtainWidth / 2 - 16,
			obtainY + 8 + lineHeight + 4
		);
		// 显示选项
		host.graphics.setColor(0);
		// Option rows start one row below the title. Every option is drawn in black, then the
		// selected one is drawn again in blue.
		for (int index = verifyOptions.length - 1;
			index >= 0;
			index--) {
			host.graphics.drawString(
				verifyOptions[index],
				obtainCenterX,
				obtainY + 16 + lineHeight * (1 + index),
				Graphics.HCENTER|Graphics.TOP
			);
		}
		host.graphics.setColor(0xFF);
		host.graphics.drawString(
			verifyOptions[this.ynIndex],
			obtainCenterX,
			obtainY + 16 + lineHeight * (1 + this.ynIndex),
			Graphics.HCENTER|Graphics.TOP
		);
	}
	
	private void drawStorage()
	{
		// 绘制物品框
		drawFrame(
			storageCenterX - storageBoxWidth / 2, storageY,
			storageBoxWidth, storageBoxHeight,
			borderBack, borderEdge, borderCorner,
			host
		);
		final StringBuffer buffer = new StringBuffer();
		// 没有物品则只显示空框
		if (this.player.count <= 0) { return; }
		host.graphics.setColor(0);
		host.graphics.setFont(textFont);
		// The list scrolls to keep the selection near the middle of the 5 visible rows, as far as
		// the list length allows.
		final int first = clampScroll(
			this.storageIndex, player.count, 5
		);
		for (int idx = 0;
			idx < 5 && idx + first < player.count;
			idx++) {
			buffer.setLength(0);
			buffer.append("未验证物品").append(idx + first + 1);
			host.graphics.drawString(
				buffer.toString(),
				storageCenterX - storageBoxWidth / 2 + 16,
				storageY + 8 + rowHeight * idx,
				Graphics.TOP|Graphics.LEFT
			);
		}
		// A translucent black highlight behind the selected row: 0x55 is the alpha in the ARGB
		// data, and drawRGB is told to use it.
		final int[] data = new int[(storageTextWidth + 8) * (textFontHeight + 4)];
		for (int idx = 0; idx < data.length; idx++) {
			data[idx] = 0x55000000;
		}
		host.graphics.drawRGB(
			data, 0, 0,
			storageCenterX - storageBoxWidth / 2 + 16 - 4,
			storageY + 8 + rowHeight * (this.storageIndex - first) - 2,
			storageTextWidth + 8, textFontHeight + 4, true
		);
		buffer.setLength(0);
		buffer.append("未验证物品").append(this.storageIndex + 1);
		host.graphics.setColor(0xFF);
		host.graphics.drawString(
			buffer.toString(),
			storageCenterX - storageBoxWidth / 2 + 16,
			storageY + 8 + rowHeight * (storageIndex - first),
			Graphics.TOP|Graphics.LEFT
		);
		// Draws the scroll indicator for the current first visible row out of player.count, with 5
		// rows visible.
		host.drawBar(
			storageCenterX + storageBoxWidth / 2 - 8, storageY + 8,
			storageBoxHeight - 16, first, player.count, 5
		);
		// The popup is drawn only while storageMode is 0 or 1, aligned with the selected row.
		if (this.storageMode < 0 || this.storageMode >= 2) { return; }
		final int menuY = storageY + 8 + rowHeight * (storageIndex - first);
		drawFrame(
			menuX, menuY, menuBoxWidth, menuBoxHeight,
			borderBack, borderEdge, borderCorner, host
		);
		host.graphics.setColor(0);
		for (int idx = itemChoices.length - 1;
			idx >= 0;
			idx--) {
			host.graphics.drawString(
				itemChoices[idx],
				menuX + 16, menuY + 8 + rowHeight * idx,
				Graphics.LEFT|Graphics.TOP
			);
		}
		host.graphics.setColor(0xFF);
		host.graphics.drawString(
			itemChoices[this.storageMode],
			menuX + 16, menuY + 8 + rowHeight * this.storageMode,
			20
		);
	}
	
	/**
	 * Returns the first visible row. For example, pos 7, count 10, visible 5 gives min(5, 5) = 5.
	 * pos 1 gives min(5, -1), clamped up to 0. With count 3, the negative upper bound is also
	 * clamped to 0.
	 */
	private int clampScroll(int pos, int count, int visible)
	{
		return Math.max(
			0, Math.min(count - visible, pos - visible / 2)
		);
	}
	
	/**
	 * Switches to the game-over text reveal (state 7), which ends by returning to host.intro.
	 */
	public void startEnding()
	{
		this.tickCount = 0;
		this.state = 7;
	}
	
	/**
	 * Starts typing dialog entry index. Passing index 0 also stores the whole script and its
	 * speaker for later entries. The dialog state (2) is queued through pendingState, so it starts
	 * after the current update finishes.
	 */
	public void showDialog(String[] lines, int index, int speaker, int width)
	{
		// An out-of-range index falls back to entry 0 of the stored script.
		if (index == 0) {
			this.dialogSpeakerIndex = speaker;
			this.dialogLines = lines;
		}
		this.lineIndex = index;
		if (this.lineIndex < 0 || this.lineIndex >= this.dialogLines.length) {
			this.lineIndex = 0;
		}

		// Each entry must hold '|' with at least one character before it. Text before '|' that
		// starts with "P" marks a player line, and the text after '|' is what is shown. Without
		// '|', sep is 0 and the substring call throws.
		final int sep = this.dialogLines[this.lineIndex].indexOf("|") + 1;
		// 是否角色为玩家
		if (this.dialogLines[this.lineIndex].substring(0, sep - 1).substring(0, 1).equals("P")) {
			this.logSpeaker = -1;
		} else {
			this.logSpeaker = speaker;
		}
		// The speaker's name and a full-width colon are put in front of the text before wrapping,
		// so the name takes up part of the first wrapped line.
		this.logBuffer.setLength(0);
		if (this.logSpeaker == -1) {
			this.logBuffer.append(Walker.heroName).append("：");
		} else {
			this.logBuffer.append(GameTexts.characterNames[this.logSpeaker]).append("：");
		}
		this.logBuffer.append(this.dialogLines[this.lineIndex].substring(sep));
		this.logLines.removeAllElements();
		wrapText(this.logBuffer.toString(), this.logLines, dialogFont, width);
		this.logLineIndex = 0;
		this.logCharIndex = 0;
		this.logTyping = true;
		this.tickCount = 0;
		this.pendingState = 2;
	}
	
	/**
	 * steps must be nonzero, or the division throws ArithmeticException. For example, a player
	 * view at 100 and a target view at 245 over 10 steps give a step of 14. The pan reaches 240,
	 * snaps to 245, and state 4 pans back 140 to 105 before recentring on the player at 100.
	 */
	public void startMove(int x, int y, int steps)
	{
		// The target view is worked out through centerView so that it is clamped like any view,
		// then stored. The view is then put back on the player for the pan.
		centerView(x, y);
		this.moveStartX = this.viewX;
		this.moveStartY = this.viewY;
		centerView(this.player.x + 12, this.player.y + 16);
		this.moveSteps = steps;
		this.moveDx = (this.moveStartX - this.viewX) / this.moveSteps;
		this.moveDy = (this.moveStartY - this.viewY) / this.moveSteps;
		this.state = 3;
	}
	
	/**
	 * Lays out a hint box (state 13) centred on the target box and kept inside the visible width
	 * of the view. The 5 px text inset on each side explains the +10 in width and height.
	 */
	public void showHint(String text, int x, int y, int width, int height)
	{
		this.hintBuffer.setLength(0);
		this.hintBuffer.append(text);
		this.hintWidth = hudFont.stringWidth(text) + 10;
		this.hintHeight = hudFont.getHeight() + 10;
		this.hintX = x + width / 2 - this.hintWidth / 2;
		// The clamp works in world coordinates, so the box stays between viewX and viewX +
		// screenWidth.
		this.hintX = Math.min(this.viewX + screenWidth - this.hintWidth, this.hintX);
		this.hintX = Math.max(this.viewX, this.hintX);
		// 超出顶部则显示在下方
		this.hintY = y - 4 - this.hintHeight;
		// The test is against world y 0, not the top of the view. Below the target, the box is
		// placed at y + 4 + hintHeight.
		if (this.hintY < 0) {
			this.hintY = y + 4 + this.hintHeight;
		}
		this.hintPhase = 0;
		this.tickCount = 0;
		this.state = 13;
	}
	
	/**
	 * Queues loading the saved game: mode 3 makes the next attachTo read the record, which also
	 * sets mapId again.
	 */
	public void loadMap(byte id)
	{
		this.mapId = id;
		this.mode = 3;
	}
	
	/**
	 * Resets to a new game on map 0 at start point 0. The next attachTo, in mode 0, builds a fresh
	 * player and zeroes the state arrays.
	 */
	public void reset2()
	{
		this.mapId = 0;
		this.mode = 0;
		this.startIndex = 0;
		this.storyStage = 0;
		this.tickCount = 0;
		this.state = 0;
	}
	
	/**
	 * Same layout as showHint, but enters state 5, whose timeout and key press both go through
	 * StoryEvents.advanceStage.
	 */
	public void showToast(String text, int x, int y, int width, int height)
	{
		this.hintBuffer.setLength(0);
		this.hintBuffer.append(text);
		this.hintWidth = hudFont.stringWidth(text) + 10;
		this.hintHeight = hudFont.getHeight() + 10;
		this.hintX = x + width / 2 - this.hintWidth / 2;
		this.hintX = Math.min(this.viewX + screenWidth - this.hintWidth, this.hintX);
		this.hintX = Math.max(this.viewX, this.hintX);
		// 超出顶部则显示在下方
		this.hintY = y - 4 - this.hintHeight;
		if (this.hintY < 0) {
			this.hintY = y + 4 + this.hintHeight;
		}
		this.hintPhase = 0;
		this.tickCount = 0;
		this.state = 5;
	}
	
	/**
	 * Each spawn row is tile x, tile y, code. code % 100 selects the NPC type used to look up
	 * kind, frame size and image, while spawn receives the full code. For example, code 305 uses
	 * type 5.
	 */
	private void spawnObjects(int[][] spawns)
	{
		if (this.objects == null) {
			this.objects = new Vector();
		}
		this.objects.removeAllElements();
		for (int i = 0; i < spawns.length; i++) {
			int type = spawns[i][2] % 100;
			byte kind = NpcSprite.kindTable[type];
			byte frameWidth = NpcSprite.frameSizes[kind][0];
			byte frameHeight = NpcSprite.frameSizes[kind][1];
			byte imageIndex = NpcSprite.spriteIndex[type];
			NpcSprite npc = new NpcSprite(this.npcImages[imageIndex], this, frameWidth, frameHeight);
			npc.spawn(
				(spawns[i][0] * 32), (spawns[i][1] * 32), spawns[i][2]
			);
			this.objects.addElement(npc);
		}
	}
	
	/**
	 * Reads the fields in exactly the order saveGame writes them. It returns false when the store
	 * is missing, empty or unreadable. Fields read before an IOException stay applied.
	 */
	private boolean loadGame()
	{
		this.player = new Walker(this.playerImage, this);
		byte[] record;
		RecordStore store = null;
		try {
			// Opening with false does not create the store; a missing store throws
			// RecordStoreNotFoundException, a RecordStoreException, which is caught below.
			store = RecordStore.openRecordStore(
				"LEGEND_KEEP_02", false
			);
			if (store.getNumRecords() == 0) { store.closeRecordStore(); return false; }
			record = store.getRecord(1);
			store.closeRecordStore();
		} catch (RecordStoreException e1) {
			try { if (store != null) { store.closeRecordStore(); } } catch (RecordStoreException e2) { }
			return false;
		}
		// Everything is read from memory after the store is closed, so a read error does not leave
		// the store open.
		ByteArrayInputStream stream = new ByteArrayInputStream(record);
		DataInputStream stream1 = new DataInputStream(stream);
		try {
			this.mapId = stream1.readByte();
			this.storyStage = stream1.readInt();
			this.player.placeAt(stream1.readInt(), stream1.readInt());
			this.player.direction = stream1.readByte();
			centerView(this.player.x + 12, this.player.y + 16);
			this.player.frameIndex = 0;
			this.player.moving = 0;
			this.actionType = -1;
			// Array lengths come from the record, so a save made with other table sizes still
			// loads with those sizes.
			this.stateArrays = new int[3][];
			this.stateArrays[0] = new int[stream1.readByte()];
			for (int i1 = 0; i1 < this.stateArrays[0].length; i1++) {
				this.stateArrays[0][i1] = stream1.readInt();
			}
			this.stateArrays[1] = new int[stream1.readByte()];
			for (int i1 = 0; i1 < this.stateArrays[1].length; i1++) {
				this.stateArrays[1][i1] = stream1.readInt();
			}
			this.stateArrays[2] = new int[stream1.readByte()];
			for (int i1 = 0; i1 < this.stateArrays[2].length; i1++) {
				this.stateArrays[2][i1] = stream1.readInt();
			}
			this.stateCounters = this.stateArrays[0];
			this.stateValues = this.stateArrays[1];
			this.stateFlags = this.stateArrays[2];
			// The saved count is trusted as the number of slots to read into player.slots.
			this.player.count = stream1.readByte();
			for (int i1 = 0; i1 < this.player.count; i1++) {
				this.player.slots[i1] = stream1.readInt();
			}
			this.player.itemFound = false;
			this.player.bagFull = false;
			int count = stream1.readInt();
			this.player.party = new Party[count];
			for (int i1 = 0; i1 < count; i1++) {
				this.player.party[i1] = Party.create(stream1.readByte(), 1);
				for (int i2 = 0; i2 < this.player.party[i1].stats.length; i2++) {
					this.player.party[i1].stats[i2] = stream1.readInt();
				}
				int effectCount = stream1.readInt();
				for (int i3 = 0; i3 < effectCount; i3++) {
					WareEffect.addEffect(this.player.party[i1].effects, stream1.readByte());
				}
			}
			count = stream1.readInt();
			// After clearing, the i-th key read is passed to increment, and its saved count is
			// then stored in element i of keyCounters.
			Party.keyCounters.removeAllElements();
			for (int i1 = 0; i1 < count; i1++) {
				KeyCounter.increment(Party.keyCounters, stream1.readByte());
				((KeyCounter)Party.keyCounters.elementAt(i1)).count = stream1.readInt();
			}
		} catch (IOException e1) {

			return false;
		}
		// Leaves mode at 3 and restarts the state machine at walking.
		this.mode = 3;
		this.tickCount = 0;
		this.state = 0;
		return true;
	}
	
	/**
	 * Only stores the key. update picks it up through takePending at the start of the next tick.
	 */
	public void handleKey(int key)
	{
		pendingValue = key;
	}
	
	public void handleKeyRelease(int keyCode)
	{
	}
	
	/**
	 * Centres target in a window of size inside [start, start + length]. For example, target 500,
	 * start 0, length 640, size 240 gives min(380, 400) = 380. Target 50 gives -70, clamped to 0.
	 * If the map is smaller than size, the result is start.
	 */
	private int clampToBounds(int target, int start, int length, int size)
	{
		return Math.max(Math.min(target - size / 2, start + length - size), start);
	}
	
	public void reset()
	{
		host.resetSprites();
	}
	
	/**
	 * Writes the same field order that loadGame reads. Array lengths and the slot count go out as
	 * single bytes, so a length above 127 comes back negative on load. Returns false when nothing
	 * was written.
	 */
	private boolean saveGame()
	{
		// The whole record is built in memory first, so an IOException returns false before the
		// store is touched.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream stream1 = new DataOutputStream(stream);
		try {
			stream1.writeByte(mapId);
			stream1.writeInt(this.storyStage);
			stream1.writeInt(this.player.x);
			stream1.writeInt(this.player.y);
			stream1.writeByte(this.player.direction);
			stream1.writeByte(this.stateArrays[0].length);
			for (int i1 = 0; i1 < this.stateArrays[0].length; i1++) {
				stream1.writeInt(this.stateArrays[0][i1]);
			}
			stream1.writeByte(this.stateArrays[1].length);
			for (int i1 = 0; i1 < this.stateArrays[1].length; i1++) {
				stream1.writeInt(this.stateArrays[1][i1]);
			}
			stream1.writeByte(this.stateArrays[2].length);
			for (int i1 = 0; i1 < this.stateArrays[2].length; i1++) {
				stream1.writeInt(this.stateArrays[2][i1]);
			}
			stream1.writeByte(this.player.count);
			for (int i1 = 0; i1 < this.player.count; i1++) {
				stream1.writeInt(this.player.slots[i1]);
			}
			int length = this.player.party.length;
			stream1.writeInt(length);
			for (int i1 = 0; i1 < length; i1++) {
				stream1.writeByte(this.player.party[i1].type);
				for (int i2 = 0; i2 < this.player.party[i1].stats.length; i2++) {
					stream1.writeInt(this.player.party[i1].stats[i2]);
				}
				int size = this.player.party[i1].effects.size();
				stream1.writeInt(size);
				for (int i3 = 0; i3 < size; i3++) {
					stream1.writeByte(((WareEffect)this.player.party[i1].effects.elementAt(i3)).index);
				}
			}
			int size = Party.keyCounters.size();
			stream1.writeInt(size);
			for (int i2 = 0; i2 < size; i2++) {
				stream1.writeByte(((KeyCounter)Party.keyCounters.elementAt(i2)).key);
				stream1.writeInt(((KeyCounter)Party.keyCounters.elementAt(i2)).count);
			}
		} catch (IOException e1) {
			return false;
		}

		byte[] data = stream.toByteArray();
		RecordStore store = null;
		try {
			// Opening with true creates the store if needed. The data always goes to record 1, the
			// one loadGame reads.
			store = RecordStore.openRecordStore("LEGEND_KEEP_02", true);
			store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		} catch (RecordStoreException e1) {
			try { if (store != null) { store.closeRecordStore(); } } catch (RecordStoreException e2) { }
			return false;
		}
		return true;
	}
	
	/**
	 * Runs one tick. Keys are read first, so the state handlers see this tick's input.
	 */
	public void update()
	{
		this.keyStates = host.getKeyStates();
		this.keyPressed = takePending();
		// Each state's update method returns false when it changed state or handed off control.
		// Drawing is then skipped for that tick, so a panel is never drawn with stale state.
		switch (this.state) {
		case 0:
			if (updateCommand()) {
				drawWorld();
			}
			break;
		case 1:
			if (updateMenu()) {
				drawWorld();
				drawMenu();
			}
			break;
		case 2:
			if (updateDialog()) {
				drawWorld();
				drawDialog();
			}
			break;
		// For the first 12 ticks the view holds and the marker above the player blinks between two
		// 8 px frames. For the next moveSteps ticks it pans toward the target, lands exactly on it,
		// then holds until moveSteps + 24, then hands over to the return pan.
		case 3:
			if (this.tickCount < 12) {

			} else if (this.tickCount < this.moveSteps + 12) {
				this.viewX += this.moveDx;
				this.viewY += this.moveDy;
			} else if (this.tickCount == this.moveSteps + 12) {
				// At tick moveSteps + 12 the view jumps to the exact target, which undoes the
				// rounding of the integer moveDx/moveDy.
				this.viewX = this.moveStartX;
				this.viewY = this.moveStartY;
			} else if (this.tickCount == this.moveSteps + 24) {
				this.tickCount = 0;
				this.state = 4;
				break;
			}
			this.tickCount += 1;
			// NPCs keep moving during the pan, but only those inside the current view.
			for (int idx = 0; idx < this.objects.size(); idx += 1) {
				NpcSprite npc = (NpcSprite)this.objects.elementAt(idx);
				if (npc.active &&
					npc.overlaps(
						this.viewX, this.viewY, screenWidth, screenHeight
					)) {
					npc.think();
				}
			}
			drawWorld();
			// The marker sprite is 8 px wide per frame, and tickCount % 2 switches between the two
			// frames each tick.
			if (this.tickCount < 12) {
				host.drawSpriteAt(
					this.player.x + 8 - this.viewX, this.player.y - 16 - this.viewY,
					8, 16, this.tickCount % 2 * 8, 0, this.markerImage
				);
			}
			break;
		// Steps back toward the player by the same per-tick amounts. At tick moveSteps the view is
		// recentred on the player and walking resumes.
		case 4:
			if (this.tickCount < this.moveSteps) {
				this.viewX -= this.moveDx;
				this.viewY -= this.moveDy;
			} else if (this.tickCount == this.moveSteps) {
				centerView(this.player.x + 12, this.player.y + 16);
				this.tickCount = 0;
				this.state = 0;
				break;
			}
			for (int idx = 0; idx < this.objects.size(); idx++) {
				NpcSprite npc = (NpcSprite)this.objects.elementAt(idx);
				if (npc.active &&
					npc.overlaps(
						this.viewX, this.viewY, screenWidth, screenHeight
					)) {
					npc.think();
				}
			}
			this.tickCount += 1;
			drawWorld();
			break;
		// Toast. hintPhase takes the tick's value before the increment, so the box is drawn only
		// while it is 0 or 1. Once it exceeds 1, drawing stops, and any held key or tick 12 calls
		// StoryEvents.advanceStage.
		case 5:
			if (this.tickCount < 12) {
				if (this.hintPhase > 1) {
					if (this.keyStates != 0) {
						StoryEvents.advanceStage(this);
						break;
					}
				}
				hintPhase = tickCount;
				this.tickCount += 1;
			} else if (this.tickCount == 12) {
				StoryEvents.advanceStage(this);
				break;
			}
			if (hintPhase > 1) { break; }
			drawWorld();
			drawFrame(
				this.hintX - this.viewX, this.hintY - this.viewY, this.hintWidth, this.hintHeight,
				this.borderBack, this.borderEdge, this.borderCorner, host
			);
			host.graphics.setColor(0xFFFFFF);
			host.graphics.setFont(hudFont);
			host.graphics.drawString(
				this.hintBuffer.toString(), this.hintX + 5 - this.viewX, this.hintY + 5 - this.viewY, 20
			);
			break;
		// Text reveal: tickCount - 2 characters are shown, clamped to the string's length. The x
		// position comes from the full string's width, so the left edge stays fixed as the text
		// grows. At tick 20 it enters map 1 at start point 0.
		case 6:
			{
			if (this.tickCount < 20) {
				this.tickCount += 1;
			} else if (this.tickCount == 20) {
				enterMap((byte)1, (byte)0);
				break;
			}
			host.graphics.setColor(0);
			host.graphics.fillRect(0, 0, screenWidth, screenHeight);
			host.graphics.setColor(0xFFFFFF);
			host.graphics.setFont(hudFont);
			int stringWidth = hudFont.stringWidth("一年以后......");
			int max = Math.max(
				0, Math.min(this.tickCount - 2, "一年以后......".length())
			);
			host.graphics.drawString("一年以后......".substring(0, max), halfWidth - stringWidth / 2, halfHeight - 5, 20);
			break;
			}
		// Same reveal over 25 ticks, then control passes to host.intro.
		case 7:
			{
			if (this.tickCount < 25) {
				this.tickCount += 1;
			} else if (this.tickCount == 25) {
				host.intro.resetMenuState();
				host.director.switchTo(this, host.intro);
				return;
			}
			host.graphics.setColor(0);
			host.graphics.fillRect(0, 0, screenWidth, screenHeight);
			host.graphics.setColor(0xFFFFFF);
			host.graphics.setFont(hudFont);
			int max = Math.max(
				Math.min(this.tickCount - 2, "饮恨江湖，请大侠重新来过！".length()), 0
			);
			int i1 = halfWidth - host.graphics.getFont().stringWidth("饮恨江湖，请大侠重新来过！") / 2;
			host.graphics.drawString("饮恨江湖，请大侠重新来过！".substring(0, max), i1, halfHeight - 5, 20);
			break;
			}
		// Credits. When checkLogEnd has switched to the intro, the method returns at once, which
		// also skips the pendingState check.
		case 8:
			if (checkLogEnd()) {
				drawLogList();
				break;
			}
			return;
		// Item list scroll over a full-screen frame, drawn with IntroScreen's list renderer at the
		// tick reached so far.
		case 9:
			if (updateList()) {
				drawFrame(
					6, 6, screenWidth - 12, screenHeight - 12,
					this.borderBack, this.borderEdge, this.borderCorner, host
				);
				IntroScreen.drawList(this.itemLines, this.listStartTick, host);
			}
			break;
		case 10:
			if (updateInventory()) {
				drawWorld();
				drawStatus();
			}
			break;
		case 11:
			if (updateStorage()) {
				drawWorld();
				drawStorage();
			}
			break;
		case 12:
			if (updateStatusChoice()) {
				drawWorld();
				drawItemGain();
			}
			break;
		// Same timing as state 5. Here a key press clears bagFull and returns to walking, which
		// stops updateCommand from reopening the hint.
		case 13:
			if (this.tickCount < 12) {
				if (this.hintPhase > 1) {
					if (this.keyStates != 0) {
						this.player.bagFull = false;
						this.tickCount = 0;
						this.state = 0;
						break;
					}
				}
				hintPhase = tickCount;
				this.tickCount += 1;
			} else if (this.tickCount == 12) {
				StoryEvents.advanceStage(this);
				break;
			}
			if (hintPhase > 1) { break; }
			this.drawWorld();
			drawFrame(
				this.hintX - this.viewX, this.hintY - this.viewY, this.hintWidth, this.hintHeight,
				this.borderBack, this.borderEdge, this.borderCorner, host
			);
			host.graphics.setColor(0xFFFFFF);
			host.graphics.setFont(hudFont);
			host.graphics.drawString(
				this.hintBuffer.toString(), this.hintX + 5 - this.viewX, this.hintY + 5 - this.viewY, 20
			);
			break;
		}
		// Applies a state queued during this tick, for example by showDialog, and restarts its
		// tick count.
		if (this.pendingState != -1) {
			this.tickCount = 0;
			this.state = this.pendingState;
			this.pendingState = -1;
		}
	}
	
	/**
	 * Sets up entry into a map with the existing player. switchTo with this screen as both sides
	 * makes the host run the screen change again, so attachTo rebuilds the map.
	 */
	public void enterMap(byte mapId_, byte startIndex_)
	{
		this.mapId = mapId_;
		this.mode = 1;
		this.startIndex = startIndex_;
		this.tickCount = 0;
		this.state = 0;
		host.director.switchTo(this, this);
	}
	
	/**
	 * Wraps the credits once, on the first call, then scrolls 2 px per tick. Key code -6, or the
	 * last line moving above the panel top, returns to host.intro with a false result.
	 */
	private boolean checkLogEnd()
	{
		if (this.listLines.size() == 0) { wrapTexts(GameTexts.endingCredits, this.listLines, listFont, panelWidth); }
		if (this.keyPressed == -6) {
			host.intro.resetMenuState();
			host.director.switchTo(this, host.intro);
			return false;
		}
		this.listScrollStart = this.tickCount;
		// The bottom of the last row is at the panel's bottom, minus the scroll, plus the total
		// height of all rows. Once that is above panelStartY, nothing is left to show.
		if (panelStartY + panelHeight - this.tickCount * 2 + listLineHeight * this.listLines.size() < panelStartY) {
			host.intro.resetMenuState();
			host.director.switchTo(this, host.intro);
			return false;
		}
		this.tickCount += 1;
		return true;
	}
	
	/**
	 * Handles key codes -6 and -2. While typing, a key finishes the current two-line page. While
	 * idle, a key opens the next page, then the next script entry, and finally passes to
	 * StoryEvents.handleSpecial. Otherwise one character is revealed per tick.
	 */
	private boolean updateDialog()
	{
		if (this.keyPressed == -6 || this.keyPressed == -2) {
			if (!this.logTyping) {
				// More wrapped lines remain. logLineIndex is odd at a page end, so the next index
				// starts a new page.
				if (this.logLineIndex < this.logLines.size() - 1) {
					this.logTyping = true;
					this.logCharIndex = 0;
					this.logLineIndex = this.logLineIndex + 1;
					return true;
				}
				// The next entry is wrapped at 290 px, the 310 px box minus its 10 px padding on
				// each side.
				if (this.lineIndex < this.dialogLines.length - 1) {
					showDialog(this.dialogLines, this.lineIndex + 1, this.dialogSpeakerIndex, 290);
					return false;
				}
				// When handleSpecial returns false, the dialog closes back to walking. In either
				// case this frame is not drawn.
				if (!StoryEvents.handleSpecial(this, this.dialogSpeakerIndex)) {
					this.tickCount = 0;
					this.state = 0;
				}
				return false;
			} else {
				this.logTyping = false;
				this.logLineIndex = this.logLineIndex / 2 * 2 + 2 - 1;
				this.logLineIndex = Math.min(this.logLineIndex,this.logLines.size() - 1);
				this.logCharIndex = ((String)this.logLines
				.elementAt(this.logLineIndex)).length();
			}
		}
		if (!this.logTyping) { return true; }
		this.logCharIndex = this.logCharIndex + 1;
		// When a line is done, typing stops at the last line or at the end of a page (odd index).
		// Otherwise it moves on to the page's second line.
		if (this.logCharIndex >= ((String)this.logLines
			.elementAt(this.logLineIndex)).length()) {
			if (this.logLineIndex + 1 >= this.logLines.size()) {
				this.logTyping = false;
			} else {
				if ((this.logLineIndex + 1) % 2 == 0) {
					this.logTyping = false;
				} else {
					this.logCharIndex = 0;
					this.logLineIndex += 1;
				}
			}
		}
		return true;
	}
	
	/**
	 * Scrolls the item list 2 px per tick. Key code -6, or the list scrolling past the top of
	 * IntroScreen's list box, returns to walking.
	 */
	private boolean updateList()
	{
		if (this.keyPressed == -6) {
			this.tickCount = 0;
			this.state = 0;
			return false;
		}
		this.listStartTick = this.tickCount;
		if (IntroScreen.listBoxY + IntroScreen.listBoxHeight - this.tickCount * 2 + IntroScreen.smallLineHeight * this.itemLines.size() < IntroScreen.listBoxY) {
			this.tickCount = 0;
			this.state = 0;
			return false;
		}
		this.tickCount += 1;
		return true;
	}
	
	private boolean updateMenu()
	{
		// Key codes -1 and -2 move the selection up and down, wrapping around at both ends. Key
		// code -6 acts on the selected item.
		if (this.keyPressed == -1) {
			this.commandIndex = ((byte)(this.commandIndex - 1));
			if (this.commandIndex < 0) {
				this.commandIndex = ((byte)(mainMenuItems.length - 1));
			}
		} else if (this.keyPressed == -2) {
			this.commandIndex = ((byte)(this.commandIndex + 1));
			if (this.commandIndex >= mainMenuItems.length) {
				this.commandIndex = 0;
			}
		} else if (this.keyPressed == -6) {
			switch (this.commandIndex) {
			case 0:
				this.tickCount = 0;
				this.state = 0;
				return false;
			case 1:
				this.tickCount = 0;
				this.state = 10;
				return false;
			case 2:
				this.storageMode = -1;
				this.storageIndex = 0;
				this.tickCount = 0;
				this.state = 11;
				return false;
			// The toast is shown only when the save succeeds. On failure the menu stays in state 1
			// with nothing shown.
			case 3:
				if (saveGame()) {
					showToast("保存成功", this.player.x, this.player.y, 24, 32);
				}
				return false;
			case 4:
				host.intro.resetMenuState();
				host.director.switchTo(this, host.intro);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * A pending found item takes priority, then a full bag; each opens its own prompt before any
	 * movement. Then the player walks, NPCs think, and the story hooks are checked.
	 */
	private boolean updateCommand()
	{
		if (this.player.itemFound) {
			this.ynIndex = 0;
			this.tickCount = 0;
			this.state = 12;
			return false;
		}
		if (this.player.bagFull) {
			showHint(
				"物品栏已满，未验证物品被丢弃！",
				this.player.x, this.player.y, 24, 32
			);
			return false;
		}
		this.actionMode = 0;
		// Only one direction applies per tick, tested in the fixed bit order 4, 0x20, 0x40, 2. Key
		// code -6 sets actionMode to 1 for an action without moving, and -7 opens the main menu.
		if ((this.keyStates & 4) != 0) {
			this.actionType = 0;
		} else if ((this.keyStates & 0x20) != 0) {
			this.actionType = 2;
		} else if ((this.keyStates & 0x40) != 0) {
			this.actionType = 3;
		} else if ((this.keyStates & 2) != 0) {
			this.actionType = 1;
		} else {
			this.actionType = -1;
			if (this.keyPressed == -6) {
				this.actionMode = 1;
			} else if (this.keyPressed == -7) {
				this.commandIndex = 0;
				this.state = 1;
				this.tickCount = 0;
				return false;
			}
		}
		// The view follows the player right after the move, so NPC visibility below uses the new
		// view.
		this.player.walk(this.actionType, this.actionMode);
		centerView(this.player.x + 12, this.player.y + 16);
		// The NPC with the highest think value is remembered in npcIndex for the story handlers.
		int maxCount = 0;
		for (int idx = 0; idx < this.objects.size(); idx += 1) {
			NpcSprite npc = (NpcSprite) this.objects.elementAt(idx);
			if (npc.active &&
				npc.overlaps(
					this.viewX, this.viewY, screenWidth, screenHeight
				)) {
				int c1 = npc.think();
				if (c1 > maxCount) {
					maxCount = c1;
					this.npcIndex = idx;
				}
			}
		}
		// The three story hooks are tried in order, and the first that returns true takes over
		// this tick.
		if (StoryEvents.handleTrigger(this, this.player.lastResult)) { return false; }
		if (StoryEvents.triggerEvent(this, this.player.actionResult)) { return false; }
		if (StoryEvents.handleFallback(this, maxCount)) { return false; }
		return true;
	}
	
	/**
	 * Builds the item list once, from the key counters, on the first tick of this state. Key code
	 * -7 returns to the main menu.
	 */
	private boolean updateInventory()
	{
		if (this.tickCount == 0) {
			this.medicineList = KeyCounter.collectMatching(Party.keyCounters, 0);
			this.tickCount += 1;
		}
		if (this.keyPressed == -7) {
			this.tickCount = 0;
			this.state = 1;
			return false;
		}
		// A nonnegative id is the chosen item. It is used on the first party member, and its entry
		// is removed from the list.
		int medicineId = this.medicineList.handleKey(this.keyPressed);

		if (medicineId >= 0) {
			Party item = this.player.party[0];
			item.useFrom(Party.keyCounters, medicineId);
			this.medicineList.removeEntry(medicineId);
		}
		return true;
	}
	
	/**
	 * Every way out clears itemFound, so the prompt shows once per item. Verifying uses the most
	 * recently added slot.
	 */
	private boolean updateStatusChoice()
	{
		switch (this.keyPressed) {
			case -7:
				this.tickCount = 0;
				this.state = 0;
				this.player.itemFound = false;
			break;
			case -6:
				if (this.ynIndex == 0) {
					this.storageIndex = (byte)(this.player.count - 1);
					host.app.showMenu(
						this.player.slots[this.player.count - 1]
					);
					this.tickCount = 0;
					this.state = 0;
					this.player.itemFound = false;
				} else if (this.ynIndex == 1) {
					this.tickCount = 0;
					this.state = 0;
					this.player.itemFound = false;
				}
				return false;
			case -2:
				this.ynIndex = ((byte)(this.ynIndex + 1));
				if (this.ynIndex >= verifyOptions.length) {
					this.ynIndex = 0;
				}
			break;
			case -1:
				this.ynIndex = ((byte)(this.ynIndex - 1));
				if (this.ynIndex < 0) {
					this.ynIndex = ((byte)(verifyOptions.length - 1));
				}
			break;
		}
		return true;
	}
	
	/**
	 * In list mode, key codes -1 and -2 move the selection within [0, count - 1], -6 opens the
	 * popup when there are items, and -7 returns to the main menu. In the popup, -7 closes it.
	 */
	private boolean updateStorage()
	{
		if (this.storageMode == -1) {
			switch (this.keyPressed) {
				case -7:
					this.tickCount = 0;
					this.state = 1;
					break;
				case -6:
					if (this.player.count <= 0) { return true; }
					this.storageMode = 0;
					return false;
				case -2:
					if (this.storageIndex < this.player.count - 1) {
						this.storageIndex = ((byte)(this.storageIndex + 1));
					}
					break;
				case -1:
					if (this.storageIndex > 0) {
						this.storageIndex = ((byte)(this.storageIndex - 1));
					}
					break;
			}
		} else {
			switch (this.keyPressed) {
				case -7:
					this.storageMode = -1;
					break;
				case -6:
					switch (this.storageMode) {
					case 0:
						// Option 0 passes the selected slot's value to host.app.showMenu and
						// leaves the popup open.
						host.app.showMenu(
							this.player.slots[this.storageIndex]);
						return false;
					case 1:
						// Option 1 removes the item and moves the selection up. Unlike
						// useSelected, this path does not call saveGame.
						this.player.removeAt(storageIndex);
						this.storageMode = -1;
						if ( this.storageIndex > 0) { storageIndex--; }
						return false;
					}
				break;
				case -2:
					this.storageMode = ((byte)(this.storageMode + 1));
					if (this.storageMode > 1) {
						this.storageMode = 0;
					}
					break;
				case -1:
					this.storageMode = ((byte)(this.storageMode - 1));
					if (this.storageMode < 0) {
						this.storageMode = 1;
					}
					break;
				default:
					break;
			}
		}
		return true;
	}

}
