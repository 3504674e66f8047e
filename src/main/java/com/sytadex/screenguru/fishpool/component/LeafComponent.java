/*
 * A draggable leaf sprite drawn over its own shadow. The constructor picks a leaf and shadow
 * bitmap pair by type and scales the position, size and both bitmaps by the same factor. It then
 * sizes the component to the scaled leaf. onTouch grabs the leaf on a press that isTouchedIn
 * accepts, recentres it under the finger during moves, and releases it on lift.
 */
package com.sytadex.screenguru.fishpool.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.sytadex.screenguru.fishpool.R;
import com.vallaria.android.Component;

public class LeafComponent extends Component {
	public static final int TYPE_ONE = 0;
	public static final int TYPE_TWO = 1;
	public static final int TYPE_THREE = 3;
	private int type = 0;
	private Paint paint = new Paint();
	/**
	 * Starts true, so move events drag the leaf until the first press that isTouchedIn rejects
	 * clears the flag.
	 */
	boolean selected = true;
	private Bitmap leaf;
	private Bitmap shadow;
	
	public LeafComponent(Context context, int ix, int iy, int iWidth, int iHeight,int type,float scale) {
		super(context, 1, (int)(ix*scale), (int)(iy*scale), (int)(iWidth*scale), (int)(iHeight*scale));
		this.type = type;
		paint.setAntiAlias(true);
		if(this.type == TYPE_ONE){
			leaf = BitmapFactory.decodeResource(context.getResources(), R.drawable.leaf1);
			shadow = BitmapFactory.decodeResource(context.getResources(), R.drawable.leaf11);
		}else if(this.type == TYPE_TWO){
			leaf = BitmapFactory.decodeResource(context.getResources(), R.drawable.leaf2);
			shadow = BitmapFactory.decodeResource(context.getResources(), R.drawable.leaf22);
		}else{
			leaf = BitmapFactory.decodeResource(context.getResources(), R.drawable.leaf3);
			shadow = BitmapFactory.decodeResource(context.getResources(), R.drawable.leaf33);
		}
		if(scale!=1.0f){
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			System.out.println("leaf.getWidth() = "+leaf.getWidth() + "leaf.getHeight() = "+ leaf.getHeight());
			// With scale 1.5, an 80 by 60 leaf becomes 120 by 90, and an ix of 100 has already
			// become x 150.
			leaf = Bitmap.createBitmap(leaf, 0, 0, leaf.getWidth(), leaf.getHeight(),matrix,true);
			shadow = Bitmap.createBitmap(shadow, 0, 0, shadow.getWidth(), shadow.getHeight(),matrix,true);
		}
		this.setSize(leaf.getWidth(), leaf.getHeight());
	}

	@Override
	protected void drawCurrentFrame(Canvas canvas) {

		// The shadow is drawn first at a 10 px offset so the leaf is painted over it.
		canvas.drawBitmap(shadow, 10.0f, 10.0f, paint);
		canvas.drawBitmap(leaf,0.0f,0.0f,paint);
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		boolean flag = false;
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			selected = this.isTouchedIn(event.getX(),event.getY());
			flag = selected;
		}else if(event.getAction() == MotionEvent.ACTION_UP ){
			selected = false;
			// A lift always releases the leaf, but it is consumed only when isTouchedIn accepts
			// the lift point.
			flag = this.isTouchedIn(event.getX(),event.getY());
		}else if(event.getAction() == MotionEvent.ACTION_MOVE ){
            if(selected){
            	// keep the leaf centred under the finger
            	iX = event.getX()-this.getWidth()/2;
            	// A finger at 200, 300 on a 120 by 90 leaf gives iX 140 and iY 255.
            	iY = event.getY()-this.getHeight()/2;
            	flag = true;
            }
            else{
            	flag = false;
            }
		}
		return flag;
	}

}
