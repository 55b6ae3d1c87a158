/*
 * Checks the game menu, saving, and Continue on the title menu. newGame here reaches the map with
 * the opening dialogue closed, findItemLater adds an item and puts it off, and Phone.gameMenu(i)
 * opens the menu and confirms entry i: 1 opens the medicine list, 3 saves and 4 returns to the
 * title.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Jobs 13 Game menu and 14 Continue. */
public class MenuTest extends PhoneCase {
	MapScreen level;

	@Before
	public void start() throws Exception {
		phone = new Phone();
	}


	void newGame() throws Exception {
		phone.newGame();
		phone.closeDialog();
		level = phone.level();
	}

	/** A found item, put off with "verify later". */
	void findItemLater(int product) throws Exception {
		MapScreen.player.addEntry(product);
		// addEntry raises the item prompt, state 12; south and then the left soft key pick the
		// later choice.
		Phone.waitFor("the item prompt", 3000, () -> level.state == 12);
		phone.tap(Phone.SOUTH);
		phone.tap(Phone.SOFT_LEFT);
		assertEquals(0, level.state);
	}

	@Test
	public void theGameMenuUsesMedicineListsItemsSavesAndGoesBackToTheTitle() throws Exception {
		newGame();
		findItemLater(5);
		KeyCounter.increment(Party.keyCounters, 0);
		KeyCounter.increment(Party.keyCounters, 0);
		Party hero = MapScreen.player.party[0];
		hero.stats[2] = hero.stats[3] - 30;
		phone.gameMenu(1);
		assertEquals(10, level.state);
		// Here one use heals 20: max - 30 becomes max - 10, then max, and the list drops from 1
		// entry to 0 along with the bag.
		phone.tap(Phone.SOFT_LEFT);
		assertEquals(hero.stats[3] - 10, hero.stats[2]);
		assertEquals(1, level.medicineList.size());
		phone.tap(Phone.SOFT_LEFT);
		assertEquals(hero.stats[3], hero.stats[2]);
		assertEquals(0, level.medicineList.size());
		assertEquals(0, Party.keyCounters.size());
		// The right soft key goes back to the menu, state 1, and one entry down opens the item
		// list, state 11.
		phone.tap(Phone.SOFT_RIGHT);
		assertEquals(1, level.state);
		phone.tap(Phone.SOUTH);
		phone.tap(Phone.SOFT_LEFT);
		assertEquals(11, level.state);
		phone.tap(Phone.SOFT_LEFT);
		phone.tap(Phone.SOUTH);
		phone.tap(Phone.SOFT_LEFT);
		assertEquals("discarded", 0, MapScreen.player.count);
		phone.tap(Phone.SOFT_RIGHT);
		phone.tap(Phone.SOUTH);
		phone.tap(Phone.SOFT_LEFT);
		assertEquals(5, level.state);
		assertEquals("保存成功", level.hintBuffer.toString());
		Phone.waitFor("the toast to end", 3000, () -> level.state == 0);
		// From the reopened menu, north reaches the entry that leads back to the title.
		phone.tap(Phone.SOFT_RIGHT);
		phone.tap(Phone.NORTH);
		phone.tap(Phone.SOFT_LEFT);
		IntroScreen intro = phone.screen().intro;
		Phone.waitFor("the title menu", 5000, () -> phone.screen().scene == intro && intro.state == 0);
		// With a save present, savedSlot here is 0, where an empty store gives -1.
		assertEquals(0, intro.savedSlot);
	}

	@Test
	public void aSaveTheStoreRefusesShowsNoSuccess() throws Exception {
		newGame();
		// With record 1 deleted from the game's store the save fails, and the menu stays in state
		// 1 with no success toast.
		RecordStore store = RecordStore.openRecordStore("LEGEND_KEEP_02", false);
		store.deleteRecord(1);
		store.closeRecordStore();
		phone.gameMenu(3);
		assertEquals(1, level.state);
	}

	@Test
	public void continueRestoresTheSavedGame() throws Exception {
		newGame();
		phone.walkTo(10 * 32, 8 * 32);
		phone.walkOut(Phone.SOUTH);
		// The hero ends at (48, 128), one tile plus two 8 px taps in x and four tiles down, and
		// reaches level 2 by gaining stats[9]; the save must keep all of it.
		phone.tap(Phone.EAST, 2);
		findItemLater(7);
		KeyCounter.increment(Party.keyCounters, 2);
		Party hero = MapScreen.player.party[0];
		hero.learnSkill(0);
		hero.gainExperience(hero.stats[9]);
		phone.gameMenu(3);
		Phone.waitFor("the toast to end", 3000, () -> level.state == 0);
		phone.gameMenu(4);
		IntroScreen intro = phone.screen().intro;
		Phone.waitFor("the title menu", 5000, () -> phone.screen().scene == intro && intro.state == 0);
		assertEquals(1, intro.savedSlot);
		Walker before = MapScreen.player;
		phone.tap(Phone.RIGHT);
		Phone.waitFor("continue selected", 3000, () -> intro.itemAnimLevels[1] == 4);
		phone.tap(Phone.SOFT_LEFT);
		// Loading makes a new Walker, so a changed MapScreen.player tells the loaded game from the
		// one still in memory.
		Phone.waitFor("the saved map", 5000, () -> phone.screen().scene == level && MapScreen.player != before);
		assertEquals(1, level.mapId);
		assertEquals(2, level.storyStage);
		assertEquals(48, MapScreen.player.x);
		assertEquals(128, MapScreen.player.y);
		assertEquals(1, MapScreen.player.count);
		assertEquals(7, MapScreen.player.slots[0]);
		Party loaded = MapScreen.player.party[0];
		assertEquals(2, loaded.stats[1]);
		assertEquals(0, ((WareEffect) loaded.effects.elementAt(0)).index);
		assertEquals(2, ((KeyCounter) Party.keyCounters.elementAt(0)).key);
		assertEquals(3, level.objects.size());
	}

	@Test
	public void continueWithoutASaveIsDisabled() throws Exception {
		phone.toTitle();
		IntroScreen intro = phone.screen().intro;
		assertEquals(-1, intro.savedSlot);
		phone.tap(Phone.RIGHT);
		Phone.waitFor("continue selected", 3000, () -> intro.itemAnimLevels[1] == 4);
		phone.tap(Phone.SOFT_LEFT);
		// With no save, after 300 ms the intro is still the scene in state 0, and record 1 holds
		// -1 in its first byte.
		Thread.sleep(300);
		assertSame(intro, phone.screen().scene);
		assertEquals(0, intro.state);
		RecordStore store = RecordStore.openRecordStore("LEGEND_KEEP_02", false);
		assertEquals(-1, store.getRecord(1)[0]);
		store.closeRecordStore();
	}
}
