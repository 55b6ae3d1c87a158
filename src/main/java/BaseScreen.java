/*
 * Holds screen-size values and a one-shot pending value shared by all screens, and declares the
 * members each concrete screen implements. screenWidth and screenHeight are copied from
 * GameScreen's height and width fields respectively when the class loads.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

abstract class BaseScreen {
    static int screenWidth = GameScreen.screenHeight;
    static int screenHeight = GameScreen.screenWidth;
    static int halfWidth;
    static int halfHeight;

    static int pendingValue = 0;
    private static int lastValue = 0;

    static {
        // The halves are computed once, so later changes to screenWidth or screenHeight do not
        // update them.
        halfWidth = screenWidth / 2;
        halfHeight = screenHeight / 2;
    }

    public BaseScreen() {
    }

    GameScreen host;
    Graphics graphics;
    public abstract void attachTo(GameScreen screen);
    public abstract void handleKey(int keyCode);
    public abstract void handleKeyRelease(int keyCode);
    public abstract void reset();
    byte state;
    int frameDelay = 0;
    Vector items;
    int tickCount;
    public abstract void update();

    /**
     * Hands out the pending value and clears it, so each value is read once: with pendingValue 5
     * the first call returns 5, the next returns 0.
     */
    protected static int takePending() {
        lastValue = pendingValue;
        pendingValue = 0;
        return lastValue;
    }
}
