/*
 * Animates one goldfish built from five bitmap pieces: head, body, tail, an upper fin and a lower
 * fin that is a vertically mirrored copy of the upper one. The fish steers by pulls from walls,
 * neighbours, food or a gathering point and by pushes from scare points, and the fish's state
 * picks the bend parameters. Each frame updatePosition runs the steering steps, the staged body
 * bend and then the straightening, and the fin swing. It then rebuilds piece offsets and rotated
 * bitmaps in getTailRotate, moves the fish and checks for a bite. Shared state is the heading
 * curDegree, its target nextDegree, the signed bend sign negate, bodyDegree and tailDegree, and
 * the isBody/isTail/isNegate phase flags.
 */
package com.sytadex.screenguru.fishpool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.Random;

public class Fish {

	/** 根据坐标计算速度 取X */
	public static final byte X_INCREMENT = 0;
	/** 根据坐标计算速度 取Y */
	public static final byte Y_INCREMENT = 1;
	/** 默认类型 使用 */
	private static final byte DEFAULT_TYPE = 0;
	/** 警觉型 */
	private static final byte INTERRUPT_TYPE = 1;

	/** 同类型 追尾型 */
	private static final byte NEIGHBOR_TYPE = 2;

	/**
	 * State set by eatFood after a bite; openBodyTail counts bends in this state with foodCount
	 * and falls back to DEFAULT_TYPE on the fourth, and getNewSpeed keeps it while no neighbour
	 * pulls.
	 */
	private static final byte FOOD_TYPE = 3;

	/**
	 * Default speed cap; controlFishSpeed also adds it to the thrust size and lowers a raised
	 * maxSpeed back to it when isReduceSpeed is set.
	 */
	public static final double MAXSPEED = 2.5;

	/** 默认尾巴摆动率 */
	private static final int DEFAULT_TAILODDS = 4;

	/** 半径70 所占面积 */
	public static final int FISH_FOOD_DIS = 70 << 1;

	/**
	 * In neighbour mode a smaller nonzero turn is widened to this size with its sign kept, e.g.
	 * -12 becomes (-12 / 12) * 40 = -40.
	 */
	public static final int FISH_MAX_MOVE_DEGREE = 40;

	private static final int ACCOR_MAX_COUNT = 4;

	private static final double FOOD_SPEED_PRAM = 1.8;
	private static final double NEIGHBOR_SPEED_PRAM = 1.1;

	/** 金鱼尾巴中间摆动距离 */
	private static final double FIM_TAIL_DIS = 0.14;

	/*
	 * 如果图片方案改变 需要要按照底图 头部 尾巴 的顺序 存放金角 数组
	 */
	/** 已知图片 每格 金角 度数 */
	private static final int TAIL_WHEEL_DEGREE = 41;
	/**
	 * Default body bend limit, equal to the last entry of BODY_HEAD_MOVE, so the body ramp ends
	 * exactly at the cap.
	 */
	private static final int BODY_WHEEL_DEGREE = 18;

	/** 控制金鱼 头部运行度数的 //步进方案 此方案是第一种方案 例如 每格3度 5度为尾巴度数 */
	private static final int FISH_HEAD_DEGREE = 3;
	/** 控制金鱼尾部运行度数 */
	private static final int FISH_TAIL_DEGREE = 5;

	/**
	 * Default tail ramp for the bending phase: controlFishBody reads entry bodyCount - 1, so frame
	 * k sets the tail to at least this many degrees. It must be at least as long as the body ramp,
	 * since it is indexed on every frame of that ramp.
	 */
	private static final int[] TAIL_HEAD_MOVE = new int[] { 3, 6, 9, 12, 15,
			19, 23, 29, 33, 37, TAIL_WHEEL_DEGREE };
	/**
	 * Default body ramp; its length is the number of frames before the body is held at
	 * bodyMaxDegree.
	 */
	private static final int[] BODY_HEAD_MOVE = new int[] { 2, 4, 6, 8, 10, 13,
			15, 18 };

	/**
	 * Default tail ramp for straightening; controlFishTail only takes an entry when it is smaller
	 * in size than the current tail angle. It must be at least as long as the body return ramp,
	 * which indexes it in step.
	 */
	private static final int[] TAIL_HEAD_BACK = new int[] { 37, 33, 29, 25, 21,
			16, 10, 5, 2 };
	/**
	 * Default body return ramp; after it runs out the body is held at 1 degree on the bend side.
	 */
	private static final int[] BODY_HEAD_BACK = new int[] { 15, 12, 9, 6, 3, 2 };

	/** 最小 角度 如果金鱼需要转多个弯 则那么需要标准 一个弯的最小角度 */
	private static final int MIN_DEGREE = 20;

	/** 正在拉扯的金鱼 金角 的数目 */
	private int needTailDegree;
	/** 能否确定 有两次摆尾 */
	private boolean isNeedTwoTail;

	/** 默认每一个尾巴的摆动度数 */
	private int fishEveryTail;

	/** 初始尾巴上主干的角度 */
	private int tailDegree;

	/**
	 * Active ramps and limits: resetTailDegree points them at the static arrays, and the config
	 * methods give them new arrays. They are only read here.
	 */
	private int tailHeadMove[];
	private int bodyHeadMove[];
	private int bodyHeadBack[];
	private int tailMaxDegree;

	private int tailHeadBack[];

	/** 身体上主干的角度 */
	private int bodyDegree;

	/** 最大摆动角度 */
	private int bodyMaxDegree;

	/** 图片位图 */
	Bitmap fish[];
	/**
	 * Shadow pieces, drawn by paintShape offset by shapeX/shapeY; index 4 is mirrored from index 3
	 * in init.
	 */
	Bitmap fishShape[];
	/**
	 * Rotated copies of each piece, rebuilt by rotateFish(int, double) on every getTailRotate
	 * call.
	 */
	Bitmap rotateFish[];
	Bitmap rotateShape[];
	/** 图片资源 ID */
	private int fishImgFileName[] = null;
	/**
	 * Resource ids for the shadow pieces, read once in init.
	 */
	private int fishShapeName[] = null;

	/** 散射过程中的 基本速度 */
	private double deafult_a = 1.0;

	/**
	 * Shadow offset; init replaces both values with half the head height.
	 */
	private int shapeX = 6;
	private int shapeY = 6;

	/** 尾巴震荡频率 */
	private double deafultFrequency = 0.5;

	private Random random = new Random();

	/** 控制该角度角度内尾巴不动 数越大代表金鱼紧张 就是反面 金鱼越不 紧张 */
	private int fishHeadDegree;

	/**
	 * Divisor of the thrust term in controlFishSpeed; with defaults 0.5 * 1 / 0.3 gives about
	 * 1.67.
	 */
	private double ST = 0.3;

	/** 能转到摆尾情况 */
	private boolean isTail;
	/**
	 * True while the body is bending in controlFishBody; when that phase ends it hands over to
	 * isTail.
	 */
	private boolean isBody;

	/** 是否在整个尾巴摆动过程中，需要调整方向 */
	private boolean isNegate;
	/**
	 * Set by dealInterrupt once the scare is out of range; each bending frame then lowers maxSpeed
	 * by 0.1 until it is no longer above MAXSPEED.
	 */
	private boolean isReduceSpeed;

	/**
	 * Frame counter for the fin pauses in controlFim, shared by both the minimum and the maximum
	 * hold.
	 */
	private int count;

	/** 金鱼摆尾的比例 值越大摆尾的几率越小 */
	private int tailOdds;

	/** 最外边 多少的区域是 自由区 在这里面金鱼能自由活动 */
	private int controlFishArea = 10;

	/** 鱼尾 的尾巴 长度 */
	private int fim;
	/**
	 * Upper [0] and lower [1] fin distances from the body axis; they swing between the rest value
	 * and 3 px less. fimCount is +1 while shrinking and -1 while growing, and fim counts steps
	 * since the last turnaround.
	 */
	private double fimDistance[];
	private double fimMaxDis[];
	private double fimMinDis[];
	private double fimCount = 1.0;
	private int fimDownOff;

	/** 保存当前金鱼度数 */
	private int curDegree;
	/**
	 * Target heading; steering moves it, and curDegree steps toward it during a bend.
	 */
	private int nextDegree;
	/** 金鱼移动距离 */
	private int curFishX[];
	/**
	 * Piece centres relative to the fish origin, with fishPosition not added; paintNormal and
	 * paintShape draw at these offsets.
	 */
	private int curFishY[];
	/** 每个小球图片开始帧 相对于金鱼头部移动 */
	private int fishStartX[];
	/**
	 * Unrotated piece offsets set in init; every rotation starts from them.
	 */
	private int fishStartY[];

	/**
	 * Current velocity; controlFishSpeed overwrites it in place, and fishPosition advances by it
	 * every frame.
	 */
	private Vector2D curSpeed;

	int iX;
	int iY;
	int iWidth;
	int iHeight;

	/**
	 * Initial velocity, used only in init to seed preSpeed and curSpeed.
	 */
	private Vector2D startSpeed;
	/**
	 * Fish location in pool pixels, clamped by dealFishBorder and used by all distance tests.
	 */
	private Vector2D fishPosition;

	/** 前一刻的速度和方向 */
	private Vector2D preSpeed;

	/** 特殊情况下的 鱼最大速度 警觉速度和追尾速度和寻找食物速度也不同 */
	private double maxSpeed;
	/**
	 * 特殊情况金鱼能看到的 同类金鱼.
	 */
	private ArrayList<Fish> neighborFish;
	/**
	 * 当前的金鱼的食物坐标
	 */
	private Vector2D food;

	/** 惊吓情况下 鱼类移动的距离 */
	private int interruptLength;

	/** 尾巴摆动的方向 */
	private int negate = 1;

	/** 判断鱼 目前在那种 状态下 */
	private byte fishSwarmType;

	/** 判断惊吓状态会影响 比例参数 */
	private boolean isConfigInterrupt;

	/** 是否处于随机加速摆尾状态 */
	private boolean isAccor;
	/**
	 * Bends made so far in a burst of acceleration, and the burst length (4 to 9) picked at its
	 * start.
	 */
	private int accorCount;
	private int accorRandCount;

	/** 当前金鱼的 摆尾过程总数 */
	private int tailCount;

	/**
	 * Frames elapsed in the current bending phase; reset when controlFishBody ends the phase.
	 */
	private int bodyCount;

	/**
	 * Owning pool; supplies the Context, the size, the sound flag and food removal.
	 */
	private FishPoolComponent pool = null;

	/**
	 * Gathering point; while it is set, isNullFood is false and getNewSpeed steers to it in
	 * preference to food.
	 */
	private Vector2D gether;

	private Paint paint;

	/** 头部相对于地图进行合成的 偏移量 */
	private int bodyOffX = 3;
	/**
	 * Pixel overlap used when chaining body and tail behind the head in init and getFishRealArea.
	 */
	private int tailOffX = 3;

	private int offX = 0;

	/**
	 * Stores the images and motion start values, then builds everything in init. Each id array
	 * must hold four or five entries, because init fills arrays of five and mirrors index 3 into
	 * index 4.
	 */
	public Fish(FishPoolComponent pool, int ix, int iy, int curDegree,
			int[] fileName, int[] fishShapeName, Vector2D startSpeed,
			Vector2D fishPosition, int fimDownOff) {
		this.pool = pool;
		this.iX = ix;
		this.iY = iy;

		this.iWidth = 40;
		this.iHeight = 40;

		this.paint = new Paint();
		this.curDegree = curDegree;
		this.nextDegree = curDegree;

		this.fishImgFileName = fileName;
		this.fishShapeName = fishShapeName;
		this.startSpeed = startSpeed;
		this.fishPosition = fishPosition;
		this.fimDownOff = fimDownOff;

		paint.setAntiAlias(true);
		init();
	}

	/* 初始化 金鱼 */
	private void init() {
		this.preSpeed = new Vector2D(startSpeed);
		this.curSpeed = new Vector2D(startSpeed);

		Matrix matrix = null;
		// On screens 480 px or wider every piece is scaled by 1.2, and all later geometry, taken
		// from bitmap sizes, scales with it.
		if (FishPoolActivity.screenWidth >= 480) {
			matrix = new Matrix();
			matrix.postScale(1.2f, 1.2f);
		}

		fish = new Bitmap[5];
		rotateFish = new Bitmap[5];
		for (int i = 0; i < fishImgFileName.length; i++) {
			fish[i] = BitmapFactory.decodeResource(pool.getContext()
					.getResources(), fishImgFileName[i]);
			if (matrix != null) {
				fish[i] = Bitmap.createBitmap(fish[i], 0, 0,
						fish[i].getWidth(), fish[i].getHeight(), matrix, true);
			}
		}

		fishShape = new Bitmap[5];
		rotateShape = new Bitmap[5];
		for (int i = 0; i < fishShapeName.length; i++) {
			fishShape[i] = BitmapFactory.decodeResource(pool.getContext()
					.getResources(), fishShapeName[i]);
			if (matrix != null) {
				fishShape[i] = Bitmap.createBitmap(fishShape[i], 0, 0,
						fishShape[i].getWidth(), fishShape[i].getHeight(),
						matrix, true);
			}
		}
		// 下面 是用 金鱼组合 而成
		matrix = new Matrix();
		// This matrix negates y, so fish[4] is the upper fin flipped top to bottom and becomes the
		// lower fin.
		matrix.setValues(new float[] { 1, 0, 0, 0, -1, 0, 0, 0, 1 });
		fish[4] = Bitmap.createBitmap(fish[3], 0, 0, fish[3].getWidth(),
				fish[3].getHeight(), matrix, true);

		fishShape[4] = Bitmap.createBitmap(fishShape[3], 0, 0, fish[3]
				.getWidth(), fish[3].getHeight(), matrix, true);

		curFishX = new int[5];
		curFishY = new int[5];
		
		fishStartX = new int[5];
		fishStartY = new int[5];
		// 初始之前 头部和其它部分X坐标关系
		fishStartX[0] = 0 - offX;
		// Body and tail sit behind the head, end to end, overlapping by bodyOffX/tailOffX. E.g.
		// head 40, body 30 and tail 20 px wide give body at 0 - 35 + 3 = -32 and tail at -32 - 25
		// + 3 = -54. Fins sit a quarter of the head width forward of the head centre.
		fishStartX[1] = fishStartX[0] - (fish[0].getWidth() + fish[1].getWidth()) / 2 + bodyOffX - offX;
		fishStartX[2] = fishStartX[1] - (fish[1].getWidth() + fish[2].getWidth()) / 2 + tailOffX - offX;
		fishStartX[3] = fishStartX[4] = fishStartX[0] + fish[3].getWidth() / 4;

		// 这里只要先考虑 Y 坐标的 原始位置 尾巴（包括尾巴上的尾巴）
		fishStartY[1] = fishStartY[2] = fishStartY[0] = 0;

		// The upper fin goes half a head height above the axis plus 1, and the lower fin mirrors
		// it, moved by fimDownOff. E.g. head height 40 gives -19 and 19 - fimDownOff.
		fishStartY[3] = -fish[0].getHeight() / 2 + 1;
		fishStartY[4] = -fishStartY[3] - fimDownOff;

		fimDistance = new double[2];
		fimMaxDis = new double[2];
		fimMinDis = new double[2];
		//上距离
		fimMaxDis[0] = fimDistance[0] = fishStartY[0] - fishStartY[3];
		//下距离
		fimMaxDis[1] = fimDistance[1] = fishStartY[4] - fishStartY[0];
		// Fin minimum is the rest distance less 3 px; controlFim swings the fins between these
		// bounds.
		fimMinDis[0] = fimMaxDis[0] - 3;
		fimMinDis[1] = fimMaxDis[1] - 3;
		
		// The shadow is drawn down and to the right by half the head height.
		shapeX = shapeY = fish[0].getHeight() / 2;

		// Fills curFishX/Y and the rotated bitmaps so a paint call before the first update has
		// something to draw.
		getRotate();
		resetTailPram();
		this.maxSpeed = Fish.MAXSPEED;
		this.isConfigInterrupt = false;
		this.isReduceSpeed = false;
		this.fishSwarmType = DEFAULT_TYPE;
	}

	/**
	 * Rigidly rotates every piece to curDegree with no bend; only getRotate calls it.
	 */
	private void rotateFish() {
		for (int i = 0; i < fish.length; i++) {
			rotateFish(i, curDegree);
		}

	}

	/**
	 * Creates new rotated bitmaps for one piece and its shadow, so getTailRotate allocates ten
	 * bitmaps on each call.
	 */
	private void rotateFish(int num, double curDegree) {
		Matrix matrix = new Matrix();
		matrix.postRotate((float) curDegree);
		rotateFish[num] = Bitmap.createBitmap(fish[num], 0, 0,
				fish[num].getWidth(), fish[num].getHeight(), matrix, true);
		rotateShape[num] = Bitmap.createBitmap(fishShape[num], 0, 0, fishShape[num]
				.getWidth(), fishShape[num].getHeight(), matrix, true);
	}

	/**
	 * Draws the shadow in the order tail, body, upper fin, lower fin, head, each centred on its
	 * offset plus the shadow shift. The head goes last to cover the joints.
	 */
	public void paintShape(Canvas canvas) {
		canvas.drawBitmap(rotateShape[2], (curFishX[2] - rotateShape[2].getWidth()/ 2) + shapeX, (curFishY[2] 
				- rotateShape[2].getHeight() / 2) + shapeY, paint);
		canvas.drawBitmap(rotateShape[1], (curFishX[1] - rotateShape[1].getWidth()/ 2) + shapeX, (curFishY[1] 
				- rotateShape[1].getHeight() / 2) + shapeY, paint);
		canvas.drawBitmap(rotateShape[3], (curFishX[3] - rotateShape[3].getWidth()/ 2) + shapeX, (curFishY[3] 
				- rotateShape[3].getHeight() / 2) + shapeY, paint);
		canvas.drawBitmap(rotateShape[4], (curFishX[4] - rotateShape[4].getWidth()/ 2) + shapeX, (curFishY[4] 
				- rotateShape[4].getHeight() / 2) + shapeY, paint);
		canvas.drawBitmap(rotateShape[0], (curFishX[0] - rotateShape[0].getWidth()/ 2) + shapeX, (curFishY[0] 
				- rotateShape[0].getHeight() / 2) + shapeY, paint);
	}
	/**
	 * 绘制 金鱼各部分 头部最后绘制
	 * @param canvas
	 */
	public void paintNormal(Canvas canvas) {
		// Each piece is centred on curFishX/curFishY; fishPosition is not added here.
		canvas.drawBitmap(rotateFish[2], (curFishX[2] - rotateFish[2].getWidth()/ 2)  , (curFishY[2] 
				- rotateFish[2].getHeight() / 2), paint);
		canvas.drawBitmap(rotateFish[1], (curFishX[1] - rotateFish[1].getWidth()/ 2)  , (curFishY[1] 
				- rotateFish[1].getHeight() / 2), paint);
		canvas.drawBitmap(rotateFish[3], (curFishX[3] - rotateFish[3].getWidth()/ 2)  , (curFishY[3] 
				- rotateFish[3].getHeight() / 2), paint);
		canvas.drawBitmap(rotateFish[4], (curFishX[4] - rotateFish[4].getWidth()/ 2)  , (curFishY[4] 
				- rotateFish[4].getHeight() / 2), paint);
		canvas.drawBitmap(rotateFish[0], (curFishX[0] - rotateFish[0].getWidth()/ 2)  , (curFishY[0] 
				- rotateFish[0].getHeight() / 2), paint);
	}
	/**
	 * 根据角度， 返回一个增量值
	 * 
	 * @param curDegree
	 *            当前角度
	 * @param type
	 *            增量值的取值
	 * @return
	 */
	private double getIncrement(int curDegree, byte type) {
		// Returns only +0.5 or -0.5 and acts as a rounding nudge before the int casts. X gives
		// +0.5 when the sine is negative, and Y gives +0.5 when the cosine is positive. E.g. 0
		// degrees gives X -0.5 (sine 0 is not negative) and Y +0.5.
		double increment = 0;
		switch (type) {

		case X_INCREMENT:

			increment = Math.sin(Math.toRadians(curDegree));
			if (increment < 0) {
				increment = 0.5;
			} else {
				increment = -0.5;
			}
			break;
		case Y_INCREMENT:

			increment = Math.cos(Math.toRadians(curDegree));
			if (increment > 0) {
				increment = 0.5;
			} else {
				increment = -0.5;
			}
			break;
		}
		return increment;
	}

	/**
	 * Places the bent fish. Head and fins turn rigidly by curDegree. The body turns by -bodyDegree
	 * about the midpoint of the head's rear edge. The tail first moves with the body, then turns
	 * by bodyDegree - tailDegree about a hinge near its front edge, so its net angle is
	 * -tailDegree. E.g. body 10 and tail 25 give -10 and then -15. The bitmaps are rotated by the
	 * same net angles.
	 */
	private void getTailRotate() {
		double x = 0;
		double y = 0;
		
		double preX = 0;
		double preY = 0;

		double incrementX = getIncrement(curDegree, X_INCREMENT);
		double incrementY = getIncrement(curDegree, Y_INCREMENT);

		rotateFish(0, curDegree);
		rotateFish(1, curDegree - bodyDegree);
		rotateFish(2, curDegree - tailDegree);
		rotateFish(3, curDegree);
		rotateFish(4, curDegree);

		// The loop covers pieces 0 to 2, but the body and tail results are replaced below, so only
		// the head's placement stays.
		for (int i = 0; i < curFishX.length - 2; i++) {
			curFishX[i] = (int) (fishStartX[i]
					* Math.cos(Math.toRadians(curDegree)) - fishStartY[i]
					* Math.sin(Math.toRadians(curDegree)) + incrementX);

			curFishY[i] = (int) (fishStartX[i]
					* Math.sin(Math.toRadians(curDegree)) + fishStartY[i]
					* Math.cos(Math.toRadians(curDegree)) + incrementY);
		}

		// Hinge for the body: the head's rear edge on the axis, rotated by the heading.
		preX = (fishStartX[0] - fish[0].getWidth()/2) * Math.cos(Math.toRadians(curDegree))
			- fishStartY[0] * Math.sin(Math.toRadians(curDegree));
		preY = (fishStartX[0] - fish[0].getWidth()/2) * Math.sin(Math.toRadians(curDegree))
			+ fishStartY[0] * Math.cos(Math.toRadians(curDegree));
		x = fishStartX[1] * Math.cos(Math.toRadians(curDegree)) - fishStartY[1]
				* Math.sin(Math.toRadians(curDegree));
		y = fishStartX[1] * Math.sin(Math.toRadians(curDegree)) + fishStartY[1]
				* Math.cos(Math.toRadians(curDegree));
		
		// negate flips the rounding nudge to the side of the bend.
		curFishX[1] = (int) ((x - preX) * Math.cos(Math.toRadians(-bodyDegree)) - (y - preY)
				* Math.sin(Math.toRadians(-bodyDegree)) + negate * incrementX + preX);

		curFishY[1] = (int) ((x - preX) * Math.sin(Math.toRadians(-bodyDegree)) + (y - preY)
				* Math.cos(Math.toRadians(-bodyDegree)) + negate * incrementY + preY);


		x = fishStartX[2] * Math.cos(Math.toRadians(curDegree)) - fishStartY[2]
				* Math.sin(Math.toRadians(curDegree));
		y = fishStartX[2] * Math.sin(Math.toRadians(curDegree)) + fishStartY[2]
				* Math.cos(Math.toRadians(curDegree));
		double tailX = (x - preX) * Math.cos(Math.toRadians(-bodyDegree)) - (y - preY)
				* Math.sin(Math.toRadians(-bodyDegree)) + preX;
		double tailY = (x - preX) * Math.sin(Math.toRadians(-bodyDegree)) + (y - preY)
				* Math.cos(Math.toRadians(-bodyDegree)) + preY;

		// Tail hinge: a point 2 px inside the tail's front edge, carried through the body rotation
		// like the tail itself.
		x = (fishStartX[2] + fish[2].getWidth() / 2 - 2)
				* Math.cos(Math.toRadians(curDegree)) - fishStartY[2]
				* Math.sin(Math.toRadians(curDegree));
		y = (fishStartX[2] + fish[2].getWidth() / 2 - 2)
				* Math.sin(Math.toRadians(curDegree)) + fishStartY[2]
				* Math.cos(Math.toRadians(curDegree));

		double bodyPreX = 0;
		double bodyPreY = 0;
		bodyPreX = (x - preX) * Math.cos(Math.toRadians(-bodyDegree)) - (y - preY)
				* Math.sin(Math.toRadians(-bodyDegree)) + preX;
		bodyPreY = (x - preX) * Math.sin(Math.toRadians(-bodyDegree)) + (y - preY)
				* Math.cos(Math.toRadians(-bodyDegree)) + preY;

		x = tailX;
		y = tailY;

		curFishX[2] = (int) ((x - bodyPreX) * Math.cos(Math.toRadians(bodyDegree - tailDegree))
				- (y - bodyPreY) * Math.sin(Math.toRadians(bodyDegree - tailDegree)) + negate* incrementX + bodyPreX);
		curFishY[2] = (int) ((x - bodyPreX) * Math.sin(Math.toRadians(bodyDegree - tailDegree))
				+ (y - bodyPreY) * Math.cos(Math.toRadians(bodyDegree - tailDegree)) + negate*incrementY + bodyPreY);


		// The fins hang from a point on the axis at the fin x offset. The upper fin goes out along
		// heading - 90 by fimDistance[0], and the lower fin goes out along heading + 90 by
		// fimDistance[1].
		x = fishStartX[3];
		y = fishStartY[0];
		
		preX = Math.cos(Math.toRadians(curDegree)) * x - Math.sin(Math.toRadians(curDegree)) * y;
		preY = Math.sin(Math.toRadians(curDegree)) * x + Math.cos(Math.toRadians(curDegree)) * y;

		
		curFishX[3] = (int) (fimDistance[0]
		                               * Math.cos(Math.toRadians(curDegree - 90)) + preX + incrementX);

		curFishY[3] = (int) (fimDistance[0] * Math.sin(
				Math.toRadians(curDegree - 90)) + preY + incrementY);


		curFishX[4] = (int) (fimDistance[1]
				* Math.cos(Math.toRadians(curDegree + 90)) + preX 
				- incrementX);

		curFishY[4] = (int) (fimDistance[1]
				* Math.sin(Math.toRadians(curDegree + 90)) + preY 
				- incrementY);
	}

	/**
	 * Rigid placement of all five pieces at curDegree, with the fins at their init offsets. It
	 * also rebuilds every rotated bitmap.
	 */
	private void getRotate() {
		for (int i = 0; i < curFishX.length; i++) {
			curFishX[i] = (int) (fishStartX[i]
					* Math.cos(Math.toRadians(curDegree)) - fishStartY[i]
					* Math.sin(Math.toRadians(curDegree)) + getIncrement(
					curDegree, X_INCREMENT));

			curFishY[i] = (int) (fishStartX[i]
					* Math.sin(Math.toRadians(curDegree)) + fishStartY[i]
					* Math.cos(Math.toRadians(curDegree)) + getIncrement(
					curDegree, Y_INCREMENT));

		}

		rotateFish();
	}

	protected boolean animate() {

		return true;
	}

	/**
	 * Same test as isNullFood: no food and no gathering point assigned.
	 */
	public boolean isNeedFood() {
		return food == null && gether == null;
	}

	/** 查看鱼是否已经有指定的位置食物了（可能是直接决定去吃或者是集合的位置） */
	public boolean isNullFood() {
		return food == null && gether == null;
	}

	public void dealFishFood(Vector2D vector) {
		setFood(vector);
	}

	/**
	 * Outside FISH_INTERRUPT_DIS it restores the default bend settings unless a bend is running,
	 * starts the speed decay and returns to DEFAULT_TYPE. Inside the range it first sets
	 * interruptLength, if openInterrupt asked for it, as FISH_INTERRUPT_DIS / distance truncated,
	 * so nearer scares give bigger values. E.g. a tenth of the range gives 10, the fastest band.
	 * It then adds to preSpeed a push of preSpeed's own size and multiplies the result by 1.3.
	 */
	public void dealInterrupt(Vector2D vector) {
		Vector2D excludeVector = fishPosition.reduceVector2D(vector);

		double dis = excludeVector.getVectorLegnth();

		if (vector == null || dis > FishPoolComponent.FISH_INTERRUPT_DIS) {
			if (!isTailing()) {
				resetTailPram();
			}
			openReduce();
			this.fishSwarmType = DEFAULT_TYPE;
			return;
		}

		if (isConfigInterrupt) {
			interruptLength = (int) (FishPoolComponent.FISH_INTERRUPT_DIS / dis);
		}

		excludeVector.normalize();
		excludeVector.scale(preSpeed.getVectorLegnth());

		// A push at exactly 180 degrees to preSpeed also gets a component along curDegree + 90,
		// scaled by the summed speed's size.
		if (excludeVector.getNipDegree(preSpeed) == 180) {
			preSpeed = preSpeed.addVector2D(excludeVector);
			preSpeed = preSpeed.addVector2D(new Vector2D(
					preSpeed.getVectorLegnth()
							* Math.cos(Math.toRadians(curDegree + 90)),
					preSpeed.getVectorLegnth()
							* Math.sin(Math.toRadians(curDegree + 90))));

		} else {
			preSpeed = preSpeed.addVector2D(excludeVector);
		}

		preSpeed.scale(1.3f);
	}

	/**
	 * Marks the fish scared and asks openBodyTail to reconfigure at the next bend start. It also
	 * cuts the remaining turn to one head step in the current direction, so a running bend ends
	 * soon.
	 */
	public void openInterrupt() {
		this.isConfigInterrupt = true;

		this.fishSwarmType = INTERRUPT_TYPE;
		if (Math.abs(curTailDegree) > fishHeadDegree) {
			curTailDegree = fishHeadDegree * negate;
		}
	}

	private void openReduce() {
		this.isReduceSpeed = true;
	}

	/* 满足个配置成惊吓方式 */
	private void configIterruptPram(int interruptLength) {
		/* 越远需要的时间就越短 */

		if (interruptLength < 3) {
			// interruptLength bands: below 3, 3 to 6, and 7 or more, with speed caps of 3.75, 6.25
			// and 7.5. Neighbour, food and burst bends pass 2 and so get the first band, then
			// neighbour and food override maxSpeed. The two scared bands share wider bends (tail
			// 45, body 20) and tailOdds 1.
			this.tailOdds = 2;
			bodyMaxDegree = 15;
			tailMaxDegree = 35;
			maxSpeed = 7.5 / 2;
			deafultFrequency = 1;
			deafult_a = 2;

			fishHeadDegree = 5;

			tailHeadMove = new int[] { 8, 15, 27, 32, 35 };
			bodyHeadMove = new int[] { 4, 10, 15 };
			tailHeadBack = new int[] { 28, 21, 14, 7, 2 };
			bodyHeadBack = new int[] { 10, 5 };
		} else if (interruptLength < 7) {
			this.tailOdds = 1;
			bodyMaxDegree = 20;
			tailMaxDegree = 45;
			maxSpeed = MAXSPEED * 2.5;
			deafultFrequency = 1.5;
			deafult_a = 2;

			tailHeadMove = new int[] { 15, 27, 36, 45 };
			bodyHeadMove = new int[] { 8, 14, 20 };
			tailHeadBack = new int[] { 38, 24, 12, 2 };
			bodyHeadBack = new int[] { 16, 9, 2 };

			fishHeadDegree = 7;
		} else {
			this.tailOdds = 1;
			bodyMaxDegree = 20;
			tailMaxDegree = 45;
			maxSpeed = 7.5;
			deafultFrequency = 2;
			deafult_a = 2;

			tailHeadMove = new int[] { 15, 27, 36, 45 };
			bodyHeadMove = new int[] { 8, 14, 20 };
			tailHeadBack = new int[] { 38, 24, 12, 2 };
			bodyHeadBack = new int[] { 16, 9, 2 };

			fishHeadDegree = 7;
		}

	}

	/**
	 * Back to the default bend settings: tailOdds 4, the static ramps, base thrust 1 and frequency
	 * 0.5; maxSpeed is left as it is.
	 */
	private void resetTailPram() {
		this.tailOdds = DEFAULT_TAILODDS;
		resetTailDegree();
		this.deafult_a = 1;
		this.deafultFrequency = 0.5;
	}

	private void resetTailDegree() {
		bodyMaxDegree = BODY_WHEEL_DEGREE;
		tailMaxDegree = TAIL_WHEEL_DEGREE;
		fishEveryTail = FISH_TAIL_DEGREE;
		fishHeadDegree = FISH_HEAD_DEGREE;

		tailHeadMove = TAIL_HEAD_MOVE;
		tailHeadBack = TAIL_HEAD_BACK;

		bodyHeadMove = BODY_HEAD_MOVE;
		bodyHeadBack = BODY_HEAD_BACK;
	}

	/** 当前鱼是否在摆尾巴中 */
	private boolean isTailing() {
		// A bend counts as running while the body bends, a reversal is pending, or the body is
		// still more than 2 degrees off. A tail-only straightening with the body at 1 degree
		// counts as idle, so a new turn may start before the tail is straight.
		if (this.isBody || this.isNegate) {
			return true;
		} else if (Math.abs(bodyDegree) > 2) {
			return true;
		} else {
			return false;
		}
	}

	/** 是否在被惊吓气氛中 */
	private boolean isInterrupt() {
		return this.fishSwarmType == INTERRUPT_TYPE;
	}

	private boolean isNeighborInterrupt() {
		return this.fishSwarmType == NEIGHBOR_TYPE;
	}

	/**
	 * Runs only between bends. It either resumes the second half of a split turn, or measures the
	 * angle from curSpeed to the desired velocity and decides the next turn.
	 */
	private void controlFishLine(int width, int height) {
		if (isTailing()) {
			// 尾巴在摆动中
		} else {
			if (isNeedTwoTail) {
				dealNeedMoveDegree();
			} else {
				Vector2D newFish = getNewSpeed(width, height);
				/** new speed and new degree */
				int degree = this.curSpeed.getNipDegree(newFish);//从当前速度到新速度的夹角

				int absDegree = Math.abs(degree);

				// Folds the angle into -180..180, e.g. 300 becomes -60.
				if (absDegree > 180) {
					degree = degree > 0 ? degree - 360 : degree + 360;
				}

				// Free-swim flick: no target, and either a turn of at most 6 degrees or a scared
				// fish, but not a scared fish facing a turn over 20 degrees. It fires with chance
				// 1/tailOdds per frame, e.g. 1 in 4 by default.
				if (isNullFood() && (absDegree <= 2 * FISH_HEAD_DEGREE || isInterrupt()) && !(absDegree > MIN_DEGREE & isInterrupt())) {

					if (random.nextInt(tailOdds) == 0) {

						int randNum = random.nextInt(2);
						int randDegree = random.nextInt(10);

						if (isInterrupt()) {
							// Scared fish always flick by 40 degrees.
							randDegree = TAIL_WHEEL_DEGREE - 1;
						} else {
							/* 随机进去就是 自由区进行摆尾运动 */
							int odds = random.nextInt(8);
							if (odds == 1 | !isNullFood()) {
								randDegree += 5;
							} else if (odds == 0) {
								randDegree += 10;
							} else {
								randDegree = random.nextInt(MIN_DEGREE * 2)
										+ MIN_DEGREE;
							}

						}

						/** 自由区的转弯角度较小 */
						if (randNum == 1) {
							nextDegree -= randDegree; //改变nextDegree是用于后面控制摆尾
						} else {
							nextDegree += randDegree;
						}
						tuneFishTail();
					}
				} else {
					/** 特殊区域的转弯角度较大 需要根据邻居大小进行调整 如果在惊吓状态时摆尾摆动最大 */
					if (isNeighborInterrupt() && absDegree < FISH_MAX_MOVE_DEGREE && absDegree != 0) {
						degree = (degree / absDegree) * FISH_MAX_MOVE_DEGREE;
					}
					nextDegree -= degree;
					tuneFishTail();
				}
			}
		}

	}

	/* 记录最新的金鱼转动角度（可能位置两次摆动） */
	private void dealNeedMoveDegree() {
		boolean isOpposit = false;
		if (needTailDegree * negate < 0) {
			isOpposit = true;
		}
		needTailDegree = nextDegree - curDegree;

		int pram = needTailDegree < 0 ? -1 : 1;
		
		if (Math.abs(needTailDegree) > 50) {
			curTailDegree = pram * (MIN_DEGREE << 1);
			needTailDegree -= pram * (MIN_DEGREE << 1);
			
			isNeedTwoTail = true;
		} else {
			curTailDegree = needTailDegree;
			isNeedTwoTail = false;
		}
		
		if (Math.abs(tailDegree) > 1 && isOpposit) {
			this.isTail = true;
			this.isNegate = true;
		} else {
			openBodyTail();
			this.isTail = false;
			tailCount = 0;
		}
	}

	/**
	 * negate is +1 when the target heading lies above the current one and -1 otherwise; every bend
	 * angle and heading step takes this sign.
	 */
	private void tuneFishTail() {
		/**
		 * 在实际转动过程中，有可能方向改变 需要动态根据夹角 测算。
		 * 
		 * 简笔数学几何画图规定 下面比较大小 都是查看 相反数
		 */
		if (nextDegree > curDegree) {
			this.negate = 1;
		} else {
			this.negate = -1;

		}

		dealNeedMoveDegree();

	}

	/**
	 * Starts the bending phase and picks its settings from the swim state.
	 */
	private void openBodyTail() {
		this.isBody = true;
		switch (fishSwarmType) {
		case NEIGHBOR_TYPE:
				configIterruptPram(2);
				
				maxSpeed = 2.75;
			
				break;
		case INTERRUPT_TYPE:
			/** 判断需要震动 */
			if (isConfigInterrupt) {
				configIterruptPram(interruptLength);
				isConfigInterrupt = false;
			}
			
			break;
			
		case FOOD_TYPE:
				foodCount ++ ;
				configIterruptPram(2);
			
			
				maxSpeed = 4.5;
			
				if(foodCount > 3) {
					this.fishSwarmType = DEFAULT_TYPE;
					foodCount = 0;
				}
			
			break;
		case DEFAULT_TYPE:
			// Each default bend has a 1 in 12 chance to start a burst of 4 to 9 bends that use the
			// fast band.
			if (!isAccor && random.nextInt(12) == 3) {
				isAccor = true;
				accorRandCount = random.nextInt(6) + 4;
			}

			if (isAccor) {
				accorCount++;
				if (accorCount >= accorRandCount) {
					accorCount = 0;
					isAccor = false;
				}
				configIterruptPram(2);
				
			} else {
				// Outside a burst, the settings depend on the size of the remaining turn.
				configBodyPram(Math.abs(curTailDegree));
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Randomises the cap downward: for 2.5 it gives (25 - 5 + 0..4) / 10, which is 2.0 to 2.4.
	 */
	private double getNewMaxSpeed(double defaultSpeed) {
		return (defaultSpeed * 10 - 5 + random.nextInt(5)) / 10;
	}
	/**
	 * Bends made since the last bite; reset on the fourth.
	 */
	private int foodCount;

	/* 根据摆尾角度配置摆尾参数 */
	private void configBodyPram(int degree) {

		// Turns up to 10 degrees get short ramps and a head step of 3 / 3 = 1; turns of 11 to 19
		// get medium ramps with step 2; larger turns get the defaults. With a target, small turns
		// cap speed at 4.5, and larger turns cap it at 2.25 with the step raised by 1.
		if (degree <= MIN_DEGREE / 2) {
			this.bodyMaxDegree = 6;
			this.tailMaxDegree = 15;
			this.fishEveryTail = 2;
			this.fishHeadDegree = FISH_HEAD_DEGREE / 3;

			this.tailHeadMove = new int[] { 3, 6, 9, 12, 15 };
			this.bodyHeadMove = new int[] { 2, 4, 6 };
			this.tailHeadBack = new int[] { 12, 8, 5, 2 };
			this.bodyHeadBack = new int[] { 4, 2 };

			if (!isNullFood()) {
				maxSpeed = 4.5;
			} else {
				maxSpeed = getNewMaxSpeed(Fish.MAXSPEED);
			}
		} else if (degree < MIN_DEGREE) {
			this.bodyMaxDegree = 10;
			this.tailMaxDegree = 25;
			this.fishEveryTail = 3;
			this.fishHeadDegree = 2;

			this.tailHeadMove = new int[] { 4, 8, 12, 16, 19, 22, 25 };
			this.bodyHeadMove = new int[] { 2, 4, 6, 8, 10 };

			this.tailHeadBack = new int[] { 21, 17, 13, 9, 5, 2 };
			this.bodyHeadBack = new int[] { 8, 5, 2 };
			if (!isNullFood()) {
				this.fishHeadDegree++;
				maxSpeed = 2.25;
			} else {
				maxSpeed = getNewMaxSpeed(Fish.MAXSPEED);
			}
		} else {
			resetTailPram();
			if (!isNullFood()) {
				this.fishHeadDegree++;
				maxSpeed = 2.25;
			} else {
				maxSpeed = getNewMaxSpeed(Fish.MAXSPEED);
			}
		}
	}

	/**
	 * 根据 现在的 处境参数决定下一刻的 新速度
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	private Vector2D getNewSpeed(int width, int height) {
		// Starts from the previous velocity and adds pulls to it; only the angle to the result is
		// used.
		Vector2D newSpeed = new Vector2D(preSpeed);

		Vector2D temp = null;

		// Near the walls, the summed wall term is scaled to maxSpeed and added.
		if (!isInFreeArea(controlFishArea) ) {
			temp = getBorderSpeed(width, height);
			/** border Vector and speed accumulation */
			temp.normalize();
			scaleVector(temp, maxSpeed);
			newSpeed = newSpeed.addVector2D(temp);
		}

		// Scared fish get no target or flock terms, only preSpeed as dealInterrupt set it, plus
		// the walls.
		if (!isInterrupt()) {
			if (!isNullFood()) {
				// The pull is aimed from a mouth point half a head width ahead along curSpeed. It
				// has length 10, so it outweighs a preSpeed of a few units.
				Vector2D delta = new Vector2D(this.curSpeed);
				delta.normalize();
				delta.scale(fish[0].getWidth() / 2 - offX);
				
				if(this.gether != null) {
					temp = gether.reduceVector2D(fishPosition);
					temp = temp.reduceVector2D(delta);
				} else if (food != null) {
					temp = food.reduceVector2D(fishPosition);
					temp = temp.reduceVector2D(delta);
				}
				temp.normalize();
				scaleVector(temp, 10);
				newSpeed = newSpeed.addVector2D(temp);
				
			}else {
			// With no target there is a weak 0.05 pull from the neighbour centroid term. A nonzero
			// neighbour sum is added at the current speed's size and switches the fish to
			// neighbour mode.
			temp = getCenterSpeed();
			temp.normalize();
			temp.scale(0.05f);
			newSpeed = newSpeed.addVector2D(temp);

				temp = getNeighborSpeed();
				if (temp.getVectorLegnth() > 0) {
					/** run follow */
					temp.normalize();
					temp.scale(this.curSpeed.getVectorLegnth());
					newSpeed = newSpeed.addVector2D(temp);
					this.fishSwarmType = NEIGHBOR_TYPE;
				} else if (this.fishSwarmType == FOOD_TYPE) {
					this.fishSwarmType = FOOD_TYPE;
				} else {
					this.fishSwarmType = DEFAULT_TYPE;
				}
			}
		}
		return newSpeed;
	}

	/**
	 * 控制金鱼的身体转动节奏
	 */
	private void controlFishBody() {

		// Frame k of a bend grows the body and tail along their ramps, and a value is only taken
		// if it is larger in size. After the body ramp the body stays at its cap and the tail
		// continues to its cap. Defaults: frames 1 to 8 give body 2..18 and tail 3..29, frames 9
		// to 11 give tail 33, 37, 41, and the tail then stays at 41.
		if (isBody) {
			bodyCount++;
			if (bodyCount > bodyHeadMove.length) {
				bodyDegree = bodyMaxDegree * negate;

				if (bodyCount <= tailHeadMove.length) {
					int tempTailDegree = tailHeadMove[bodyCount - 1] * negate;
					if (Math.abs(tempTailDegree) > Math.abs(tailDegree))
						tailDegree = tempTailDegree;
				} else {
					tailDegree = tailMaxDegree * negate;
				}
				
				if(Math.abs(tailDegree) > tailMaxDegree){
					tailDegree = tailMaxDegree * negate;
				}
			} else {
				int tempbodyDegree = bodyMaxDegree * negate;
				if (bodyCount <= bodyHeadMove.length) {
					tempbodyDegree = bodyHeadMove[bodyCount - 1] * negate;
				}
				int tempTailDegree = tailHeadMove[bodyCount - 1] * negate;
				
				if (Math.abs(tempbodyDegree) > Math.abs(bodyDegree))
					bodyDegree = tempbodyDegree;
				if (Math.abs(tempTailDegree) > Math.abs(tailDegree))
					tailDegree = tempTailDegree;
			}

			// From frame 2 the heading advances one head step and the remaining turn shrinks by
			// it. The phase ends at 20 frames or when at most step / 2 + 1 remains. E.g. 40
			// degrees at step 3 reaches 1 on frame 14.
			if (bodyCount > 1) {
				curDegree += this.negate * fishHeadDegree;
				curTailDegree -= this.negate * fishHeadDegree ;
				if (bodyCount >= MIN_DEGREE | Math.abs(curTailDegree) <= fishHeadDegree/2 + 1) {
					isBody = false;
					isTail = true;
					bodyCount = 0;
				} 
			}		
		}
	}

	/**
	 * 控制金鱼的尾巴转动节奏
	 */
	private void controlFishTail() {
		
		// Straightens along the return ramps, and a value is only taken if it is smaller in size.
		// With isNegate the sign is reversed for a pending direction change. It ends when the tail
		// is within fishEveryTail / 2 + 1, e.g. 3 by default, leaving body 1 and tail 2; after a
		// reversal it starts the waiting bend.
		if (isTail) {
			int newNegate = this.negate;
			if (isNegate) {
				newNegate = -newNegate;
			}
			tailCount++;
			if (tailCount <= bodyHeadBack.length) {
				int tempbodyDegree = bodyHeadBack[tailCount - 1] * newNegate;
				int tempTailDegree = tailHeadBack[tailCount - 1] * newNegate;
				/*
				 * 先保存原来的 尾巴的位置 按照绝对值 来说 由于进行逆向转动 所以 走到 小的一段
				 */
				if (Math.abs(tempbodyDegree) < Math.abs(bodyDegree))
					bodyDegree = tempbodyDegree;
				if (Math.abs(tempTailDegree) < Math.abs(tailDegree))
					tailDegree = tempTailDegree;
			} else {
				/*
				 * 前面都按照 尾巴旋转半径进行 角度 替换 这个回正半径是 普通状态下 的 基本角度
				 */
				bodyDegree = 1 * newNegate;
				if (tailCount <= tailHeadBack.length) {
					int tempTailDegree = tailHeadBack[tailCount - 1] * newNegate;
					if (Math.abs(tempTailDegree) < Math.abs(tailDegree))
						tailDegree = tempTailDegree;
				} else {
					/*
					 * 尾处于即将回正的 位置 方向不予改变
					 */
					tailDegree = 2 * newNegate;
				}
			}

			if (Math.abs(tailDegree) <= fishEveryTail /2 +1 ) {
				/* 尾巴回正 之后，如果是根据梯度就会产生震荡 */
				
				bodyDegree = 1 * newNegate;
				tailDegree = 2 * newNegate;
				tailCount = 0;
				isTail = false;
				if (isNegate) {
					openBodyTail();
					isNegate = false;
				}
			} 
		}
	}

	/**
	 * 控制金鱼的速度， 速度为加速度上的增加其实是加速度方向选定
	 */
	private void controlFishSpeed() {
		// Only during a bend: thrust is cos(remaining turn) * linear plus curSpeed's part along
		// the heading. Its size plus MAXSPEED becomes the new velocity, which is capped and copied
		// into preSpeed. E.g. 1.67 + 2 + 2.5 = 6.17 is capped to about 2.2. Between bends the fish
		// coasts.
		if (isBody)
		{
			double linear = (deafultFrequency * deafult_a / ST);

			Vector2D fishSpeed = new Vector2D(
					Math.cos(Math.toRadians(curDegree)), Math
							.sin(Math.toRadians(curDegree)));

			// 选择方向为摆尾方向 即尾巴方向
			double acc = Math.cos(Math.toRadians(curTailDegree)) * linear
					+ curSpeed.getVectorLegnth()
					* Math.cos(Math.toRadians(curSpeed
							.getNipDegree(fishSpeed)));

			fishSpeed.scale(Math.abs(acc) + MAXSPEED);
			evaluate(curSpeed, fishSpeed);

			// Decays a raised cap by 0.1 per bend frame and clears the flag once the cap is no
			// longer above MAXSPEED.
			if (isReduceSpeed && maxSpeed > MAXSPEED)
				maxSpeed -= 0.1;
			else
				isReduceSpeed = false;
			// 根据鱼的状态进行速度调整
			if (curSpeed.getVectorLegnth() > maxSpeed) {
				curSpeed.normalize();
				curSpeed.scale(maxSpeed);
			}

			evaluate(preSpeed, curSpeed);
		}

		fishPosition = fishPosition.addVector2D(getCurSpeed());
	}

	private void dealFishBorder(int width, int height) {

		// Keeps the position at least 2 px inside every edge.
		if (fishPosition.getVectorX() < 2) {
			fishPosition.setVectorX(2);
		} else if (fishPosition.getVectorX() > (width - 2)) {
			fishPosition.setVectorX(width - 2);
		}

		if (fishPosition.getVectorY() < 2) {
			fishPosition.setVectorY(2);
		} else if (fishPosition.getVectorY() > height - 2) {
			fishPosition.setVectorY(height - 2);
		}
	}

	/**
	 * The fins pulse. At the minimum they hold for 6 frames and at the maximum for 5, then move.
	 * Shrinking steps grow: fim 1 gives 0.14 + 0.03 * 1.5 = 0.185. Growing steps slow: fim 1 gives
	 * 0.42 - 0.03 = 0.39. Overshoot clamps both fins to the bound, reverses fimCount and restarts
	 * fim, and the hold tests depend on those exact clamped values.
	 */
	private void controlFim() {
		
		/* 静大极小 还是静 都要宁然片刻 */
		if (fimDistance[0] == fimMinDis[0] || fimDistance[1] == fimMinDis[1]) {
			count++;
			if (count <= 6) {
				/* 尾巴预备运动 金鱼也是 */
				return;
			}
			count = 0;
		}
		
		if (fimDistance[0] == fimMaxDis[0] || fimDistance[1] == fimMaxDis[1]) {
			count++;
			if (count <= 5) {
				/* 尾巴预备运动 金鱼也是 */
				return;
			}
			count = 0;
		}
		
		fim++;

		
		if (fimCount > 0) {
			/*
			 * 因为瞬息是个常数 所以速度增加近似定位 常数 3 就是 小尾巴 和 大尾巴的 速度 没有一个加速度 运动
			 */

			fimDistance[0] -= fimCount * (FIM_TAIL_DIS + 3 * 0.01 * (fim * 2 + 1) / 2);

			fimDistance[1] -= fimCount * (FIM_TAIL_DIS + 3 * 0.01 * (fim * 2 + 1) / 2);

		} else {
			fimDistance[0] -= fimCount * (FIM_TAIL_DIS * 3 - 2 * 0.01 * (fim * 2 + 1) / 2);

			fimDistance[1] -= fimCount * (FIM_TAIL_DIS * 3 - 2 * 0.01 * (fim * 2 + 1) / 2);

		}

		if (fimDistance[0] < fimMinDis[0] || fimDistance[1] < fimMinDis[1]) {
			fimDistance[0] = fimMinDis[0];
			fimDistance[1] = fimMinDis[1];
			fimCount = -1;
			fim = 0;
		}
		
		if (fimDistance[0] > fimMaxDis[0] || fimDistance[1] > fimMaxDis[1]) {
			fimDistance[0] = fimMaxDis[0];
			fimDistance[1] = fimMaxDis[1];
			fimCount = 1;
			fim = 0;
		}
		
	}

	/**
	 * While neighbours are known and neighbour mode has not begun, the remaining turn is cut to
	 * one head step.
	 */
	private void controlNeighbor() {
		if (isHavaNeighbor() && Math.abs(curTailDegree) > fishHeadDegree) {
			curTailDegree = fishHeadDegree * negate;
		}
	}

	/**
	 * 实时更新金鱼的 现在状态 下的 坐标 按照坐标更新 画图按照图片转向的情况更新
	 * 
	 * @param width
	 * @param height
	 */
	public void updatePosition(int width, int height) {
		/* 搜索相邻的金鱼 */
		controlNeighbor();
		// Order matters: steering sets targets before the body and tail advance, getTailRotate
		// must follow the angle changes so drawing matches them, speed uses the updated heading,
		// and clamping precedes the bite check.
		controlFishLine(width, height);
		controlFishBody();
		controlFishTail();
		controlFim();
		getTailRotate();
		controlFishSpeed();
		dealFishBorder(width, height);
		eatFood();
	}

	private void eatFood() {
		// A bite happens when the mouth point, half a head width ahead, is within a quarter head
		// width of the food, e.g. 10 px for a 40 px head. Scared fish never eat. The food is
		// removed from the pool and the fish enters the food state.
		Vector2D delta = new Vector2D(curSpeed);
		delta.normalize();
		delta.scale(fish[0].getWidth() / 2 - offX);
		if ( this.food != null && !isInterrupt()) {
			Vector2D distanceVector = food.reduceVector2D(fishPosition);
			distanceVector = distanceVector.reduceVector2D(delta);
			double dis = distanceVector.getVectorLegnth();
			if ( dis < fish[0].getWidth() /4 ) {
				
				if(pool.isSoundOn) {
					try {
					MediaPlayer mp = MediaPlayer.create(pool.getContext(), R.raw.fish_nibble001);
						mp.setLooping(false);
						// Each bite makes its own player, which releases itself when playback
						// completes.
						mp.setOnCompletionListener(MediaPlayer::release);
					mp.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				this.fishSwarmType = FOOD_TYPE;
				this.pool.removeFood(this.food);
				this.food = null;
			} 
		}
	}

	private void initNeighbor() {
		if (this.neighborFish == null) {
			this.neighborFish = new ArrayList<Fish>();
		}
	}

	/**
	 * The list is created on first use; a fish added twice counts twice in the centroid and
	 * neighbour sums.
	 */
	public void addNeighbor(Fish mainFish) {
		initNeighbor();
		this.neighborFish.add(mainFish);
	}

	public void clearNeighbor() {
		if (this.neighborFish != null) {
			this.neighborFish.clear();
		}
	}

	public Vector2D getCurSpeed() {
		return curSpeed;
	}

	public void setCurSpeed(Vector2D curSpeed) {
		this.curSpeed = curSpeed;
	}

	public ArrayList<Fish> getNeighborFish() {
		return neighborFish;
	}

	private boolean isHavaNeighbor() {
		return neighborFish != null && neighborFish.size() > 0
				&&  fishSwarmType != NEIGHBOR_TYPE;
	}

	public Vector2D getFishPosition() {
		return fishPosition;
	}

	public void setFishPosition(Vector2D currentPosition) {
		this.fishPosition = currentPosition;
	}

	/**
	 * Copies the components into the existing object, so anything holding that vector, such as a
	 * caller of getCurSpeed, sees the change.
	 */
	private void evaluate(Vector2D front, Vector2D later) {
		front.setVectorX(later.getVectorX());
		front.setVectorY(later.getVectorY());
	}

	/**
	 * 同类 鱼的坐标用来配合 周围显示情况
	 * 
	 * @return
	 */
	private Vector2D getCenterSpeed() {
		// Averages the neighbour positions and returns dealNeighBor of that centroid against this
		// fish. With no list or an empty list it returns a new Vector2D().
		int count = 0;

		Vector2D temp = new Vector2D();
		/** 无邻居 判断 */
		if (neighborFish != null) {
			count = neighborFish.size();
		} else {
			return temp;
		}

		if (count > 0) {

			evaluate(temp, neighborFish.get(0).getFishPosition());
			for (int i = 1; i < count; i++) {
				temp = temp.addVector2D(neighborFish.get(i).getFishPosition());
			}

			scaleVector(temp, (1.0 / count));

			temp = dealNeighBor(temp, fishPosition);
		}

		return temp;
	}

	private boolean isInFreeArea(int area) {
		// The position is shifted by 40 on both axes before testing it against the pool size less
		// the margin.
		double fishX = fishPosition.getVectorX() - 40; 
		double fishY = fishPosition.getVectorY() - 40;
		
		return fishX >= area   && fishX <= (pool.getWidth() - area) &&  fishY >= area
			&& fishY <= (pool.getHeight() - area);
		
			}

	private Vector2D getBorderSpeed(int width, int height) {

		// Sums the dealNeighBor terms against the nearest point of each wall. Each term shrinks
		// with distance, so the closest wall dominates: 10 px gives 0.1 against 0.0033 at 300 px.
		Vector2D leftVector = dealNeighBor(fishPosition, new Vector2D(0,
				fishPosition.getVectorY()));

		Vector2D topVector = dealNeighBor(fishPosition, new Vector2D(
				fishPosition.getVectorX(), 0));

		Vector2D rightVector = dealNeighBor(fishPosition, new Vector2D(width,
				fishPosition.getVectorY()));

		Vector2D bottomVector = dealNeighBor(fishPosition, new Vector2D(
				fishPosition.getVectorX(), height));

		return bottomVector.addVector2D(topVector).addVector2D(rightVector)
				.addVector2D(leftVector);
	}

	/**
	 * Returns temp minus neighbour scaled by the inverse square of its length, so its length is 1
	 * / distance: 50 px gives 0.02. A null temp gives null.
	 */
	private Vector2D dealNeighBor(Vector2D temp, Vector2D neighBor) {
		if (temp == null) {
			return null;
		} else {
			temp = temp.reduceVector2D(neighBor);
			scaleVector(temp,
					1 / (temp.getVectorLegnth() * temp.getVectorLegnth()));
			return temp;
		}
	}

	/**
	 * Sums the dealNeighBor term of this fish against every neighbour; with none it returns a new
	 * Vector2D().
	 */
	private Vector2D getNeighborSpeed() {
		int count = 0;

		Vector2D temp = new Vector2D();

		/** 无邻居 判断 */
		if (neighborFish != null) {
			count = neighborFish.size();
		} else {
			return temp;
		}

		if (count > 0) {

			evaluate(temp, dealNeighBor(fishPosition, neighborFish.get(0)
					.getFishPosition()));

			for (int i = 1; i < count; i++) {
				temp = temp.addVector2D(dealNeighBor(fishPosition, neighborFish
						.get(i).getFishPosition()));
			}

			return temp;
		}

		return temp;
	}

	private void scaleVector(Vector2D temp, double fractor) {
		if (temp != null) {
			temp.scale(fractor);
		}
	}

	public Vector2D getFood() {
		return food;
	}

	public void setFood(Vector2D food) {
		this.food = food;
	}

	public boolean isCanEatFood(Vector2D newFood) {
		// Food within 140 px of the position qualifies.
		double distance = getFishPosition().reduceVector2D(newFood)
		.getVectorLegnth();
		if (distance < FISH_FOOD_DIS) {
			return true;
		}

		return false;
	}

	public int getCurDegree() {
		return curDegree;
	}

	public int getBodyDegree() {
		return bodyDegree;
	}

	public int getTailDegree() {
		return tailDegree;
	}

	private void setCurDegree(int curDegree) {
		this.curDegree = curDegree;
	}

	private void setBodyDegree(int bodyDegree) {
		this.bodyDegree = bodyDegree;
	}

	private void setTailDegree(int tailDegree) {
		this.tailDegree = tailDegree;
	}

	/**
	 * Sets all three angles and at once rebuilds the piece placement and rotated bitmaps.
	 */
	public void setFishDegree(int curDegree, int bodyDegree, int tailDegree) {
		setCurDegree(curDegree);
		setBodyDegree(bodyDegree);
		setTailDegree(tailDegree);
		getTailRotate();
	}

	/**
	 * Bounding box of the rotated fish: length is the sum of the piece widths less the overlaps,
	 * height is the head height. E.g. 100 by 40 at 30 degrees gives 100 * 0.866 + 40 * 0.5 = 106
	 * wide and 84 high. fishX/fishY are the box's top-left corner in pool coordinates.
	 */
	public void getFishRealArea() {
		int realWidth = this.fish[0].getWidth() + this.fish[1].getWidth()
				+ this.fish[2].getWidth() - bodyOffX - tailOffX;

		int realHeight = this.fish[0].getHeight();

		double px = fish[0].getWidth() / 2 -  realWidth / 2  + fishStartX[0];
        double py = fishStartY[0];
        
		this.fishWidth = (int) (realWidth
				* Math.abs(Math.cos(Math.toRadians(curDegree))) + realHeight
				* Math.abs(Math.sin(Math.toRadians(curDegree))));

		this.fishHeight = (int) (realWidth
				* Math.abs(Math.sin(Math.toRadians(curDegree))) + realHeight
				* Math.abs(Math.cos(Math.toRadians(curDegree))));

		fishX = (Math.cos(Math.toRadians(curDegree)) * px - Math.sin(Math
				.toRadians(curDegree))
				* py) - fishWidth / 2 + fishPosition.getVectorX();

		fishY = (Math.sin(Math.toRadians(curDegree)) * px + Math.cos(Math
				.toRadians(curDegree))
				* py) - fishHeight / 2 + fishPosition.getVectorY();
	}

	private int fishWidth;
	private int fishHeight;
	private double fishX;
	private double fishY;

	/**
	 * Signed degrees still to turn in this bend. dealNeedMoveDegree sets it, controlFishBody
	 * lowers it one step per frame, and openInterrupt and controlNeighbor clip it. Its size also
	 * picks the configBodyPram band.
	 */
	private int curTailDegree;

	public int getFishWidth() {
		return fishWidth;
	}

	public int getFishHeight() {
		return fishHeight;
	}

	public double getFishX() {
		return fishX;
	}

	public double getFishY() {
		return fishY;
	}

	public Vector2D headCenter(Vector2D aim) {
		// Unit direction toward aim scaled to length 12.5.
		Vector2D temp = aim.reduceVector2D(fishPosition);
		temp.normalize();
		temp.scale(12.5);
		return temp;
	}

	public boolean isOnBorder() {
		// 是否 碰到 边界
		getFishRealArea();

		// Only the edge the fish moves toward horizontally is tested; with zero x speed it returns
		// false.
		if (curSpeed.getVectorX() < 0) {
			return fishX <= 0;
		} else if (curSpeed.getVectorX() > 0) {
			return fishX + fishWidth >= pool.getWidth();
		}

		return false;
	}

	public boolean isInBorser() {
		return false;
	}

	public boolean isOutBorser() {
		return false;
	}

	public Vector2D getGether() {
        return gether;
    }

    /**
     * While set, getNewSpeed steers here instead of toward the food.
     */
    public void setAssemblePlace(Vector2D gether) {
        this.gether = gether;
    }

}
