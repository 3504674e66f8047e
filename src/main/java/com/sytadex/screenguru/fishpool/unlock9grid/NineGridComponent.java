/*
 * Draws a three-by-three grid of touch targets and turns a finger drag into a digit string that is
 * checked against a stored pattern. Touch events store the finger position relative to the
 * component, and each frame setItemSelected marks any unselected cell whose center is in range and
 * appends it to selectedItems. That list's order drives the connecting lines, the direction arrows
 * and the string built by getSecondStep. On release, a match calls the host activity's unLock, and
 * a miss turns the pattern red and counts an error; after more than five errors a dialog can start
 * a thirty-second lockout shown as a countdown. Frame counting in setOverStatus clears the grid
 * after each attempt.
 */
package com.sytadex.screenguru.fishpool.unlock9grid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.sytadex.screenguru.fishpool.FishPoolActivity;
import com.sytadex.screenguru.fishpool.R;
import com.vallaria.android.Component;

import java.util.ArrayList;

public class NineGridComponent extends Component{
	
	private static final String LOCK_STEP = "LOCK_STEP";
	/**
	 * SharedPreferences file name; the pattern is read from it under the LOCK_STEP key.
	 */
	private static final String data_name = "com.sytadex.ninegride";
	
	
	/**
	 * Array slots 0..8 hold cells whose item_index runs 1..9, row by row.
	 */
	public NineGrideItem[] items = new NineGrideItem[9];
	public int item_width = 20;
	public int item_height = 20;
	public int every_width = 0;
	public int every_height = 0;
	
	public Bitmap unSelected = null;
	public Bitmap Selected_blue = null;
	public Bitmap Selected_red = null;
	public Bitmap trangle_red = null;
	public Bitmap trangle_blue = null;
	public Bitmap trangle_currentUse = null;
	
	public Bitmap selected_center = null;
	public Bitmap unselected_center = null;
	
	Paint paint = new Paint();
	private NineGrideItem currentSelectedItem = null;
	/**
	 * -1 marks "no active touch": reSet and ACTION_UP set it, and both hit testing and the
	 * rubber-band line skip it.
	 */
	private float currentTouch_x = 0f;
	private float currentTouch_y = 0f;
	
	private ArrayList<NineGrideItem> selectedItems = new ArrayList<NineGrideItem>();
	private boolean isSetError = false;
	private boolean isSetOver = false;
	private boolean isActionUp = false;
	/**
	 * Number of frames the finished pattern stays on screen before reSet clears it.
	 */
	private int setOverShowCount = 15;
	private int showIndex = 0;
	
	public int dividerWidth = 0;
	public int gride_margin_top = 0;
	
	public boolean isTouchDown = false;
	public String lock_step = null;
	
	private SharedPreferences share = null;
	
	private int comp_deltay = 0; 
	private int comp_deltay_y = 0;
	
	/**
	 * Squared hit radius, (item_width/2)²: a 120-pixel cell gives 3600, so a touch within 60
	 * pixels of a center selects it.
	 */
	private int distance = 0;
	private int errorTime = 0;
	private boolean isIsolate = false;
	private int isolateTimeTotal = 30;
	private long isolateOutTime = 0;

	private int iso_number = 1;
	
	//最后解锁用语
	private static final String FINAL_UNLOCK = "7139";
	
	public NineGridComponent(Context context, final int iTicker, final int iX, final int iY, final int iWidth, final int iHeight) {
		super(context, iTicker, iX, iY, iWidth, iHeight);
		paint.setAntiAlias(true);
		unSelected = NineGride.decodeRaw(context, R.drawable.unselected);
		Selected_blue = NineGride.decodeRaw(context, R.drawable.selected);
		Selected_red = NineGride.decodeRaw(context, R.drawable.selected_error);
		selected_center = NineGride.decodeRaw(context, R.drawable.selected_center);
		unselected_center = NineGride.decodeRaw(context, R.drawable.unselected_center);
		trangle_red = NineGride.decodeRaw(context, R.drawable.trangle_red);
		trangle_blue = NineGride.decodeRaw(context, R.drawable.trangle_blue);
		
		item_width = unSelected.getWidth();
		item_height = unSelected.getHeight();
		comp_deltay = (int) (FishPoolActivity.screenHeight * 0.15);
		comp_deltay_y = FishPoolActivity.screenHeight - comp_deltay;
		// Moves the component's top up by 15% of the screen height; onTouch subtracts this same iY
		// from event y.
		distance = item_width * item_width / 4;
		this.iY = iY - comp_deltay;
		// Splits leftover width into four equal gaps. Example: screen 720, cell 120 gives divider
		// 90, step 210 and top margin 270, so cell index 4 sits at (300, 480).
		dividerWidth = (FishPoolActivity.screenWidth - item_width * 3) / 4;
		every_width = dividerWidth + item_width;
		every_height = dividerWidth + item_height;
		gride_margin_top = dividerWidth * 3;
		for(int i = 0; i < items.length ; i ++){
			int iX_item = (i % 3) * every_width + dividerWidth;
			int iY_item = (i  / 3) * every_height + gride_margin_top;
			int width = item_width;
			int height = item_height;
			int item_index = i + 1;
			NineGrideItem item = new NineGrideItem(iX_item, iY_item, width, height,item_index);
			items[i] = item;
		}
		getStatusFromStore();
	}
	
	
	
	public void getStatusFromStore() {
		// An empty string comes back when no pattern has been saved.
		share = context.getSharedPreferences(data_name, Context.MODE_PRIVATE);
		lock_step = share.getString(LOCK_STEP, "");
	}
	
	/**
	 * For each consecutive pair of selected cells, moves the origin to the first center and
	 * rotates so the arrow bitmap points at the next cell, drawing it a quarter cell width out.
	 * save/restore per pass keeps the rotations from adding up.
	 */
	public void drawTrange(Canvas canvas){
		for(int i = 0; i < selectedItems.size(); i++){
			canvas.save();
			NineGrideItem itemS = selectedItems.get(i);
			if(i + 1 < selectedItems.size()){
				NineGrideItem itemE = selectedItems.get(i+1);
				canvas.translate(itemS.center_x, itemS.center_y);
				paint.setColor(0xffffffff);
				// Same row: the higher index lies to the right, so 0°, else 180°. Same column: the
				// higher index lies lower and y grows downward, so 90°, else 270°.
				if(itemE.center_y == itemS.center_y){
					if(itemS.item_index < itemE.item_index){
						canvas.rotate(0);
					}else{
						canvas.rotate(180);
					}
				}else if(itemE.center_x == itemS.center_x){
					if(itemS.item_index < itemE.item_index){
						canvas.rotate(90);
					}else{
						canvas.rotate(270);
					}
				}else{
					// atan gives only -90..90°, so a target on the left is shifted by 180°.
					// Example: from cell 5 to cell 1, k = 1 gives 45°, and since cell 1 is left
					// this becomes -135°, pointing up-left.
					double k = (itemE.center_y - itemS.center_y) / (itemE.center_x - itemS.center_x);
					double degree_arc = Math.atan(k);
					float degree = arc_degree(degree_arc);
					if(degree > 0 && itemE.iX < itemS.iX){
						degree = degree - 180;
					}else if(degree < 0 && itemE.iX < itemS.iX){
						degree = degree + 180;
					}
					canvas.rotate(degree);
				}
				if(isSetError)
					canvas.drawBitmap(trangle_red, item_width/4 * 1, - trangle_blue.getHeight()/2, paint);
				else
					canvas.drawBitmap(trangle_blue, item_width/4 * 1, - trangle_blue.getHeight()/2, paint);
			}
			canvas.restore();
		}
	}
	
	public float arc_degree(double arc){
		return (float) (180 * arc / Math.PI);
	}
	
	/**
	 * Strokes are wide and round-capped so joints between segments look smooth; the paint's stroke
	 * settings persist for later drawing.
	 */
	public void drawLines(Canvas canvas){
		paint.setColor(0xffbbbbbb);
		paint.setStrokeWidth(36);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		for(int i = 0; i < selectedItems.size(); i++){
			NineGrideItem itemS = selectedItems.get(i);
			if(i + 1 < selectedItems.size()){
				NineGrideItem itemE = selectedItems.get(i+1);
				canvas.drawLine(itemS.center_x, itemS.center_y, itemE.center_x, itemE.center_y, paint);
			}
		}
		// Rubber-band segment from the last selected cell to the finger, only while a drag is in
		// progress.
		if(currentSelectedItem != null && !isActionUp && currentTouch_x!= -1 && currentTouch_y != -1)
			canvas.drawLine(currentSelectedItem.center_x, currentSelectedItem.center_y, 
					currentTouch_x, 
						currentTouch_y, paint);
	}
	
	
	/**
	 * Compares squared distances truncated to int, so no square root is needed. A cell joins at
	 * most once per attempt; a cell crossed between two samples is not added.
	 */
	public void setItemSelected(){
		if(currentTouch_x == -1 || currentTouch_y  == -1)
			return ;
		for(int i = 0; i < items.length; i ++){
			NineGrideItem item = items[i];
			int dis_x = (int) ((currentTouch_x - item.center_x) * (currentTouch_x - item.center_x));
			int dis_y = (int) ((currentTouch_y - item.center_y) * (currentTouch_y - item.center_y));
			if((!item.isSelected) && (dis_x + dis_y < distance && !item.isSelected)){
				item.isSelected = true;
				currentSelectedItem = item;
				if(!selectedItems.contains(item))
					selectedItems.add(item);
			}
		}
	}
	
	/**
	 * Clears the selection and per-attempt flags only; errorTime and the lockout fields survive,
	 * so failures keep counting across attempts.
	 */
	public void reSet(){
		int size = items.length;
		for(int i = 0; i < size; i ++){
			NineGrideItem item = items[i];
			item.isSelected = false;
		}
		selectedItems.clear();
		currentSelectedItem = null;
		
		isSetOver = false;
		isSetError = false;
		isActionUp = false;
		isTouchDown = false;
		showIndex = 0;
		currentTouch_x = -1;
		currentTouch_y = -1;
	}
	
	@Override
	protected void drawCurrentFrame(Canvas canvs) {
		
		canvs.clipRect(new Rect(0, 0, iWidth, iHeight));
		if(isIsolate){
			drawTopText(canvs);
		}
		if(isSetOver){
			setOverStatus();
		}
		setItemSelected();
		drawLines(canvs);
		for(int i = 0 ; i < items.length ; i ++ ){
			NineGrideItem item = items[i];
			item.draw(canvs);
		}
		
		drawTrange(canvs);
	}

	@Override
	protected boolean animate() {
		return true;
	}

	
	private int time = 0;
	private AlertDialog alertDialog = null;
	private long isolateTime = 0;
	/**
	 * Whole seconds left until isolateOutTime, truncated by integer division.
	 */
	private void caluteIsoTime(){
		time = (int) ((isolateOutTime - System.currentTimeMillis()) / 1000);
	}
	
	/**
	 * showIndex is zeroed on release, so the 16th frame afterwards exceeds 15 and calls reSet,
	 * which also clears isSetError and lets touches through again.
	 */
	public void setOverStatus(){
		showIndex ++ ;
		if(showIndex > setOverShowCount){
			reSet();
		}
	}
	
	
	/**
	 * Example: 12,999 ms left shows 12. Once the count reaches zero or below, the lockout ends and
	 * errorTime resets, so the dialog needs six fresh failures.
	 */
	public void drawTopText(Canvas canvas){
		time = (int) ((isolateOutTime - System.currentTimeMillis()) / 1000);
		String top_text = context.getResources().getString(R.string.qing) + time + context.getResources().getString(R.string.miaohouchongshi);
		canvas.save();
		paint.setAntiAlias(true);
		paint.setColor(0xffffffff);
		paint.setTextSize(22);
		canvas.translate((iWidth - paint.measureText(top_text))/2, iHeight / 15);
		canvas.drawText(top_text, 0, 0, paint);
		canvas.restore();
		if(time <= 0){
			isIsolate = false;
			errorTime = 0;
		}
	}
	
	
	@Override
	public boolean onTouch(MotionEvent event) {
		// While an error is shown or a lockout runs, touches are rejected until reSet or the
		// countdown clears the flag.
		if(isSetError || isIsolate){
			isTouchDown = false;
			return false;
		}
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			isTouchDown = true;
			currentTouch_x = event.getX();
			currentTouch_y = event.getY() - iY;
			setItemSelected();
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			currentTouch_x = event.getX();
			currentTouch_y = event.getY() - iY;
			setItemSelected();
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			
			// Accepted when at least four cells were joined and the entry equals the stored
			// pattern, or lock_step is null, or no pattern is stored and the entry equals
			// FINAL_UNLOCK.
			String userSelect = getSecondStep();
			if(userSelect != null && userSelect.length() >= 4 &&
					(lock_step == null || lock_step.equals(userSelect)
							|| (lock_step.length() == 0 && FINAL_UNLOCK.equals(userSelect)))){
				// The context is cast to FishPoolActivity for unLock; any exception there,
				// including from the cast, is printed and the success path still resets the error
				// state.
				Activity ac = (Activity)context;
				ac.setResult(Activity.RESULT_OK);
				try {
					((FishPoolActivity)ac).unLock();
				} catch (Exception e) {
					e.printStackTrace();
				}
				errorTime = 0;
				isIsolate = false;
			}else{
				isSetError = true;
				errorTime ++;
			}
			// The dialog appears on the sixth failure and on each later one until its OK button
			// starts the lockout.
			if(errorTime > 5){
				showDialog();
			}
			// Starts the post-attempt frame count and stops the rubber-band line and further hit
			// tests.
			showIndex = 0;
			isSetOver = true;
			isTouchDown = false;
			currentTouch_x = -1;
			currentTouch_y = -1;
		}
		getContainingScreen().updateScreen();
		return true;
	}
	

	/**
	 * Joins 1-based indices in selection order: top row then center gives "1235"; no selection
	 * gives "".
	 */
	public String getSecondStep(){
		StringBuffer step = new StringBuffer();
		for(int i = 0 ; i < selectedItems.size(); i ++){
			NineGrideItem item = selectedItems.get(i);
			step.append(item.item_index+"");
		}
		return step.toString();
	}
	
	@Override
	public void reSetComp() {
		reSet();
	}
	
	/**
	 * The lockout begins only when OK is pressed, ending 30 × 1000 ms later.
	 */
	public void showDialog(){
		if(!isIsolate){
			AlertDialog.Builder  builder = new AlertDialog.Builder(context);
			alertDialog = builder.create();
			alertDialog.setTitle(context.getResources().getString(R.string.jiesuocuowu));
			alertDialog.setMessage(context.getResources().getString(R.string.cuowuchaoguowuci));
			
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isIsolate = true;
					isolateTime = System.currentTimeMillis();
					isolateOutTime = isolateTime + isolateTimeTotal * 1000;
				}
			});
			
			alertDialog.show();
		}
	}
	
	/**
	 * Inner class, so drawing uses the outer bitmaps, paint and the isSetError and isTouchDown
	 * flags.
	 */
	private class NineGrideItem{
		public float iX;
		public float iY;
		public float width;
		public float height;
		public int item_index;
		public float center_x;
		public float center_y;
		public boolean isSelected = false;
		public NineGrideItem(float iX, float iY, float width, float height,int item_index){
			this.iX = iX;
			this.iY = iY;
			this.width = width;
			this.height = height;
			this.item_index = item_index;
			isSelected = false;
			center_x = width / 2 + iX;
			center_y = height / 2 + iY; 
		}
		public void draw(Canvas canvas){
			canvas.save();
			canvas.translate(iX, iY);
			// Selected cells are blue, or red after a failed attempt, with a highlighted center
			// dot only while the finger is down. The dot is offset by half the size difference
			// between the selected and unselected bitmaps, which is zero when they match.
			if(isSelected){
				if(!isSetError)
					canvas.drawBitmap(Selected_blue,0,0,paint);
				else{
					canvas.drawBitmap(Selected_red,0,0,paint);
				}
				if(isTouchDown)
				canvas.drawBitmap(selected_center, 
						(Selected_blue.getWidth() - unSelected.getWidth()) / 2, 
						(Selected_blue.getHeight() - unSelected.getHeight()) / 2, paint);
				else
					canvas.drawBitmap(unselected_center, 
							(Selected_blue.getWidth() - unSelected.getWidth()) / 2, 
							(Selected_blue.getHeight() - unSelected.getHeight()) / 2, paint);
			}else{
				canvas.drawBitmap(unSelected,0,0,paint);
				canvas.drawBitmap(unselected_center, 
						(Selected_blue.getWidth() - unSelected.getWidth()) / 2, 
						(Selected_blue.getHeight() - unSelected.getHeight()) / 2, paint);
			}
			canvas.restore();
		}
	}
}
