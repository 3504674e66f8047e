/*
 * Drives a step-based 2D motion from repeated calls to move(): each call counts down tickerIndex,
 * and each time it reaches zero one step is handled and the countdown reloads from iTickCount.
 * Subclasses set the start, end and step fields and supply moveImpl for the in-between positions,
 * while listeners hear the start, each positioned step and the finish, in that order.
 */
package com.vallaria.android.motion;

import java.util.ArrayList;

public abstract class CFMotion {
    protected int tickerIndex=0;
    protected int iTickCount;
    protected boolean isFinished = false;
    protected float curX=0;
    protected float curY=0;
    protected int iTotalStep=0 ;
    protected float iStartX;
    protected float iStartY;
    protected float iEndX;
    protected float iEndY;
    protected float iStartSpeedX;
    protected float iStartSpeedY;
    protected int currentStep = 0;
    
    protected ArrayList<EAnimationEventListener> animationListeners = null;
    
    protected abstract void moveImpl();

    // Advances one step every iTickCount calls: step 0 starts, steps 1..iTotalStep move, the next one finishes.
    public final void move(){
    	tickerIndex--;
		if(0 == tickerIndex){
			// With iTickCount 2 and iTotalStep 3, the 2nd call notifies start, the 4th snaps to
			// the start point, the 6th runs moveImpl, the 8th snaps to the end point and the 10th
			// finishes.
			if(0 == currentStep){
        		notifyStart();
    		}else if( currentStep >0 && currentStep <= iTotalStep){
    			if(1 == currentStep){
    				// The first and last steps set exact endpoints, so moveImpl only ever computes
    				// steps 2 to iTotalStep-1.
    				setCurrentX(iStartX);
    				setCurrentY(iStartY);
    			}else if(iTotalStep == currentStep){
    				setCurrentX(iEndX);
    				setCurrentY(iEndY);
    			}else{
    				moveImpl();				
    			}
    			notifyProgress();	
    		}else{
    			// Later rounds land here again, so onFinish repeats every iTickCount calls unless
    			// the caller stops once isFinished() is true.
    			isFinished = true;
    			notifyFinish();
    		}
			currentStep++;
			tickerIndex = iTickCount;
		}	
	}
	
    public boolean isFinished(){
		return isFinished;
	}
	
    public float getCurX(){
		return curX;
	}
	
    public float getCurY(){
		return curY;
	}

	private void setCurrentX(float currentX) {
		this.curX = currentX;		
	}
	
	private void setCurrentY(float currentY) {
		this.curY = currentY;		
	}

    private  void notifyFinish(){
        if(animationListeners!=null){
        	for(int i=0;i<animationListeners.size();i++){
        		EAnimationEventListener eanimation= animationListeners.get(i);
        		eanimation.onFinish(this);
        	}
        }
	};
	
	/**
	 * Listeners are notified in the order added, and one added twice is called twice.
	 */
	public void setAnimationEventListener(EAnimationEventListener eAnimationer){
		if(animationListeners==null){
			animationListeners= new ArrayList<EAnimationEventListener>();
		}
		animationListeners.add(eAnimationer);
	}
	
	private void notifyProgress() {
        if(animationListeners!=null){
        	for(int i=0;i<animationListeners.size();i++){
        		EAnimationEventListener eanimation= animationListeners.get(i);
        		eanimation.onProgress(this);
        	}
        }		
	}

	private void notifyStart() {
		if(animationListeners!=null){
        	for(int i=0;i<animationListeners.size();i++){
        		EAnimationEventListener eanimation= animationListeners.get(i);
        		eanimation.onStart(this);
        	}
        }		
	}
	
	public int getiTickCount() {
		return iTickCount;
	}
	
	/**
	 * Takes effect from the next step, because tickerIndex is reloaded from iTickCount only after
	 * a step is handled.
	 */
	public void slow(int slowFactor){
		iTickCount *=slowFactor;
	}
	
	public float getStartX() {
		return iStartX;
	}
	
	public float getStartY() {
		return iStartY;
	}
	
	public float getEndX() {
		return iEndX;
	}
	
	public float getEndY() {
		return iEndY;
	}
}
