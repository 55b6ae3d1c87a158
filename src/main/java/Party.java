import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A fighter on the battle field and in the saved party. stats holds 0 gold, 1 level, 2 HP, 3 max
 * HP, 4 MP, 5 max MP, 6 attack, 7 defence, 8 experience (an enemy's reward) and 9 the experience
 * for the next level.
 */
public class Party extends Sprite {

	/** The one medicine bag: KeyCounter entries of medicine id and count. */
	static Vector keyCounters = new Vector();

	/** Battle image per fighter type: 0 the hero, 1 to 7 the enemies of GameData.enemyNames. */
	static final String[] imageNames = {"/tianci.png", "/santoushe.png", "/lizhuamo.png",
			"/gongjianshou.png", "/shayu.png", "/gundaoshou.png", "/shibing.png", "/laoren.png"};

	/** The WareEffect an enemy type plays instead of a plain attack, or -1. */
	static final int[] actionIds = {-1, -1, -1, 6, -1, -1, -1, -1};

	/** Per type at level 1: max HP, max MP, attack, defence, experience reward. */
	static final int[][] baseStats = {
		{120, 60, 24, 6, 0}, {50, 0, 14, 3, 15}, {60, 0, 16, 4, 18}, {40, 0, 12, 2, 16},
		{70, 0, 15, 5, 20}, {60, 0, 18, 3, 22}, {100, 0, 18, 6, 60}, {300, 100, 30, 10, 100}
	};

	/** Ticks each unit state's animation takes before tick reports it played through. */
	static final int[] animLengths = {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 20};

	int type;
	int state;
	int animTick;
	int[] stats = new int[10];
	Vector effects = new Vector();
	ListMenu skillMenu;

	String topText, bottomText;
	int topTextX, topTextY, bottomTextX, bottomTextY;

	private Party() {
		super(Image.createImage(1, 1));
	}

	public static Party create(int type, int level) {
		Party unit = new Party();
		int[] base = baseStats[type];
		unit.type = type;
		unit.stats[1] = 1;
		unit.stats[2] = unit.stats[3] = base[0];
		unit.stats[4] = unit.stats[5] = base[1];
		unit.stats[6] = base[2];
		unit.stats[7] = base[3];
		unit.stats[8] = base[4] * level;
		unit.stats[9] = 50;
		while (unit.stats[1] < level) {
			unit.raise();
		}
		return unit;
	}

	/**
	 * One level up: a tenth of the type's base on each stat, HP and MP refilled, and the next
	 * threshold 50 times the new level further on.
	 */
	private void raise() {
		int[] base = baseStats[type];
		stats[1]++;
		stats[2] = stats[3] += Math.max(1, base[0] / 10);
		stats[4] = stats[5] += base[1] / 10;
		stats[6] += Math.max(1, base[2] / 10);
		stats[7] += Math.max(1, base[3] / 10);
		stats[9] += stats[1] * 50;
	}

	public void setSprite(SpriteImage source, int type) {
		setImage(source.image, source.height, source.height);
	}

	public void setState(int s) {
		state = s;
		animTick = 0;
		setFrame(0);
	}

	/**
	 * Advances the animation; true once the current state's animation has played through.
	 */
	public boolean tick() {
		nextFrame();
		if (++animTick < animLengths[state]) {
			return false;
		}
		animTick = 0;
		return true;
	}

	public int getStat(int i) {
		return stats[i];
	}

	public void setStat(int i, int value) {
		stats[i] = value;
	}

	public void learnSkill(int i) {
		WareEffect.addEffect(effects, i);
	}

	/**
	 * Adds the experience; reaching stats[9] raises one level and returns true.
	 */
	public boolean gainExperience(int exp) {
		stats[8] += exp;
		if (stats[8] < stats[9]) {
			return false;
		}
		raise();
		return true;
	}

	/**
	 * Uses medicine id from the bag: each of its stats is restored, up to the maximum stored
	 * right after it. The amounts become the labels and the unit enters the heal-label state 8.
	 */
	public void useFrom(Vector bag, int id) {
		for (int j = 0; j < KeyCounter.capacities[id].length; j++) {
			int stat = KeyCounter.levelSizes[id][j];
			int before = stats[stat];
			stats[stat] = Math.min(before + KeyCounter.capacities[id][j], stats[stat + 1]);
			if (j == 0) {
				topText = "+" + (stats[stat] - before);
			} else {
				bottomText = "+" + (stats[stat] - before);
			}
		}
		placeLabels();
		KeyCounter.decrement(bag, id);
		setState(8);
	}

	/**
	 * The hit: a positive value is an attack, less this fighter's defence and at least 1; a
	 * negative value is added as it is. The amount becomes the label and the unit enters state 7.
	 */
	public void applyHit(int stat, int value) {
		if (value > 0) {
			value = -Math.max(1, value - stats[7]);
		}
		stats[stat] = Math.max(0, stats[stat] + value);
		topText = String.valueOf(value);
		bottomText = null;
		placeLabels();
		setState(7);
	}

	public void addToStat(int stat, int delta) {
		stats[stat] += delta;
	}

	private void placeLabels() {
		topTextX = bottomTextX = getX() + getWidth();
		topTextY = getY();
		bottomTextY = getY() + 14;
	}
}
