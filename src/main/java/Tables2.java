/**
 * Maps 1 and 2, laid out as in Tables, and the map tile sheets: {image, transform mask} with one
 * 4x4 collision grid per frame (1 solid), or null for a sheet that is all open.
 */
public class Tables2 {
	static final String[][] tileSheetNames = {{"/grass.png", ""}, {"/tree.png", ""}};
	static final byte[][][][] tileSheetCodes = {
		null,
		{{{1, 1, 1, 1}, {1, 1, 1, 1}, {1, 1, 1, 1}, {1, 1, 1, 1}}}
	};

	static final byte[] sheetIndexes1 = {0, 1};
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
	static final int[][] overlayLayer1 = Tables.overlayLayer0;
	static final int[][] maskLayer1 = {{1, 4}, {5, 8}, {10, 4}};
	static final int[] clipBounds1 = Tables.clipBounds0;
	static final int[][] objectList1 = {
		{4, 2, 3000002},
		{7, 2, 3000002},
		{7, 6, 3000002},
	};

	static final byte[] sheetIndexes2 = {0, 1};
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
	static final int[][] overlayLayer2 = Tables.overlayLayer0;
	static final int[][] maskLayer2 = {{5, 1}};
	static final int[] clipBounds2 = Tables.clipBounds0;
	static final int[][] objectList2 = {
		{8, 5, 4020003},
		{3, 5, 2030001},
	};
}
