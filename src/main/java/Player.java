import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Player {
	// 精灵位置
	public int positionX;
	public int positionY;

	// 精灵大小
	public int width;
	public int height;

	// 水平速度
	public int speed = 8;

	// 精灵重力速度
	private int riseDistance = 0;
	public static byte gravityStep = 8;
	public static byte jumpHeight = 42;

	// 移动方向 :  0 : 向左, 1 : 向右, -1: 停止状态
	public byte direction = -1;

	// 综合状态
	// 0 : 跳跃状态, 1 : 下落状态, 2 : 地面移动状态, -1: 停止状态
	public byte verticalState = -1;

	/** 动画状态，当前播放的是哪一张动画, 0: 行走状态, 1: 滚动状态, 2: 空中转身状态,3: 实现转身 4 空中状态 5 二段跳 6结束关卡 */
	private byte animState = 0;

	private int frameIndex;

	/** 是否允许用方向键控制方向 */
	private boolean steering = false;



	public byte lives = 3;
	public  int jumpBonus = 0;
	public int speedBonus = 0;
	public int overflow = 0;

	/** 构造函数 */
	public Player() {
		this.setSize(20, 23);
	}

	/** 设置精灵位置 */
	public final void setPosition(int x, int y) {
		this.positionX = x;
		this.positionY = y;
	}

	/** 设置精灵的大小 */
	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}



	/** 绘制图片 */
	public final void drawSprite(Graphics g, int gameX, int gameY) {
		switch (this.animState) {
			case 0:
				g.setClip(positionX + gameX,positionY + gameY + 5,width,height);
				// The strip holds frames side by side, so shifting the image left by frameIndex *
				// width puts one frame in the clip. Frames 0 to 4 cycle here; frame 5 is the turn
				// pose and frame 6 the airborne pose.
				g.drawImage(ImageLoader.images[9],positionX + gameX - frameIndex * width,positionY + gameY + 5,0);
				frameIndex = frameIndex + 1 > 4 ? 0 : frameIndex + 1;
				break;
			case 1:

				g.setClip(positionX + gameX,positionY + gameY + 5,width,height);
				g.drawImage(ImageLoader.images[12],positionX + gameX - frameIndex * width,positionY + gameY + 5,0);
				frameIndex = frameIndex + 1 > 1 ? 0 : frameIndex + 1;
				break;
			case 2:
				g.setClip(positionX + gameX,positionY + gameY + 5,width,height);
				g.drawImage(ImageLoader.images[14],positionX + gameX - frameIndex * width,positionY + gameY + 5,0);
				this.frameIndex = frameIndex + 1 > 4 ? 0 : frameIndex + 1;
				// A second image is drawn 13 pixels lower, clipped to one third of its height;
				// frameIndex % 2 picks the row and adds a one-pixel sideways jitter.
				g.setClip(positionX + gameX - frameIndex % 2,positionY + gameY + 5 + 13,ImageLoader.imageWidths[13],ImageLoader.imageHeights[13] / 3);
				g.drawImage(ImageLoader.images[13],positionX + gameX - frameIndex % 2,positionY + gameY + 5 + 13 - frameIndex % 2 * ImageLoader.imageHeights[13] / 3,0);
				break;
			case 3:
				g.setClip(positionX + gameX,positionY + gameY + 5,width,height);
				g.drawImage(ImageLoader.images[9],positionX + gameX - 5 * width,positionY + gameY + 5,0);
				// The turn pose is shown for a single draw, then walking resumes and the tile
				// underfoot is checked for a pickup.
				animState = 0;
				collectItem();
				break;
			case 4:
				g.setClip(positionX + gameX,positionY + gameY + 5,width,height);
				g.drawImage(ImageLoader.images[9],positionX + gameX - 6 * width,positionY + gameY + 5,0);
				break;
			case 5:
				g.setClip(positionX + gameX,positionY + gameY + 5,width,height);
				g.drawImage(ImageLoader.images[15],positionX + gameX - frameIndex * width,positionY + gameY + 5,0);
				frameIndex = frameIndex + 1 > 3 ? 0 : frameIndex + 1;
				break;
			case 6:
				g.setClip(positionX + gameX,positionY + gameY + 5,width,height);
				g.drawImage(ImageLoader.images[22],positionX + gameX - frameIndex * width,positionY + gameY + 5,0);
				frameIndex = frameIndex + 1 > 1 ? 0 : frameIndex + 1;
			default:
				break;
		}
	}

	/** 绘制生命值 */
	public final void drawLives(Graphics g) {
		g.setClip(0,0,240,320);
		for (int i = 0; i < lives; i++) {
			g.drawImage(ImageLoader.images[23],23 + i * ImageLoader.imageWidths[23],8,0);
		}
	}

	/** 绘制关卡进度条 */
	public final void drawProgressBar(Graphics g) {
		g.setColor(0,0,0);
		g.fillRect(5,20,100,6);
		g.setColor(0xff0000);
 		// Fill width scales with progress toward GameScene.finishX, for example 100 * 400 / 1600 =
 		// 25 pixels.
 		g.fillRect(5,20,100 * positionX / GameScene.finishX,6);
		g.setColor(0xffffff);
		g.drawRect(5,20,100,6);
	}




	/** 更新精灵位置 */
	public final void update() {
		// 已进入结束动画时不再更新
		if (animState == 6) {
			return;
		}




		// 如果不允许方向键控制，方向都转变为向右
		if (!steering) {
			direction = 1;

			if (verticalState != 0) {
				// 不在跳跃中则进入地面移动状态
				verticalState = 2;
			}
		}

		// 遍历装备信息表，检测所有购买过的装备，计算加成状态
		speedBonus = 0;
		// Both sums are rebuilt from zero each update, so equipment bonuses never pile up across
		// frames.
		jumpBonus = 0;
		for (int i = 0; i < GameScene.shopItems.length; i++) {
			if (GameScene.shopItems[i][2].equals("已装备")) {
				speedBonus += GameScene.itemBonuses[i][0];
				jumpBonus += GameScene.itemBonuses[i][1];
			}
		}


		speed += speedBonus; // 速度新增道具，组成加成装备增加的速度
		// jumpHeight is a byte and compound assignment narrows silently, so the height plus
		// jumpBonus must stay within 127.
		jumpHeight += jumpBonus;	 // 起跳高度新增道具，加成装备增加的起跳距离

		// 装备叠加后速度不能超过允许值
		if (speed > 15) {
			// The clipped amount is kept so the restore below brings speed back exactly. With
			// speed 8 and bonus 10: 18 is clamped to 15 with overflow 3, then 15 - 10 + 3 = 8.
			overflow = speed - 15;
			speed = 15;
		}

		// 判断当前状态，转变为对应模式并移动
		// 确保这个要写在速度变化的后面，才能根据新的速度得出新的位置
		switch (verticalState) {
			case 0:
				rise();
				moveHorizontally();
				break;
			case 1:
				checkGround();
				moveHorizontally();
				break;
			case 2:
				checkGround();
				moveHorizontally();
				break;
			default:
				break;
		}

		// 叠加的速度处理完恢复初始值
		speed -= speedBonus;
		if (overflow != 0) {
			speed += overflow;
			overflow = 0;
		}

		// The boost applies only for the moves made in this update; both values go back to their
		// base before the next frame.
		jumpHeight -= jumpBonus;  // 跳跃的上限高度恢复为原始的初始值

		// 如果到达目标点，播放结束动画
		if (positionX >= GameScene.finishX) {
			animState = 6;
			// 调整绘图区域为结束动画的帧大小
			setSize(ImageLoader.imageWidths[22] >> 1,ImageLoader.imageHeights[22]);
			// 调整为动画帧的起始坐标，适应绘制区域大小
			positionY = GameScene.finishY - this.height;

			// 开启结束标志
			GameScene.finished = true;
			GameScene.panelOffset = 150;
		}
	}

	/** 按下键遥控精灵的状态 */
	public final void onKeyPressed() {
		// Each action accepts both a soft key code and the digit key's code.
		switch (GameCanvas.lastKeyPressed) {
			// 5 键或中间键，不同终端可能有不同的键值
			case -5:
			case Canvas.KEY_NUM5:
				// 空中或二段跳时不处理
				if (animState == 4 || animState == 5) {
					return;
				}
				// 如果正在滚动
				if (animState == 1) {
					return;
				}
				// 如果正在三角龙上
				if (animState == 2) {
					// 下去瞬间在三角龙的尾巴上
					GameScene.companion.setPosition(positionX,positionY +
							5 + // Y 坐标修正值
							13
					);
					// 开启可以在尾巴上落地的开关
					GameScene.companion.landed = true;
					// 让三角龙再飞起来
					GameScene.companion.falling = true;
				}

				// 开启转身动画
				this.animState = 3;
				break;
			// 上下左右键
			case -1:
			case Canvas.KEY_NUM2:
				// 如果正在三角龙上
				if (animState == 2) {
					return;
				}
				// 不在跳跃或下落中才能进入跳跃
				if (verticalState != 0 && verticalState != 1) {
					// A jump can only start from the ground or from standing still. While rolling
					// the roll animation is kept.
					verticalState = 0;
					if (animState != 1) {
						animState = 4;
					}
				}
				break;
			case -4:
			case Canvas.KEY_NUM6:
				// 如果不允许方向键控制，不允许操作
				if (!steering) {
					return;
				}

				direction = 1;
				// 跳跃中不改变垂直状态
				if (verticalState != 0) {
					verticalState = 2;
				}
				break;
			case -3:
			case Canvas.KEY_NUM4:
				// 如果不允许方向键控制，不允许操作
				if (!steering) {
					return;
				}

				direction = 0;
				// 跳跃中不改变垂直状态
				if (verticalState != 0) {
					verticalState = 2;
				}
				break;
			default:
				break;
		}
	}

	/** 用户松开键重置精灵的状态 */
	public final void onKeyReleased() {
		switch (GameCanvas.lastKeyReleased) {
			case -4:
			case Canvas.KEY_NUM6:
				// Direction is cleared only if it still matches the released key, so releasing the
				// opposite key does not stop the current move.
				if (this.direction == 1) {
					this.direction = -1;
				}
				break;
			case -3:
			case Canvas.KEY_NUM4:
				if (this.direction == 0) {
					this.direction = -1;
				}
				break;
			default:
				break;
		}
	}

	/** 水平根据状态移动精灵 */
	private final void moveHorizontally() {
		int targetX;
		switch (direction) {
			case 0:
				targetX = positionX - speed;
				// 目标处有障碍时贴着图块边缘停下，否则向左移动
				if (GameScene.isSolid(targetX,positionY) || GameScene.isSolid(targetX,positionY + height - 2)) {
					// When GameScene.isSolid is true at the top edge or two pixels above the
					// bottom, the sprite snaps to the tile edge. For example x 37 and speed 8 give
					// target 29 and a new x of 32. Integer division truncates toward zero, so a
					// target of -5 also gives 16.
					positionX =  (targetX/16)*16 + 16;
				} else {
					positionX -= speed;
				}
				break;
			case 1:
				targetX = positionX + width + speed;
				if (GameScene.isSolid(targetX,positionY) || GameScene.isSolid(targetX,positionY + height - 2)) {
					// For example x 40, width 20 and speed 8 give target 68, and x becomes 64 - 20
					// = 44.
					positionX = (targetX/16) * 16 - width;
				} else {
					positionX += speed;
				}
				break;
			default:
				break;
		}
	}

	/** 更新跳跃上升过程 */
	private final void rise() {
		positionY -= gravityStep;
		riseDistance += gravityStep;

		// 精灵空中上升到目标距离时开启下落状态
		if (riseDistance >= jumpHeight) {
			// The overshoot is pushed back, so the total rise equals jumpHeight exactly. With
			// step 8 and height 42, six steps rise 48 and 6 is returned.
			positionY += riseDistance - jumpHeight;
			riseDistance = 0;

			// 开启自然下落模式
			verticalState = 1;
		}
	}

	/** 更新计算垂直坐标，获得精灵在地面上的状态 */
	private final void checkGround() {
		int startX = this.positionX / 16;
		int maxX = (this.positionX + this.width) / 16;

		// 精灵落点位置
		int footY = this.positionY + this.height + gravityStep;
		int startY = footY / 16;

		// 判断是否下落出地图
		if (footY < 0 || startY >= GameScene.mapRows) {
			// Below the last map row, or with the foot still above the map, there is nothing to
			// land on, so the sprite keeps falling.
			positionY += gravityStep;
			verticalState = 1;
			// 滚动状态下掉出地图时恢复普通形态
			if (animState == 1) {
				animState = 0;
				// Y moves by the height difference before the size resets to 20 by 23.
				positionY += this.height - ImageLoader.imageHeights[9];
				setSize(20, 23);
				// The base speed 8, with this update's equipment bonus that update takes off again.
				speed = 8 + speedBonus;
				overflow = 0;
			}
			return;
		}

		// 避免数值越界
		if (startX < 0) {
			startX = 0;
		}
		if (maxX >= GameScene.mapCols) {
			maxX = GameScene.mapCols - 1;
		}

		int[] intersectData = null;

		// 遍历精灵坐标所在的方块，左边和右边的坐标
		// 遍历区域的格子，判断精灵是否是在可走区域
		for (int x = startX; x <= maxX; x++) {
			// 如果精灵如果站在障碍物的图块上
			if (GameScene.mapTiles[startY][x] - 1 >= 0) {
				// The box is narrowed by 5 pixels on each side, so a slight overhang past a ledge
				// does not count as standing.
				intersectData = GameScene.intersect(this.positionX + 5,this.positionY + this.height + gravityStep,this.width - 10,this.height,x * 16,startY * 16,16,16,0);
				// 如果精灵已经下落到应该的位置了
				if (intersectData != null) {
					positionY = startY * 16 - this.height;

					// 有移动方向则进入地面移动状态，否则停止
					if (direction != -1) {
						verticalState = 2;
					} else {
						verticalState = -1;
					}

					// 二段跳落地后恢复普通状态下的重力
					if (animState == 5) {
						// Restores the gravity values the fields start with. The height keeps this
						// update's equipment bonus, which update takes off again.
						gravityStep = 8;
						jumpHeight = (byte) (42 + jumpBonus);
					}
					// 如果不是滚动、空中转身、转身状态
					if (animState != 2 && animState != 3 && animState != 1) {
						animState = 0;
					}

					return;
				}
			}
		}

		// 判断与三角龙伴侣的碰撞
		intersectData = GameScene.intersect(this.positionX,this.positionY + 5 + gravityStep,this.width,this.height,GameScene.companion.x,GameScene.companion.y,GameScene.companion.width,GameScene.companion.height,-1);

		if (intersectData != null) {
			// 踩到三角龙后，精灵进入二段跳的动画状态
			animState = 5;
			GameScene.companion.bounceOffset = 2;

			// 重新进入跳跃状态
			verticalState = 0;
			// 设置新的重力，速度和最大跳跃高度
			gravityStep = 12;
			// Stepping on the companion starts a higher, faster jump, which lasts until the next
			// landing with animState 5.
			jumpHeight = 69;

			// 垂直坐标调整到三角龙的上面
			this.positionY -= intersectData[1];

			this.positionY += gravityStep;
			return;
		}

		// 调整落点位置
		positionY += gravityStep;
		verticalState = 1;

		// 避免覆盖重要动画
		if (animState == 1) {
			// Rolling keeps its animation while falling; other states switch to the airborne pose.
			return;
		}
		animState = 4;
	}
	
	

	/** 收集障碍物切换变身状态 */
	private final void collectItem() {
		// 精灵落点位置
		int startY = (this.positionY + this.height - 2) / 16;
		// The tile under the sprite's bottom center is checked. Matched tiles are set to -1 so
		// each pickup triggers only once.
		int startX = (this.positionX + this.width / 2) / 16;

		// 判断是否是三角龙道具
		if (GameScene.mapTiles[startY][startX] == -421) {
			// 开启三角龙伙伴
			animState = 2;
			// 相应的图块清空
			GameScene.mapTiles[startY][startX] = -1;

		} else if (GameScene.mapTiles[startY][startX] == -419) {
			// The sprite grows to the roll frame height, so Y is lifted by the gain to keep its
			// bottom where it was.
			positionY -= ImageLoader.imageHeights[12] - this.height;
			// 调整为动画帧的绘制区域大小
			setSize(ImageLoader.imageWidths[12] >> 1,ImageLoader.imageHeights[12]);
			speed = 14;
			// 开启滚动状态
			animState = 1;
			// 相应的图块清空
			GameScene.mapTiles[startY][startX] = -1;
		}
	}
}
