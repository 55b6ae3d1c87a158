/*
 * Entry point of the MIDlet. On the first startApp it reads an optional play limit from an
 * application property, keeps the remaining count as a single big-endian short in record 1 of a
 * record store, and lowers it by one on each launch. When the count is used up, a form with the
 * timeout text and an Exit command is shown instead of the game. Otherwise the GameScreen is
 * created once and its loop is started. showMenu swaps in a VerifyForm, pausing the game if it is
 * the current screen.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameAppBase extends MIDlet implements CommandListener {                   // 游戏程序入口类

    /**
     * Created on the first showMenu call and reused afterwards, with only its product index
     * changed.
     */
    VerifyForm menu = null;                                // 用于显示各功能界面的菜单窗口对象
    public GameScreen gameScreen;                             // 游戏界面窗口
    /**
     * Zero, a missing value or an unparsable one means no limit, and then the record store is
     * never touched.
     */
    private short maxPlays = 0;    // 最多游戏次数
    private String timeoutMessage = null;   // 已超出试用次数时显示的提示
    private short playsLeft = 0;

    /**
     * Name of the record store that holds the remaining-play count.
     */
    private final String recordName = "DIGIRED_EVA_LIMIT";

    public GameAppBase() {
    }

    public void showGame()                                // 显示游戏主窗口
    {
        // Created only once, so the scenes and loaded sprites survive menu trips.
        if (gameScreen == null) {                         // 如没有游戏窗口则创建一个
            gameScreen = new GameScreen(this);
        }
        Display.getDisplay(this).setCurrent(gameScreen);  // 显示游戏窗口
        // The scene's frameDelay is in milliseconds. Starting replaces gameThread, so any earlier
        // loop stops at its next check.
        gameScreen.start(gameScreen.scene.frameDelay);
    }

    /**
     * setProduct runs before the form is shown. The game is paused only when its screen is the one
     * displayed, so its loop stops before the menu covers it.
     */
    public void showMenu(int index)                           // 显示菜单窗口
    {
        if (menu == null)                                 // 如没有菜单窗口则创建一个
        {
            menu = new VerifyForm(this);
        }
        menu.setProduct(index);                              // 设置菜单条目
        if (gameScreen != null)                           // 如游戏窗口存在，使游戏窗口进入挂起状态
        {
            Displayable obj = Display.getDisplay(this).getCurrent();
            if (obj.equals(gameScreen)) {
                gameScreen.pause();
            }
        }
        Display.getDisplay(this).setCurrent(menu);        // 显示菜单窗口
    }

    /**
     * 查询游戏次数
     * @return short 剩余游戏次数
     */
    private short loadPlayCount() {
        // Read the record
        byte b[];
        // Opening with create set to false throws when the store does not exist yet. That case,
        // like an empty store, seeds it with maxPlays and returns maxPlays, which makes the first
        // launch start from the full count.
        try {
            RecordStore rs = RecordStore.openRecordStore(recordName,
                    false);
            if(rs.getNumRecords() == 0)
            {
                savePlayCount(maxPlays);
                return maxPlays;
            }
            // Record id 1 is the only record, because savePlayCount deletes and recreates the
            // store before each add.
            b = rs.getRecord(1);
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
            savePlayCount(maxPlays);
            return maxPlays;
        }

        ByteArrayInputStream bi;
        DataInputStream di;
        short tmp;
        bi = new ByteArrayInputStream(b);
        di = new DataInputStream(bi);

        // readShort needs two bytes, so a shorter record lands in the catch and the count resets
        // to maxPlays.
        try
        {
            tmp = di.readShort();
        }
        catch (IOException e)
        {
            savePlayCount(maxPlays);
            return maxPlays;
        }
        return tmp;
    }

    /**
     * 记录游戏次数
     * @param num short 剩余游戏次数
     */
    private void savePlayCount(short num){
        ByteArrayOutputStream bo ;
        DataOutputStream dos ;
        bo = new ByteArrayOutputStream();
        dos = new DataOutputStream(bo);


        try
        {
            // Writes two bytes, big-endian, which matches the readShort in loadPlayCount.
            dos.writeShort(num);
        }
        catch (IOException e)
        {
            return;
        }

        byte b[] = bo.toByteArray();

        try
        {
            // Removing the whole store makes the following addRecord get id 1. On the first save
            // the store is absent and the delete failure is ignored.
            RecordStore.deleteRecordStore(recordName);
        }
        catch (RecordStoreException e)
        {
            // 删除失败时继续写入
        }
        RecordStore rs;
        try
        {
            rs = RecordStore.openRecordStore(recordName, true);
            rs.addRecord(b, 0, b.length);
            rs.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
            return;
        }

    }
    /**
     * Any command ends the MIDlet. The only command added here is the Exit on the timeout form.
     */
    public void commandAction(Command command, Displayable displayable) {

        notifyDestroyed();
    }

    protected void destroyApp(boolean unconditional) throws
            MIDletStateChangeException {
        gameScreen = null;
    }

    protected void pauseApp() {
    }

    protected void startApp() throws MIDletStateChangeException {

        Displayable obj = Display.getDisplay(this).getCurrent();
        // getCurrent is null only on the first start. On a resume the previous screen is still
        // current and stays shown (setting it again would hide it), and no play is counted.
        if (obj == null) {
            try {
                // Short.parseShort throws on a null property, and the catch turns that into 0,
                // meaning no limit.
                maxPlays = Short.parseShort(this.getAppProperty("DigitalRed-Define-2"));
            } catch (Exception ex) {
                maxPlays = 0;
            }

            // With maxPlays 3, the first launch seeds 3 and saves 2. Later launches save 1 and
            // then 0, and the fourth reads 0 and shows the timeout form, so three plays are
            // allowed.
            if (maxPlays > 0) {
                playsLeft = loadPlayCount();
                if (playsLeft == 0) {
                    try {
                        timeoutMessage = this.getAppProperty(
                                "DigitalRed-Define-3");
                    } catch (Exception ex1) {
                        timeoutMessage = null;
                    }
                    // Fallback text when the property is absent.
                    if (timeoutMessage == null) {
                        timeoutMessage = "Time out";
                    }
                    Form form = new Form(null);
                    form.append(timeoutMessage);
                    form.addCommand(new Command("Exit", Command.EXIT, 1));
                    form.setCommandListener(this);
                    Display.getDisplay(this).setCurrent(form);
                    // Returning here keeps showGame from running, so only the form and its Exit
                    // command remain.
                    return;
                }
                playsLeft--;
                savePlayCount(playsLeft);
            }
            showGame();
        }

    }
}
