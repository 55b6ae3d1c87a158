/*
 * Holds a scrollable list of entries, each with an id, label, count and checked flag, and paints
 * the visible window of that list. draw sets rowsPerPage and lastVisible from the drawing area and
 * the font. handleKey reads lastVisible to decide when moving down must scroll, so draw should run
 * before keys are handled. top is the first visible index and selected is the highlighted one;
 * removeEntry and handleKey move them together. addEntry and removeEntry treat count as a
 * reference count keyed by id.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ListMenu {
	public static int modeValue = 1;
	public static int modeRank = 0;

	Vector entries = null;
	int top;
	int selected;
	int lastVisible;
	int rowsPerPage;
	/**
	 * Pixel offset from the start of a label to the column where draw prints the count.
	 */
	final int columnWidth = 75;

	public ListMenu() {
		entries = new Vector();
	}

	class Entry {
		Entry(int id, String t, int c) {
			this.id = id;
			label = t;
			count = c;
			checked = false;
		}

		public int id;
		public String label;
		public int count;
		public boolean checked;
	}

	/**
	 * A duplicate id only adds one to the existing count, and its text and count arguments are
	 * then ignored.
	 */
	public void addEntry(int id, String text, int count) {
		for (int i = 0; i < entries.size(); i++) {
			if (((Entry)entries.elementAt(i)).id == id) {
				((Entry)entries.elementAt(i)).count++;
				return;
			}
		}
		entries.addElement(new Entry(id, text, count));
	}

	public void draw(GameScreen lc, int x, int y, int width,
			int height, int mode) {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		int textX = x;
		int textY = y;
		// Example: height 100 and font height 15 give (100 - 16) / 16 = 5 rows.
		rowsPerPage = (height - 16) / (font.getHeight() + 1);
		// Clamped to the list size so a short list draws only its real entries; this end index is
		// exclusive.
		lastVisible = Math.min(top + rowsPerPage, entries.size());
		int[] selRGB = new int[(width - 30) * (font.getHeight() + 1)];
		for (int i = 0; i < selRGB.length; i++) {
			// 0x55 << 24 is alpha 0x55 with black RGB, which gives a translucent dark band behind
			// the selected row.
			selRGB[i] = 0x55 << 24;
		}

		textX += 8;
		textY += 8;

		if (entries.size() == 0) {
			return;
		}

		for (int i = top; i < lastVisible; i++) {
			String s = ((Entry)entries.elementAt(i)).label;
			int count = ((Entry)entries.elementAt(i)).count;

			lc.graphics.setColor(0);
			// Selected text is white when its entry is checked and blue otherwise, while other
			// rows stay black.
			if (i == selected) {
				lc.graphics.drawRGB(selRGB, 0, 0, textX, textY, width - 20,
						font.getHeight() + 1, true);
				if (((Entry)entries.elementAt(i)).checked) {
					lc.graphics.setColor(0xffffff);
				} else {
					lc.graphics.setColor(0x0000ff);
				}
			}
			lc.graphics.drawString(s, textX, textY, Graphics.TOP | Graphics.LEFT);
			// modeValue prints the bare count, and modeRank prefixes it with GameData.mpLabel; any
			// other mode prints only the label.
			if (mode == modeValue) {
				lc.graphics.drawString(String.valueOf(count),
						textX + columnWidth, textY, Graphics.TOP | Graphics.LEFT);
			} else if (mode == modeRank) {
				lc.graphics.drawString(
						GameData.mpLabel + String.valueOf(count),
						textX + columnWidth, textY, Graphics.TOP | Graphics.LEFT);
			}
			textY += font.getHeight() + 1;
		}

		//scrollBar
		lc.drawBar(x + width - 10, y + 15,
				entries.size() * (font.getHeight() + 1),
				top, entries.size(), rowsPerPage);
	}

	public void removeEntry(int id) {
		if (entries.size() == 0) {
			return;
		}
		for (int i = 0; i < entries.size(); i++) {
			if (id == ((Entry)entries.elementAt(i)).id) {
				// The entry is removed only when its count drops to zero, otherwise the decrement
				// is the only change. After a removal, top and selected each step back by one when
				// above zero, or both reset to 0 when the list becomes empty.
				if (--((Entry)entries.elementAt(i)).count == 0) {
					entries.removeElementAt(i);
					if (entries.size() == 0) {
						top = 0;
						selected = 0;
					} else {
						if (selected > 0) {
							selected--;
						}
						if (top > 0) {
							top--;
						}
					}
				}
				break;
			}
		}
	}

	// keyCode is a raw device key code: -1 up, -2 down, -6 left soft key
	public int handleKey(int keyCode) {
		if (entries.size() == 0) {
			return -1;
		}
		int action = -1;

		switch (keyCode) {
		case -1:
			// Up moves within the page, and on the first visible row it scrolls back one row and
			// keeps the selection on the new first row.
			if (selected > top) {
				selected--;
			} else if (top > 0) {
				--top;
				selected = top;
			}
			break;
		case -2:
			// Down moves within the page up to lastVisible - 1, then scrolls by one row while
			// entries remain below.
			if (selected < lastVisible - 1) {
				selected++;
			} else if (selected < entries.size() - 1) {
				selected++;
				top++;
			}
			break;
		case -6:
			if (entries.size() == 0) {
				break;
			}
			// The left soft key returns the selected id only for an unchecked entry; every other
			// key and case returns -1.
			if (!((Entry)entries.elementAt(selected)).checked) {
				action = ((Entry)entries.elementAt(selected)).id;
			}
			break;
		}
		return action;
	}

	public int selectedId() {
		// The list must not be empty, because Vector.elementAt throws for an out-of-range index.
		return ((Entry)entries.elementAt(selected)).id;
	}

	public int size() {
		return entries.size();
	}

	public void setChecked(int index, boolean check) {
		((Entry)entries.elementAt(index)).checked = check;
	}
}
