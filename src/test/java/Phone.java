import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Test helper: starts the game's JAD in MicroEmulator's headless 240x320 phone, with an empty
 * in-memory record store, and sends keys the way the phone does.
 */
class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	/** The picture is turned: the phone's LEFT walks up, RIGHT down, UP right and DOWN left. */
	static final int NORTH = LEFT, SOUTH = RIGHT, EAST = UP, WEST = DOWN;

	interface Condition {
		boolean holds() throws Exception;
	}

	GameAppBase app;

	Phone() throws Exception {
		this("game.jad");
	}

	Phone(String jad) throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"--propertiesjad", jad, "--resizableDevice", "240", "320", "GameAppBase"});
		app = (GameAppBase) MIDletBridge.getCurrentMIDlet();
		waitForScreen();
	}

	/** Starts the MIDlet anew in the same phone, as a user does after quitting it. */
	void relaunch() throws Exception {
		stopLoop();
		Field instance = Common.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Method start = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
		start.setAccessible(true);
		start.invoke(instance.get(null), GameAppBase.class, MIDletBridge.getMIDletAccess());
		app = (GameAppBase) MIDletBridge.getCurrentMIDlet();
		waitForScreen();
	}

	void waitForScreen() throws Exception {
		waitFor("a screen", 3000, new Condition() {
			public boolean holds() {
				return current() != null;
			}
		});
	}

	void stopLoop() {
		if (app.gameScreen != null) {
			app.gameScreen.pause();
		}
	}

	GameScreen screen() {
		return app.gameScreen;
	}

	MapScreen level() {
		return app.gameScreen.level;
	}

	Object current() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
	}

	void press(int key) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
	}

	void release(int key) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
	}

	/** A key pressed and released; waits until a frame has read it. */
	void tap(int key) throws Exception {
		press(key);
		release(key);
		final Field latched = GameCanvas.class.getDeclaredField("latchedKeyState");
		latched.setAccessible(true);
		waitFor("key read", 3000, new Condition() {
			public boolean holds() throws Exception {
				// The battle takes its keys as events and never reads the key states.
				return !(current() instanceof GameCanvas) || screen().scene instanceof BattleScreen
						|| latched.getInt(current()) == 0;
			}
		});
		Thread.sleep(130);
	}

	void tap(int key, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			tap(key);
		}
	}

	/** Presses the command with this label on the current screen, as its soft key does. */
	void command(String label) throws Exception {
		Displayable screen = (Displayable) current();
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Vector list = (Vector) commands.invoke(screen);
		for (int i = 0; i < list.size(); i++) {
			Command c = (Command) list.elementAt(i);
			if (c.getLabel().equals(label)) {
				MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, screen);
				return;
			}
		}
		fail("no command " + label + " on " + screen);
	}

	static void waitFor(String what, long millis, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	/** Title menu, new game: waits for the map and its opening dialogue. */
	void newGame() throws Exception {
		toTitle();
		waitFor("new game selected", 3000, new Condition() {
			public boolean holds() {
				return screen().intro.itemAnimLevels[0] == 4;
			}
		});
		tap(SOFT_LEFT);
		waitForDialog();
	}

	void waitForDialog() throws Exception {
		waitFor("a dialogue", 10000, new Condition() {
			public boolean holds() {
				return screen().scene == level() && level().state == 2;
			}
		});
	}

	/** Pages through the open dialogue with the left soft key until it closes. */
	void closeDialog() throws Exception {
		waitForDialog();
		for (int i = 0; i < 60 && (level().state == 2 || level().pendingState == 2); i++) {
			tap(SOFT_LEFT);
		}
	}

	/** Walks the hero to the pixel position (x first, then y), one 8 px step a tap. */
	void walkTo(int x, int y) throws Exception {
		for (int i = 0; i < 300 && (MapScreen.player.x != x || MapScreen.player.y != y); i++) {
			Walker hero = MapScreen.player;
			tap(hero.x < x ? EAST : hero.x > x ? WEST : hero.y < y ? SOUTH : NORTH);
		}
		assertEquals("hero x", x, MapScreen.player.x);
		assertEquals("hero y", y, MapScreen.player.y);
	}

	/**
	 * Walks on in one direction until the map changes (through an exit) or a dialogue opens. A
	 * wandering NPC in the way can hold the hero up for some seconds. The map id changes before
	 * the loader starts, so a new map counts as there once its objects are made afresh.
	 */
	void walkOut(int key) throws Exception {
		final byte map = level().mapId;
		final Vector objects = level().objects;
		final Object first = objects.firstElement();
		for (int i = 0; i < 100 && level().mapId == map && level().state != 2 && level().pendingState != 2; i++) {
			tap(key);
		}
		waitFor("the map", 10000, new Condition() {
			public boolean holds() {
				synchronized (objects) {
					if (level().mapId != map && (objects.isEmpty() || objects.firstElement() == first)) {
						return false;
					}
				}
				return screen().scene == level();
			}
		});
	}

	/** Makes every GameScreen.randomRange draw come from the one number given. */
	static void fixRandom(final int value) {
		GameScreen.random = new Random() {
			public int nextInt() {
				return value;
			}
		};
	}

	/**
	 * The second year (stage 9), on map 1 where monsters wander: the first one is set just above
	 * the hero, who walks into it. With the draws fixed at 10 that is one enemy of type 2.
	 */
	BattleScreen encounter() throws Exception {
		newGame();
		closeDialog();
		level().storyStage = 9;
		walkTo(10 * 32, 8 * 32);
		walkOut(SOUTH);
		fixRandom(10);
		NpcSprite monster = (NpcSprite) level().objects.elementAt(0);
		monster.x = MapScreen.player.x + 8;
		monster.y = MapScreen.player.y - 40;
		for (int i = 0; i < 5 && screen().scene == level(); i++) {
			tap(NORTH);
		}
		waitFor("the battle", 5000, new Condition() {
			public boolean holds() {
				return screen().scene == screen().battle;
			}
		});
		return screen().battle;
	}

	/** Opens the game menu and confirms entry index of it. */
	void gameMenu(int index) throws Exception {
		tap(SOFT_RIGHT);
		tap(SOUTH, index);
		tap(SOFT_LEFT);
	}

	/** Confirms with the left soft key (attack the chosen enemy) until the battle reaches the state. */
	void fightUntil(BattleScreen battle, int state) throws Exception {
		for (int i = 0; i < 400 && battle.state != state; i++) {
			if (battle.state == 9 || battle.state == 0 || battle.state == 1) {
				tap(SOFT_LEFT);
			} else {
				Thread.sleep(50);
			}
		}
		assertEquals(state, battle.state);
	}

	/** Waits for the title menu, skipping the story scroll with the left soft key. */
	void toTitle() throws Exception {
		waitFor("story scroll", 20000, new Condition() {
			public boolean holds() {
				return screen() != null && screen().scene == screen().intro && screen().intro.state == 5;
			}
		});
		tap(SOFT_LEFT);
		waitFor("title menu", 5000, new Condition() {
			public boolean holds() {
				return screen().intro.state == 0;
			}
		});
	}
}
