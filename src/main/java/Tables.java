/**
 * The map tile sheets, maps 0 to 8 and the wandering-monster groups. A sheet is {image, transform
 * mask} with one 4x4 collision grid per frame (1 solid), or null for a sheet that is all open. A
 * layer cell is event * 1000 + tile, tile 0 the open ground and 9 the tree. maskLayer lists the
 * entry points and objectList rows are {tileX, tileY, link * 1000 + kind * 100 + NpcSprite type}.
 */
public class Tables {
	/** The battle background (BattleScreen map index) of each map. */
	static final int[] battleMaps = {0, 0, 0, 3, 3, 2, 2, 1, 1};

	/** The enemy types a wandering monster on each map may bring. */
	static final int[][] groupMembers = {
		{1, 2}, {1, 2, 3}, {1}, {2, 3, 4}, {3, 4}, {4, 5}, {4, 5}, {5, 6}, {5, 6}
	};

	/**
	 * Row i is {image path, transform mask} and pairs with entry i of tileSheetCodes, so a new
	 * sheet must go into both arrays at the same index.
	 */
	static final String[][] tileSheetNames = {{"/grass.png", ""}, {"/tree.png", ""}};
	/**
	 * Sheet 0 is null, so grass never blocks; sheet 1 has a single frame whose 4x4 grid is all 1,
	 * so a tree cell is solid over its whole area.
	 */
	static final byte[][][][] tileSheetCodes = {
		null,
		{{{1, 1, 1, 1}, {1, 1, 1, 1}, {1, 1, 1, 1}, {1, 1, 1, 1}}}
	};

	/**
	 * Indexes into tileSheetNames and tileSheetCodes for the sheets map 0 draws with; every map
	 * here uses both sheets.
	 */
	static final byte[] sheetIndexes0 = {0, 1};
	/**
	 * Ten rows of twelve columns, read as [row][column]. The border is tree 9 except at row 9,
	 * column 10, where 1010000 splits into event 1010 times 1000 plus tile 0, open ground.
	 */
	static final int[][] baseLayer0 = {
		{9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 9, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 9, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 9, 0, 9},
		{9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 1010000, 9},
	};
	/**
	 * Every cell is -1, so no overlay tile is set. Maps 1 to 8 point at this same array, so
	 * changing a cell here changes all nine maps.
	 */
	static final int[][] overlayLayer0 = {
		{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
		{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
		{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
		{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
		{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
		{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
		{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
		{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
		{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
		{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
	};
	/**
	 * Pairs are {column, row}: {10, 8} is the open cell just above the event cell at column 10,
	 * row 9, and {5, 5} lies in the open middle.
	 */
	static final int[][] maskLayer0 = {{5, 5}, {10, 8}};
	/**
	 * Maps 1 to 8 share this array object rather than holding copies of their own.
	 */
	static final int[] clipBounds0 = {0, 0, 0, 0};
	/**
	 * 2020006 reads as link 2020 times 1000, plus kind 0 times 100, plus NpcSprite type 6. Each
	 * object here stands on an open ground cell of baseLayer0.
	 */
	static final int[][] objectList0 = {
		{9, 2, 2020006},
		{3, 3, 2000004},
		{5, 3, 2010005},
		{2, 6, 4000003},
		{4, 6, 4010003},
		{7, 5, 3000002},
		{3, 8, 3000002},
	};

	static final byte[] sheetIndexes1 = {0, 1};
	/**
	 * Three event cells break the border: row 4 at columns 0 and 11, and row 9 at column 5.
	 */
	static final int[][] baseLayer1 = {
		{9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 9, 0, 0, 0, 0, 0, 0, 0, 9},
		{1001000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1030000},
		{9, 0, 0, 0, 0, 0, 0, 0, 9, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 9, 9, 9, 9, 1020000, 9, 9, 9, 9, 9, 9},
	};
	/**
	 * Shared with map 0, like the clip bounds below.
	 */
	static final int[][] overlayLayer1 = overlayLayer0;
	/**
	 * Each entry is the open cell just inside one event cell: {1, 4} beside column 0, {5, 8} above
	 * row 9 and {10, 4} beside column 11.
	 */
	static final int[][] maskLayer1 = {{1, 4}, {5, 8}, {10, 4}};
	static final int[] clipBounds1 = clipBounds0;
	/**
	 * 3000002 splits into link 3000, kind 0 and NpcSprite type 2; it is the only object value this
	 * map uses.
	 */
	static final int[][] objectList1 = {
		{4, 2, 3000002},
		{7, 2, 3000002},
		{7, 6, 3000002},
	};

	static final byte[] sheetIndexes2 = {0, 1};
	/**
	 * The one event cell is in the top border, at row 0, column 5.
	 */
	static final int[][] baseLayer2 = {
		{9, 9, 9, 9, 9, 1011000, 9, 9, 9, 9, 9, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 9, 0, 0, 0, 0, 0, 0, 9, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 9, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
	};
	static final int[][] overlayLayer2 = overlayLayer0;
	/**
	 * {5, 1} is the open cell directly below that top event cell.
	 */
	static final int[][] maskLayer2 = {{5, 1}};
	static final int[] clipBounds2 = clipBounds0;
	/**
	 * The second row splits into link 2030, kind 0 and type 1; both positions are open ground.
	 */
	static final int[][] objectList2 = {
		{8, 5, 4020003},
		{3, 5, 2030001},
	};

	static final byte[] sheetIndexes3 = {0, 1};
	/**
	 * From here through map 7 the layout repeats: event cells at row 4 in columns 0 and 11, with a
	 * few single trees inside.
	 */
	static final int[][] baseLayer3 = {
		{9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 9, 0, 0, 0, 0, 0, 0, 9},
		{1012000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1040000},
		{9, 0, 0, 0, 0, 0, 0, 9, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
	};
	static final int[][] overlayLayer3 = overlayLayer0;
	/**
	 * {1, 4} and {10, 4} are the open cells beside those two side event cells.
	 */
	static final int[][] maskLayer3 = {{1, 4}, {10, 4}};
	static final int[] clipBounds3 = clipBounds0;
	static final int[][] objectList3 = {
		{5, 2, 3000002},
		{8, 7, 3000002},
	};

	static final byte[] sheetIndexes4 = {0, 1};
	/**
	 * Event values 1031000 and 1050000 both end in tile 0, so the cells draw as open ground.
	 */
	static final int[][] baseLayer4 = {
		{9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 9, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{1031000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1050000},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 9, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
	};
	static final int[][] overlayLayer4 = overlayLayer0;
	static final int[][] maskLayer4 = {{1, 4}, {10, 4}};
	static final int[] clipBounds4 = clipBounds0;
	static final int[][] objectList4 = {
		{6, 2, 3000002},
		{3, 7, 3000002},
		{9, 5, 3000002},
	};

	static final byte[] sheetIndexes5 = {0, 1};
	/**
	 * Trees inside sit at row 2, column 2 and row 6, column 5; objects must avoid them.
	 */
	static final int[][] baseLayer5 = {
		{9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 9, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{1041000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1060000},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 9, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
	};
	static final int[][] overlayLayer5 = overlayLayer0;
	static final int[][] maskLayer5 = {{1, 4}, {10, 4}};
	static final int[] clipBounds5 = clipBounds0;
	/**
	 * Its first row repeats the first row of objectList0, the same link, kind and type at column
	 * 9, row 2.
	 */
	static final int[][] objectList5 = {
		{9, 2, 2020006},
		{5, 2, 3000002},
		{8, 7, 3000002},
	};

	static final byte[] sheetIndexes6 = {0, 1};
	static final int[][] baseLayer6 = {
		{9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 9, 0, 0, 0, 0, 9},
		{1051000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1070000},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 9, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
	};
	static final int[][] overlayLayer6 = overlayLayer0;
	static final int[][] maskLayer6 = {{1, 4}, {10, 4}};
	static final int[] clipBounds6 = clipBounds0;
	static final int[][] objectList6 = {
		{4, 2, 3000002},
		{8, 7, 3000002},
	};

	static final byte[] sheetIndexes7 = {0, 1};
	/**
	 * Side event cells 1061000 and 1080000 at row 4; inner trees at row 2, column 8 and row 7,
	 * column 4.
	 */
	static final int[][] baseLayer7 = {
		{9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 9, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{1061000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1080000},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 9, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
	};
	static final int[][] overlayLayer7 = overlayLayer0;
	static final int[][] maskLayer7 = {{1, 4}, {10, 4}};
	static final int[] clipBounds7 = clipBounds0;
	static final int[][] objectList7 = {
		{5, 2, 3000002},
		{2, 6, 3000002},
		{9, 5, 3000002},
	};

	static final byte[] sheetIndexes8 = {0, 1};
	/**
	 * Only one event cell, at row 4, column 0; column 11 of that row is tree 9.
	 */
	static final int[][] baseLayer8 = {
		{9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{1071000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 9, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 9, 0, 9},
		{9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
		{9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
	};
	static final int[][] overlayLayer8 = overlayLayer0;
	/**
	 * {1, 4} is the open cell beside the event cell at column 0; {10, 4} is open ground beside the
	 * tree at column 11.
	 */
	static final int[][] maskLayer8 = {{1, 4}, {10, 4}};
	static final int[] clipBounds8 = clipBounds0;
	/**
	 * Both objects stand on open ground: column 6, row 2 and column 8, row 7.
	 */
	static final int[][] objectList8 = {
		{6, 2, 3000002},
		{8, 7, 3000002},
	};
}
