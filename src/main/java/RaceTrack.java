import javax.microedition.lcdui.Graphics;

/**
 * Pseudo-3D track: nine perspective rows, row 0 nearest the viewer and row 8 at the horizon,
 * recomputed every frame from scroll progress and player offset.
 */
public class RaceTrack {
	private GameCanvas game;
	// 水壶左侧x坐标，右侧x坐标，y坐标；已走的距离
	public int pairLeftX, pairRightX, pairY, distance;
	// 背景图的中心x坐标
	private int centerX;
	private int count;
	private int pointX[];// 面分割的点坐标数组
	private int pointY[];

	/**
	 * One {leftX, y} per row, from near (y 186) to far (y 91); each row's right edge mirrors the
	 * left as screenWidth - leftX.
	 */
	private final int pointViews[][] = // 透视关系的数组
	{ { -40, 186 }, { -13, 161 }, { 13, 142 }, { 31, 126 }, { 46, 115 }, { 57, 107 }, { 64, 100 }, { 71, 95 },
			{ 76, 91 } };
	// 障碍物参数
	private final int CURVE0[] = { 0, 0, 0, 0, 0 };// 障碍物0的速度缓存数组
	/**
	 * Obstacle curve tables. curve[1]-curve[0] is the per-row bend step (1 or 2). One entry is
	 * consumed per 25 units of count, and the obstacle ends at the last index.
	 */
	private final int CURVE1[] = { 0, 1, 2, 3, 4, 4, 3, 2, 1, 0 };// 障碍物1的速度缓存数组
	private final int CURVE2[] = { 0, 2, 4, 6, 8, 8, 6, 4, 2, 0 };// 障碍物2的速度缓存数组
	private final int CURVE3[] = { 0, 1, 2, 3, 4, 5, 5, 5, 5, 5, 4, 3, 2, 1, 0 };// 障碍物3的速度缓存数组
	private final int CURVE4[] = { 0, 2, 4, 6, 8, 10, 10, 10, 10, 10, 8, 6, 4, 2, 0 };// 障碍物4的速度缓存数组
	/**
	 * Starts null; chooseCurve must set it before the first challenge begins.
	 */
	private int curve[];// 系统当前速度缓存数组
	private int curveStep = 0;// curve数组的脚标

	private int obstacleIndex = 0;
	// 是否正在经过障碍物
	public boolean isChallenge = false;
	// 水壶出现距离表的下标，水壶是否显示
	public int pickupIndex = 0;
	public boolean pickupIsShow = false;
	private int pickupRow;// 水壶所在的透视行(0-8)
	private boolean isShowStarter = false;// 17100后执行，显示出发点
	private int startX1, startX2, startY;// 出发点左右坐标，y坐标
	private int starterRow = 0;// 出发点显示的位置
	private int balloonIndex = 0;// 气球出现距离表的下标
	private int balloonRow = 0;// 气球所在的透视行(0-8)
	public boolean isShowBalloon = false;// 气球是否显示
	public int X_ShowBalloon = 0;// 气球显示的x坐标
	public int Y_ShowBalloon = 90;// 气球显示的y坐标
	/**
	 * Compared with the player's totalCharge, not with distance. The icon appears from 100 before
	 * this mark and is dropped 100 after it.
	 */
	public int eventMark = 18000;// 到达此数字的坐标时，显示【展示情景】的图标
	public boolean isShowEvent = false;// 展示情景是否显示
	private int eventRow = 0;// 展示情景位置
	public int endLineMark = 18000;// 判断是否显示终点线，数字为终点前100cm的坐标
	public boolean isShowEndLine = false;// 终点线是否显示
	private int endLineRow = 0;// 终点线在哪个位置画，下标
	public int X_ShowEvent = 0, Y_ShowEvent = 0;
	public int X_ShowEndLineXY = 0, Y_ShowEndLineXY = 0;

	private int enemyRow = 0;// 对手所在的透视行(0-8)
	public int[][] xyDistance;
	private int playerMark = 0;// 玩家距离点显示值
	private int enemyMark = 0;// 对手距离点显示值

	/**
	 * Create the track for the given game.
	 * 
	 * @param game
	 *            - The canvas for the game.
	 */
	public RaceTrack(GameCanvas game) {
		this.game = game;
		// the coordinates
		this.centerX = (game.screenWidth) >> 1;
		this.distance = 0;
		this.count = 0;
		this.pointX = new int[18];
		this.pointY = new int[18];
		this.pairLeftX = 0;
		this.pairRightX = 0;
		this.pairY = 0;
		this.pickupRow = 0;
	}

	/**
	 * Update characteristic variables of the various models.
	 */
	public void update() {

		if (this.isShowBalloon) {// 气球随速度向下移动，并换算所在透视行
			this.Y_ShowBalloon += 2 + ((game.player.charge));
			// Same y bands as the pointViews rows; above y 95 the row keeps its previous value.
			if (this.Y_ShowBalloon >= 187) {
				this.balloonRow = 8;
			} else if (this.Y_ShowBalloon >= 161) {
				this.balloonRow = 7;

			} else if (this.Y_ShowBalloon >= 142) {
				this.balloonRow = 6;

			} else if (this.Y_ShowBalloon >= 126) {
				this.balloonRow = 5;

			} else if (this.Y_ShowBalloon >= 115) {
				this.balloonRow = 4;
			} else if (this.Y_ShowBalloon >= 107) {
				this.balloonRow = 3;
			} else if (this.Y_ShowBalloon >= 100) {
				this.balloonRow = 2;
			} else if (this.Y_ShowBalloon >= 95) {
				this.balloonRow = 1;
			}
		}
		else
		{
			this.balloonRow=0;
		}
		// 按帧动画更新模型
		this.count+=game.player.charge;
		// count gathers speed, and each full 25 moves every object one row nearer, capped at row
		// 8. With charge 10, count runs 0, 10, 20, 30→5, so one step happens every 2–3 frames.
		if (this.count >= 25) {
			this.count -= 25;
			// 水壶显示
			if (this.pickupIsShow) {
				this.pickupRow++;
				this.pickupRow = this.pickupRow > 8 ? 8 : this.pickupRow;
			} else {
				this.pickupRow = 0;
			}
			// 出发点显示
			if (this.isShowStarter) {
				this.starterRow++;
				this.starterRow = this.starterRow > 8 ? 8 : this.starterRow;
			} else {
				this.starterRow = 0;
			}

			// 情景展示
			if (this.isShowEvent) {
				this.eventRow++;
				this.eventRow = this.eventRow > 8 ? 8 : this.eventRow;
			} else {
				this.eventRow = 0;
			}
			// 终点线显示
			if (this.isShowEndLine) {
				this.endLineRow++;
				this.endLineRow = this.endLineRow > 8 ? 8 : this.endLineRow;
			} else {
				this.endLineRow = 0;
			}
			// 经过障碍物时推进障碍物进度，否则向前走
			if (this.isChallenge) {
				this.curveStep++;

			} else {
				this.distance += 100;
				this.curveStep = 0;
				// Distance grows by 100 per step, so the player's bar marker moves every second
				// step.
				if (this.distance % 200 == 0) {
					this.playerMark++;

				}
			}

		}

		// 获取每个坐标点的变化数组
		// 默认x最大差值
		int baseWidth = this.game.screenWidth - 2 * this.pointViews[1][0];
		// baseWidth is the row-1 width (screenWidth + 26), so row 1 scrolls by exactly count and
		// other rows scale with their width. With screenWidth 176 and count 20, row 0 moves
		// 256*20/202 = 25 and row 8 moves 24*20/202 = 2.
		for (int i = 0; i < 9; i++) {
			// x当前差值
			int rowWidth = this.game.screenWidth - 2 * this.pointViews[i][0];
			// x两段当前变化值
			int rowScroll = rowWidth * this.count / baseWidth;
			int rowShift = rowWidth * this.game.player.sway * 2 / baseWidth;
			// rowShift shifts a whole row against the player offset. leftGrow and rightGrow widen the
			// left and right edges by rowScroll, skewed by the offset; with offset 0 both equal
			// rowScroll, so the row just widens as it slides down.
			int leftGrow = ((baseWidth >> 1) + this.game.player.sway * 2) * rowScroll / (baseWidth >> 1);
			int rightGrow = ((baseWidth >> 1) - this.game.player.sway * 2) * rowScroll / (baseWidth >> 1);
			// x两坐标点位置
			this.pointX[2 * i] = this.pointViews[i][0] - (rowShift + leftGrow);
			this.pointX[2 * i + 1] = (this.game.screenWidth - this.pointViews[i][0]) - (rowShift - rightGrow);
			// y两坐标点位置
			this.pointY[2 * i] = this.pointViews[i][1] + rowScroll;
			this.pointY[2 * i + 1] = this.pointViews[i][1] + rowScroll;
		}
		if (this.isChallenge) {
			// 判断地图向前还是向后位移
			if (game.obstacles[this.obstacleIndex][1] < 0) {
				

				// 此点前进时宝宝和障碍物的移动
				if (this.curve[this.curveStep] != 0 && game.player.charge != 0) {// 物体向前运动时
					// The bend pushes the player and enemy sideways by step*2*charge/maxCharge,
					// clamped at ±40. maxCharge must be nonzero.
					game.player.sway += ((this.curve[1] - this.curve[0]) * 2 * game.player.charge
							/ game.player.maxCharge);
					game.player.sway = game.player.sway < 40 ? game.player.sway : 40;
				}

				if (this.curve[this.curveStep] != 0 && game.enemy.charge != 0) {// 物体向前运动时
					game.enemy.sway += ((this.curve[1] - this.curve[0]) * 2 * game.enemy.charge
							/ game.enemy.maxCharge);
					game.enemy.sway = game.enemy.sway < 40 ? game.enemy.sway : 40;
				}

				for (int i = 0; i < 9; i++) {
					// Near rows stay put and far rows bend. With CURVE2 at value 8: row 0 gives
					// 16-8 = 8, clamped to 0; row 8 gives 0-8 = -8, times 9 = -72 px.
					int speed = (8 - i) * (this.curve[1] - this.curve[0]) - this.curve[this.curveStep];
					speed = speed < 0 ? speed : 0;
					// 透视地图移动
					this.pointX[2 * i] += speed * (i + 1);
					this.pointX[2 * i + 1] += speed * (i + 1);

				}
			} else {

				// 此点后退时宝宝和障碍物移动
				if (this.curve[this.curveStep] != 0 && game.player.charge != 0) {// 物体向后退时
					game.player.sway -= ((this.curve[1] - this.curve[0]) * 2 * game.player.charge
							/ game.player.maxCharge);
					game.player.sway = game.player.sway > -40 ? game.player.sway : -40;
				}

				if (this.curve[this.curveStep] != 0 && game.enemy.charge != 0) {// 物体向后退时
					game.enemy.sway -= ((this.curve[1] - this.curve[0]) * 2 * game.enemy.charge
							/ game.enemy.maxCharge);
					game.enemy.sway = game.enemy.sway > -40 ? game.enemy.sway : -40;
				}

				for (int i = 0; i < 9; i++) {
					// 透视地图移动
					int speed = this.curve[this.curveStep] - ((8 - i) * (this.curve[1] - this.curve[0]));
					speed = speed > 0 ? speed : 0;
					this.pointX[2 * i] += speed * (i + 1);
					this.pointX[2 * i + 1] += speed * (i + 1);

				}

			}
		}
		// 计算对手在距离条上的位置
		this.enemyMark = this.playerMark + (this.game.enemy.totalCharge - this.game.player.totalCharge) / 50;
		// The enemy marker sits 1 slot per 50 charge ahead of or behind the player's, clamped into
		// xyDistance, which must be assigned and non-empty.
		this.enemyMark = this.enemyMark < 0 ? 0 : this.enemyMark;
		this.enemyMark = this.enemyMark < this.xyDistance.length ? this.enemyMark : this.xyDistance.length - 1;
		// 对手所在的透视行
		if (this.game.enemy.baseY >= 187) {
			this.enemyRow = 8;
		} else if (this.game.enemy.baseY >= 161) {
			this.enemyRow = 7;

		} else if (this.game.enemy.baseY >= 142) {
			this.enemyRow = 6;

		} else if (this.game.enemy.baseY >= 126) {
			this.enemyRow = 5;

		} else if (this.game.enemy.baseY >= 115) {
			this.enemyRow = 4;
		} else if (this.game.enemy.baseY >= 107) {
			this.enemyRow = 3;
		} else if (this.game.enemy.baseY >= 100) {
			this.enemyRow = 2;
		} else if (this.game.enemy.baseY >= 95) {
			this.enemyRow = 1;
		} else {
			this.enemyRow = 0;
		}
		// 玩家车体自身偏移
		this.centerX = ((this.game.screenWidth) >> 1) - this.game.player.sway;
	}



	/**
	 * Draw the primitive ground and obstacles
	 * 
	 * @param g
	 *            - Graphic objects
	 */
	public void paint(Graphics g) {
		// prepare
		this.drawBg(g);
		// paint the track
		this.drawTrack(g);
		// Draw order is back to front: ground, track, objects, then the UI on top.
		if (this.pickupIsShow) {
			this.drawPickupPair(g);
		}
		if (isShowBalloon) {
			this.drawBalloon(g);
		}
		if (this.isShowStarter) {
			this.drawShowStarter(g);
		}
		if (this.isShowEvent) {
			this.drawShowEvent(g);
		}
		if (this.isShowEndLine) {
			this.drawEndLine(g);
		}
		this.drawUI(g);
	}

	/**
	 * Drawn distance UI.
	 * 
	 * @param g
	 *            - Graphic objects
	 */
	private void drawUI(Graphics g) {

		g.drawImage(this.game.trackImages[0], 44, 8, GameCanvas.ANCHOR_TOP_LEFT);
		// 255 as one int is pure blue and 0 is black. The player square is drawn second, so it
		// covers the enemy's when both are in the same slot.
		g.setColor(255);
		g.fillRect(this.xyDistance[this.enemyMark][0] + 43, this.xyDistance[this.enemyMark][1] + 7, 3, 3);
		g.setColor(0);
		g.fillRect(this.xyDistance[this.playerMark][0] + 43, this.xyDistance[this.playerMark][1] + 7, 3, 3);
	}

	/**
	 * Draw the track elements.
	 * 
	 * @param g
	 *            - Graphic objects
	 */
	private void drawTrack(Graphics g) {
		// Clip to the track band y 92..208 so row sprites can't spill onto the sky or the UI.
		g.setClip(0, 92, this.game.screenWidth, this.game.screenHeight - 92);
		// Far rows are drawn first so nearer rows overlap them. Row i uses images 24-3i (left,
		// TOP|LEFT) and 25-3i (right, TOP|RIGHT).
		for (int i = 8; i >= 0; i--) {
			g.drawImage(this.game.sceneImages[24 - 3 * i], this.pointX[2 * i], this.pointY[2 * i], GameCanvas.ANCHOR_TOP_LEFT);
			g.drawImage(this.game.sceneImages[25 - 3 * i], this.pointX[2 * i + 1], this.pointY[2 * i + 1], GameCanvas.ANCHOR_TOP_RIGHT);

		}

		// Fill tiles every 2 px between the edges, inset by a per-row margin that shrinks with
		// depth (128 at row 0, 12 at row 8), using image 26-3i.
		for (int i = this.pointX[0] + 128; i < this.pointX[1] - 128; i += 2) {
			g.drawImage(this.game.sceneImages[26], i, this.pointY[0], GameCanvas.ANCHOR_TOP_LEFT);
		}
		for (int i = this.pointX[2] + 101; i < this.pointX[3] - 101; i += 2) {
			g.drawImage(this.game.sceneImages[23], i, this.pointY[2], GameCanvas.ANCHOR_TOP_LEFT);
		}
		for (int i = this.pointX[4] + 75; i < this.pointX[5] - 75; i += 2) {
			g.drawImage(this.game.sceneImages[20], i, this.pointY[4], GameCanvas.ANCHOR_TOP_LEFT);
		}
		for (int i = this.pointX[6] + 57; i < this.pointX[7] - 57; i += 2) {
			g.drawImage(this.game.sceneImages[17], i, this.pointY[6], GameCanvas.ANCHOR_TOP_LEFT);
		}
		for (int i = this.pointX[8] + 42; i < this.pointX[9] - 42; i += 2) {
			g.drawImage(this.game.sceneImages[14], i, this.pointY[8], GameCanvas.ANCHOR_TOP_LEFT);
		}
		for (int i = this.pointX[10] + 31; i < this.pointX[11] - 31; i += 2) {
			g.drawImage(this.game.sceneImages[11], i, this.pointY[10], GameCanvas.ANCHOR_TOP_LEFT);
		}
		for (int i = this.pointX[12] + 24; i < this.pointX[13] - 24; i += 2) {
			g.drawImage(this.game.sceneImages[8], i, this.pointY[12], GameCanvas.ANCHOR_TOP_LEFT);
		}
		for (int i = this.pointX[14] + 17; i < this.pointX[15] - 17; i += 2) {
			g.drawImage(this.game.sceneImages[5], i, this.pointY[14], GameCanvas.ANCHOR_TOP_LEFT);
		}
		for (int i = this.pointX[16] + 12; i < this.pointX[17] - 12; i += 2) {
			g.drawImage(this.game.sceneImages[2], i, this.pointY[16], GameCanvas.ANCHOR_TOP_LEFT);
		}
		// Restore the full clip so later drawing isn't cut.
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
	}

	/**
	 * Draw the kettle pair.
	 * 
	 * @param g
	 *            - Graphic objects
	 */
	private void drawPickupPair(Graphics g) {
		// Sprite size goes by y band, nearest (54) to farthest (58).
		if (this.pairY >= 161) {
			g.drawImage(this.game.sceneImages[54], this.pairLeftX, this.pairY, GameCanvas.ANCHOR_TOP_HCENTER);
			g.drawImage(this.game.sceneImages[54], this.pairRightX, this.pairY, GameCanvas.ANCHOR_TOP_HCENTER);
		} else if (this.pairY >= 126) {
			g.drawImage(this.game.sceneImages[55], this.pairLeftX, this.pairY, GameCanvas.ANCHOR_TOP_HCENTER);
			g.drawImage(this.game.sceneImages[55], this.pairRightX, this.pairY, GameCanvas.ANCHOR_TOP_HCENTER);
		} else if (this.pairY >= 107) {
			g.drawImage(this.game.sceneImages[56], this.pairLeftX, this.pairY, GameCanvas.ANCHOR_TOP_HCENTER);
			g.drawImage(this.game.sceneImages[56], this.pairRightX, this.pairY, GameCanvas.ANCHOR_TOP_HCENTER);
		} else if (this.pairY >= 95) {
			g.drawImage(this.game.sceneImages[57], this.pairLeftX, this.pairY, GameCanvas.ANCHOR_TOP_HCENTER);
			g.drawImage(this.game.sceneImages[57], this.pairRightX, this.pairY, GameCanvas.ANCHOR_TOP_HCENTER);
		} else {
			g.drawImage(this.game.sceneImages[58], this.pairLeftX, this.pairY, GameCanvas.ANCHOR_TOP_HCENTER);
			g.drawImage(this.game.sceneImages[58], this.pairRightX, this.pairY, GameCanvas.ANCHOR_TOP_HCENTER);
		}
	}

	/**
	 * Draw launch point 绘制出发点
	 */
	private void drawShowStarter(Graphics g) {
		// starterRow 0..8 picks images 27..53 in steps of 3 as the starter nears.
		g.drawImage(this.game.sceneImages[29 + 3 * this.starterRow], this.startX1, this.startY, GameCanvas.ANCHOR_TOP_LEFT);
		g.drawImage(this.game.sceneImages[28 + 3 * this.starterRow], this.startX2, this.startY, GameCanvas.ANCHOR_TOP_RIGHT);
		g.drawImage(this.game.sceneImages[27 + 3 * this.starterRow], (this.startX1 + this.startX2) / 2, this.startY,
				GameCanvas.ANCHOR_TOP_HCENTER);
	}

	/**
	 * Draw the event
	 */
	private void drawShowEvent(Graphics g) {
		if (this.Y_ShowEvent >= 161) {
			g.drawImage(this.game.sceneImages[68], this.X_ShowEvent, this.Y_ShowEvent, GameCanvas.ANCHOR_TOP_HCENTER);
		} else if (this.Y_ShowEvent >= 126) {
			g.drawImage(this.game.sceneImages[67], this.X_ShowEvent, this.Y_ShowEvent, GameCanvas.ANCHOR_TOP_HCENTER);
		} else if (this.Y_ShowEvent >= 107) {
			g.drawImage(this.game.sceneImages[66], this.X_ShowEvent, this.Y_ShowEvent, GameCanvas.ANCHOR_TOP_HCENTER);
		} else if (this.Y_ShowEvent >= 95) {
			g.drawImage(this.game.sceneImages[65], this.X_ShowEvent, this.Y_ShowEvent, GameCanvas.ANCHOR_TOP_HCENTER);
		} else {
			g.drawImage(this.game.sceneImages[64], this.X_ShowEvent, this.Y_ShowEvent, GameCanvas.ANCHOR_TOP_HCENTER);
		}
	}

	/**
	 * Draw the end line
	 */
	private void drawEndLine(Graphics g) {
		if (this.Y_ShowEndLineXY >= 161) {
			g.drawImage(this.game.sceneImages[73], this.X_ShowEndLineXY, this.Y_ShowEndLineXY, GameCanvas.ANCHOR_TOP_HCENTER);
		} else if (this.Y_ShowEndLineXY >= 126) {
			g.drawImage(this.game.sceneImages[72], this.X_ShowEndLineXY, this.Y_ShowEndLineXY, GameCanvas.ANCHOR_TOP_HCENTER);
		} else if (this.Y_ShowEndLineXY >= 107) {
			g.drawImage(this.game.sceneImages[71], this.X_ShowEndLineXY, this.Y_ShowEndLineXY, GameCanvas.ANCHOR_TOP_HCENTER);
		} else if (this.Y_ShowEndLineXY >= 95) {
			g.drawImage(this.game.sceneImages[70], this.X_ShowEndLineXY, this.Y_ShowEndLineXY, GameCanvas.ANCHOR_TOP_HCENTER);
		} else {
			g.drawImage(this.game.sceneImages[69], this.X_ShowEndLineXY, this.Y_ShowEndLineXY, GameCanvas.ANCHOR_TOP_HCENTER);
		}
	}

	/**
	 * Draw balloon 展示气球 g 画笔
	 */
	private void drawBalloon(Graphics g) {
		if (this.Y_ShowBalloon >= 161) {
			g.drawImage(this.game.sceneImages[59], this.X_ShowBalloon, this.Y_ShowBalloon, GameCanvas.ANCHOR_TOP_HCENTER);
		} else if (this.Y_ShowBalloon >= 126) {
			g.drawImage(this.game.sceneImages[60], this.X_ShowBalloon, this.Y_ShowBalloon, GameCanvas.ANCHOR_TOP_HCENTER);
		} else if (this.Y_ShowBalloon >= 107) {
			g.drawImage(this.game.sceneImages[61], this.X_ShowBalloon, this.Y_ShowBalloon, GameCanvas.ANCHOR_TOP_HCENTER);
		} else if (this.Y_ShowBalloon >= 95) {
			g.drawImage(this.game.sceneImages[62], this.X_ShowBalloon, this.Y_ShowBalloon, GameCanvas.ANCHOR_TOP_HCENTER);
		} else {
			g.drawImage(this.game.sceneImages[63], this.X_ShowBalloon, this.Y_ShowBalloon, GameCanvas.ANCHOR_TOP_HCENTER);
		}
	}

	/**
	 * Draw the ground, background.
	 * 
	 * @param g
	 *            - Graphic objects
	 */
	private void drawBg(Graphics g) {

		// Stages other than 0 and 1 draw no background.
		switch (game.stage) {
		case 0:

			g.setColor(0, 102, 0);
			g.fillRect(0, 0, this.game.screenWidth, 20);
			g.setColor(0, 153, 0);
			g.fillRect(0, 20, this.game.screenWidth, 20);
			g.setColor(0, 204, 0);
			g.fillRect(0, 40, this.game.screenWidth, 20);
			g.setColor(0, 255, 0);
			g.fillRect(0, 60, this.game.screenWidth, 30);
			g.drawImage(game.trackImages[2], centerX, 90, GameCanvas.ANCHOR_BOTTOM_LEFT);
			g.drawImage(game.trackImages[2], centerX, 90, GameCanvas.ANCHOR_BOTTOM_RIGHT);
			g.drawImage(game.trackImages[1], centerX, game.screenHeight, GameCanvas.ANCHOR_BOTTOM_HCENTER);
			break;
		case 1:

			g.setColor(204, 50, 0);
			g.fillRect(0, 0, this.game.screenWidth, 20);
			g.setColor(255, 50, 0);
			g.fillRect(0, 20, this.game.screenWidth, 15);
			g.setColor(255, 102, 0);
			g.fillRect(0, 35, this.game.screenWidth, 15);
			g.setColor(155, 153, 0);
			g.fillRect(0, 50, this.game.screenWidth, 15);
			g.setColor(255, 255, 0);
			g.fillRect(0, 65, this.game.screenWidth, 30);
			g.drawImage(game.trackImages[1], centerX, game.screenHeight, GameCanvas.ANCHOR_BOTTOM_HCENTER);
			break;
		}
	}

	/****************************************************************/
	/**
	 * Change event conditions.
	 */
	public void updateEvents() {
		// 对手的y坐标和x坐标
		this.game.enemy.baseY = this.game.player.baseY
				+ (((this.game.player.totalCharge - this.game.enemy.totalCharge) * (this.game.player.baseY - 80)) / 81);
		// The enemy's baseY above moves toward the horizon by the charge gap. With player baseY
		// 170, an enemy 81 ahead gets 170 - 90 = 80. Offset here is scaled by depth, with 161 =
		// 206 - 45.
		int offset = (this.game.player.baseY - 90) * this.game.enemy.sway / (206 - 45);// 偏移值
		// Uses the enemy row worked out in the last update.
		this.game.enemy.centerX = (this.pointX[(8 - this.enemyRow) * 2] + this.pointX[(8 - this.enemyRow) * 2 + 1]) / 2
				+ offset;
		// 到达指定距离时，显示场景
		if (this.distance >= 17100) {
			// Never cleared here, so the starter stays shown once the distance reaches 17100.
			this.isShowStarter = true;
		}

		if (this.game.player.totalCharge >= this.eventMark - 100) {
			this.isShowEvent = true;
		}

		if (this.game.player.totalCharge >= this.endLineMark - 100) {
			this.isShowEndLine = true;
		}
		// 是否显示障碍物
		if (!this.isChallenge) {
			// The obstacle begins when distance reaches the start in obstacles[obstacleIndex], and
			// distance stops growing while it lasts.
			if (this.distance >= this.game.obstacles[this.obstacleIndex][0]) {
				this.isChallenge = true;
			}
		}
		// 障碍物判定，和判定停止后的障碍物或事件切换的操作
		if (this.isChallenge) {
			// The obstacle ends once curveStep reaches the table's last index.
			if (this.curveStep >= this.curve.length - 1) {
				this.isChallenge = false;

				// Stops obstacleIndex moving past the last row of obstacles; this also skips the rest
				// of this method for the frame.
				if (this.distance >= 18000)// 不加这个会报溢出错误
				{
					return;
				}

				this.obstacleIndex++;
				chooseCurve();

			}
		}
		
		// 水壶出现
		if (this.distance == this.game.items[this.pickupIndex][0]) {
			// Only an exact match fires and distance moves in steps of 100, so a mark must be a
			// multiple of 100. The index wraps so the marks repeat.
			this.pickupIsShow = true;
			pickupIndex++;
			if (pickupIndex >= this.game.items.length) {
				pickupIndex = 0;
			}
		}

		// 气球出现
		if (this.distance == this.game.balloons[this.balloonIndex][0]) {
			this.isShowBalloon = true;
			balloonIndex++;
			if (balloonIndex >= this.game.balloons.length) {
				balloonIndex = 0;
			}
		}

		// 水壶位置
		if (pickupIsShow) {
			// The pair sits one third in from each edge: edges 40 and 136 give width 96, so x 72
			// and 104.
			int width = this.pointX[(8 - this.pickupRow) * 2 + 1] - this.pointX[(8 - this.pickupRow) * 2];
			this.pairLeftX = this.pointX[(8 - this.pickupRow) * 2] + width / 3;
			this.pairRightX = this.pointX[(8 - this.pickupRow) * 2 + 1] - width / 3;
			this.pairY = this.pointY[(8 - this.pickupRow) * 2];
			// 到达底线时取消显示
			if (this.pairY + this.game.player.charge >= this.game.screenHeight) {
				this.pickupIsShow = false;
				this.pairLeftX = 0;
				this.pairRightX = 0;
				this.pairY = 0;
			}

		}

		// 气球位置，到达底线时取消显示
		if (this.isShowBalloon) {
			// Balloon x is the row centre plus the side offset of the balloon's own table row, the
			// one before balloonIndex, which has already moved on to the next balloon.
			this.X_ShowBalloon = this.game.balloons[(this.balloonIndex + this.game.balloons.length - 1) % this.game.balloons.length][1]
					+ (this.pointX[(8 - this.balloonRow) * 2] + this.pointX[(8 - this.balloonRow) * 2 + 1]) / 2;
			if (this.Y_ShowBalloon + this.game.player.charge >= this.game.screenHeight) {
				this.isShowBalloon = false;
				this.X_ShowBalloon = 0;
				// y is reset to 90 so the next balloon starts at the horizon.
				this.Y_ShowBalloon = 90;
			}
		}

		// 出发点移动
		if (this.isShowStarter) {
			
			this.startX1 = this.pointX[(8 - this.starterRow) * 2];
			this.startX2 = this.pointX[(8 - this.starterRow) * 2 + 1];
			this.startY = this.pointY[(8 - this.starterRow) * 2];
		}
		// 终点线的移动
		if (this.isShowEndLine) {
			
			this.X_ShowEndLineXY = (this.pointX[(8 - this.endLineRow) * 2]
					+ this.pointX[(8 - this.endLineRow) * 2 + 1]) / 2;
			this.Y_ShowEndLineXY = this.pointY[(8 - this.endLineRow) * 2];
			// 越过该位置100后，不显示终点相关图标，赋不显示的值
			if (this.game.player.totalCharge >= this.endLineMark + 100) {
				this.isShowEndLine = false;
				// Putting 18000 back as the threshold stops the end line from showing again at
				// once.
				this.endLineMark = 18000;
				this.X_ShowEndLineXY = 0;
				this.Y_ShowEndLineXY = 0;
			}

		}
		if (this.isShowEvent) {
			
			this.X_ShowEvent = (this.pointX[(8 - this.eventRow) * 2] + this.pointX[(8 - this.eventRow) * 2 + 1]) / 2;
			this.Y_ShowEvent = this.pointY[(8 - this.eventRow) * 2];
			// 越过该位置100后，取消展示情景图标
			if (this.game.player.totalCharge >= this.eventMark + 100) {
				this.isShowEvent = false;
				// 取消所有参数
				this.eventMark = 18000;
				this.X_ShowEvent = 0;
				this.Y_ShowEvent = 0;
			}
		}

	}

	/**
	 * Select Obstacles
	 */
	public void chooseCurve() {
		// Any obstacles[obstacleIndex][2] other than 0, 30, 60, 90 or 120 leaves curve null;
		// obstacleIndex must be below obstacles.length.
		this.curve = null;
		switch (game.obstacles[obstacleIndex][2]) {
		case 0:
			this.curve = this.CURVE0;
			break;
		case 30:
			this.curve = this.CURVE1;
			break;
		case 60:
			this.curve = this.CURVE2;
			break;
		case 90:
			this.curve = this.CURVE3;
			break;
		case 120:
			this.curve = this.CURVE4;
			break;

		}
	}

}
