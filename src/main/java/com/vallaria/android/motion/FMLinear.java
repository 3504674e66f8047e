/*
 * Moves a point from start to end along one of three per-axis curves picked by iType, with
 * coefficients fixed in the constructor. moveImpl evaluates start + a·n + b·n²/2 + c·n³/6 at step
 * n and rounds it, and coefficients a type leaves unset stay 0.
 */
package com.vallaria.android.motion;

public class FMLinear extends CFMotion {
	
	public static final int CSPEED = 0;
	public static final int CACCEL = 1;
	public static final int PULLBACK = 2;

	private float _1stFactorX;
	private float _1stFactorY;
	private float _2ndFactorX;
	private float _2ndFactorY;
	private float _3rdFactorX;
	private float _3rdFactorY;
	
	public FMLinear(int iTickCount,
			int iType, 
			float iStartX,
			float iStartY,
			float iEndX, 
			float iEndY,
			int iTotalStep,
			float iStartSpeedX, 
			float iStartSpeedY) {
		
		this.iTickCount = iTickCount;
		this.iStartX =iStartX;
		this.curX = iStartX;
		this.iStartY = iStartY;
		this.curY = iStartY;
		this.iEndX = iEndX;
		this.iEndY = iEndY;
		this.iStartSpeedX = iStartSpeedX;
		this.iStartSpeedY = iStartSpeedY;
		this.iTotalStep = iTotalStep;
		this.tickerIndex = iTickCount;
		
		switch(iType){
			case FMLinear.CACCEL:
				_1stFactorX = iStartSpeedX;
				_1stFactorY = iStartSpeedY;
				// Chosen so the curve reaches the end at step N, since v0·N + b·N²/2 equals end
				// minus start; e.g. 0 to 100 over 10 steps with v0 0 gives b = 2 and position 25
				// at step 5.
				_2ndFactorX = 2 * (iEndX - iStartX - iTotalStep * iStartSpeedX) /(iTotalStep*iTotalStep);
				_2ndFactorY = 2 * (iEndY - iStartY - iTotalStep * iStartSpeedY) /(iTotalStep*iTotalStep);
				break;
			case FMLinear.PULLBACK:
				_1stFactorX = iStartSpeedX;
				_1stFactorY = iStartSpeedY;
				// Cubic that starts at speed v0 and reaches the end at step N with zero speed.
				_2ndFactorX = 6 * (iEndX - iStartX)/(iTotalStep*iTotalStep) - 4 * iStartSpeedX/iTotalStep;
				_2ndFactorY = 6 * (iEndY - iStartY)/(iTotalStep*iTotalStep) - 4 * iStartSpeedY/iTotalStep;
				_3rdFactorX = 6 * iStartSpeedX/(iTotalStep*iTotalStep) - 12 * (iEndX - iStartX)/(iTotalStep*iTotalStep*iTotalStep);
				_3rdFactorY = 6 * iStartSpeedY/(iTotalStep*iTotalStep) - 12 * (iEndY - iStartY)/(iTotalStep*iTotalStep*iTotalStep);
				break;
			case FMLinear.CSPEED:
			// Unknown types use constant speed; e.g. 0 to 100 over 4 steps moves 25 per step.
			default:
				_1stFactorX = 1 * (iEndX - iStartX)/iTotalStep;
				_1stFactorY = 1 * (iEndY - iStartY)/iTotalStep;
				break;
		}
			
	}
	
	@Override
	protected void moveImpl() {
		double deltaX = iStartX + _1stFactorX*currentStep + _2ndFactorX *0.5*currentStep*currentStep +  _3rdFactorX * 0.1666667*currentStep*currentStep*currentStep;
		double deltaY = iStartY + _1stFactorY*currentStep + _2ndFactorY *0.5*currentStep*currentStep +  _3rdFactorY * 0.1666667*currentStep*currentStep*currentStep;
		// Adding 0.5 before floor rounds halves upward: 2.5 becomes 3, -2.5 becomes -2.
		this.curX = (float) Math.floor(deltaX+0.5);
		this.curY = (float) Math.floor(deltaY+0.5);
	}

}
