/*
 * Shows a loading screen that adds the next scene's resources one per update, then hands the host
 * over to that scene. switchTo stores both scenes. When there is nothing to load it switches at
 * once; otherwise it installs itself as the host's scene with tickCount at zero. Each update draws
 * progress, but only when a previous scene exists, and then calls loadNextItem, which passes one
 * item path to host.addSprite. Once nothing is left to load, enterNext attaches and starts the
 * next scene.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LoadScene extends BaseScreen {
	BaseScreen prevScene;
	BaseScreen nextScene;
	int screenWidth;
	int screenHeight;
	int total;
	public LoadScene() {
		frameDelay = 10;
	}

	public void attachTo(GameScreen lc) {
		host = lc;
		screenWidth = host.screenHeight;
		screenHeight = host.screenWidth;
	}

	/**
	 * i is the number of items loaded so far and j is the total; switchTo installs this scene only
	 * with a positive total, so j is nonzero there.
	 */
	private void drawProgress(int i, int j) {
		host.graphics.setColor(0, 0, 0);
		host.graphics.fillRect(0, 0, screenWidth, screenHeight);
		host.graphics.setColor(200, 200, 200);
		host.graphics.setFont(Font.getDefaultFont());
		host.graphics.drawString("读取中...", screenWidth / 5,
				screenHeight / 2 - 4, Graphics.BOTTOM | Graphics.LEFT);
		host.graphics.drawRoundRect(screenWidth / 5,
				screenHeight / 2 + 10,
				screenWidth * 3 / 5, 20, 8, 8);
		// Example: screenWidth 320 gives an inner width of 189, so 3 of 6 items fill 94 pixels.
		host.graphics.fillRoundRect(screenWidth / 5 + 2,
				screenHeight / 2 + 10 + 2,
				(screenWidth * 3 / 5 - 3) * i / j,
				17, 8, 8);
	}

	public void handleKey(int keyCode) {
	}

	public void handleKeyRelease(int keyCode) {
	}

	public void reset() {
	}

	public void update() {
		if (prevScene != null) {
			drawProgress(tickCount, total);
		}

		// Progress is drawn before the load step, so the first frame shows an empty bar and the
		// last item loaded is never drawn as full.
		if (!loadNextItem()) {
			enterNext();
		}
	}

	public boolean switchTo(BaseScreen prev, BaseScreen next) {
		if (next == null) {
			return false;
		}
		prevScene = prev;
		nextScene = next;

		if (prevScene != null) {
			prevScene.reset();
			System.gc();
			System.gc();
			System.gc();
		}

		total = next.items.size();

		if (total <= 0) {
			enterNext();
		} else {
			host.scene = this;
			// tickCount serves as the count of items loaded so far.
			tickCount = 0;
		}

		return true;
	}

	private void enterNext() {
		if (nextScene != null) {
			// Pauses the host before the scene switch and restarts it with the next scene's
			// frameDelay.
			host.pause();
			nextScene.attachTo(host);
			host.scene = nextScene;
			host.start(host.scene.frameDelay);
		}
	}

	private boolean loadNextItem() {
		if (tickCount < total) {
			host.addSprite((String)nextScene.items.elementAt(tickCount));
			tickCount++;
			return true;
		}
		return false;
	}
}
