/*
 * Base class for the elements the Screen draws, animates and touches. Its iX/iY serve as the
 * translation that Screen and Panel apply before drawCurrentFrame, and isTouchedIn compares them
 * with raw event coordinates. On every frame, isAnimateAllChildren moves the attached motion.
 * Every iTicker frames it also calls animate and passes the result to the containing Screen as a
 * repaint request.
 */
package com.vallaria.android;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.vallaria.android.motion.CFMotion;

public abstract class Component {
	public float iX = 0;
	public float iY = 0;
	protected int iWidth = 0;
	protected int iHeight = 0;

	protected Context context = null;
	public CFMotion motion = null;
	protected int iTicker = 0;
	protected int iTickerCount = 0;
	protected boolean isVisible = false;
	protected Panel parent = null;
	protected Screen screen = null;

	public Component(Context context, int iTicker, float iX, float iY, int iWidth, int iHeight) {
		this.context = context;
		this.iTicker = iTicker;
		this.iX = iX;
		this.iY = iY;
		this.iWidth = iWidth;
		this.iHeight = iHeight;
		// Starting the count at iTicker means the first animate comes after iTicker frames.
		iTickerCount = this.iTicker;
	}

	protected boolean animate()
	{
		return false;
	}

	public void setSize(int iWidth, int iHeight) {
		this.iWidth = iWidth;
		this.iHeight = iHeight;
	}

	public abstract boolean onTouch(MotionEvent e) ;
	protected abstract void drawCurrentFrame(Canvas gc) ;

	public void paintCurrentFrame(Canvas gc, float tx, float ty)
	{
		gc.translate(tx, ty);
		drawCurrentFrame(gc);
		gc.translate(-tx, -ty);
	}

	public float getAbsoluteX() {
		return iX;
	}

	public float getAbsoluteY() {
		return iY;
	}

	protected boolean isTouchedIn(float x, float y){
		return (x > getAbsoluteX()  && x < getAbsoluteX() + getWidth()
				&& y > getAbsoluteY() && y < getAbsoluteY() + getHeight());
	}

	public void attachAnimator(CFMotion aMotion ) {
		this.motion = aMotion ;
	}

	public void detachAnimator(CFMotion aMotion ) {
		if (aMotion != null) {
			// Only the motion still attached is dropped, so detaching an older motion leaves a
			// newer one in place.
			if (this.motion == aMotion ) {
				this.motion = null;
			}
		}
	}

	public Panel getContainingPanel() {
		return parent;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public int getWidth() {
		return iWidth;
	}

	public int getHeight() {
		return iHeight;
	}

	public void setX(int X)
	{
		iX = X ;
	}

	public void setY(int Y){
		iY = Y ;
	}

	public Screen getContainingScreen()
	{
		// The screen is found once through the parent chain and then cached.
		if(screen != null)
		{
			return screen;
		}
		else if (parent != null)
		{
			screen = parent.getContainingScreen();
			return screen;
		}
		return null ;

	}

	public void isAnimateAllChildren()
	{
		if(motion != null)
		{
			motion.move();
		}
		// With iTicker 3, animate runs on frames 3, 6 and 9, while the motion moves on every
		// frame. iTicker must be positive, since a count below zero never returns to zero.
		iTickerCount-- ;
		if(iTickerCount == 0)
		{
			boolean isAnimate = animate();
			if(getContainingScreen() != null)
				getContainingScreen().setAnimateRun(isAnimate);

			iTickerCount = iTicker;
		}
	}

	public void reSetComp()
	{

	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

}
