/*
 * Checks the MIDlet's life: the intro up to the title menu, the limit on starts, help, exit, and
 * stopping and resuming the frame loop. Each test has a new Phone and so an empty in-memory record
 * store.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs 1 Start, 2 Trial limit, 3 Help, 4 Exit and 17 Pause. */
public class StartTest extends PhoneCase {

	@Before
	public void start() throws Exception {
		phone = new Phone();
	}


	@Test
	public void startShowsTheIntroAndEndsInTheTitleMenu() throws Exception {
		final IntroScreen intro = phone.screen().intro;
		// Splash, logo and studio board are states 100, 101 and 102, each reached without keys;
		// the story scroll, state 5, gives way to the title menu on the left soft key.
		Phone.waitFor("the splash", 5000, () -> phone.screen().scene == intro && intro.state == 100);
		Phone.waitFor("the logo page", 5000, () -> intro.state == 101);
		Phone.waitFor("the studio board", 5000, () -> intro.state == 102);
		Phone.waitFor("the story scroll", 5000, () -> intro.state == 5);
		assertTrue(intro.storyList.size() > 1);
		phone.tap(Phone.SOFT_LEFT);
		Phone.waitFor("the title menu", 3000, () -> intro.state == 0);
	}

	@Test
	public void theTrialCountsFirstStartsOnlyAndThenEndsTheMidlet() throws Exception {
		// A pause and resume must not count as a start: starts 2 to 5 still show the game screen.
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		for (int play = 2; play <= 5; play++) {
			phone.relaunch();
			assertSame("play " + play, phone.screen(), phone.current());
		}
		// The sixth start shows a form with the time-out text, whose Exit command ends the MIDlet.
		phone.relaunch();
		assertTrue(phone.current() instanceof Form);
		assertEquals("Time out", ((StringItem) ((Form) phone.current()).get(0)).getText());
		GameAppBase app = phone.app;
		phone.command("Exit");
		Phone.waitFor("the MIDlet to end", 3000, () -> MIDletBridge.getCurrentMIDlet() != app);
	}

	@Test
	public void helpScrollsTheManualAndTheSoftKeyReturns() throws Exception {
		phone.toTitle();
		IntroScreen intro = phone.screen().intro;
		// Two steps right select help, the third title item; its manual includes the version
		// string.
		phone.tap(Phone.RIGHT, 2);
		Phone.waitFor("help selected", 3000, () -> intro.itemAnimLevels[2] == 4);
		phone.tap(Phone.SOFT_LEFT);
		Phone.waitFor("the manual", 3000, () -> intro.state == 3);
		assertTrue(String.valueOf(intro.manualLines).contains(GameScreen.version));
		assertEquals("Ver 1.0.0", GameScreen.version);
		phone.tap(Phone.SOFT_LEFT);
		Phone.waitFor("the menu again", 3000, () -> intro.state == 0);
	}

	@Test
	public void exitFromTheMenuEndsTheMidlet() throws Exception {
		phone.toTitle();
		GameAppBase app = phone.app;
		// From the first title item, LEFT selects item 3, exit.
		phone.tap(Phone.LEFT);
		Phone.waitFor("exit selected", 3000, () -> phone.screen().intro.itemAnimLevels[3] == 4);
		phone.tap(Phone.SOFT_LEFT);
		Phone.waitFor("the MIDlet to end", 3000, () -> MIDletBridge.getCurrentMIDlet() != app);
	}

	@Test
	public void hidingTheGameStopsTheLoopAndShowingItResumes() throws Exception {
		phone.toTitle();
		IntroScreen intro = phone.screen().intro;
		// gameThread is private, so reflection reads it; it is null while the loop is stopped.
		Field loop = GameScreen.class.getDeclaredField("gameThread");
		loop.setAccessible(true);
		Thread running = (Thread) loop.get(phone.screen());
		// Another Displayable on the display hides the canvas and must end the loop thread;
		// showing the canvas again starts a new one.
		Display.getDisplay(phone.app).setCurrent(new Form("call"));
		Phone.waitFor("the loop to stop", 3000, () -> loop.get(phone.screen()) == null && !running.isAlive());
		Display.getDisplay(phone.app).setCurrent(phone.screen());
		Phone.waitFor("the loop to run", 3000, () -> loop.get(phone.screen()) != null);
		phone.tap(Phone.RIGHT);
		Phone.waitFor("the menu to follow the key", 3000, () -> intro.itemAnimLevels[1] == 4);
		// A pause and resume of the MIDlet must also leave a loop running that follows the keys.
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		Thread.sleep(300);
		assertTrue("the loop runs after a resume", loop.get(phone.screen()) != null);
		phone.tap(Phone.RIGHT);
		Phone.waitFor("the menu to follow the key after a resume", 3000, () -> intro.itemAnimLevels[2] == 4);
	}
}
