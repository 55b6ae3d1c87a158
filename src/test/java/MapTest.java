/*
 * Plays the first part of a new game on the map screen: walking, talking, chests, map exits and
 * the story steps up to the first battle. Each test begins on map 0 with the opening dialogue
 * open, so all but the first close it first; positions are in pixels, T is the 32 px tile and one
 * tap moves 8 px.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs 5 New game, 6 Walk, 7 Talk, 8 Pick up, 9 Change map and 10 Story. */
public class MapTest extends PhoneCase {
	static final int T = 32;
	MapScreen level;

	@Before
	public void start() throws Exception {
		phone = new Phone();
		phone.newGame();
		level = phone.level();
	}


	@Test
	public void newGameOpensMapZeroWithTheOpeningDialogue() throws Exception {
		assertEquals(0, level.mapId);
		assertEquals(5 * T, MapScreen.player.x);
		assertEquals(5 * T, MapScreen.player.y);
		assertSame(GameTexts.openingDialogue[0], level.dialogLines);
		assertTrue(level.logBuffer.toString().startsWith(Walker.heroName + "："));
		Phone.waitFor("the first page typed out", 5000, () -> !level.logTyping);
		assertTrue(level.logLineIndex < 2);
		phone.tap(Phone.SOFT_LEFT);
		Phone.waitFor("the next line", 3000, () -> level.lineIndex == 1);
		assertTrue(level.logBuffer.toString().startsWith(GameTexts.characterNames[0] + "："));
		phone.closeDialog();
		assertEquals(0, level.state);
		assertEquals(1, level.storyStage);
	}

	@Test
	public void arrowKeysWalkTileByTileUntilAWallAndSlideRoundCorners() throws Exception {
		phone.closeDialog();
		// EAST is the phone's UP key, since the picture is turned; one tap moves 8 px and shows
		// the east frame.
		phone.tap(Phone.EAST);
		assertEquals(5 * T + 8, MapScreen.player.x);
		assertEquals(Walker.directionFrames[1], MapScreen.player.getFrame());
		// Held, the key keeps the hero walking, and some 300 ms of polling must see both walk
		// frames 10 and 11.
		phone.press(Phone.EAST);
		java.util.Set<Integer> frames = new java.util.HashSet<>();
		for (int i = 0; i < 60; i++, Thread.sleep(5)) {
			frames.add(MapScreen.player.getFrame());
		}
		phone.release(Phone.EAST);
		assertTrue(frames.toString(), frames.contains(10) && frames.contains(11));
		phone.walkTo(7 * T - 8, 5 * T);
		// Half over the tree at (7, 3): walking up slides round its corner.
		phone.tap(Phone.NORTH, 12);
		// Twelve taps north slide the hero from x 216 to 200, that is 6T + 8, past the tree and
		// above row 3.
		assertEquals(6 * T + 8, MapScreen.player.x);
		assertTrue(MapScreen.player.y < 3 * T);
		phone.tap(Phone.WEST, 30);
		assertEquals(T, MapScreen.player.x);
	}

	@Test
	public void facingAnObjectTheSoftKeyOpensItsDialogue() throws Exception {
		phone.closeDialog();
		// Eight taps of 8 px from y 5T would reach 3T; the corpse stops the hero half a tile
		// lower, at 3T + 16.
		phone.tap(Phone.NORTH, 8);
		// Stopped by the corpse at (5, 3), whose bottom half blocks.
		assertEquals(3 * T + 16, MapScreen.player.y);
		phone.tap(Phone.SOFT_LEFT);
		phone.waitForDialog();
		assertTrue(level.logBuffer.toString().startsWith(GameTexts.characterNames[1] + "："));
	}

	@Test
	public void aChestGivesMedicineAndStaysOpenAfterAMapChange() throws Exception {
		phone.closeDialog();
		phone.walkTo(4 * T, 5 * T);
		phone.tap(Phone.SOUTH);
		phone.tap(Phone.SOFT_LEFT);
		Phone.waitFor("the toast", 3000, () -> level.state == 5);
		assertEquals("获得金创药", level.hintBuffer.toString());
		assertEquals(1, ((KeyCounter) Party.keyCounters.elementAt(0)).count);
		// A few ticks into the toast, the pixel at its box's centre, turned into screen
		// coordinates by taking off the view position, must still not be black.
		Phone.waitFor("a tick that draws nothing", 3000, () -> level.state == 5 && level.tickCount > 4);
		int[] pixel = new int[1];
		phone.screen().offscreen.getRGB(pixel, 0, 1, level.hintX - level.viewX + level.hintWidth / 2,
				level.hintY - level.viewY + level.hintHeight / 2, 1, 1);
		assertNotEquals("the toast box still shows", 0, pixel[0] & 0xFFFFFF);
		Phone.waitFor("the toast to end", 3000, () -> level.state == 0);
		level.storyStage = 4; // the berry found: map 0 lets the hero back in
		phone.walkTo(10 * T, 8 * T);
		phone.walkOut(Phone.SOUTH);
		assertEquals(1, level.mapId);
		phone.walkOut(Phone.WEST);
		assertEquals(0, level.mapId);
		// Object 4 is the chest; its frame 1 and link -1 outlast leaving map 0 and coming back.
		NpcSprite chest = (NpcSprite) level.objects.elementAt(4);
		assertEquals(1, chest.frameIndex);
		assertEquals(-1, chest.linkIndex);
	}

	@Test
	public void anExitLeadsToTheMatchingEntryAndAShutMapTalksInstead() throws Exception {
		phone.closeDialog();
		phone.walkTo(10 * T, 8 * T);
		phone.walkOut(Phone.SOUTH);
		assertEquals(1, level.mapId);
		// The south exit of map 0 leads to map 1's matching entry, tile (1, 4).
		assertEquals(T, MapScreen.player.x);
		assertEquals(4 * T, MapScreen.player.y);
		phone.walkOut(Phone.WEST);
		phone.waitForDialog();
		assertEquals(1, level.mapId);
		// Map 1's west exit is shut at this story stage, so mainDialogue[0] opens instead of a map
		// change.
		assertSame(GameTexts.mainDialogue[0], level.dialogLines);
	}

	@Test
	public void theStoryLeadsFromTheNewGameToTheFirstBattle() throws Exception {
		phone.closeDialog();
		phone.walkTo(10 * T, 8 * T);
		phone.walkOut(Phone.SOUTH);
		phone.walkTo(5 * T, 8 * T);
		phone.walkOut(Phone.SOUTH);
		assertEquals(2, level.mapId);
		phone.closeDialog();
		assertEquals(3, level.storyStage);
		// The wandering girl could push the hero sideways into the trees beside the north exit.
		((NpcSprite) level.objects.elementAt(1)).active = false;
		// Tile (8, 4) and a tap south face the berry; taking it raises storyStage to 4.
		phone.walkTo(8 * T, 4 * T);
		phone.tap(Phone.SOUTH);
		phone.tap(Phone.SOFT_LEFT);
		Phone.waitFor("the berry", 3000, () -> level.storyStage == 4);
		Phone.waitFor("the toast to end", 3000, () -> level.state == 0);
		phone.walkTo(5 * T, T);
		phone.walkOut(Phone.NORTH);
		assertEquals(1, level.mapId);
		phone.walkTo(T, 4 * T);
		phone.walkOut(Phone.WEST);
		assertEquals(0, level.mapId);
		assertEquals(8 * T, MapScreen.player.y);
		// Back on map 0 at y 8T, up to four steps north reach the spot where the camera pan, state
		// 3, begins.
		for (int i = 0; i < 4 && level.state != 3; i++) {
			phone.tap(Phone.NORTH);
		}
		assertEquals("the camera pans to the old man", 3, level.state);
		Phone.waitFor("the pan back", 10000, () -> level.state == 0);
		assertEquals(5, level.storyStage);
		// These steps face the old man, whose chapter dialogue, once closed, starts the first
		// battle against enemy type 6.
		phone.walkTo(10 * T, 3 * T);
		phone.walkTo(9 * T, 3 * T);
		phone.tap(Phone.NORTH, 2);
		phone.tap(Phone.SOFT_LEFT);
		phone.waitForDialog();
		assertSame(GameTexts.chapterDialogue[0], level.dialogLines);
		phone.closeDialog();
		Phone.waitFor("the first battle", 5000, () -> phone.screen().scene == phone.screen().battle);
		assertEquals(6, phone.screen().battle.enemies[0].type);
	}
}
