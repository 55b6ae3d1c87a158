/**
 * 玩家控制的行走角色。
 */
public class Walker extends MovableSprite {

	/**
	 * Walking frames per direction (up, right, down, left). Each row cycles four frames, and its
	 * repeated entry is the standing frame listed in directionFrames.
	 */
	static final int[][] frameTable = { { 4, 3, 5, 3 }, { 10, 9, 11, 9 },
			{ 1, 0, 2, 0 }, { 7, 6, 8, 6 } };

	static String heroName = "天赐";

	int[] slots;
	static final int[] directionFrames = { 3, 9, 0, 6 };
	int actionResult = 0;
	boolean bagFull;
	boolean itemFound;
	MapScreen game = null;
	Party[] party = null;
	int lastResult = 0;
	int count = 0;

	public Walker(SpriteImage source, MapScreen game) {
		super(source, 24, 32);
		this.game = game;
		// The collision box is the lower 16 rows of the 24 by 32 frame.
		setBounds(0, 16, 24, 16);

		setFrames(directionFrames, frameTable);
		moving = 0;
		frameIndex = 0;
		direction = 2;

		speed = 8;
		linkIndex = -1;
		y = 0;
		x = 0;
		slots = new int[  10  ];
		for(int i = 0; i < slots.length; ++i){
			slots[i] = -1;
		}
		count = 0;
		
		party = new Party[1];
		party[0] = Party.create(0, 1);

		// Creating a walker empties the shared Party.keyCounters bag.
		Party.keyCounters.removeAllElements();
	}


	/**
	 * 添加条目
	 */
	public int addEntry(int index) {
		itemFound = false;
		bagFull = false;

		// When full, it returns -1 and sets bagFull. An out-of-range index returns 0 with itemFound
		// still false, so callers tell success from itemFound.
		if(count >= slots.length){
			// overflow
			itemFound = false;
			bagFull = true;
			return -1;
		}else {
			if(index < 0 || index >= ProductTable.productTable.length){
				return 0;
			}

			slots[count] = index;
			count++;

			itemFound = true;
			return 0;
		}
	}
    
	public int computeMove(byte direction, boolean isTurn){
		int result = 0;
		if(isTurn)
			result = game.processAction(this, direction);
		else
			result = game.checkNpcs(this, direction);
		
		// A nonzero NPC or action result wins over terrain, so the caller sees the event code
		// instead of a tile code.
		if(result != 0){
			return result;
		}
		
		// On the top clipped row, an upward check uses the full 32-pixel height from y instead of
		// the lower box.
		if(direction == 0 
				&& y == game.mapView.clipStartRow * game.mapView.tileHeight){
			return game.mapView.adjacentCode(x + offsetX, y, width, 32, direction);
		}
		
		return game.mapView.adjacentCode(x + offsetX, y + offsetY, width, height, direction);
	}
	
	public byte probe(byte direction){
		if(direction == 0 
				&& y == game.mapView.clipStartRow * game.mapView.tileHeight){
			return game.mapView.findNeighbour(x + offsetX, y, width, 32, speed, direction);
		}
		
		return game.mapView.findNeighbour(x + offsetX, y + offsetY, width, height, speed, direction);
	
	}
	
	public void advance(byte altDirection){
			x += dirX[altDirection] * speed;
			y += dirY[altDirection] * speed;
			
			// Moves along altDirection while keeping the frames of the facing direction, so the
			// sprite slides sideways without turning.
			setFrame(frames[direction][frameIndex % 4]);
			frameIndex++;
	}
	
	/**
	 * 移除指定索引的条目
	 * @param index 要移除的条目索引
	 * @return 如果成功移除则返回true，否则返回false
	 */
	public boolean removeAt(int index) {
		// Shifts later entries down one place; the i < 9 test keeps i + 1 inside the ten slots.
		// Example: slots 5, 7, 9 with count 3 and index 0 become 7, 9, -1 with count 2.
		if (index < 0 || index >= count || count <= 0)  return false;

		for (int i = index; i < count; i++) {
		    if(i < 9)
			slots[i] = slots[i + 1];
		}

		slots[count - 1] = -1;
		count--;
		return true;
	}
	

	public void startWalk(byte direction, byte altDirection){
		this.direction = direction;
		moving = 1;
		frameIndex = 0;
		advance(altDirection);
	}
	
	public void walk(byte direction, byte action){
		byte altDirection = -1;
		if(direction != -1){
			lastResult = computeMove(direction, false);
			
			// When the straight step is blocked, probe may name another direction to slide along,
			// and that direction is then tested the same way.
			if(lastResult == -1){
				altDirection = probe(direction);
				if(altDirection != -1){
					lastResult = computeMove(altDirection, false);
				}
			}
		} else {
			lastResult = 0;
		}
		
		if(action == 1){
			// The action button checks the tile or NPC in the facing direction, not the pressed
			// one.
			actionResult = computeMove(this.direction, true);
		} else {
			actionResult = 0;
		}
		
		switch(moving){
		// stand
		case 0: {
				setFrame(directionFrames[this.direction]);
				if(direction != -1) {
					if(lastResult == 0){
						
						if(altDirection == -1){
							startMove(direction);
						} else {
							startWalk(direction, altDirection);
						}
					} else {
					// hit obstructions
					this.direction = direction;
					setFrame(directionFrames[this.direction]);
					}
				}
			}
			break;

		// walk
		case 1:
			if(direction != -1 && lastResult == 0){
				
				if(altDirection == -1){
					// The same direction keeps the walk cycle going; a new direction restarts it
					// with startMove, which also steps once.
					if(direction == this.direction)
						animate();
					else 
							startMove(direction);
						
					// Keeps frameIndex within 0 to 3 while walking.
					if(frameIndex == 4){
						frameIndex = 0;
					}

				} else {
					if(direction == this.direction){
						advance(altDirection);
					} else {
						startWalk(direction, altDirection);
					}
					
					if(frameIndex == 4){
						frameIndex = 0;
					}
				}
			}else{
					// No input or a blocked step stops the walk and resets the frame counter.
					stopMove();
				}
			break;
		}

	}
	
}
