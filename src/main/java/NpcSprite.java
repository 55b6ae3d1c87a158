/**
 * NPC：按行为模式随机行走（0）或显示物件/静态帧（3、4）。
 */
public class NpcSprite extends MovableSprite {


	/** 帧尺寸表，三种角色都有 */
	static final byte[][] frameSizes = {{32, 32}, {24, 32}, {16, 32}};  

	/** 包围盒表：offsetX、offsetY、宽、高 */
	static final byte[][] boundsTable = {{0, 16, 32, 16}, 
		                                                  { 0, 8, 32, 24}, 
	                                                         { 0, 0, 32, 32},
	                                                         { 0, 16, 24, 16}, 
	                                                         { 0, 16, 16, 16},};

	/** 帧尺寸索引表 */
	static final byte[] kindTable = {1, 1, 2, 0, 0, 0, 1};
	/**
	 * kindTable, boundsIndexes, behaviorTable and stateIndex are all indexed by typeIndex, so each
	 * needs one entry per NPC type, seven here.
	 */
	static final byte[] boundsIndexes = {3, 3, 4, 2, 0, 0, 3};  //包围盒索引

	/** 图片路径表 */
	static final String[] imagePaths = {"/elder.png", "/girl.png" , "/monster.png", "/case.png", "/corpse.png", "/corpsek.png"};


	/** 图片索引表 */
	static final byte[] spriteIndex = {0, 1, 2, 3, 4, 5, 0};

	/** 行为模式表 */
	static final byte[] behaviorTable = { 0, 0, 0, 3, 3, 3, 4};

	/** 动画帧表 */
	static final int[][][] stateFrames = {{{4, 3, 5, 3}, {10, 9, 11, 9}, {1, 0, 2, 0}, {7, 6, 8, 6}},
	                                    {{0, 1, 0, 1}, {0, 1, 0, 1}, {0, 1, 0, 1}, {0, 1, 0, 1}}, 
	                                    {{0, 0, 0, 0}, {201, 200, 202, 200}, {0, 0, 0, 0}, {1, 0, 2, 0}}, 
	                                    {{4, 3, 5, 3}, {0, 0, 0, 0}, {1, 0, 2, 0}, {0, 0, 0, 0}}, 
	                                      {{0, 1}}, {{0}},};

	
	/**
	 * Maps typeIndex to a row of stateFrames. Values of 200 and above there are frame codes, so
	 * 201 shows frame 1 with transform 2 through setFrameCode.
	 */
	static final byte[] stateIndex  = { 0, 0, 1, 4, 4, 4, 5};

	static final byte[][] tierTable = { {1, 1, 0}, {1, 1, 0}, {2, 2, 0}, 
	                                                {0, 0, 1}, {0, 0, 1} , {0, 0, 1},
	                                                {0, 0, 2}};


	/** 四个朝向的站立帧 */
	static final int[][] faceTable = { {}, {3, 9, 0, 6}, {0, 0, 0, 0}};

	/** 四个朝向的行走帧表 */
	static final int[][][] pathFrames = { new int[0][], 
	                                       { { 4, 3, 5, 3 }, { 10, 9, 11, 9 }, { 1, 0, 2, 0 }, { 7, 6, 8, 6 } },
	                                       { {0, 1, 0, 1}, {0, 1, 0, 1}, {0, 1, 0, 1}, {0, 1, 0, 1}}};				 
	                                       
	/**移动NPC帧表*/
	static final int[][] routeTable = {   new int[0], {0, 1}, {0}  };


	MapScreen scene = null;
	String label = null;

	byte kind = 0;   //种类
	byte boundsIndex = 0;
	byte typeIndex = 0;  //NPC类型
	byte behavior = 0;  //行为模式：0 行走，3 物件，4 静态

	int spawnX;
	int spawnY;

	int frameWidth = 0;
	int frameHeight = 0;

	int[][] frames2 = null;

	int waitTimer;

	boolean active = true;

	public NpcSprite(SpriteImage source, MapScreen scene, int width, int height) {
		super(source, width, height);
		this.scene = scene;

		speed = 8;
		active = true;
	}

	/**
	 * Mirror of checkNeighbor seen from this NPC: dir is the direction the other sprite moves, so
	 * for dir 0 its top edge must meet this NPC's bottom edge. Full alignment calls turn and
	 * answers with this NPC's own linkIndex; partial overlap gives -1 and no contact gives 0.
	 */
	public int collideWith(byte dir, MovableSprite other) {
		int result = 0;
		switch(dir){
		case 0:
			if(other.y + other.offsetY == y + offsetY + height){
				result = overlapAxis(other.x + other.offsetX, other.width / 2,  x + offsetX, width / 2);
			}
			break;

		case 1:
			if(other.x + other.offsetX + other.width == x + offsetX){
				result = overlapAxis(other.y + other.offsetY, other.height / 2,  y + offsetY, height / 2);
			}
			break;

		case 2:
			if(other.y + other.offsetY + other.height == y + offsetY){
				result = overlapAxis(other.x + other.offsetX, other.width / 2,  x + offsetX, width / 2);
			}
			break;

		case 3:
			if(other.x + other.offsetX == x + offsetX + width){
				result = overlapAxis(other.y + other.offsetY, other.height / 2,  y + offsetY, height / 2);
			}
			break;

        default:
            break;
		}
		
		if(result == 1){
			turn(dir);
			
			result = linkIndex;
		}
		
		return result;
	}
	

	public int blockedAt(byte dir) {
		// A nonzero checkPlayer result returns linkIndex, so think reports it as an event.
		if(scene.checkPlayer(this, dir) != 0){
			return linkIndex;
		}
		
		// Moving up from the top clipped row counts as blocked before any tile is checked.
		if(dir == 0 
				&& y == scene.mapView.clipStartRow * scene.mapView.tileHeight){
			return -1;
		}
		
		// A zero adjacent tile code means the step is free; any other code blocks with -1.
		if(scene.mapView.adjacentCode(x + offsetX, y + offsetY, width, height, dir) == 0) {
			return 0;
		}
		return -1;
	}

	public void turn(byte dir){
		// The thousands of linkIndex select the reaction: 2 turns a walking NPC to face the mover,
		// and 4 switches an item NPC to its second frame.
		int status = linkIndex / 1000;

		switch(behavior) {
		case 0:
			switch(status){
			case 2:  //player
				// Faces opposite to the mover's direction, e.g. a mover going 0 (up) makes the NPC
				// face 2 (down), and frame 0 of that row is shown.
				direction = (byte)((dir + 2) % 4);
				frameIndex = 0;
				moving = 0;
				setFrameCode(frames2[direction][frameIndex]);
				break;
			
			
			default:
				break;
			}
			break;

		case 3:
			switch(status){
			case 4:  //item
				frameIndex = 1;
				setFrameCode(frames2[0][frameIndex]);
				break;
				
			default:
				break;
			}
			
			break;

		}
		
	
	}


	public void spawn(int x, int y, int type) {
		this.x = spawnX = x;
		this.y = spawnY = y;

		// type packs three fields: everything above the thousands becomes linkIndex, the hundreds
		// digit a kind, and the last two digits typeIndex. Example: 2010001 gives linkIndex 2010,
		// kind 0 and typeIndex 1; kind is then replaced from kindTable.
		linkIndex = type / 1000;
		kind = (byte)((type % 1000) / 100);
		typeIndex = (byte)(type % 100);

	     try {
		    kind = kindTable[typeIndex];
		    boundsIndex = boundsIndexes[typeIndex];
		   
		    frameWidth = frameSizes[kind][0];
		    frameHeight = frameSizes[kind][1];
		    
		    setBounds( boundsTable[boundsIndex][0], boundsTable[boundsIndex][1], boundsTable[boundsIndex][2], boundsTable[boundsIndex][3] );

		} catch (Exception e) {
			e.printStackTrace();
	}
		behavior = behaviorTable[typeIndex];
		switch(behavior){
		case 0:
			frames = stateFrames[stateIndex[typeIndex]];
			frames2 = frames;
			
			frameIndex = 0;
			moving = 0;
			direction = 2;
			break;
		
		case 3:
			frames = stateFrames[stateIndex[typeIndex]];
			
			frames2 = frames;
			frameIndex = 0;
			moving = 64;
			direction = 2;
	
			break;

		case 4:
			frames = stateFrames[stateIndex[typeIndex]];
			frames2 = frames;
			break;
		}

		active = true;
	}

	public int think() {
		byte dir = -1;

		// Acts once every three calls. With waitTimer 0 the decrement gives -1, so the NPC acts
		// and resets the timer to 2, and the next two calls return early.
		--waitTimer;
		if (waitTimer >= 0) {
			return 0;
		}
		waitTimer = 2;
		
		int result = 0;
		switch(behavior){
		case 0:  //随机行走NPC
			switch(moving){
			case 0:  //站立
			{
				// While standing, each turn tries to step in the current direction. A block picks
				// a random new direction (0-99 divided by 25 gives 0 to 3) and returns the result,
				// so an event code reaches the caller.
				setFrameCode(frames2[direction][1]);
				dir = direction;
				result = blockedAt(dir);
				if(result == 0){
					startMove(dir);
				
				}else {
					direction = (byte)(GameScreen.randomRange(0, 99) / (100 / 4));
					return result;
				}
			}
			break;

			case 1:
					dir = direction;
					// While walking, when randomRange(0, 100) is below 25 the NPC only picks a new
					// direction and does not move this turn.
					if(GameScreen.randomRange(0, 100) < 25){
						direction = (byte)(GameScreen.randomRange(0, 99) / (100 / 4));
					}else {
						result = blockedAt(dir);
						if (result == 0){
							animate();
						}else if(result == -1){
							direction = (byte)(GameScreen.randomRange(0, 99) / (100 / 4));
						}else{
							// Contact with an event target reverses the NPC and returns that
							// target's code.
							direction = (byte)((direction + 2) % 4);
							return result;
						}
					}
					
				
				
				break;
				
			}
			break;

		case 3: //物件
		{
			// Objects and static NPCs only redraw frame frameIndex of row 0. turn and StoryEvents
			// change frameIndex to switch the picture.
			setFrameCode(frames2[0][frameIndex]);
		}
		break;

		case 4: //静态
		{
			setFrameCode(frames2[0][frameIndex]);
		}
		break;

		}


		return 0;
	}

}
