/*
 * Extends the MIDP Sprite with world pixel coordinates x and y, a collision box given by offsetX,
 * offsetY, width and height relative to that point, and four-direction movement where 0 is up, 1
 * right, 2 down and 3 left. startMove fixes a direction and takes the first step through animate,
 * which advances speed pixels and picks the next frame from frames. draw maps world coordinates to
 * the screen by subtracting the view offset before painting. checkNeighbor tests edge contact
 * between two boxes and reports full alignment as the other sprite's linkIndex.
 */
import javax.microedition.lcdui.game.Sprite;

/**
 * 可移动游戏对象。
 *
 * 该类在 MIDP 的 Sprite 之上补充了像素坐标、包围盒、方向帧和碰撞检测。
 * 地图通行判断仍由 MapView 提供，对象之间的接触反馈由本类计算 direction/linkIndex。
 */
public class MovableSprite extends Sprite {

	static final byte[] dirX = { 0, 1, 0, -1 };
	static final byte[] dirY = { -1, 0, 1, 0 };


	int[][] frames;
	int[] frameOffsets;
	
	int height;
	int width;
	int offsetX;
	int offsetY;
	int x;
	int y;
	int speed;
	int linkIndex; // relative position
	
	byte direction;

	int moving = 0;
	int frameIndex = 0;
	
	public MovableSprite(SpriteImage source, int w, int h) {
		super(source.image, w, h);
		direction = 0;
		linkIndex = 0;
		frameOffsets = null;
		frames = null;
	}
	

	/**
	 * 判断自身是否在给定方向与对象相邻接触。
	 *
	 * 完全对齐时返回对象的 linkIndex，部分重叠返回 -1，否则返回 0。
	 */
	public int checkNeighbor(byte absDirection, MovableSprite other){
		int result = 0;
		switch(absDirection){
		case 0:
			if(y + offsetY == other.y + other.offsetY + other.height){
				result = overlapAxis(x + offsetX, width / 2,  other.x + other.offsetX, other.width / 2);
			}
			break;

		case 1:
			if(x + offsetX + width == other.x + other.offsetX){
				result = overlapAxis(y + offsetY, height / 2,  other.y + other.offsetY, other.height / 2);
			}
			break;

		case 2:
			if(y + offsetY + height == other.y + other.offsetY){
				result = overlapAxis(x + offsetX, width / 2,  other.x + other.offsetX, other.width / 2);
			}
			break;

		case 3:
			if(x + offsetX == other.x + other.offsetX + other.width){
				result = overlapAxis(y + offsetY, height / 2,  other.y + other.offsetY, other.height / 2);
			}
			break;
		}
		
		if(result == 1){
			result = other.linkIndex;
		}
		
		return result;
	}

	public void setBounds(int offsetX, int offsetY, int width, int height) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = width;
		this.height = height;
	}

	// helper method
	public void draw(GameScreen g_game, int drawOffsetX, int drawOffsetY) {
		setPosition(x - drawOffsetX, y - drawOffsetY);
		paint(g_game.graphics);
	}

	/**
	 * Treats pos plus len as a center, so callers pass half sizes. Example: halves 12 and 8 with
	 * starts 0 and 4 give centers 12 and 12, distance 0, result 1. Start 20 gives distance 16,
	 * which is neither at least 20 nor at most 12, so the result is -1. Start 24 gives distance
	 * 20, result 0.
	 */
	protected int overlapAxis(int pos1, int len1, int pos2, int len2) {
		int dis = Math.abs(pos1 + len1 - (pos2 + len2));
		if (dis >= len1 + len2) {
			return 0;
		} else if(dis <= Math.max(len1, len2)){
			return 1;
		}
		return -1;
	}

	/**
	 * 按当前方向移动一步并播放下一帧动画
	 */
	public void animate() {
		x += dirX[direction] * speed;
		y += dirY[direction] * speed;

		try{
			// A frame row shorter than four entries leaves the shown frame unchanged, while the
			// position still moves.
			setFrameCode(frames[direction][frameIndex % 4]);
		} catch(IndexOutOfBoundsException e){}
		frameIndex++;
	}
	
	public boolean overlaps(int left, int top, int w, int h) {
		if (x + this.getWidth() > left && x < left + w &&
				y + this.getHeight() > top  && y < top + h ) {
			return true;
		} else {
			return false;
		}
	}

	public void setFrames(int[] frameMap, int[][] frames) {
		frameOffsets = frameMap;
		this.frames = frames;
	}

	
	public void setFrameCode(int value) {
		setTransform(value / 100); // 先设置变换
		setFrame(value % 100);     // 再设置帧
	}
	
	public void placeAt(int x, int y) {
		this.x = x;
		this.y = y;
	}
	

	/**
	 * 开始在地图中移动并开始播放动画
	 */
	public void startMove(byte direction) {
		this.direction = direction;
		moving = 1;
		frameIndex = 0;
		animate();
	}
	
	/**
	 * 停止移动并结束当前动画
	 */
	public void stopMove() {
		moving = 0;
		frameIndex = 0;
	}
	

}
