/*
 * Keeps per-effect data in parallel tables indexed by effect index, plus small instances that
 * record which effect was added to a caller's Vector. addEffect appends such records, and
 * collectEffects turns a Vector of them into a ListMenu whose entries are keyed by effect index.
 */
import java.util.Vector;

public class WareEffect {
	public int index;
	public int count;

	/**
	 * Each table has one entry per effect index 0 to 6, and an index outside that range throws on
	 * lookup.
	 */
	public static final int[] targetStats = {
		2, 2, 2, 2, 2, 2, 2
	};
	public static final int[] damageValues = {
		-30, -40, -50, -100, -80, -150, -25
	};
	public static final int[] mpCosts = {
		-10, -15, -20, -50, -30, -60, 0
	};
	public static final int[] targetSides = {
		2, 2, 2, 3, 2, 3, 0
	};
	public static final int[] hitStates = {
		7, 7, 7, 7, 7, 7, 7
	};
	public static final int[][] directionPairs = {
		{1, -1}, {1, -1}, {1, -1}, {1, -1}, {1, -1}, {1, -1}, {1, -1}
	};
	public static final int[] castsInPlace = {
		1, 1, 1, 1, 1, 1, 0
	};

	/**
	 * Entry 6 has a null image path, unlike the other six.
	 */
	public static String[] effectPaths = {
		"/wareffect/banyuedao.png",
		"/wareffect/huoyandao.png",
		"/wareffect/xuanbingyin.png",
		"/wareffect/pobingshu.png",
		"/wareffect/diyuzhihuo.png",
		"/wareffect/baoliehuoyan.png",
		null
	};
	public static int[][] frameData = {
		{0}, {0}, {0}, {0}, {0}, {0}, {0}
	};

	public static int[] skillValues = {
		38, 27, 51, 84, 35, 94, 0
	};
	public static int[] durations = {
		24, 18, 29, 71, 25, 70, 0
	};

	public WareEffect(int index) {
		this.index = index;
		count = 1;
	}

	/**
	 * Always appends a new instance. It returns that instance's count of 1 only when the Vector
	 * was empty, and 0 otherwise.
	 */
	public static int addEffect(Vector wareffects, int index) {
		if (wareffects.size() == 0) {
			wareffects.addElement(new WareEffect(index));
			return ((WareEffect)wareffects.elementAt(0)).count;
		} else {
			wareffects.addElement(new WareEffect(index));
		}
		return 0;
	}

	public static ListMenu collectEffects(Vector wareffects, int filter) {
		ListMenu list = new ListMenu();
		int index = 0;

		// directionPairs is indexed by effect index; with every row {1, -1}, a filter of 1 or -1
		// adds each effect once, counted as |mpCosts|, e.g. 50 for effect 3.
		for (int i = 0; i < wareffects.size(); i++) {
			// Repeated effect indices merge into one ListMenu entry through addEntry, which raises
			// that entry's count by one.
			index = ((WareEffect)wareffects.elementAt(i)).index;
			for (int j = 0; j < directionPairs[index].length; j++) {
				if (directionPairs[index][j] == filter) {
					list.addEntry(index, GameData.skillNames[index],
							Math.abs(mpCosts[index]));
				}
			}
		}
		return list;
	}
}
