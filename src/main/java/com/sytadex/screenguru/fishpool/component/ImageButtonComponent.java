/*
 * A bitmap button that acts on a finger lift that follows a press inside its enlarged touch area.
 * It either opens the help screen or toggles the lock overlay selected by the stored unlock_style
 * preference. The slide overlays are tracked by fields that are null while they are down. The
 * nine-grid is built once, and whether it is on the screen decides the toggle. shown swaps to the
 * back image while the grid is up, and hideSlide removes a slide overlay from outside this class
 * and adds the lock and help buttons back.
 */
package com.sytadex.screenguru.fishpool.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.sytadex.screenguru.fishpool.FishPoolActivity;
import com.sytadex.screenguru.fishpool.FishPoolScreen;
import com.sytadex.screenguru.fishpool.R;
import com.sytadex.screenguru.fishpool.mainmenu.Help;
import com.sytadex.screenguru.fishpool.unlock9grid.CreatePatternActivity;
import com.sytadex.screenguru.fishpool.unlock9grid.NineGridComponent;
import com.sytadex.screenguru.fishpool.unlockgesture.GestureUnlockActivity;
import com.sytadex.screenguru.fishpool.unlockslide.DualSlidelockComponent;
import com.sytadex.screenguru.fishpool.unlockslide.SlidelockComponent;
import com.vallaria.android.Component;

public class ImageButtonComponent extends Component {
	public static final int TYPE_HELP = 0;
	public static final int TYPE_LOCK = 1;
	private Bitmap img = null;
	private Bitmap imgBack = null;
	/**
	 * The bitmap that is drawn. imgBack is decoded only for TYPE_LOCK and stays null for help
	 * buttons; drawCurrentFrame skips a null bitmap.
	 */
	private Bitmap shown = null;
	/**
	 * Set by ACTION_DOWN inside the area and cleared by ACTION_UP, so a lift counts as a tap only
	 * after a press landed here.
	 */
	private boolean isDown = false;
	private Paint paint = new Paint();
	private int type = TYPE_LOCK;
	NineGridComponent ninegirdLock = null;
	SlidelockComponent slideLock = null;
	ClockComponent clock = null;
	AndroidClockComponent androidClock = null;
	DualSlidelockComponent dualLock = null;
	
	public ImageButtonComponent(Context context, int iX, int iY, int iWidth,
			int iHeight,Bitmap img,int type) {
		super(context, 1, iX, iY, iWidth, iHeight);
		this.img = img;
		this.type = type;
		paint.setAntiAlias(true);
		if(this.type == TYPE_LOCK){
			imgBack = BitmapFactory.decodeResource(context.getResources(), R.drawable.back);
		}
		shown = this.img;
		paint.setAntiAlias(true);
	}

	@Override
	protected void drawCurrentFrame(Canvas canvas) {
		if(shown!=null){
			canvas.drawBitmap(shown, 0, 0, paint);
		}
	}
	
	public void hideSlide(){
		
		if(slideLock!=null){
			screen.removeComponent(slideLock);
			screen.removeComponent(clock);
			slideLock = null;
		}else if(dualLock!=null){
			screen.removeComponent(dualLock);
			screen.removeComponent(androidClock);
			dualLock = null;
		}
		screen.addComponent(((FishPoolScreen)screen).lockButton);
		screen.addComponent(((FishPoolScreen)screen).helpButton);
		shown = img;
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		boolean flag = false;
		float x = event.getX();
		float y = event.getY();
		// the touch area extends one button size around the button
		if(x > this.getAbsoluteX() - this.getWidth() && x<this.getAbsoluteX()+this.getWidth()*2 && y>this.getAbsoluteY()-this.getHeight() && y<this.getAbsoluteY()+this.getHeight()*2){
			if(event.getAction() == MotionEvent.ACTION_UP){
				if(isDown){
					isDown = false;					
				}else{
					// A lift with no press before it here, such as a drag that started elsewhere,
					// is ignored and not consumed.
					return false;
				}
				switch(type){
					case TYPE_HELP:
						Intent intent = new Intent(this.getContext(),Help.class);
						// tell Help where it was started from
						intent.putExtra(Help.startFrom,Help.startfrom_finger);
						((Activity)this.getContext()).startActivityForResult(intent, 10);
						break;
					case TYPE_LOCK:
						// A missing key reads as "0", the slide lock. "1" is the nine-grid, "2" is
						// the gesture activity, and any other value is the dual slide lock.
						SharedPreferences sp = this.getContext().getSharedPreferences("com.sytadex.screenguru.fishpool_preferences", 0);
						String v = sp.getString("unlock_style", "0");
						if(v.equals("0")){
							if(slideLock == null){
								screen.removeComponent(((FishPoolScreen)screen).ad);
								screen.removeComponent(((FishPoolScreen)screen).lockButton);
								screen.removeComponent(((FishPoolScreen)screen).helpButton);
								Bitmap bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.top_bg);
								clock = new ClockComponent(context,0,0,FishPoolActivity.screenWidth,bg.getHeight(),bg);
								screen.addComponent(clock);
								bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.bottom_bg);
								Bitmap button = BitmapFactory.decodeResource(context.getResources(), R.drawable.move_1);
								// The slide lock is anchored to the bottom: on an 800 px screen
								// with a 200 px background it starts at y 600.
								slideLock = new SlidelockComponent(context, 0, FishPoolActivity.screenHeight - bg.getHeight(),FishPoolActivity.screenWidth, bg.getHeight(),bg,button);
								screen.addComponent(slideLock);
							}else{
								
								screen.removeComponent(slideLock);
								screen.addComponent(((FishPoolScreen)screen).ad);
								screen.addComponent(((FishPoolScreen)screen).lockButton);
								screen.addComponent(((FishPoolScreen)screen).helpButton);
								slideLock = null;
								shown = img;
							}
						}else if(v.equals("1")){
							// The toggle tests whether the grid is on the screen rather than
							// whether the field is null, because the field keeps the instance
							// after it is removed.
							if(screen.indexOfComponent(ninegirdLock)==-1){
								if(ninegirdLock == null){
									// Starts at screenHeight minus screenWidth, for example 800 -
									// 480 = 320, leaving a screen-wide square at the bottom.
									ninegirdLock = new NineGridComponent(context, 1,0,FishPoolActivity.screenHeight-FishPoolActivity.screenWidth,FishPoolActivity.screenWidth,FishPoolActivity.screenHeight);
								}
								ninegirdLock.reSet();
								ninegirdLock.getStatusFromStore();
								// With no stored pattern the grid is not shown; the pattern
								// creation screen opens instead and the event is consumed.
								if(ninegirdLock.lock_step==null||ninegirdLock.lock_step.equals("")){
									Intent intent1 = new Intent(getContext(),CreatePatternActivity.class); 
									getContext().startActivity(intent1);
									return true;
								}
								screen.insertBefore(((FishPoolScreen)screen).helpButton, ninegirdLock);
								shown = imgBack;
							}else{
								screen.removeComponent(ninegirdLock);
								shown = img;
							}
						}else if(v.equals("2")){
							// The outcome returns through the activity's result callback under
							// GET_CODE, and this button's image is left unchanged.
							Intent i = new Intent(context,GestureUnlockActivity.class);
							((Activity)context).startActivityForResult(i, FishPoolActivity.GET_CODE);
						}else{
							if(dualLock == null){
								screen.removeComponent(((FishPoolScreen)screen).ad);
								screen.removeComponent(((FishPoolScreen)screen).lockButton);
								screen.removeComponent(((FishPoolScreen)screen).helpButton);
								// On an 800 px screen the clock spans y 160 to 320, and the 20 px
								// dual slide lock starts at 533.
								androidClock = new AndroidClockComponent(context, 0, FishPoolActivity.screenHeight/5,FishPoolActivity.screenWidth, FishPoolActivity.screenHeight/5);
								screen.addComponent(androidClock);
								dualLock = new DualSlidelockComponent(context, 0, FishPoolActivity.screenHeight*2/3,FishPoolActivity.screenWidth, 20);
								screen.addComponent(dualLock);
							}else{
								
								screen.removeComponent(dualLock);
								screen.addComponent(((FishPoolScreen)screen).ad);
								screen.addComponent(((FishPoolScreen)screen).lockButton);
								screen.addComponent(((FishPoolScreen)screen).helpButton);
								dualLock = null;
								shown = img;
							}
						}
						break;
					default:
						break;
				}
			}else if(event.getAction() == MotionEvent.ACTION_DOWN){
				isDown = true;
			}
			// Every event inside the area that reaches this point is consumed, including the press
			// itself and moves.
			flag = true;
		}
		return flag;
	}
}
