/*
 * Keeps a grid map built from tile frames cut out of sprite sheets, draws its two layers onto a
 * GameScreen, and answers collision queries on a finer grid of 4x4 subtiles per tile. addSheet
 * fills three lists side by side: sheets, per-frame references and per-frame subtile bitmaps. A
 * frame's position in the reference list is the tile number that layer cells and the low three
 * digits of tileCodes name. setLayers splits each raw cell value into a drawing index (value
 * modulo 1000) and keeps the raw value, whose thousands part is a category, for collision. Calls
 * need an order: setTileSize first, then addSheet, setLayers, setClipRect and setViewSize before
 * drawing, while findNeighbour and adjacentCode read tileCodes through readCode.
 */
import java.util.Vector;

public class TileMap {

    Vector sheets = null;
    /**
     * Subtile bitmaps indexed [subY][subX]; entry i belongs to tileRefs entry i, and a value above
     * zero marks that subtile as solid in readCode.
     */
    Vector tiles;
    /**
     * Each entry is a byte[3] of sheet index, frame number within that sheet and transform 0 to 7.
     */
    Vector tileRefs = null;
    /**
     * Per cell, the larger of the raw base and overlay values; modulo 1000 it names the tile,
     * divided by 1000 it is the category readCode reports.
     */
    int[][] tileCodes;
    byte tileHeight;
    byte tileWidth;
    /**
     * A quarter of the tile size, set by setTileSize, matching the 4x4 subtile bitmaps.
     */
    byte subTileHeight;
    byte subTileWidth;
    int clipHeight;
    int[][] baseLayer;
    int[][] overlayLayer;
    int clipWidth;
    int clipStartCol;
    int clipStartRow;
    int viewHeight;
    int clipX;
    int viewWidth;
    int clipY;
    int columns;
    int rows;
    int viewX;
    int viewY;
    int[][] mask;
    int startCol;
    int startRow;
    int visibleCols;
    int visibleRows;
    /**
     * Last column and row kept by setClipRect; they stay 0 until it runs, so drawLayer draws at
     * most column 0 and row 0.
     */
    int endCol;
    int endRow;

    /**
     * Tile size is left at zero, so setTileSize must run before addSheet, setViewSize or drawing,
     * which all divide by it.
     */
    public TileMap() {
        // Initialize vectors and primitive values
        tiles = null;
        columns = 0;
        rows = 0;
        clipStartCol = 0;
        clipStartRow = 0;
        endCol = 0;
        endRow = 0;
        clipX = 0;
        clipY = 0;
        clipWidth = 0;
        clipHeight = 0;
        viewX = 0;
        viewY = 0;
        viewWidth = 0;
        viewHeight = 0;
        baseLayer = null;
        overlayLayer = null;
        tileCodes = null;
        mask = null;

        // Initialize vectors
        sheets = new Vector();
        tileRefs = new Vector();
        tiles = new Vector();

        // Initialize tile dimensions
        tileHeight = 0;
        tileWidth = 0;
        subTileHeight = 0;
        subTileWidth = 0;
    }

    public void addSheet(SpriteImage sprite, byte[][][] subTiles, String mask) {
        sheets.addElement(sprite);
        // Partial frames at the right and bottom edges are dropped; a 64x32 sheet with 16x16 tiles
        // gives 4 * 2 = 8 frames.
        int tilesPerRow = sprite.width / tileWidth;
        int tilesPerColumn = sprite.height / tileHeight;

        int c;
        int totalTiles = tilesPerRow * tilesPerColumn;
        for (c = 0; c < totalTiles; c++) {
            byte[] ref = new byte[3];
            // The frame number is local to this sheet, because drawLayer uses it to find the
            // frame's position on that sheet.
            ref[0] = (byte) (sheets.size() - 1);
            ref[1] = (byte) c;
            ref[2] = 0;
            tileRefs.addElement(ref);

            // One tiles entry is added per reference so both lists keep the same indices; without
            // bitmaps the frame gets an all-zero grid, which readCode reads as open.
            if (subTiles != null) {
                tiles.addElement(subTiles[c]);
            } else {
                tiles.addElement(new byte[4][4]);
            }
        }

        // The mask holds 10-character records: two digits naming a frame of this sheet, then eight
        // 0/1 flags for transforms 0 to 7. For "0310000001", frame 3 gets extra entries with
        // transforms 0 and 7.
        totalTiles = mask.length() / 10;

        for (int alpha = 0; alpha < totalTiles; alpha++) {
            c = Byte.parseByte(mask.substring(alpha * 10, alpha * 10 + 2));
            String maskData = mask.substring(alpha * 10 + 2, alpha * 10 + 10);

            for (int x = 0; x < 8; x++) {
                // Each set flag appends a new tile number, so tile numbers of later sheets depend
                // on the masks of all earlier sheets.
                if (Byte.parseByte(maskData.substring(x, x + 1)) == 1) {
                    byte[] ref = new byte[3];
                    ref[0] = (byte) (sheets.size() - 1);
                    ref[1] = (byte) c;
                    ref[2] = (byte) x;
                    tileRefs.addElement(ref);

                    if (subTiles != null) {
                        tiles.addElement(this.transformTile(subTiles[c], x));
                    } else {
                        tiles.addElement(new byte[4][4]);
                    }
                }
            }
        }

    }

    /**
     * Looks for a side step when the edge ahead is blocked. For direction 1 or 3 it shifts the box
     * up, then down, by speed and then 2 * speed pixels; for 0 or 2 it shifts left, then right. It
     * returns the first free side as a direction (0 up, 1 right, 2 down, 3 left) or -1. With speed
     * 2 and direction 1 the tries are y - 2, y + 2, y - 4, y + 4.
     */
    public byte findNeighbour(int x, int y, int w, int h, int speed, byte direction) {
        byte whichWay = -1;
        byte checkRange = 2;
        switch (direction) {
            case 1:
            case 3:
                for (int c = 1; c <= checkRange; ++c) {
                    if (this.isWalkable(this.adjacentCode(x, y - speed * c, w, h, direction))) {
                        whichWay = 0;
                        break;
                    }
                    if (this.isWalkable(this.adjacentCode(x, y + speed * c, w, h, direction))) {
                        whichWay = 2;
                        break;
                    }
                }
                break;
            case 0:
            case 2:
                for (int c = 1; c <= checkRange; ++c) {
                    if (this.isWalkable(this.adjacentCode(x - speed * c, y, w, h, direction))) {
                        whichWay = 3;
                        break;
                    }
                    if (this.isWalkable(this.adjacentCode(x + speed * c, y, w, h, direction))) {
                        whichWay = 1;
                        break;
                    }
                }
        }
        return whichWay;
    }


    /**
     * Draws the frame of tile number 0 under every visible cell first, so base cells whose value
     * is out of range still show that frame.
     */
    public void drawBase(GameScreen screen, int viewX, int viewY) {
        this.drawLayer(this.baseLayer, screen, viewX, viewY, true);
    }

    /**
     * The last drawn column and row are limited by the clip rect from setClipRect. A frame is
     * found row by row on its sheet, as addSheet numbers them.
     */
    private void drawLayer(int[][] data, GameScreen screen, int viewX, int viewY, boolean draw_base) {
        this.viewX = viewX;
        this.viewY = viewY;
        // The first column and row come from the view offset alone; the two spare columns and rows
        // from setViewSize cover the partly shown tiles at the edges.
        startCol = this.viewX / tileWidth;
        startRow = this.viewY / tileHeight;

        int endCol = Math.min(this.endCol, startCol + visibleCols - 1);
        int endRow = Math.min(this.endRow, startRow + visibleRows - 1);

        byte[] info = null;
        SpriteImage sheet = null;
        int perRow;

        for (int y = startRow; y <= endRow; ++y) {
            for (int x = startCol; x <= endCol; ++x) {
                if (draw_base) {
                    info = (byte[]) tileRefs.elementAt(0);
                    sheet = (SpriteImage) this.sheets.elementAt(info[0]);
                    // Math.max keeps perRow at 1 when a sheet is narrower than one tile, so the
                    // division and modulo below never divide by zero.
                    perRow = Math.max(1, sheet.width / tileWidth);
                    // Frame 6 on a 64-pixel-wide sheet with 16-pixel tiles has perRow 4, so it is
                    // cut at x = 6 % 4 * 16 = 32 and y = 6 / 4 * tileHeight; info[2] passes the
                    // transform.
                    screen.drawSprite(x * tileWidth - this.viewX, y * tileHeight - this.viewY, tileWidth, tileHeight, info[1] % perRow * tileWidth, info[1] / perRow * tileHeight, info[2], 20, sheet);
                }
                // Negative or too large values, such as -1, leave the cell undrawn by this layer.
                if (data[y][x] >= 0 && data[y][x] < tileRefs.size()) {
                    info = (byte[]) this.tileRefs.elementAt(data[y][x]);
                    sheet = (SpriteImage) this.sheets.elementAt(info[0]);
                    perRow = Math.max(1, sheet.width / tileWidth);
                    screen.drawSprite(x * tileWidth - this.viewX, y * tileHeight - this.viewY, tileWidth, tileHeight, info[1] % perRow * tileWidth, info[1] / perRow * tileHeight, info[2], 20, sheet);
                }
            }
        }
    }

    /**
     * Draws only the overlay cells, with no background frame; calling it after drawBase puts these
     * frames on top.
     */
    public void drawOverlay(GameScreen screen, int viewX, int viewY) {
        this.drawLayer(this.overlayLayer, screen, viewX, viewY, false);
    }

    /**
     * Reads the strip of subtiles just outside one edge of a w by h box at pixel (x, y): above for
     * 0, right for 1, below for 2, left for 3. Top and bottom strips run right for w /
     * subTileWidth subtiles, side strips run down for h / subTileHeight. Returns -1 when the strip
     * is off the map or whichWay is unknown.
     */
    public int adjacentCode(int x, int y, int w, int h, byte whichWay) {
        int tileX = x / tileWidth;
        int tileY = y / tileHeight;
        int subX = x % tileWidth / subTileWidth;
        int subY = y % tileHeight / subTileHeight;
        int subCount;
        switch (whichWay) {
            case 0:
                // subCount must be at least 1, since readCode reads its first slot after its try
                // block.
                subCount = w / subTileWidth;
                if (y - subTileHeight < 0) {
                    return -1;
                }
                // With 16-pixel tiles and 4-pixel subtiles, y = 18 reads at y = 14: tile row 0,
                // subtile row 14 % 16 / 4 = 3.
                tileY = (y - subTileHeight) / tileHeight;
                subY = ((y - subTileHeight) % tileHeight / subTileHeight);

                return readCode(tileX, subX, tileY, subY, subCount, 1);
            case 2:
                subCount = w / subTileWidth;
                tileX = x / tileWidth;
                tileY = (y + h) / tileHeight;
                if (tileY >= this.rows) {
                    return -1;
                }
                subX = x % tileWidth / subTileWidth;
                subY = ((y + h) % tileHeight / subTileHeight);
                return readCode(tileX, subX, tileY, subY, subCount, 1);
            case 1:
                subCount = h / subTileHeight;
                tileX = (x + w) / tileWidth;
                if (tileX >= this.columns) {
                    return -1;
                }
                subX = (x + w) % tileWidth / subTileWidth;
                // Side strips start at the box's own tile row and subtile row, computed before the
                // switch.
                return readCode(tileX, subX, tileY, subY, subCount, 2);
            case 3:
                subCount = h / subTileHeight;
                tileX = x / tileWidth;
                if (x - subTileWidth < 0) {
                    return -1;
                }
                tileX = (x - subTileWidth) / tileWidth;
                subX = ((x - subTileWidth) % tileWidth / subTileWidth);
                return readCode(tileX, subX, tileY, subY, subCount, 2);
        }
        return -1;
    }

    /**
     * Clears all sheets, tiles, layers and view state along with the size, so sheets and layers
     * must be loaded again after it.
     */
    public void setTileSize(byte w, byte h) {
        this.sheets.removeAllElements();
        this.tileRefs.removeAllElements();
        this.tiles.removeAllElements();
        tileWidth = w;
        tileHeight = h;
        subTileWidth = (byte) (tileWidth / 4);
        subTileHeight = (byte) (tileHeight / 4);
        baseLayer = null;
        overlayLayer = null;
        tileCodes = null;
        mask = null;

        rows = 0;
        columns = 0;
        clipY = 0;
        clipStartRow = 0;
        endRow = 0;
        endCol = 0;
        clipX = 0;
        clipStartCol = 0;
        clipHeight = 0;
        clipWidth = 0;
        viewX = 0;
        viewY = 0;
        viewWidth = 0;
        viewHeight = 0;
        startRow = 0;
        startCol = 0;
        visibleRows = 0;
        visibleCols = 0;
    }

    /**
     * True for 0 and for codes 1000 to 1999 or 5000 to 5999; all other values are false, including
     * -1, whose quotient is 0. So 1500 passes but 1 does not.
     */
    private boolean isWalkable(int code) {
        if (code == 0) {
            return true;
        }
        switch (code / 1000) {
            case 1:
            case 5:
                return true;
            case 0:
            case 2:
            case 3:
            case 4:
        }
        return false;
    }

    /**
     * Collects count subtile values starting at (x, subX, y, subY), moving right for dir 1 or down
     * for dir 2, and crossing into the next tile after subtile 3. It returns -1 if any value is
     * blocked, else the largest.
     */
    private int readCode(int x, int subX, int y, int subY, int count, int dir) {
        int[] cc = new int[count];

        try {
            // Tile index is the code modulo 1000
            int tile = tileCodes[y][x] % 1000;
            int m = 0;

            // Check each subtile
            for (int i = 0; i < count; i++) {
                // Tile -1 reads as open (0) and -2 as blocked (-1) without a bitmap; tile 0 with a
                // code above 1000 reports its category, so 3000 gives 3.
                if (tile == -1) {
                    cc[i] = 0;
                } else if (tile == -2) {
                    cc[i] = -1;
                } else if (tile == 0 && tileCodes[y][x] > 1000) {
                    cc[i] = tileCodes[y][x] / 1000;
                } else {
                    // Look up the subtile code from the subtile bitmap
                    m = ((byte[][]) tiles.elementAt(tile))[subY][subX];
                    if (m > 0) {
                        cc[i] = tileCodes[y][x] / 1000;
                        if (cc[i] == 0) {
                            cc[i] = -1;
                        }
                    } else {
                        cc[i] = m;
                    }
                }

                // Advance to the next subtile
                switch (dir) {
                    case 1:
                        subX++;
                        if (subX >= 4) {
                            subX = 0;
                            // Move to the next tile
                            if (i < count - 1) {
                                x++;
                                tile = tileCodes[y][x] % 1000;
                            }
                        }
                        break;
                    case 2:
                        subY++;
                        if (subY >= 4) {
                            subY = 0;
                            // Move to the next tile
                            if (i < count - 1) {
                                y++;
                                tile = tileCodes[y][x] % 1000;
                            }
                        }
                        break;
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            return -1;
        }

        // Return the highest tile code
        int result = cc[0];

        // Any blocked subtile blocks the whole check
        if (result == -1) {
            return -1;
        }
        // Values 0, 2, 0 give 2, while 0, -1, 5 give -1.
        for (int i = 1; i < count; i++) {
            result = Math.max(result, cc[i]);

            if (cc[i] == -1) {
                return -1;
            }
        }

        return result;
    }

    public void setViewSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // A 176-pixel view with 16-pixel tiles gives 176 / 16 + 2 = 13 columns; the extra two
        // cover a view that starts part way into a tile.
        visibleCols = this.viewWidth / tileWidth + 2;
        visibleRows = this.viewHeight / tileHeight + 2;
    }

    public void setMask(int[][] mask) {
        this.mask = mask;
    }

    /**
     * Size comes from base, so overlay must be at least as large. Base 1003 with overlay 2 gives
     * base 3, overlay 2 and code 1003, so the larger category wins. Must follow setTileSize, which
     * clears these arrays.
     */
    public void setLayers(int[][] base, int[][] overlay) {
        this.columns = base[0].length;
        this.rows = base.length;
        this.baseLayer = new int[this.rows][this.columns];
        this.overlayLayer = new int[this.rows][this.columns];
        this.tileCodes = new int[this.rows][this.columns];

        for (int j = 0; j < this.rows; ++j) {
            for (int i = 0; i < this.columns; ++i) {
                this.baseLayer[j][i] = base[j][i] % 1000;
                this.overlayLayer[j][i] = overlay[j][i] % 1000;
                this.tileCodes[j][i] = Math.max(base[j][i], overlay[j][i]);
            }
        }
    }

    /**
     * Clamps to the map, so it needs setLayers first for rows and columns. With 20 columns,
     * startCol -2 and endCol 30 become 0 and 19, and clipWidth is 20 * tileWidth. drawLayer reads
     * only endCol and endRow.
     */
    public void setClipRect(int startCol, int endCol, int startRow, int endRow) {
        this.clipStartCol = Math.max(0, startCol);
        this.clipStartRow = Math.max(0, startRow);
        this.endCol = Math.min(columns - 1, endCol);
        this.endRow = Math.min(rows - 1, endRow);
        this.clipX = this.clipStartCol * tileWidth;
        this.clipY = this.clipStartRow * tileHeight;
        this.clipWidth = (this.endCol - this.clipStartCol + 1) * tileWidth;
        this.clipHeight = (this.endRow - this.clipStartRow + 1) * tileHeight;
    }

    /**
     * Builds a flipped or turned copy of a subtile bitmap: 1 reverses the rows, 2 reverses each
     * row, 3 does both; 4 transposes, 5 and 6 are quarter turns in opposite directions, 7
     * transposes about the other diagonal. 0 and unknown values return the source array itself.
     */
    private byte[][] transformTile(byte[][] source, int xform) {
        int tileWidth = source[0].length;
        int tileHeight = source.length;
        byte[][] result = null;
        switch (xform) {
            default:
                return source;
            case 0:
                return source;
            case 1:
                result = new byte[tileHeight][tileWidth];
                for (int y = tileHeight - 1; y >= 0; --y) {
                    for (int x = tileWidth - 1; x >= 0; --x) {
                        result[tileHeight - y - 1][x] = source[y][x];
                    }
                }
                return result;
            case 2:
                result = new byte[tileHeight][tileWidth];
                for (int y = tileHeight - 1; y >= 0; --y) {
                    for (int x = tileWidth - 1; x >= 0; --x) {
                        result[y][tileWidth - x - 1] = source[y][x];
                    }
                }
                return result;
            case 3:
                result = new byte[tileHeight][tileWidth];
                for (int y = tileHeight - 1; y >= 0; --y) {
                    for (int x = tileWidth - 1; x >= 0; --x) {
                        result[tileHeight - y - 1][tileWidth - x - 1] = source[y][x];
                    }
                }
                return result;
            case 4:
                // Cases 4 to 7 make tileWidth rows of tileHeight values, so square bitmaps such as
                // 4x4 keep their shape.
                result = new byte[tileWidth][tileHeight];
                for (int y = tileHeight - 1; y >= 0; --y) {
                    for (int x = tileWidth - 1; x >= 0; --x) {
                        result[x][y] = source[y][x];
                    }
                }
                return result;
            case 5:
                result = new byte[tileWidth][tileHeight];
                for (int y = tileHeight - 1; y >= 0; --y) {
                    for (int x = tileWidth - 1; x >= 0; --x) {
                        result[x][tileHeight - y - 1] = source[y][x];
                    }
                }
                return result;
            case 6:
                result = new byte[tileWidth][tileHeight];
                for (int y = tileHeight - 1; y >= 0; --y) {
                    for (int x = tileWidth - 1; x >= 0; --x) {
                        result[tileWidth - x - 1][y] = source[y][x];
                    }
                }
                return result;
            case 7:
                result = new byte[tileWidth][tileHeight];
                for (int y = tileHeight - 1; y >= 0; --y) {
                    for (int x = tileWidth - 1; x >= 0; --x) {
                        result[tileWidth - x - 1][tileHeight - y - 1] = source[y][x];
                    }
                }
                return result;
        }
    }

}
