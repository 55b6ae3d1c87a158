/*
 * Shows a form that checks an item purchase against a remote HTTP service on a worker thread and
 * reports the outcome. startRequest builds a GET URL from the account and product details, stores
 * it in requestBuffer and starts the thread; run fetches the reply through fetchResponse, which
 * sends it via a gateway and advances the gauge, and then parses the whole body as a status
 * number. Status 0 shows success and marks the selected item used in the game level; any other
 * result, or a network failure, shows a failure page with Retry and Give Up commands. Retry
 * replays the stored URL, Give Up returns to the parent form and Done returns to the game.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Ticker;

class ItemVerifyForm extends Form implements Runnable, CommandListener {

    GameAppBase app;
    VerifyForm parentScreen;
    private Thread worker;
    private HttpConnection connection;
    private Gauge progressGauge;
    Ticker ticker;

    Command cmdRetry;
    Command cmdGiveUp;
    Command cmdDone;

    /**
     * Holds the full request URL, kept so Retry can send the same request again.
     */
    private StringBuffer requestBuffer;
    /**
     * Receives the response body; run parses all of it as one integer.
     */
    private StringBuffer responseBuffer;

    String accountName;
    String productCode;
    String itemName;

    ItemVerifyForm(GameAppBase app, VerifyForm form) {

        super("验证宝物");

        this.app        = null;
        this.parentScreen     = null;
        this.responseBuffer   = null;
        this.connection = null;
        this.worker     = null;
        this.progressGauge   = null;
        this.ticker     = null;
        this.accountName= "";
        this.productCode= "";
        this.itemName   = "";

        cmdRetry        = new Command("重试", Command.SCREEN, 1);
        cmdGiveUp       = new Command("放弃", Command.BACK,   1);
        cmdDone         = new Command("完成", Command.SCREEN, 1);
        requestBuffer   = null;
        this.app        = app;
        this.parentScreen     = form;
        requestBuffer   = new StringBuffer();
        responseBuffer  = new StringBuffer();
        ticker        = new Ticker("网络连接可能需要一定的时间，请耐心等待。");
        this.setTicker(ticker);

        // Non-interactive gauge from 0 to 100 that shows the request's progress.
        progressGauge = new Gauge ("验证物品中...", false,
            100 , 0 );

        this.setCommandListener(this);
    }

    public void setProgress(int progress) {

        // Scales a percentage to the gauge range; with a maximum of 100 the value passes through
        // unchanged.
        progressGauge.setValue(progressGauge.getMaxValue() * progress / 100 );

    }

    public void resetConnection(){
        connection = null;
        worker = null;
    }

    /**
     * Rebuilds the progress page and starts a new worker on the existing requestBuffer, so a retry
     * sends the same URL.
     */
    private void startVerify(){
        deleteAll();
        removeCommand(cmdRetry);
        removeCommand(cmdGiveUp);
        removeCommand(cmdDone);
        setProgress(0);
        append(progressGauge);
        resetConnection();
        worker = new Thread(this);
        worker.start();
    }

    public void setTickerText(String strTicker){
        ticker.setString(strTicker);
    }

    /**
     * Replaces the page with the error text and offers Retry and Give Up, removing any commands
     * first so none appear twice.
     */
    private void showFailure(String errorMessage){
        deleteAll();
        removeCommand(cmdRetry);
        removeCommand(cmdGiveUp);
        removeCommand(cmdDone);
        setTickerText("验证失败！点击“重试”重新连接，或点击“放弃”返回。");
        append(errorMessage);
        addCommand(cmdRetry);
        addCommand(cmdGiveUp);
    }
 
    /**
     * Resets the page and both buffers, remembers the account and item for the success message,
     * then builds the URL and starts the worker.
     */
    public void startRequest(String Area, String Gamegroup,
            String Account, String Mobile, String ProductStr,
            String itemName){

        deleteAll();
        removeCommand(cmdRetry);
        removeCommand(cmdGiveUp);
        removeCommand(cmdDone);
        requestBuffer.setLength(0);
        responseBuffer.setLength(0);
        resetConnection();
        setProgress(0);
        append(progressGauge);
        this.accountName    = Account;
        this.productCode = ProductStr;
        this.itemName       = itemName;

        StringBuffer sb = new StringBuffer();
        // GET query with the parameters separated by "&"
        sb.append("http://www.verify-service.example/cgi/cooperation/Javasend.asp")
            .append("?");
        sb.append("Area=").append(Area);
        sb.append("&");
        // Only Gamegroup and Account are percent-encoded; Area, Mobile and ProductStr are appended
        // unchanged.
        sb.append("Gamegroup=").append(urlEncode(Gamegroup, "UTF-8"));
        sb.append("&");
        sb.append("Account=").append(urlEncode(Account, "UTF-8"));
        sb.append("&");
        sb.append("Mobile=").append(Mobile);
        sb.append("&");
        sb.append("ProductStr=").append(ProductStr);

        System.out.println(sb.toString());
        requestBuffer.append(sb.toString());

        // The request runs on its own thread, so the form stays responsive while the connection
        // waits.
        worker = new Thread(this);
        worker.start();
    }
    /**
     * Writes every byte of the encoded string as %xx, ASCII letters included; if the encoding
     * fails an empty string is returned.
     */
    private String urlEncode(String src, String enc)
    {
        StringBuffer dst = new StringBuffer();
        byte[] bytes = null;
        try
            {
                bytes = src.getBytes(enc);
            }
        catch (Exception ex)
            {}
        if (bytes != null)
            {
                for (int i = 0; i < bytes.length; ++i)
                    {
                        // For a negative byte the hex string is sign-extended, so the last two
                        // characters are kept: byte 0xE6 (-26) gives "ffffffe6", appended as
                        // "%e6".
                        String hexStr = Integer.toHexString(bytes[i]);
                        dst.append("%").append(hexStr.substring(hexStr.length()-2));
                    }
            }
        return dst.toString();
    }

    private void showSuccess(){
        deleteAll();
        removeCommand(cmdRetry);
        removeCommand(cmdGiveUp);
        removeCommand(cmdDone);
        setTickerText("验证成功！");
        append("物品验证成功！物品名称为“" + itemName + "”。" +
                "该物品已经加载到帐号" + accountName + "。");
        addCommand(cmdDone);
    }

    public void commandAction(Command cmd, Displayable d){
        if(cmd.equals(cmdRetry)){
            startVerify();
        }
        else if(cmd.equals(cmdGiveUp)){
            Display.getDisplay(app).setCurrent(parentScreen);
        }
        else if(cmd.equals(cmdDone)){
            app.showGame();
        }
    }

    /**
     * Returns 0 once the body has been read, or -1 for an empty path, a failed open or a read
     * error; the gauge steps through 20, 60, 80 and 100.
     */
    public int fetchResponse(String path) {
        if (path.length() == 0) {
            return -1;
        }

        try {
            // The connection goes to the gateway URL, not the service host directly.
            connection = (HttpConnection) Connector.open(buildLocalUrl(path));
            setProgress(20);
        } catch (IllegalArgumentException ex) {
            return -1;
        } catch (ConnectionNotFoundException ex) {

            return -1;
        } catch (IOException ex) {

            return -1;
        }

        DataInputStream instream = null;
        try {
            if (connection != null) {
                connection.setRequestMethod(HttpConnection.GET);
                // The service host is passed in a header, since the URL itself now names the
                // gateway.
                connection.setRequestProperty("X-Online-Host", extractHost(path));

                instream = connection.openDataInputStream();
                setProgress(60);
            } else {
                return -1;
            }
        } catch (IOException ex1) {
            try {
                connection.close();
            } catch (IOException ex2$) {
            }
            connection = null;
            return -1;
        }

        try {
            if (instream != null) {
                int chr = 0;
                // Reads at most 65535 bytes; a shorter body ends with EOFException, which is
                // treated as a normal end and still reaches the 100 mark below.
                int maxLength = 65536 - 1;
                responseBuffer.setLength(0);
                for (int i = 0; i < maxLength; i++) {
                    chr = instream.readByte();
                    responseBuffer.append((char) chr);
                }
                setProgress(80);
            } else {
                return -1;
            }
        } catch (EOFException io) {
        } catch (IOException ex2) {
            return -1;
        } finally {
            try {
                if (instream != null) {
                    instream.close();
                    instream = null;
                }
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
            } catch (IOException ex2$) {
            }
        }
        setProgress(100);
        return 0;
    }

    // Redirects the request through the WAP gateway, keeping only the path. The JAD attribute
    // Verify-Gateway names the gateway; without it the fixed address is used.
    public String buildLocalUrl(String str) {
        int i = 0;
        int j = 0;
        if (str.startsWith("http://")) {
            i = 7;
            j = str.indexOf('/', i);
        }

        String s;
        s = str.substring(j);
        String gateway = app.getAppProperty("Verify-Gateway");
        str = (gateway != null ? gateway : "http://10.0.0.172:80") + s;
        System.out.println(str);
      
        return str;
    }

    public String extractHost( String str )
    {
        int i = 0;
        int j = 0;
        if (str.startsWith("http://"))
        {
            i = 7;
            j = str.indexOf('/', i);
        }
        System.out.println(str.substring(i, j) );
        return str.substring(i, j) ;
    }

    /**
     * Runs on the worker thread and updates the form directly from it.
     */
    public void run(){

        int result = fetchResponse(requestBuffer.toString());
        if (result == 0) {
            int statusCode = -2;
            try{
            // The whole body must be a number; a parse failure leaves -2, which shows the generic
            // failure message.
            statusCode = Integer.parseInt(
                responseBuffer.toString().substring(0,responseBuffer.length()));
            }catch(Exception e){e.printStackTrace();}

            switch(statusCode){
                case 0:
                    //添加成功
                    showSuccess();
                    // Only after a status-0 reply is the selected item marked used in the game
                    // level.
                    app.gameScreen.level.useSelected(true);
                    break;
                case 1:
                    showFailure("失败，区号或帐号不正确！");
                    break;
                default:
                    //显示发生错误了
                    showFailure("失败，加道具失败！");
            }
        }
        else{ // 网络连接失败
            showFailure("网络连接失败！！！");
        }

    }
 
}
