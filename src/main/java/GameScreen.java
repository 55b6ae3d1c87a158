/*
 * Full-screen GameCanvas that owns the game loop. A worker thread calls render at frameDelay
 * intervals. render has the current scene update, copies the back-buffer image to the screen
 * rotated by 270°, and flushes. The back buffer is created with width and height swapped, so all
 * drawing helpers work in those swapped coordinates. The screen also keeps a pool of 20
 * SpriteImages and the map, battle and intro scenes, with LoadScene switching between them. start,
 * pause, hideNotify and showNotify share the gameThread and ready fields to stop and restart the
 * loop.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

class GameScreen extends GameCanvas implements Runnable
{

    private int tickCount, flag;
    static boolean debugMode = false;
    /**
     * Milliseconds the loop aims to spend per frame; each call to start replaces it.
     */
    private int frameDelay = 50;                        // 默认帧间隔大约为每秒 20 帧
    static String version = "Ver 1.0";                // 游戏版本
    /**
     * Volatile so that a null written by pause on another thread is seen by the run loop. The loop
     * continues only while this still names its own thread.
     */
    private volatile Thread gameThread = null;
    boolean exitRequested;                              // 游戏退出标志
    /**
     * Running time at the moment of pause. start then sets elapsedTime to now minus this, so a
     * start at 1000, a pause at 4000 and a restart at 10000 give 3000 here and 7000 there, and the
     * paused gap is left out.
     */
    private long pausedAt;                              // 暂停时已运行的时间
    private int barHeight, barOffset;
    public Image backImage = null;        // 游戏后备图像

    boolean hidden;                                     // 游戏界面隐藏标志
    long freeMemory;                                    // 虚拟机当前空闲可用内存量
    long totalMemory;                                   // 虚拟机内存总量
    private long lastTime = -1;
    GameAppBase app;                                      // 游戏程序入口类对象
    boolean ready;                                      // 为 true 时跳过绘制
    public Graphics graphics = null;      // 后备图像对应的图形对象
    /**
     * Number of pool slots filled by addSprite. nextSprite cycles only through these slots.
     */
    short spriteCount = 0;                              // 已加载的精灵数
    short cursor = 0;                                   // 循环取精灵的位置
    static int screenWidth;
    static int screenHeight;                                       // 游戏窗口宽度、高度
    private long startTime;
    Image offscreen;
    /**
     * Scene that render, the key callbacks and showNotify all dereference.
     */
    public BaseScreen scene = null;                      // 游戏当前场景
    BattleScreen battle;
    IntroScreen intro;
    MapScreen level;
    LoadScene director;                              // 游戏场景管理器
    static Random random = new Random();             // 产生随机数的Random对象
    private long elapsedTime;
    SpriteImage sprites[];





    protected GameScreen(GameAppBase app)        // 构造方法
    {
        // Passing false keeps key events going to keyPressed and keyReleased.
        super(false);
        totalMemory = Runtime.getRuntime().totalMemory();
        freeMemory = Runtime.getRuntime().freeMemory();
        setFullScreenMode(true);                     // 设置为全屏模式
        this.app = app;
        try {                        // 获取调试模式属性
            // A missing property makes equals throw NullPointerException, which the catch turns
            // into debug off. Only the exact string "1" turns it on.
            String ss = app.getAppProperty("DigitalRed-Define-1");
            if (ss.equals("1")) {
                debugMode = true;
            }
        } catch (Exception e) {
            debugMode = false;
        }

        try {
            String version_temp = null;
            if ( (version_temp = app.getAppProperty("MIDlet-Version")) != null) {
                // At most the first five characters are kept: "1.0.2" gives "Ver 1.0.2" and "2.1"
                // gives "Ver 2.1".
                version = "Ver " + version_temp.substring(0, Math.min(5, version_temp.length()));
            }
        } catch (Exception e) {
            version = "Ver 1.0";
        }

        screenHeight = getHeight();
        screenWidth = getWidth();
        // Width and height are swapped: a 240 by 320 screen gives a 320 by 240 image, which the
        // TRANS_ROT270 copy in render turns back to 240 by 320.
        offscreen = Image.createImage(screenHeight, screenWidth);   // 创建后备图像
        this.graphics = offscreen.getGraphics();
        // Starts true so that render draws nothing until showNotify clears it.
        this.ready = true;
        sprites = new SpriteImage[20];
        // Fills all 20 slots with empty sprites; getSprite and the pool size depend on this fixed
        // count of 20.
        for (int i = 19; i >= 0; i--) {
            sprites[i] = new SpriteImage();
        }
        level = new MapScreen();
        this.battle = new BattleScreen();
        intro = new IntroScreen();
        director = new LoadScene();
        // The director is attached before the intro's state is set and the first switch is made.
        director.attachTo(this);
        // 当前场景置为首场景，首场景初始化
        intro.setState((byte) 100);
        director.switchTo(null, intro);
    }

    /**
     * Any exception, such as a region lying outside the image, is swallowed, so a bad draw only
     * leaves a gap in the frame instead of ending the loop.
     */
    public void drawSprite(int x, int y, int width,
                           int height, int x1, int y1, int direction, int REF_TYPE,
                           SpriteImage sprite) {       // 绘制精灵
        // 从精灵的 (x1, y1) 处取区域，绘制到 (x, y)
        try
        {
            graphics.drawRegion(sprite.image, x1, y1, width, height,
                                direction, x, y, REF_TYPE);
        }
        catch(Exception e)
        {
        }
    }


    /**
     * Unlike drawSprite, it checks for a null image or graphics first and always uses no transform
     * with a top-left anchor.
     */
    public void drawSpriteAt(int x, int y, int width,
                             int height, int x1, int y1,
                             SpriteImage sprite) { // 不做变换地绘制精灵的指定区域
        if (sprite.image == null || this.graphics == null) {
            return;
        }

        try {
            graphics.drawRegion(sprite.image, x1, y1, width, height,
                                0, x, y, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
        }
    }

    /**
     * Scales value and sizeBase into pixels of defSize. With defSize 40 and MaxValue 100, a value
     * of 25 gives a 10-pixel bar and a sizeBase of 50 gives a 20-pixel offset. Nothing is drawn
     * once value reaches MaxValue. The black pass is offset one pixel to form a shadow under the
     * white one.
     */
    public void drawBar(int x, int y, int defSize, int sizeBase, int MaxValue,
                        int value) {
        if (value >= MaxValue) {
            return;
        }

        barHeight = defSize * value / MaxValue;
        barOffset = defSize * sizeBase / MaxValue;
        this.graphics.setColor(0);
        this.graphics.drawLine(x + 1, y, x + 1, y + defSize);
        this.graphics.fillRect(x - 1, y + barOffset + 1, 4, barHeight);
        this.graphics.setColor(0xffffff);
        this.graphics.drawLine(x, y, x, y + defSize);
        this.graphics.fillRect(x - 2, y + barOffset, 4, barHeight);
    }

    /**
     * Leaves the graphics color set to color afterwards.
     */
    public void drawShadowText(String str, int x, int y, int REF_TYPE,
                               int color, int color2) {
        // 首先绘制下面的影子
        this.graphics.setColor(color2);
        this.graphics.drawString(str, x + 1, y + 1, REF_TYPE);

        // 然后绘制真实颜色的文字
        this.graphics.setColor(color);
        this.graphics.drawString(str, x, y, REF_TYPE);
    }

    /**
     * Maps a random int onto the range min to max, inclusive. For example, min 1 and max 6 take
     * the value mod 6, giving 0 to 5, then add 1.
     */
    public static int randomRange(int min, int max) {
        int value = random.nextInt();
        if (value < 0) {
            value = -value;
        }

        return (value % (max + 1 - min) + min);
    }

    /**
     * Empties all 20 slots and zeroes both counters, so the next addSprite fills slot 0 again.
     */
    protected void resetSprites() {
        for (int i = sprites.length - 1; i >= 0; i--) {
            sprites[i].clear();
        }
        spriteCount = 0;
        cursor = 0;
    }

    public void render()                        // 游戏主循环的画图方法
    {
        // Skips the frame while ready is true, before the graphics exist, or when no scene is set.
        if (this.graphics == null || this.ready || scene == null) {
            return;
        }

        // Game logic runs first, and the back buffer is then copied to the screen rotated.
        scene.update();                               // 画图之前先进行游戏逻辑处理

        // 完成 Image->Screen 的转换
        getGraphics().drawRegion(offscreen, 0, 0, offscreen.getWidth(),
                                 offscreen.getHeight(),
                                 Sprite.TRANS_ROT270,
                                 0, 0,
                                 Graphics.TOP | Graphics.LEFT);

        // ready is true during the flush so that render skips drawing while the flush runs.
        this.ready = true;                            // 刷新期间不再绘制
        flushGraphics();                              // 强迫立即进行绘图
        this.ready = false;

        // pause clears gameThread, so run leaves its loop once this render returns.
        if (exitRequested == true)                    // 如退出标志被检测到，退出游戏
        {
            pause();
            app.notifyDestroyed();
        }
    }

    /**
     * Each call starts a new thread and replaces gameThread, so any earlier loop ends at its next
     * check.
     */
    public void start(int delay)                             // 启动主线程，开始游戏
    {
        frameDelay = delay;                           // 设置帧间隔

        gameThread = new Thread(this);
        gameThread.start();

        elapsedTime = System.currentTimeMillis() - pausedAt;
    }

    public void pause()                         // 暂停游戏
    {
        pausedAt = System.currentTimeMillis() - elapsedTime;
        gameThread = null;
    }

    /**
     * Rotates the four codes -1 to -4 among themselves: -1 becomes -4, -4 becomes -2, -2 becomes
     * -3 and -3 becomes -1. All other codes pass through unchanged.
     */
    private int mapKey(int keyCode)             // 将真实的按键值映射为虚拟的按键值
    {
        switch (keyCode) {
        case -4:
            return -2;

        case -3:
            return -1;

        case -2:
            return -3;

        case -1:
            return -4;
        }

        return keyCode;
    }

    /**
     * Returns null for any index outside 0 to 19 instead of throwing.
     */
    protected SpriteImage getSprite(int index)          // 按索引取精灵
    {
        if (index >= 0 && index < 20) {
            return sprites[index];
        } else {
            return null;
        }
    }

    protected void hideNotify()                 // 窗口被隐藏时的回调方法
    {
        // Setting hidden lets showNotify know it must restart the loop.
        hidden = true;
        pause();
    }

    protected void keyPressed(int keyCode)      // 当某个按键按下时的回调方法
    {
        scene.handleKey(mapKey(keyCode));
    }

    protected void keyReleased(int keyCode)     // 当某个按键释放时的回调方法
    {
        scene.handleKeyRelease(mapKey(keyCode));
    }

    /**
     * Precondition: fewer than 20 calls since the last resetSprites, because the slot index is not
     * bounds-checked.
     */
    protected SpriteImage addSprite(String filename)           // 添加精灵
    {
        sprites[spriteCount].loadImage(filename);
        spriteCount++;
        return sprites[spriteCount - 1];
    }

    /**
     * Cycles through slots 0 to spriteCount - 1. With three sprites, a cursor of 3 becomes 4,
     * wraps to 1 and returns slot 0.
     */
    protected SpriteImage nextSprite()                      // 循环取下一个精灵
    {
        cursor++;
        if (cursor > spriteCount) {
            cursor = 1;
        }

        return sprites[cursor - 1];
    }

    public void run()
    {
        // 主游戏循环方法
        Thread t = Thread.currentThread();

        try {
            // Waits on this for whatever is left of the frame time: a 20 ms render with a 50 ms
            // delay waits 30 ms. A slow frame only yields.
            while (t == gameThread) {
                long timeBeforeUpdate = System.currentTimeMillis();

                render();

                long timeAfterUpdate = System.currentTimeMillis()
                                       - timeBeforeUpdate;
                if (timeAfterUpdate < frameDelay) {
                    synchronized (this) {
                        wait(frameDelay - timeAfterUpdate);
                    }
                } else {
                    Thread.yield();
                }
            }
        } catch (InterruptedException e) {
        }
    }

    protected void showNotify()
    {
        // Clearing ready allows drawing again. The loop restarts only after a hide, because the
        // first show is started by showGame.
        this.ready = false;
        if (hidden) {
            hidden = false;
            start(this.scene.frameDelay);
        }
    }
}
