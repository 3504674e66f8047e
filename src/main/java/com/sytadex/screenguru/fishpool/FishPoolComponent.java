/*
 * Simulates and draws a pool of six fish and up to ten food pellets, and turns touch gestures into
 * fish behaviour. Each animate call moves the fish, then rebuilds neighbor links; the move applies
 * any tap disturbance and lets hungry fish eat. drawCurrentFrame paints pellet shadows, then every
 * fish shape, then every fish body. The component reaches BORDERWIDTH beyond each screen edge, so
 * touch points are shifted by BORDERWIDTH into its coordinates. A single tap disturbs the fish, a
 * double tap drops food, and a long press gathers them at a point until the finger lifts. The
 * looping background player mp is paused, resumed or released through setSoundOn and stopMusic.
 */
package com.sytadex.screenguru.fishpool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.vallaria.android.Component;

import java.util.ArrayList;
import java.util.Random;

public class FishPoolComponent extends Component implements GestureDetector.OnGestureListener {
	public static final byte COLOR_YELLOW = 0;
	public static final byte COLOR_BROWN = 1;
	public static final byte COLOR_WHITE = 2;
	public static final byte COLOR_RED = 3;
	private static final int INIT_FISH_NUM = 6;
	private static final int START_X = 5;
	private static final int START_Y = 5;
	/**
	 * Fish whose integer positions are at most this far apart become mutual neighbors in
	 * creatNeighbor.
	 */
	private static final int NEIRHBOR_DISTANCE = 90;
	public static final int BORDERWIDTH = 40;

	private static final int[][] FISH_RESOURCE = {
			{ R.drawable.yellow1, R.drawable.yellow2, R.drawable.yellow3,
					R.drawable.yellow4 },
			{ R.drawable.brown1, R.drawable.brown2, R.drawable.brown3,
					R.drawable.brown4 },
			{ R.drawable.white1, R.drawable.white2, R.drawable.white3,
					R.drawable.white4 },
	};
	private static final int[][] FISH_SHAPE_RESOURCE = {
			{ R.drawable.yellow11, R.drawable.yellow22, R.drawable.yellow33,
					R.drawable.yellow44 },
			{ R.drawable.brown11, R.drawable.brown22, R.drawable.brown33,
					R.drawable.brown44 },
			{ R.drawable.white11, R.drawable.white22, R.drawable.white33,
					R.drawable.white44 },
	};
	private static final int FISH_SPEED = 3;

	private ArrayList<Fish> fishes;


	private int borderX = -BORDERWIDTH;
	private int borderY = -BORDERWIDTH;
	private Random random = new Random();
	private ArrayList<Vector2D> foods = new ArrayList<Vector2D>();
	private Paint paint = new Paint();
	private Bitmap food, foodShadow;
	private long firClick, secClick;

	public static final int FISH_INTERRUPT_DIS = 270;
	private int interCount;
	private Vector2D interrupt;

	private MediaPlayer mp = null;
	private GestureDetector mGestureDetector;

	public boolean isSoundOn = false;
	public FishPoolComponent(Context context) {

		// Bounds extend BORDERWIDTH past every screen edge; on a 480 by 800 screen the component
		// sits at (-40, -40) and is 560 by 880.
		super(context, 1,
				-BORDERWIDTH, -BORDERWIDTH,
			    FishPoolActivity.screenWidth +2*BORDERWIDTH,
				FishPoolActivity.screenHeight+2*BORDERWIDTH);
		mGestureDetector = new GestureDetector(this);
		init();
	}

	private long distanceTime;

	private static final int DOUBLE_CLICK_TIME = 500;

	private void init() {
		paint.setAntiAlias(true);
		fishes = new ArrayList<Fish>(INIT_FISH_NUM);
		for (int i = 0; i < INIT_FISH_NUM; i++) {
			fishes.add(createFish(i));
		}
		creatNeighbor();
		food = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.food1);
		foodShadow = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.food11);

		// The player is created looping but not started; setSoundOn starts it.
		mp = MediaPlayer.create(getContext(),R.raw.bg_sound);
    	if (mp != null) {
    		mp.setLooping(true);
    	}
	}
	public void setSount(boolean isSoundOn){
		this.isSoundOn = isSoundOn;
	}
	public void stopMusic(){
		if(mp != null){
    		mp.stop();
    		mp.release();
    		mp = null;
    	}
	}
	/**
	 * isOn true resumes the looping player only when isSoundOn is set, recreating it if stopMusic
	 * released it; isOn false pauses without releasing.
	 */
	public void setSoundOn(boolean isOn){
		if(isOn){
			if(isSoundOn){
				if(mp == null){
					try {
						mp = MediaPlayer.create(getContext(),R.raw.bg_sound);
						mp.setLooping(true);
				    	mp.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					mp.start();
				}
			}
		}else{
			if(mp != null){
				mp.pause();
			}
		}
	}


	private Fish createFish(int num) {
		byte iID = (byte) random.nextInt();
		// num % 3 cycles through the three rows of the resource tables, so the six initial fish
		// are two yellow, two brown and two white.
		byte colorID = (byte) (num % 3);
		// The random offset keeps START_X from each side, and subtracting borderX (-BORDERWIDTH)
		// shifts it 40 further; with width 560, nextInt(550) + 5 + 40 puts ix between 45 and 594.
		int ix = random.nextInt(getWidth() - 2 * START_X) + START_X - borderX;
		int iy = random.nextInt(getHeight() - 2 * START_Y) + START_Y - borderY;
		int degree = random.nextInt(360);

		return createFish(iID, colorID, ix, iy, degree, FISH_SPEED);
	}

	private Fish createFish(byte id, byte color, int ix, int iy, int degree,
			int speed) {
 
		Vector2D fishPostion = new Vector2D(ix, iy);
		// The heading in degrees becomes a velocity of length speed; degree 90 with speed 3 gives
		// about (0, 3).
		Vector2D startSpeed = new Vector2D(speed * (float) Math.cos(Math
				.toRadians(degree)), speed
				* (float) Math.sin(Math.toRadians(degree)));
		return new Fish(this, ix, iy, degree, FISH_RESOURCE[color],
				FISH_SHAPE_RESOURCE[color], startSpeed, fishPostion,
				0);
	}

	// 创建邻居鱼
	private void creatNeighbor() {
		// Neighbor lists are cleared and rebuilt from scratch, with each pair checked once and
		// linked both ways; six fish make 15 checks per call.
		for (int i = 0; i < fishes.size(); i++) {
			fishes.get(i).clearNeighbor();
		}

		for (int i = 0; i < fishes.size(); i++) {
			Fish fishI = fishes.get(i);
			for (int j = i + 1; j < fishes.size(); j++) {
				Fish fishJ = fishes.get(j);
				if (MathUtil.pointsDistance(fishI.iX, fishI.iY, fishJ.iX,
						fishJ.iY) <= NEIRHBOR_DISTANCE) {
					fishI.addNeighbor(fishJ);
					fishJ.addNeighbor(fishI);
				}
			}
		}
	}

	@Override
	protected void drawCurrentFrame(Canvas canvas) {
		if (foods != null) {
			for (int i = 0; i < foods.size(); i++) {
				Vector2D food = foods.get(i);
				float x = (float) food.getVectorX();
				float y = (float) food.getVectorY();
				// Each pellet's shadow is centered on its point using the size of the food bitmap.
				canvas
						.drawBitmap(foodShadow,
								x - this.food.getWidth() / 2, y
										- this.food.getHeight() / 2, paint);
			}
		}
		int len = fishes.size();
		// All shapes are painted before any body, so no shape is drawn over another fish; each
		// translate is undone so the next fish starts from the original origin.
		for (int i = 0; i < len; i++) {
			Fish fish = fishes.get(i);
			canvas.translate(fish.iX, fish.iY);
			fish.paintShape(canvas);
			canvas.translate(-fish.iX, -fish.iY);
		}
		for (int i = 0; i < len; i++) {
			Fish fish = fishes.get(i);
			canvas.translate(fish.iX, fish.iY);
			fish.paintNormal(canvas);
			canvas.translate(-fish.iX, -fish.iY);
		}
	}

	@Override
	protected boolean animate() {
		getNextPosition();
		creatNeighbor();
		return true;
	}

	private void getNextPosition() {
		// A tap's disturbance lasts while interCount climbs to 40; on the 41st frame interrupt
		// becomes null and that null is passed to each fish. A new tap replaces the point but does
		// not reset interCount.
		if (interrupt != null) {
			interCount++;
			if (interCount > 40) {
				interCount = 0;
				interrupt = null;
			}
			int intLen = fishes.size();
			for (int i = 0; i < intLen; i++) {
				fishes.get(i).dealInterrupt(interrupt);
			}
		}
		int len = fishes.size();
		for (int i = 0; i < len; i++) {
			Fish fish = fishes.get(i);
			// Each hungry fish takes at most the first food it can eat per frame.
			if (fish.isNeedFood()) {
				int foodLen = foods.size();
				for (int j = 0; j < foodLen; j++) {
					Vector2D food = foods.get(j);
					if (fish.isCanEatFood(food)) {
						fish.dealFishFood(food);
						break;
					}
				}
			}
			fish.updatePosition(getWidth(), getHeight());
			// The integer iX and iY, truncated from the float position, are what drawing and
			// neighbor checks use.
			fish.iX = (int) fish.getFishPosition().getVectorX();
			fish.iY = (int) fish.getFishPosition().getVectorY();
		}
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
			((FishPoolScreen) screen).hideSlide();
			disassemble();
			break;
		}
		
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	public void assemble(float x, float y) {
		Vector2D place = new Vector2D(x, y);
		int len = fishes.size();
		for (int i = 0; i < len; i++) {
			Fish fish = fishes.get(i);
			fish.setAssemblePlace(place);
		}
	}

	public void disassemble() {
		int len = fishes.size();
		for (int i = 0; i < len; i++) {
			Fish fish = fishes.get(i);
			fish.setAssemblePlace(null);
		}
	}

	public void addFood(float x, float y) {
		// At most ten pellets exist; adding an eleventh removes the oldest.
		if (foods.size() >= 10) {
			foods.remove(0);
		}
		foods.add(new Vector2D(x, y));
	}

	// 删除鱼所吃的食物。
	public void removeFood(Vector2D foodPosition) {
		if (foodPosition != null) {
			foods.remove(foodPosition);
		}
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) 
	{	
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Adding BORDERWIDTH converts view coordinates to the component's coordinates, whose
		// origin lies 40 pixels beyond the screen's top-left corner.
		assemble(e.getX() + BORDERWIDTH, e.getY() + BORDERWIDTH);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Tap timing: a first tap at t records firClick. A second tap at t+300 gives distanceTime
		// 300, under 500, so both clicks reset and food drops with no disturbance. A second tap at
		// t+800 instead becomes the new firClick and disturbs the fish.
		if (firClick == 0) {
			firClick = System.currentTimeMillis();
			distanceTime = 0;
		} else if (secClick == 0) {
			secClick = System.currentTimeMillis();
			distanceTime = secClick - firClick;
		}
		if (distanceTime > 0 && distanceTime < DOUBLE_CLICK_TIME) {
			// double tap drops food
			firClick = 0;
			secClick = 0;
			addFood(e.getX() + BORDERWIDTH, e.getY() + BORDERWIDTH);
			if(isSoundOn){
				try {
					// Each feed sound gets its own one-shot player, released by its completion
					// listener.
					MediaPlayer mp =MediaPlayer .create(getContext(), R.raw.feed001);
					mp.setLooping(false);
					mp.setOnCompletionListener(MediaPlayer::release);
					mp.start();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			return true;
		}else if (distanceTime >= DOUBLE_CLICK_TIME) {
			firClick = secClick;
			secClick = 0;
		}
		interrupt = new Vector2D(e.getX() + BORDERWIDTH, e.getY() + BORDERWIDTH);
		int len = fishes.size();
		for (int i = 0; i < len; i++) {
			Fish fish = fishes.get(i);
			fish.openInterrupt();
		}
		return true;
	}
}
