/*
 * Checks what becomes of an item dropped after a won battle: the prompt to verify now or later,
 * the full bag, and the verify form that sends zone, account and phone to a server and shows its
 * answer. Before the class a separate Java process runs stubs/VerifyServer.java on a free local
 * port with a one-line accounts file. Every Phone here launches a temporary copy of game.jad whose
 * Verify-Gateway line points at that port, and the process is destroyed after the class.
 */
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 15 Item found and 16 Verify, against the verification stand-in of stubs/, started as the
 * README says on a free port that a copy of the JAD points the game at.
 */
public class VerifyTest extends PhoneCase {
	static Process server;
	static String jad;
	MapScreen level;

	@BeforeClass
	public static void startServer() throws Exception {
		int port;
		// Port 0 asks the system for any free port; closing the socket at once leaves the port
		// free for the server to bind.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		File accounts = File.createTempFile("accounts", ".txt");
		Files.write(accounts.toPath(), "000 测试1 hero01\n".getBytes(StandardCharsets.UTF_8));
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
				"stubs/VerifyServer.java", String.valueOf(port), accounts.getPath()).inheritIO().start();
		File copy = File.createTempFile("game", ".jad");
		String text = new String(Files.readAllBytes(new File("game.jad").toPath()), StandardCharsets.UTF_8);
		Files.write(copy.toPath(), text.replaceAll("Verify-Gateway: .*", "Verify-Gateway: http://127.0.0.1:" + port)
				.getBytes(StandardCharsets.UTF_8));
		jad = copy.getPath();
		final int listening = port;
		// The phone must not start before the server accepts connections, so each check opens and
		// closes a socket, for up to 30 s.
		Phone.waitFor("the stand-in", 30000, () -> {
			try (Socket socket = new Socket("127.0.0.1", listening)) {
				return true;
			} catch (java.io.IOException e) {
				return false;
			}
		});
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}


	/** A won battle on map 1, with the bag holding that many items; the fixed draws make it drop product 10. */
	void winADrop(int inBag) throws Exception {
		phone = new Phone(jad);
		BattleScreen battle = phone.encounter();
		level = phone.level();
		// Products 0 to inBag - 1 go in first, so an inBag of 10 fills the bag before the drop.
		for (int i = 0; i < inBag; i++) {
			MapScreen.player.addEntry(i);
		}
		phone.fightUntil(battle, 7);
		for (int i = 0; i < 10 && phone.screen().scene == battle; i++) {
			phone.tap(Phone.SOFT_LEFT);
		}
		Phone.waitFor("the map", 5000, () -> phone.screen().scene == level);
		assertTrue(battle.messages.contains(GameData.unknownItemMsg));
	}

	/** The text of the answer form's first item, or null while it shows the gauge or is refilled. */
	String answer() {
		try {
			Object item = ((javax.microedition.lcdui.Form) phone.current()).get(0);
			return item instanceof StringItem ? ((StringItem) item).getText() : null;
		} catch (IndexOutOfBoundsException refilling) {
			return null;
		}
	}

	@Test
	public void aDroppedItemAsksToVerifyNowOrLater() throws Exception {
		winADrop(0);
		Phone.waitFor("the item prompt", 3000, () -> level.state == 12);
		// The dropped product 10 is in the first slot; putting it off keeps it, leaving one item
		// in the bag.
		assertEquals(10, MapScreen.player.slots[0]);
		phone.tap(Phone.SOUTH);
		phone.tap(Phone.SOFT_LEFT);
		assertEquals(0, level.state);
		assertEquals(1, MapScreen.player.count);
	}

	@Test
	public void anEleventhItemShowsTheFullBagHint() throws Exception {
		winADrop(10);
		// With ten items already held, the dropped one is thrown away: state 13 shows the hint and
		// the count stays 10.
		Phone.waitFor("the full-bag hint", 3000, () -> level.state == 13);
		assertEquals("物品栏已满，未验证物品被丢弃！", level.hintBuffer.toString());
		assertEquals(10, MapScreen.player.count);
	}

	@Test
	public void verifyChecksTheFieldsAndAVerifiedItemLeavesTheBagAndIsSaved() throws Exception {
		winADrop(0);
		Phone.waitFor("the item prompt", 3000, () -> level.state == 12);
		// On the prompt the left soft key verifies now, showing app.menu, a VerifyForm for product
		// 10's code.
		phone.tap(Phone.SOFT_LEFT);
		Phone.waitFor("the verify form", 3000, () -> phone.current() == phone.app.menu);
		VerifyForm form = phone.app.menu;
		assertEquals(ProductTable.productTable[10][0], form.productCode);
		// An empty form, and then a five-digit phone number, each end in an error alert that OK
		// closes back to the form.
		phone.command("验证");
		Phone.waitFor("the error alert", 3000, () -> phone.current() instanceof Alert);
		assertTrue(((Alert) phone.current()).getString().endsWith("、手机号不能为空！手机号无效！"));
		phone.command("OK");
		Phone.waitFor("the form again", 3000, () -> phone.current() == form);
		form.accountField.setString("hero01");
		form.phoneField.setString("12345");
		phone.command("验证");
		Phone.waitFor("the error alert", 3000, () -> phone.current() instanceof Alert);
		assertEquals("手机号无效！", ((Alert) phone.current()).getString());
		phone.command("OK");
		Phone.waitFor("the form again", 3000, () -> phone.current() == form);
		// An eleven-digit number passes; the query screen then shows the answer naming product 10
		// and account hero01.
		form.phoneField.setString("13800000000");
		phone.command("验证");
		Phone.waitFor("the answer", 10000, () -> phone.current() == form.queryTask && answer() != null);
		assertEquals("物品验证成功！物品名称为“" + ProductTable.productTable[10][1] + "”。该物品已经加载到帐号hero01。", answer());
		// Finishing takes the verified item from the bag and sets the first byte of record 1 to 1.
		phone.command("完成");
		Phone.waitFor("the game", 3000, () -> phone.current() == phone.screen());
		assertEquals(0, MapScreen.player.count);
		RecordStore store = RecordStore.openRecordStore("LEGEND_KEEP_02", false);
		assertEquals(1, store.getRecord(1)[0]);
		store.closeRecordStore();
	}

	@Test
	public void anUnknownAccountFailsAndTheFormGoesBackWithTheItemKept() throws Exception {
		phone = new Phone(jad);
		phone.newGame();
		phone.closeDialog();
		level = phone.level();
		MapScreen.player.addEntry(3);
		// With itemFound cleared, the item is reached through menu entry 2 and two left soft key
		// taps.
		MapScreen.player.itemFound = false;
		phone.gameMenu(2);
		phone.tap(Phone.SOFT_LEFT);
		phone.tap(Phone.SOFT_LEFT);
		Phone.waitFor("the verify form", 3000, () -> phone.current() == phone.app.menu);
		VerifyForm form = phone.app.menu;
		// setString does not notify listeners, so itemStateChanged is called by hand: zone 60 puts
		// a text field at index 1, and zone 1 puts an 8-entry server choice there.
		form.zoneField.setString("60");
		form.itemStateChanged(form.zoneField);
		assertSame(form.serverField, form.get(1));
		form.zoneField.setString("1");
		form.itemStateChanged(form.zoneField);
		assertSame(form.serverChoice, form.get(1));
		assertEquals(8, form.serverChoice.size());
		form.accountField.setString("nobody");
		form.phoneField.setString("13800000000");
		phone.command("验证");
		// The unknown account fails; the answer's command goes back to the form and the form's
		// command to the game, keeping the item and leaving storageMode -1.
		Phone.waitFor("the answer", 10000, () -> phone.current() == form.queryTask && answer() != null);
		assertEquals("失败，区号或帐号不正确！", answer());
		phone.command("放弃");
		Phone.waitFor("the form again", 3000, () -> phone.current() == form);
		phone.command("返回");
		Phone.waitFor("the game", 3000, () -> phone.current() == phone.screen());
		assertEquals(1, MapScreen.player.count);
		assertEquals(-1, level.storageMode);
	}
}
