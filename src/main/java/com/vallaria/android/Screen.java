/*
 * A SurfaceView that runs its own render thread over a list of top-level components. In each loop,
 * holding the Screen's lock, the thread ticks every component, which may raise isAnimateRun
 * through setAnimateRun. It repaints only when that flag or updateScreen asked for it, then sleeps
 * out the rest of iFrameDelay. Components are drawn in list order, so later ones cover earlier
 * ones. Touches go the other way, from last to first, stopping at the first component that
 * consumes the event.
 */
package com.vallaria.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;

public class Screen extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener, Runnable{

	protected int backGroundColor;
	protected int iFrameDelay = 1000;
	protected ArrayList<Component> toShowCompentList = new ArrayList<Component>();
	protected Bitmap bgImage = null;
	/**
	 * 0xFFFFFFFF is -1 as an int, so by default paint fills with a solid backGroundColor rather
	 * than a gradient.
	 */
	protected int gradientBGColor = 0xFFFFFFFF;
	protected boolean isHorizontal = false;

	private Paint paint = new Paint();
	private SurfaceHolder holder = null;
	private volatile boolean isRunning= true;
	private Thread screenThread = null;

	public Screen(int iFrameDelay, Context context) {
		super(context);
		this.iFrameDelay = iFrameDelay;
		holder = getHolder();
		holder.addCallback(this);
		setOnTouchListener(this);
	}
	public Screen(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Views inflated from a layout use a fixed 50 ms frame.
		this.iFrameDelay = 50;
		holder = getHolder();
		holder.addCallback(this);
		setOnTouchListener(this);
	}

	protected void paint(Canvas gc) {
		if (bgImage != null) {
			gc.drawBitmap(bgImage, 0, 0, paint);
		} else{
			// Any negative end color, meaning an alpha of 0x80 or more, selects the solid fill.
			// Otherwise a gradient runs from backGroundColor to gradientBGColor across the width
			// or down the height.
			if(gradientBGColor < 0){
				paint.setShader(null);
				paint.setColor(backGroundColor);
			}else{
				Shader shader = null;
				if(isHorizontal){
					shader = new LinearGradient(0, 0, getWidth(), 0, backGroundColor, gradientBGColor, Shader.TileMode.CLAMP);
				}else{
					shader = new LinearGradient(0, 0, 0, getHeight(), backGroundColor, gradientBGColor, Shader.TileMode.CLAMP);
				}
				paint.setShader(shader);
			}
			gc.drawRect(0, 0, getWidth(), getHeight(), paint);
		}

		// Each component is drawn with the canvas translated to its iX/iY.
		for(int i = 0; i < toShowCompentList.size();i++){
			Component ucomponent = toShowCompentList.get(i);
			ucomponent.paintCurrentFrame(gc,ucomponent.iX,ucomponent.iY) ;
		}
	}

	/**
	 * A component added again moves to the end of the list, so it draws on top and gets touches
	 * first. Adding a component also requests a repaint.
	 */
	public synchronized void addComponent(Component component){
		if(component != null){
			if (toShowCompentList.indexOf(component)!=-1) //already added
			{
				toShowCompentList.remove(component);
			}
			component.screen = this;
			toShowCompentList.add(component);
			updateScreen();
		}
	}


	/**
	 * If com1 is not in the list, com goes first, below everything; insertAfter puts it last
	 * instead. Neither method requests a repaint.
	 */
	public synchronized void insertBefore(Component com1, Component com) {
		int index = toShowCompentList.indexOf(com1);
		if (index == -1) {
			toShowCompentList.add(0,com);
		} else {
			toShowCompentList.add(index,com);
		}
		com.screen = this;
	}

	public synchronized void insertAfter(Component com1, Component com) {
		int index = toShowCompentList.indexOf(com1);
		if (index == -1) {
			toShowCompentList.add( com);
		} else {
			toShowCompentList.add(index + 1,com);
		}
		com.screen = this;
	}

	public synchronized void removeAllComponents() {
		toShowCompentList.clear();
	}

	public int indexOfComponent(Component component) {
		return toShowCompentList.indexOf(component);
	}

	public synchronized void removeComponent(Component component){
		if(component != null){
			toShowCompentList.remove(component);
			updateScreen();
		}
	}

	public void run()
	{
		while(isRunning){
			long t = System.currentTimeMillis();
			// The UI thread adds, removes and touches components only between frames.
			synchronized (this) {
				for(int i =0; i < toShowCompentList.size(); i++)
				{
					Component ucomponent = toShowCompentList.get(i);
					ucomponent.isAnimateAllChildren();
				}
				if (isAnimateRun) {
					isAnimateRun = false;
					// lockCanvas returns null while the surface is unavailable, and that frame is
					// then skipped.
					Canvas gc = holder.lockCanvas();
					if (gc != null) {
						paint(gc);
						holder.unlockCanvasAndPost(gc);
					}
				}
			}
			t = System.currentTimeMillis() - t;
			// With a 50 ms delay and a 12 ms frame, the thread sleeps 38 ms. A frame longer than
			// the delay starts the next one at once.
			if(t < iFrameDelay){
				try {
					Thread.sleep(iFrameDelay - t);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected volatile boolean isAnimateRun = false;
	public final void setAnimateRun(boolean isAnimate) {
		// The flag is only ever set here, so that one animating component is not cleared by a
		// later idle one in the same frame, nor a request from another thread lost.
		if (isAnimate) {
			this.isAnimateRun = true;
		}
	}

	public void updateScreen()
	{
		isAnimateRun = true;
	}

	public void setBgColor(int color){
		backGroundColor = color;
	}
	
	public void setBgImage(Bitmap bg){
		bgImage = bg;
	}
	
	/**渐变背景*/
	public void setGradientBg(int iStartColor, int iEndColor, boolean bHorizontal){
		backGroundColor = iStartColor;
		gradientBGColor = iEndColor;
		isHorizontal = bHorizontal;
	}

	public int getFrameDelay() {
		return iFrameDelay;
	}

	public void setFrameDelay(int iFrameDelay) {
		this.iFrameDelay = iFrameDelay;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {}

	/**
	 * Each surface creation starts a new render thread; surfaceDestroyed clears the flag and waits
	 * for the loop to end its current frame, so only one loop runs at a time.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		isRunning = true;
		screenThread = new Thread(this);
		screenThread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		isRunning = false;
		try {
			screenThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The event is always reported as handled, so the view keeps receiving the rest of the gesture
	 * even when no component took it.
	 */
	public synchronized boolean onTouch(View v, MotionEvent e) {
		for(int i = toShowCompentList.size() - 1;i>= 0;i--) {
			Component ucomponent = toShowCompentList.get(i);
			if (ucomponent.onTouch(e) ) {
				updateScreen();
				break;
			}
		}
		return true;
	}

}
