/*
 * Drives battles on a headless phone and checks the battle rules. Every test begins with
 * phone.encounter, which starts a new game and walks into a monster on map 1 with the random draws
 * fixed, so the enemy, the battle map and the rewards repeat on each run. Tests then confirm keys
 * through Phone.fightUntil or call BattleScreen and Party methods directly and read their fields.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 11 Encounter and 12 Battle, and the battle rules they rest on. */
public class BattleTest extends PhoneCase {

	@Before
	public void start() throws Exception {
		phone = new Phone();
	}


	@Test
	public void walkingIntoAMonsterStartsABattleThatIsFoughtToAWin() throws Exception {
		BattleScreen battle = phone.encounter();
		assertEquals(1, battle.enemies.length);
		// The fixed draws select group 1, so its member at index 1 is the one enemy and
		// battleMaps[1] the battle map.
		assertEquals(Tables.groupMembers[1][1], battle.enemies[0].type);
		assertEquals(Tables.battleMaps[1], battle.mapIndex);
		MapScreen level = phone.level();
		int monster = level.npcIndex;
		// State 7 is the won state; the first result line then gives the experience of enemy type
		// 2, baseStats[2][4].
		phone.fightUntil(battle, 7);
		assertEquals(GameData.expGainedMsg + Party.baseStats[2][4], battle.messages.elementAt(0));
		for (int i = 0; i < 5 && phone.screen().scene == battle; i++) {
			phone.tap(Phone.SOFT_LEFT);
		}
		Phone.waitFor("the map", 5000, () -> phone.screen().scene == level);
		assertEquals(1, level.mapId);
		// Back on map 1, the beaten monster keeps its slot in the object list but is inactive,
		// with state value -1.
		assertFalse(((NpcSprite) level.objects.elementAt(monster)).active);
		assertEquals(-1, level.stateValues[monster]);
		assertEquals(Party.baseStats[2][4], MapScreen.player.party[0].stats[8]);
	}

	@Test
	public void losingEveryFighterShowsTheDefeatAndGameOverThenTheTitle() throws Exception {
		BattleScreen battle = phone.encounter();
		// With 1 in both stats[2], the HP, and stats[6], the lone fighter soon falls; 8 is the
		// lost state that fightUntil waits for.
		battle.playerUnits[0].stats[2] = 1;
		battle.playerUnits[0].stats[6] = 1;
		phone.fightUntil(battle, 8);
		phone.tap(Phone.SOFT_LEFT);
		MapScreen level = phone.level();
		Phone.waitFor("the game-over text", 5000, () -> phone.screen().scene == level && level.state == 7);
		Phone.waitFor("the title menu", 5000, () -> phone.screen().scene == phone.screen().intro
				&& phone.screen().intro.state == 0);
	}

	@Test
	public void aPlainHitIsAttackLessDefenceAndAtLeastOne() throws Exception {
		BattleScreen battle = phone.encounter();
		Party enemy = battle.enemies[0];
		int hp = enemy.stats[2];
		// applyHit takes the target's stats[7] off the given attack: stats[7] + 5 costs 5 HP,
		// shown as "-5" with hit state 7.
		enemy.applyHit(2, enemy.stats[7] + 5);
		assertEquals(hp - 5, enemy.stats[2]);
		assertEquals("-5", enemy.topText);
		assertEquals(7, enemy.state);
		enemy.applyHit(2, 1);
		assertEquals(hp - 6, enemy.stats[2]);
		// An attack of -20 costs 20 more, not the one-point minimum, so the total loss is 5 + 1 +
		// 20 = 26.
		enemy.applyHit(2, -20);
		assertEquals(hp - 26, enemy.stats[2]);
	}

	@Test
	public void aSkillCostsItsMpAndOneDearerThanTheMpLeftCannotBeChosen() throws Exception {
		BattleScreen battle = phone.encounter();
		Party hero = battle.playerUnits[0];
		hero.learnSkill(1);
		hero.stats[4] = 10;
		phone.tap(Phone.SOFT_LEFT);
		phone.tap(Phone.RIGHT);
		phone.tap(Phone.SOFT_LEFT);
		assertEquals(2, battle.state);
		// Skill 1 costs 15 MP, more than the 10 set in stats[4], so confirming it leaves the
		// battle in the skill choice, state 2.
		phone.tap(Phone.SOFT_LEFT);
		assertEquals("greyed: 15 MP for skill 1", 2, battle.state);
		hero.stats[4] = 40;
		Thread.sleep(200);
		phone.tap(Phone.SOFT_LEFT);
		assertEquals(1, battle.state);
		int hp = battle.enemies[0].stats[2];
		phone.tap(Phone.SOFT_LEFT);
		Phone.waitFor("the skill to land", 5000, () -> hero.stats[4] == 25);
		assertEquals(hp + WareEffect.damageValues[1], battle.enemies[0].stats[2]);
	}

	@Test
	public void aMoveStraightDownOrNearlyFlatArrivesInOneStep() throws Exception {
		BattleScreen battle = phone.encounter();
		Sprite mover = new Sprite(Image.createImage(1, 1));
		// A straight move down from (0, 0) to (0, 50): one call already sets y to 50, and that
		// call returns false.
		battle.setMoveTarget(0, 0, 0, 50);
		assertFalse(battle.moveSpriteToward(0, 50, mover));
		assertEquals(50, mover.getY());
		battle.setMoveTarget(0, 50, 100, 45);
		assertFalse(battle.moveSpriteToward(100, 45, mover));
		assertTrue(battle.moveSpriteToward(100, 45, mover));
	}

	@Test
	public void medicineHealsUpToTheMaximumAndLeavesTheBagWhenUsedUp() throws Exception {
		phone.encounter();
		Party hero = Party.create(0, 1);
		KeyCounter.increment(Party.keyCounters, 3);
		KeyCounter.increment(Party.keyCounters, 3);
		// With the hero 30 HP short and at 0 MP, one key 3 fills both to stats[3] and stats[5];
		// topText shows the HP gained, "+30", in heal state 8.
		hero.stats[2] = hero.stats[3] - 30;
		hero.stats[4] = 0;
		hero.useFrom(Party.keyCounters, 3);
		assertEquals(hero.stats[3], hero.stats[2]);
		assertEquals(hero.stats[5], hero.stats[4]);
		assertEquals("+30", hero.topText);
		assertEquals(8, hero.state);
		assertEquals(1, ((KeyCounter) Party.keyCounters.elementAt(0)).count);
		hero.useFrom(Party.keyCounters, 3);
		assertEquals(0, Party.keyCounters.size());
	}

	@Test
	public void experienceRaisesTheLevelAndLevelsTenAndTwentyTeachSkills() throws Exception {
		BattleScreen battle = phone.encounter();
		Party hero = Party.create(0, 9);
		Party enemy = Party.create(1, 1);
		assertEquals(9, hero.stats[1]);
		assertTrue(enemy.stats[8] > 0);
		int maxHp = hero.stats[3];
		assertFalse(hero.gainExperience(hero.stats[9] - hero.stats[8] - 1));
		// buildResults reads playerUnits, playerCount and rewardTotal, so they are set by hand; a
		// one-point reward then brings the level-9 hero to level 10.
		battle.playerUnits = new Party[] {hero};
		battle.playerCount = 1;
		battle.rewardTotal = 1;
		Phone.fixRandom(1);
		battle.buildResults();
		assertEquals(10, hero.stats[1]);
		// Levelling raises max HP and refills HP to it; level 10 teaches skill 2, listed first in
		// effects, and adds its learn line as the third message.
		assertTrue(hero.stats[3] > maxHp);
		assertEquals(hero.stats[3], hero.stats[2]);
		assertEquals(2, ((WareEffect) hero.effects.elementAt(0)).index);
		assertEquals(GameData.learnText + GameData.skillNames[2], battle.messages.elementAt(2));
		hero = Party.create(0, 19);
		battle.playerUnits = new Party[] {hero};
		battle.rewardTotal = hero.stats[9];
		battle.buildResults();
		assertEquals(20, hero.stats[1]);
		assertEquals(4, ((WareEffect) hero.effects.elementAt(0)).index);
	}
}
