/**
 * 主剧情事件处理：按事件编号分派对话、道具、战斗和切图。
 */
public class StoryEvents {


	/**
	 * 处理地图对象交互事件，编号按“类别/对象/分支”拆开。
	 */
	public static boolean triggerEvent(MapScreen g_game, int id) {
		// Ids below 1000 carry no category and are ignored. Otherwise the thousands give the
		// category and the rest the details, e.g. 2021 is category 2 with sub_index 2. Every path
		// returns false.
		if (id < 1000) {
			return false;
		}

		int index = id /1000;
		id %= 1000;

		switch(index) {
			case 2:	// NPC 对话
			{
				int sub_index = id/10;
				switch(sub_index){
					case 0:
						if(g_game.storyStage == 0){
							//初始对话
							g_game.showDialog(GameTexts.openingDialogue[0], 0, sub_index, 290);
						}else{
							g_game.showDialog(GameTexts.shortDialogue[0], 0, sub_index, 290);
						}
						break;
					case 1:
						g_game.showDialog(GameTexts.shortDialogue[0], 0, sub_index, 290);
						break;
					case 2:
						// Going from stage 5 to 6 here is what lets handleSpecial(2) start the
						// first battle once this dialogue ends.
						if(g_game.storyStage == 5){
							g_game.dialogOpen = false;
							g_game.showDialog(GameTexts.chapterDialogue[0], 0, sub_index, 290);
							g_game.storyStage++;
						}else if(g_game.storyStage > 7){
							g_game.dialogOpen = false;
							g_game.showDialog(GameTexts.chapterDialogue[2], 0, sub_index, 290);
						}else{
							g_game.dialogOpen = false;
							g_game.showDialog(GameTexts.shortDialogue[0], 0, sub_index, 290);
						}
						break;
					case 3:
						g_game.showDialog(GameTexts.sideDialogue, 0, sub_index, 290);
						break;
				}
			}
			break;

			case 4:// item obtain process
			{
				int sub_index = id/10;
				int item_index = id%10;
				String tip;

				switch(sub_index){
					case 0: // 桃木剑
						tip = "获得桃木剑";
						g_game.showToast(tip, g_game.player.x, g_game.player.y, 24, 32);

						
						if(g_game.mapId == 0){
							// Stores 1 for object 3, so refreshSlots re-applies frame 1 and
							// linkIndex -1 when map 0 is entered again. Contact with a linkIndex
							// of -1 reports -1, which triggerEvent ignores as below 1000.
							g_game.stateCounters[3] = 1;
							((NpcSprite)g_game.objects.elementAt(3)).frameIndex = 1;
							((NpcSprite)g_game.objects.elementAt(3)).linkIndex = -1;
						}

						break;
					case 1: // 金创药
						tip = "获得金创药";
						g_game.showToast(tip, g_game.player.x, g_game.player.y, 24, 32);
						
						KeyCounter.increment(Party.keyCounters, 0);
						if(g_game.mapId == 0){
							g_game.stateCounters[4] = 1;
							((NpcSprite)g_game.objects.elementAt(4)).frameIndex = 1;
							((NpcSprite)g_game.objects.elementAt(4)).linkIndex = -1;
						}

						break;
					case 2: // 浆果
						tip = "获得浆果";
						g_game.showToast(tip, g_game.player.x, g_game.player.y, 24, 32);
						
						// Picking the berry on map 2 at stage 3 moves to stage 4, which
						// handleTrigger requires before map 0 can be entered and which
						// refreshSlots uses to set up map 0.
						if(g_game.mapId == 2 && g_game.storyStage == 3){
							g_game.storyStage++;
						}
						break;
					default:
						break;
				}
			}
			break;

			default:
				break;
		}
		return false;
	}


	/**
	 * 根据菜单选择处理当前选中的对象。
	 */
	public static void updateByState(MapScreen g_game) {
		switch(g_game.mapId) {
			case 0:
			{
					// On map 0, npcIndex 0 is the story NPC. Its dialogue sets stat 2 to the value
					// of stat 3 and moves to stage 7, which handleSpecial(2) then rewards. Other
					// objects are removed for good when enterArg is 0 by storing -1, which
					// refreshSlots keeps inactive.
					if(g_game.npcIndex == 0){
						g_game.dialogOpen = true;
						g_game.showDialog(GameTexts.chapterDialogue[1], 0, 2, 290);
						g_game.player.party[0].setStat(2, g_game.player.party[0].getStat(3));
						g_game.storyStage = 7;
						return;
					} else{
						if(g_game.enterArg == 0){
							g_game.stateCounters[g_game.npcIndex] = -1;
							((NpcSprite)g_game.objects.elementAt(g_game.npcIndex)).active = false;
							return;
						}
					}
						

			}
			break;

			

			case 1:
			{
				if(g_game.enterArg == 0){
					g_game.stateValues[g_game.npcIndex] = -1;
					((NpcSprite)g_game.objects.elementAt(g_game.npcIndex)).active = false;
					return;
				}
			}
			break;

			// On map 5 the story NPC either leads to stage 10, which handleSpecial(2) turns into
			// state 8, or, with another enterArg, shows chapterDialogue[3] and sets stat 2 from
			// stat 3.
			case 5:
				if(g_game.npcIndex == 0){

					if(g_game.enterArg == 0){
						g_game.dialogOpen = true;
						g_game.showDialog(GameTexts.chapterDialogue[4], 0, 2, 290);
						g_game.storyStage = 10;
					}else{
						g_game.dialogOpen = true;
						g_game.showDialog(GameTexts.chapterDialogue[3], 0, 2, 290);
						g_game.player.party[0].setStat(2, g_game.player.party[0].getStat(3));
					}
					return;
				}else {
					if(g_game.enterArg == 0){
						((NpcSprite)g_game.objects.elementAt(g_game.npcIndex)).active = false;
						return;
					}
				}

				break;

			default:
			{
				if(g_game.enterArg == 0){
					((NpcSprite)g_game.objects.elementAt(g_game.npcIndex)).active = false;
					return;
				}
			}
			break;
		}

		// Reached only when no branch returned, so enterArg 1 on any object except npcIndex 0 of
		// maps 0 and 5 starts the ending.
		if(g_game.enterArg == 1){
			g_game.startEnding();
		}
	}


	/**
	 * 处理脚本对话结束后的特殊决策结果。
	 */
	public static boolean handleSpecial(MapScreen g_game, int id) {
		switch (id) {
			case 2:
			{
				// Stages 6 and 9 start the same single-enemy battle, enemy 6 with count 1, at
				// position 1 on map 0 and position 0 elsewhere.
				if(g_game.storyStage == 6){
					g_game.npcIndex = 0;
					byte[] enemies = new byte[1];
					byte[] counts = new byte[1];

					counts[0] = 1;
					enemies[0] = 6;

					int pos = 0;
					if(g_game.mapId == 0){
						pos = 1;
					}
					g_game.host.battle.loadBattle(g_game.player.party, enemies, counts, pos);
					g_game.host.director.switchTo(g_game, g_game.host.battle);

					return true;
				}else if(g_game.storyStage == 7){
					g_game.player.party[0].learnSkill(0);
					g_game.player.party[0].learnSkill(1);

					KeyCounter.increment(Party.keyCounters, 3);
					g_game.showToast("学会新刀法、获得大补丸", g_game.player.x, g_game.player.y, 24, 32);
					g_game.storyStage++;
					return true;
				}else if(g_game.storyStage == 9){
					if(g_game.dialogOpen == false){
						g_game.npcIndex = 0;

						byte[] enemies = new byte[1];
						byte[] counts = new byte[1];

						counts[0] = 1;
						enemies[0] = 6;

						int pos = 0;
						if(g_game.mapId == 0){
							pos = 1;
						}
						g_game.host.battle.loadBattle(g_game.player.party, enemies, counts, pos);
						g_game.host.director.switchTo(g_game, g_game.host.battle);

						return true;

					}else {
						g_game.dialogOpen = false;
					}
				}else if(g_game.storyStage == 10){
					g_game.tickCount = 0;
					g_game.state = 8;
					return true;					
				}
			}
			break;

			default:
				break;
		}

		return false;
	}

	/**
	 * 进入特定地图或区域前补充主线剧情条件。
	 *
	 * @return true 表示已由主线脚本接管，false 表示继续普通切图。
	 */
	public static boolean handleTrigger(MapScreen g_game, int id) {
		if (id < 1000) {
			return false;
		}

		int index = id /1000;
		id %= 1000;

		switch(index) {
			case 1:  // 切换地图
			{
				// Map change ids hold the map in the tens and the link point in the ones, e.g.
				// 1031 goes to map 3 through link 1. A blocking dialogue returns true without
				// changing the map.
				int indexMap = id/10;
				byte indexLink = (byte)(id%10);
				
				switch(indexMap){
					case 0:
					{
						if(g_game.storyStage < 4){
							g_game.showDialog(GameTexts.mainDialogue[0], 0, 0, 290);
							return true;
						}
					}
					break;

					case 1:
					{
						// Leaving map 0 for map 1 at stage 1 sets stage 2, which refreshSlots
						// needs before it shows the map 2 dialogue.
						if(g_game.storyStage == 1 && g_game.mapId == 0){
							g_game.storyStage++;
						}	
					}

					break;

					case 3:
					{
						if(g_game.storyStage < 9) {
							g_game.showDialog(GameTexts.mainDialogue[2], 0, 0, 290);
							return true;
						}
					}
					
					break;

					default:
						break;
				}
				g_game.enterMap((byte)indexMap, indexLink);

				return true;
			}

			case 3://地图战斗
				startEncounter(g_game, id);
			return true;

			case 5:
				if(g_game.storyStage == 4){
					// Clears the tile code that refreshSlots set at stage 4, and moves to stage 5,
					// where the chapter dialogue in triggerEvent begins.
					g_game.mapView.tileCodes[7][10] = 0;
					g_game.startMove(288, 64, 16);

					g_game.storyStage++;
				}
			return true;

			default:
				break;
		}

	
		return false;
	}

	/**
	 * 处理地图战斗事件（编号 3xxx）。
	 */
	public static boolean handleFallback(MapScreen g_game, int id) {
		if (id < 1000) {
			return false;
		}

		int index = id /1000;
		id %= 1000;

		switch(index) {
			case 3://地图战斗
				startEncounter(g_game, id);
			return true;

			default:
				break;
		}
		return false;
	}


	/**
	 * 在进入特定地图时，根据剧情阶段刷新触发器和 NPC 状态。
	 */
	public static void refreshSlots(MapScreen g_game) {
		switch (g_game.mapId) {
			case 0:
				// Through stage 4, object 0 and objects 5 onward are hidden; at stage 4 object 0
				// is shown and objects 1 and 2 are marked with 1. From stage 9, objects 0 to 2 are
				// hidden and objects 5 onward are shown. Stages 5 to 8 keep the stored values.
				if(g_game.storyStage <= 4){
					g_game.stateCounters[0] = -1;
				
					if(g_game.storyStage == 4){
						g_game.stateCounters[0] = 0;
						g_game.stateCounters[1] = 1;
						g_game.stateCounters[2] = 1;
						g_game.mapView.tileCodes[7][10] = 5000000;
					}
					for(int i = 5; i < g_game.stateCounters.length; ++i){
						g_game.stateCounters[i] = -1;
					}
				} else if(g_game.storyStage >= 9){
					g_game.stateCounters[0] = -1;
					g_game.stateCounters[1] = -1;
					g_game.stateCounters[2] = -1;
					for(int i = 5; i < g_game.stateCounters.length; ++i){
						g_game.stateCounters[i] = 0;
					}
				}

				for(int i = 0; i < g_game.objects.size(); ++i){
					// Case 1 falls through to case 0, so a value of 1 sets linkIndex -1 and
					// frameIndex 1, and a value of 0 sets frameIndex 0. Any other value
					// deactivates the object. stateCounters must be at least as long as objects.
					switch(g_game.stateCounters[i]){
						case 1:
							((NpcSprite)g_game.objects.elementAt(i)).linkIndex = -1;
						case 0:
							((NpcSprite)g_game.objects.elementAt(i)).frameIndex = g_game.stateCounters[i];
						break;
						default:
							((NpcSprite)g_game.objects.elementAt(i)).active = false;
						break;
					}
				}

				if(g_game.storyStage == 0){
					//初始对话
					g_game.showDialog(GameTexts.openingDialogue[0], 0, 0, 290);
					g_game.storyStage++;
				}

				break;
			case 1:
				if(g_game.storyStage < 9){
					// Before stage 9, every object of map 1 is marked -1 and deactivated.
					for(int i = 0; i < g_game.objects.size(); ++i){
						g_game.stateValues[i] = -1;
						((NpcSprite)g_game.objects.elementAt(i)).active = false;
					}
				}
				break;
			case 2:
				if(g_game.storyStage == 2) {
					g_game.showDialog(GameTexts.mainDialogue[1], 0, 0, 290);
					g_game.storyStage++;
				}
				break;
			default:
			break;
		}
	}
	

	/**
	 * 一段剧情结束后清理阶段状态并切换到下一个状态。
	 */
	public static void advanceStage(MapScreen g_game) {
		g_game.tickCount = 0;

		if(g_game.storyStage == 8){
			g_game.state = 6;
			g_game.storyStage++;
		}else {
			g_game.state = 0;
		}		
	}

	/**
	 * 根据地图编号随机挑选一组（1 到 3 个）地图敌人并进入战斗。
	 */
	private static void startEncounter(MapScreen g_game, int type) {
		int i = 0;

		int randType = GameScreen.randomRange(1, 100);
		int size = i;

		// Enemy count from the roll: randType below 40 gives 1, 40 to 79 gives 2, and 80 or more
		// gives 3; e.g. 55 / 40 + 1 = 2.
		if(randType < (90-10)){
			size = randType/40 + 1;
		} else {
			size = 3;
		}

		byte[] enemies = new byte[size];
		byte[] counts = new byte[size];
		int pos = Tables.battleMaps[g_game.mapId];

		for(i = 0; i < size; ++i){
			counts[i] = 1;
			// Each enemy is drawn on its own from the current map's group list, so the same id may
			// appear more than once.
			enemies[i] = (byte)Tables.groupMembers[g_game.mapId][GameScreen.randomRange(0, Tables.groupMembers[g_game.mapId].length - 1)];
		}

		g_game.host.battle.loadBattle(g_game.player.party, enemies, counts, pos);
		g_game.host.director.switchTo(g_game, g_game.host.battle);
	}
}
