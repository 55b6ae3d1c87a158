import java.util.Vector;

/**
 * Associates an integer key with a count, with helpers that keep
 * such pairs in a Vector.
 */
public class KeyCounter
{
	public int key, count;

	public KeyCounter(int k)
	{
		key = k;
		count = 1;
	}

	//adds one to the count for the key, adding a new entry if none exists
	public static int increment(Vector v, int key)
	{
		if (v.size() == 0)
		{
			v.addElement(new KeyCounter(key));
			KeyCounter newKc = (KeyCounter) v.elementAt(0);
			return newKc.count;
		}
		// Keys stay unique because an entry is only appended when no match exists.
		for (int i = 0; i < v.size(); i++)
		{
			KeyCounter kc = (KeyCounter) v.elementAt(i);
			if (key == kc.key)
			{
				kc.count++;
				return kc.count;
			}
		}
		// New entries start at 1.
		v.addElement(new KeyCounter(key));
		KeyCounter newKc = (KeyCounter) v.elementAt(v.size() - 1);
		return newKc.count;
	}

	//takes one from the count for the key; returns 0 if the key is absent
	public static int decrement(Vector v, int key)
	{
		if (v.size() == 0)
			return 0;
		for (int i = 0; i < v.size(); i++)
		{
			KeyCounter kc = (KeyCounter) v.elementAt(i);
			if (key == kc.key)
			{
				kc.count--;
				if (kc.count == 0) //remove the element too
					v.removeElementAt(i);
				// A key that reaches zero and a missing key both return 0.
				return kc.count;
			}
		}
		return 0;
	}

	public static final int counts[]         = {0, 0, 0, 0, 0};
	public static final int slotLimits[]     = {8, 8, 8, 8, 8};
	public static final int capacities[][]   = {{20}, {50}, {50}, {100, 100}, {9999, 9999}};
	public static final int levelSizes[][]   = {{2}, {2}, {4}, {2, 4}, {2, 4}};
	//one row per position in the Vector; a row lists the slots that position matches
	public static final int slotMarkers[][] = {{0, -1}, {0, -1}, {0, -1}, {0, -1}, {0, -1}};
	public static final int thresholds[] = {200, 500, 1000, 3000, 10000};

	//builds a menu of the entries whose position is marked for the given slot
	public static ListMenu collectMatching(Vector v, int slot)
	{
		ListMenu ret = new ListMenu();
		for (int i = 0; i < v.size(); i++)
		{
			KeyCounter kc = (KeyCounter) v.elementAt(i);
			boolean matched = false;
			// Rows are picked by position, so the Vector must hold no more entries than
			// slotMarkers has rows. Stopping at the first hit adds each entry at most once.
			for (int j = 0; !matched && j < slotMarkers[i].length; j++)
			{
				if (slotMarkers[i][j] == slot)
				{
					matched = true;
					ret.addEntry(kc.key, GameData.medicineNames[kc.key], kc.count);
				}
			}
		}
		return ret;
	}
}
