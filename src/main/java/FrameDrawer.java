/*
 * Draws a framed dialog box into the game screen's back-buffer graphics in three layers:
 * background, then edges, then corners, so that each later layer covers the one before. The
 * background is either tiled from GameData.tileSprite or, for type 1, blitted as a solid ARGB
 * block with alpha blending. The edges and corners are drawn from GameData.edgeSprite and
 * GameData.cornerSprite, using rotate and mirror transforms so that one image serves every side.
 * Those sprites must already be loaded before this is called.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class FrameDrawer {
    /**
     * Only type 1 uses bkColor. It is read as ARGB because drawRGB is called with alpha
     * processing, so the top byte sets how opaque the box is. Any other type tiles the sprite and
     * ignores bkColor.
     */
    public void drawFrame(GameScreen lc, int x, int y, int width,
                                 int height,
                                 int type, int bkColor) {
        // 绘制对话框
        int x2 = x, y2 = y, i;
        // Holds one int per pixel of the box, for example 100 by 40 gives 4000 entries, each set
        // to bkColor, and is passed to drawRGB with width as the scan length.
        int rebuildedRGB[] = null;
        if (type == 1) {
            rebuildedRGB = new int[width * height];
            for (i = 0; i < rebuildedRGB.length; i++) {
                rebuildedRGB[i] = bkColor;
            }
        }

        // Tiles whole sprites row by row. Math.min trims the last column and row: with tile width
        // 16, x 0 and width 40, tiles start at 0, 16 and 32, and the last draws only 8 pixels.
        if (type != 1) {
            // 绘制对话框主体背景，无半透明
            for (; y2 < y + height; y2 += GameData.tileSprite.getHeight()) {
                for (x2 = x; x2 < x + width; x2 += GameData.tileSprite.getWidth())
                    lc.drawSpriteAt(x2, y2,
                                    Math.min(GameData.tileSprite.getWidth(), x + width - x2),
                                    Math.min(GameData.tileSprite.getHeight(),
                                             y + height - y2), 0, 0,
                                    GameData.tileSprite);
            }
        }

        else {
            // 支持半透明
            lc.graphics.drawRGB(rebuildedRGB, 0, 0, x2, y2, width, height, true);
        }
        // Resets x2 and y2, which the background loop left past the box. The side edges then step
        // down by the edge sprite's width because the 90° rotation turns that width into the
        // vertical run and its height into the edge thickness. The right edge is placed at x +
        // width minus that thickness so it stays inside the box.
        x2 = x;
        y2 = y;

        // 绘制对话框边沿
        for (; y2 < y + height; y2 += GameData.edgeSprite.getWidth() * 1) {

            // 左边沿
            lc.drawSprite(x2, y2,
                          Math.min(GameData.edgeSprite.
                                   getWidth(), y + height - y2),
                          GameData.edgeSprite.getHeight(),
                          0, 0, Sprite.TRANS_ROT90,
                          Graphics.TOP | Graphics.LEFT, GameData.edgeSprite);

            // 右边沿
            lc.drawSprite(x2 + width -
                          GameData.edgeSprite.getHeight(), y2,
                          Math.min(GameData.edgeSprite.
                                   getWidth(), y + height - y2),
                          GameData.edgeSprite.getHeight(),
                          0, 0, Sprite.TRANS_ROT90,
                          Graphics.TOP | Graphics.LEFT, GameData.edgeSprite);
        }

        // Top and bottom edges use the sprite untransformed, stepping across by its width, with
        // the bottom strip placed so its lower side meets y + height.
        x2 = x;
        y2 = y;
        for (; x2 < x + width; x2 += GameData.edgeSprite.getWidth()) {
            // 上边沿
            lc.drawSpriteAt(x2, y2,
                            Math.min(GameData.edgeSprite.getWidth(),
                                     x + width -
                                     x2), GameData.edgeSprite.getHeight(),
                            0, 0,
                            GameData.edgeSprite);

            // 下边沿
            lc.drawSpriteAt(x2,
                            y2 + height -
                            GameData.edgeSprite.getHeight(),
                            Math.min(GameData.edgeSprite.getWidth(),
                                     x + width
                                     - x2),
                            GameData.edgeSprite.getHeight(),
                            0, 0,
                            GameData.edgeSprite);
        }

        // 绘制对话框四个角
        x -= 2;
        // Corners sit 2 pixels outside the box. After this shift, x + width + 4 - cornerWidth puts
        // a right corner's right side at the original x + width + 2. For example, x 10, width 100
        // and corner width 8 give x 8 and a corner at 104 that ends at 112. The other three
        // corners reuse the same image through mirror transforms.
        y -= 2;

        // 左上角
        lc.drawSpriteAt(x, y, GameData.cornerSprite.getWidth(),
                        GameData.cornerSprite.getHeight(),
                        0, 0, GameData.cornerSprite);

        // 右上角
        lc.drawSprite(x + width + 4 -
                      GameData.cornerSprite.getWidth(), y,
                      GameData.cornerSprite.getWidth(),
                      GameData.cornerSprite.getHeight(), 0,
                      0, Sprite.TRANS_MIRROR,
                      Graphics.TOP | Graphics.LEFT, GameData.cornerSprite);

        // 左下角
        lc.drawSprite(x, y + height + 4 -
                      GameData.cornerSprite.getHeight(),
                      GameData.cornerSprite.getWidth(),
                      GameData.cornerSprite.getHeight(), 0,
                      0, Sprite.TRANS_MIRROR_ROT180,
                      Graphics.TOP | Graphics.LEFT, GameData.cornerSprite);

        // 右下角
        lc.drawSprite(x + width + 4 -
                      GameData.cornerSprite.getWidth(),
                      y + height + 4 -
                      GameData.cornerSprite.getHeight(),
                      GameData.cornerSprite.getWidth(),
                      GameData.cornerSprite.getHeight(), 0, 0,
                      Sprite.TRANS_MIRROR_ROT90,
                      Graphics.TOP | Graphics.LEFT, GameData.cornerSprite);
    }
}
