/*
 * Draws a 3×3 unlock-pattern grid and records the order in which a finger crosses its cells, for a
 * set-then-confirm flow. onTouch only stores the finger position and, on lift, judges the attempt.
 * The per-frame drawCurrentFrame does the hit-testing and draws lines, cells and direction arrows.
 * After a lift it counts frames in setOverStatus until reSet clears the grid. A first pattern is
 * kept as a digit string by setTempLockStep and a later one is compared with it through
 * getSecondStep, each outcome being sent to the hosting CreatePatternActivity as a status code;
 * storeStepSet and getStatusFromStore keep that string in SharedPreferences.
 */
package com.sytadex.screenguru.fishpool.unlock9grid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.sytadex.screenguru.fishpool.Global;
import com.sytadex.screenguru.fishpool.R;
import com.vallaria.android.Component;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * <br>功能简述:九宫图
 * <br>功能详细描述:实现九宫图组件绘制
 * <br>注意:
 */
public class NineGride extends Component{

	public NineGride(Context context, int iTicker, int iX, int iY, int iWidth, int iHeight) {
		super(context, iTicker, iX, iY, iWidth, iHeight);
		//构造函数中实现图片对象的初始化
		unSelected = decodeRaw(context, R.drawable.unselected);
		Selected_blue = decodeRaw(context, R.drawable.selected);
		Selected_red = decodeRaw(context, R.drawable.selected_error);
		selected_center = decodeRaw(context, R.drawable.selected_center);
		unselected_center = decodeRaw(context, R.drawable.unselected_center);
		trangle_red = decodeRaw(context, R.drawable.trangle_red);
		trangle_blue = decodeRaw(context, R.drawable.trangle_blue);
		// Every cell takes the unselected bitmap's size, so all layout below depends on that image
		// having decoded.
		item_width = unSelected.getWidth();
		item_height = unSelected.getHeight();
		// Integer arithmetic, e.g. a 480px screen and 100px cells give (480-300)/4 = 45px gaps, so
		// every_width is 145 and the grid starts 135px from the top.
		dividerWidth = (Global.ScreenWidth - item_width * 3)/4;//每一列的间距（四边统一）
		every_width = dividerWidth + item_width;//每一列宽度（包含间距）
		every_height = dividerWidth + item_height;//每一列高度（包含间距）
		gride_margin_top = dividerWidth * 3;
		for(int i = 0;i<items.length;i++){
			// With those numbers cell i=5 (row 1, column 2) lands at x = 2*145+45 = 335, y =
			// 1*145+135 = 280.
			float iX_item = (i % 3) * every_width + dividerWidth;//每一项九宫图距离左边的位置
			float iY_item = (i / 3) * every_height + gride_margin_top;
			float width = item_width;
			float height = item_height;
			// Indexes run 1 to 9, so each cell becomes exactly one digit in the step strings.
			int item_index = i + 1;
			NineGrideItem item = new NineGrideItem(iX_item,iY_item,width,height,item_index);
			items[i] = item;
		}
		top_text = context.getResources().getString(R.string.huajiesuotuan);
	}

	/**
	 * Decodes a drawable's file as it is, unscaled, and closes its stream.
	 */
	static Bitmap decodeRaw(Context context, int id) {
		// The stream is closed either way; an IOException yields null, and a null bitmap would
		// make the constructor's getWidth call throw.
		try (InputStream in = context.getResources().openRawResource(id)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 获取保存在SharedPreferences中的数据
	 */
	public void getStatusFromStore(){
		share = context.getSharedPreferences(data_name, Context.MODE_PRIVATE);
		status = share.getInt(STEP_STATUS, 0);
		// A missing key yields an empty, non-null string, so after this call lock_step is never
		// null and the comparison branches in onTouch and setOverStatus apply.
		lock_step = share.getString(LOCK_STEP, "");
	}
	
	/**
	 * 将关键数据保存到SharedPreferences
	 */
	public void storeStepSet(){
		share = context.getSharedPreferences(data_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editer = share.edit();
		// Only the pattern string is written; status is read in getStatusFromStore but not stored
		// here. commit writes synchronously.
		editer.putString(LOCK_STEP, lock_step);
		editer.commit();
	}

	/**
	 * 绘制相邻步骤之间指示方向的三角图
	 * @param canvas
	 */
	public void drawTrange(Canvas canvas) {
		for(int i = 0;i<selectedItems.size();i++){
			// Saved on every pass, including the last item that gets no arrow, so the restore at
			// the loop end always balances.
			canvas.save();
			NineGrideItem itemS = selectedItems.get(i);
			if(i+1 < selectedItems.size()){
				NineGrideItem itemE = selectedItems.get(i+1);
				canvas.translate(itemS.center_x , itemS.center_y);
				paint.setColor(Color.WHITE);

				//步骤两两相邻的情况  0度方向
				if(itemE.center_y == itemS.center_y){
					if(itemS.item_index < itemE.item_index){
						canvas.rotate(0.0f);//0度
					}else {
						canvas.rotate(180.0f);//180度
					}
				}else if(itemE.center_x == itemS.center_x){//步骤两两相邻的情况  90度方向
					if(itemS.item_index < itemE.item_index){
						canvas.rotate(90.0f);//90度
					}else {
						canvas.rotate(270.0f);//270度
					}
				}else{//一般步骤的情况
					// atan only covers -90 to 90 degrees, e.g. from cell 5 to cell 1 both deltas
					// are -145, slope 1 gives 45, and because the end is to the left it becomes
					// 45-180 = -135, pointing up-left.
					double delta = (itemE.center_y - itemS.center_y)/(itemE.center_x - itemS.center_x);
					double degree_arc = Math.atan(delta);
					float degree = arc_degree(degree_arc);
					//终点在起点左侧时，将角度转到反方向
					if(degree > 0 && itemE.iX < itemS.iX){
						degree = degree - 180;
					}else if(degree < 0 && itemE.iX < itemS.iX){
						degree = degree + 180;
					}
					canvas.rotate(degree);
				}
				if(isSetError){
					// The arrow sits a quarter cell out from the start centre, shifted up by half
					// its height so it straddles the line.
					canvas.drawBitmap(trangle_red, item_width/4*1, -trangle_blue.getHeight()/2, paint);
				}else {
					canvas.drawBitmap(trangle_blue, item_width/4*1, -trangle_blue.getHeight()/2, paint);
				}
			}
			canvas.restore();
		}
	}
	/**
	 * 求取弧度对应的角度
	 * @param arc
	 * @return
	 */
	public float arc_degree(double arc){//弧度转角度
		// e.g. 0.785 radians becomes 45 degrees.
		return (float)(180*arc/Math.PI);//先乘于180，再除以PI
	}

	/**
	 * 绘制九宫图结合之间的连接线
	 * @param canvas
	 */
	public void drawLines(Canvas canvas) {
		paint.setColor(COLOR_GRAY);
		// These stroke settings stay on the shared paint that later draws bitmaps and text.
		paint.setStrokeWidth(36.0f);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		for(int i = 0;i<selectedItems.size();i++){
			NineGrideItem itemS = selectedItems.get(i);
			if(i+1 < selectedItems.size()){
				NineGrideItem itemE = selectedItems.get(i+1);
				canvas.drawLine(itemS.center_x,itemS.center_y,
						itemE.center_x, itemE.center_y, paint);
			}
		}
		//绘制手指移动过程中的连接线
		if(currentSelectedItem != null && !isActionUp && currentTouch_x != -SET_ONE && currentTouch_y != -SET_ONE){
			canvas.drawLine(currentSelectedItem.center_x, currentSelectedItem.center_y, currentTouch_x, currentTouch_y, paint);
		}
	}

	/**
	 * 当手指滑动到每一个NineGrideItem时，设置该NineGrideItem为选中状态
	 */
	public void setItemSelected(){
		 // Hit-testing runs once per frame on the latest touch point, so a cell crossed entirely
		 // between two frames is not picked up.
		 if(currentTouch_x != -SET_ONE && currentTouch_y != -SET_ONE){
			 for(int i = 0;i<items.length;i++){
				 NineGrideItem item = items[i];
				 // Bounds are exclusive and only unselected cells qualify, so each cell enters
				 // selectedItems once, in crossing order.
				 if(!item.isSelected && currentTouch_x > item.iX && currentTouch_x < (item.iX + item_width) && 
						 currentTouch_y > item.iY && currentTouch_y < (item.iY + item_height) && !item.isSelected){
					 item.isSelected = true;
					 currentSelectedItem = item;//记录当前选中的项
					 if(!selectedItems.contains(item)){
						 selectedItems.add(item);
					 }
				 }
			 }
		 }
	}
	
	/**
	 * 重置九宫图的选中及设置状态
	 */
	public void reSet(){
		// lock_step, status, currentSelectedItem and the touch coordinates are left as they are.
		for(int i =0 ;i<items.length;i++){
			NineGrideItem item = items[i];
			 item.isSelected = false;
		}
		selectedItems.clear();
		isSetOver = false;
		isSetError = false;
		isActionUp = false;
		
		isSetOk = false;
		isTouchDown = false;
		showIndex = 0;
		
		if(lock_step == null){
			top_text = context.getResources().getString(R.string.huajiesuotuan);
		}else {
			top_text = context.getResources().getString(R.string.zaicihuajiesuotuan);
		}
	}

	@Override
	protected void drawCurrentFrame(Canvas canvs) {
		paint.setColor(Color.BLACK);
		// The background covers the whole component before translating to its own origin.
		canvs.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);
		canvs.save();
		canvs.translate(iX, iY);
		
		//绘制顶部提示信息
		drawTopText(canvs);
		//设置完成密码后的状态判定
		if(isSetOver){
			// Once a lift has been judged, each frame advances the result countdown until reSet.
			setOverStatus();
		}
		setItemSelected();
		//绘制连接线
		drawLines(canvs);
		
		// Cells are drawn after the lines so each line disappears under the cells it joins, and
		// the arrows go on top of both.
		for(int i = 0;i<items.length;i++){
			NineGrideItem item = items[i];
			item.draw(canvs);
		}
		
		drawTrange(canvs);
		
		canvs.restore();
	}
	
	/**
	 * <br>功能简述：绘制九宫图顶部提示文字
	 * <br>功能详细描述：
	 * <br>注意：
	 * @param canvas
	 */
	public void drawTopText(Canvas canvas){
		// Only the first matching case is drawn: the hint while dragging with a selection, then
		// the confirm prompt whenever lock_step is set, then the error text, then top_text.
		if(isTouchDown && selectedItems.size() > 0){
			canvas.save();
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setTextSize(18);
			// Centres the text horizontally using its measured width; the baseline sits at a
			// fifteenth of the height.
			canvas.translate((iWidth - paint.measureText(context.getResources().getString(R.string.wanchengshisongkaishouzhi)))/2,iHeight/15);
			canvas.drawText(context.getResources().getString(R.string.wanchengshisongkaishouzhi),0, 0, paint);
			canvas.restore();
		}else if(lock_step != null){
			canvas.save();
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setTextSize(18);
			canvas.translate((iWidth - paint.measureText(context.getResources().getString(R.string.zaicihuajiesuotuan)))/2,iHeight/15);
			canvas.drawText(context.getResources().getString(R.string.zaicihuajiesuotuan),0, 0, paint);
			canvas.restore();
		}else if(isSetError){
			canvas.save();
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setTextSize(18);
			canvas.translate((iWidth - paint.measureText(context.getResources().getString(R.string.baoqianqingchongshi)))/2,iHeight/15);
			canvas.drawText(context.getResources().getString(R.string.baoqianqingchongshi),0, 0, paint);
			canvas.restore();
		}else {
			if(top_text != null){
				canvas.save();
				paint.setAntiAlias(true);
				paint.setColor(Color.WHITE);
				paint.setTextSize(18);
				canvas.translate((iWidth - paint.measureText(top_text))/2,iHeight/15);
				canvas.drawText(top_text,0, 0, paint);
				canvas.restore();
			}
		}
	}
	/**
	 * <br>功能简述:步骤设置行为完成时的相关操作
	 * <br>功能详细描述:
	 * <br>注意:
	 */
	public void setOverStatus(){
		showIndex++;
		// setOverShowCount is 15, so the 16th frame after a lift resets the grid instead of
		// reporting.
		if(showIndex > setOverShowCount){
			reSet();
			return;
		}
		//第一次设置时根据结果更新按钮状态；再次设置时必须与已有步骤完全一样
		if(lock_step == null){
			if(isSetError){
				status = 1;
				((CreatePatternActivity)context).setButtons(status);
			}else if(isSetOk){
				status = 2;
				((CreatePatternActivity)context).setButtons(status);
			}
		}else {
			if(lock_step != null){
				System.out.println("lock_step-->  "+lock_step);
				System.out.println("second step--> "+getSecondStep());
				// e.g. a saved "1596" matches only when cells 1, 5, 9, 6 were crossed again in
				// that order.
				if(getSecondStep().equals(lock_step)){
					status = 5;
					((CreatePatternActivity)context).setButtons(status);
				}else {
					status = 4;
					((CreatePatternActivity)context).setButtons(status);
				}
			}
		}
	}
	
	private NineGrideItem currentSelectedItem = null;//当前被选中的步骤项
	@Override
	public boolean onTouch(MotionEvent event) {
		System.out.println("isSetError--> ontouch"+isSetError);
		int action = event.getAction();
		// After a failed attempt touches are refused until reSet clears isSetError at the end of
		// the countdown.
		if(!isSetError){
			if(action == MotionEvent.ACTION_DOWN){
				// Code 10 is sent only on the first pass and only when the host really is a
				// CreatePatternActivity.
				if(lock_step == null){
					if(context instanceof CreatePatternActivity){
						((CreatePatternActivity)context).setButtons(10);
					}
				}
				isTouchDown = true;
				currentTouch_x = event.getX();
				currentTouch_y = event.getY();
			}else if(action == MotionEvent.ACTION_MOVE){
				currentTouch_x = event.getX();
				currentTouch_y = event.getY();
			}else if(action == MotionEvent.ACTION_UP){
				// A pattern needs at least four cells, e.g. "123" fails while "1235" passes.
				if(selectedItems.size() < 4){
					System.out.println("error===1");
					isSetError = true;
				}
				if(lock_step != null){
					if(!lock_step.equals(getSecondStep())){
						System.out.println("error===2");
						isSetError = true;
					}
				}
				if(isSetError){
					top_text = context.getResources().getString(R.string.zhishaolianjiesigedian);
				}else {
					top_text = context.getResources().getString(R.string.yangshiyiluzhi);
					isSetOk = true;
				}
				// The -1 sentinel stops both the rubber-band line and further hit-testing until
				// the next touch.
				currentTouch_x = -SET_ONE;
				currentTouch_y = -SET_ONE;
				showIndex = 0;
				isTouchDown = false;//手指离开屏幕
				isSetOver = true;//设置行为完成
				isActionUp = true;
			}
			return true;
		}else {
			isTouchDown = false;
			return false;
		}
	}
	/**
	 * <br>功能简述:暂时将此步骤设为重要步骤，需要使用者再次确认
	 * <br>功能详细描述:
	 * <br>注意:
	 */
	public void setTempLockStep(){
		StringBuffer step = new StringBuffer();
		for(int i = 0;i<selectedItems.size();i++){
			NineGrideItem item = selectedItems.get(i);
			// Indexes are single digits, so cells 1, 5, 9, 6 give "1596".
			step.append(item.item_index+"");
		}
		lock_step = step.toString();
		System.out.println("lock_step-->  "+lock_step);
	}
	 /**
	  * <br>功能简述:获取此次划过的步骤
	  * <br>功能详细描述:
	  * <br>注意:
	  * @return
	  */
	public String getSecondStep(){
		 StringBuffer step = new StringBuffer();
		 for(int i = 0;i<selectedItems.size();i++){
			 NineGrideItem item = selectedItems.get(i);
			 step.append(item.item_index+"");
		 }
		return step.toString();
	 }
	 
	/**
	 * 九宫格中每一项对象
	 *
	 */
	private class NineGrideItem{
		/**
		 * Coordinates are in the grid's translated canvas space, and center_x/center_y are fixed
		 * at construction for lines and arrows.
		 */
		public boolean isSelected = false;//九个中心点,默认为未选中
		public float iX;
		public float iY;
		public float width;
		public float height;
		public int item_index;
		
		public float center_x ;//中心点的坐标
		public float center_y ;
		public NineGrideItem(float iX,float iY,float width,float height,int item_index){
			this.iX = iX;
			this.iY = iY;
			this.width = width;
			this.height = height;
			this.item_index = item_index;
			isSelected = false;
			center_x = iX + width/2;//中心点的坐标
			center_y = iY + height/2;
		}
		
		public void draw(Canvas canvas){
			canvas.save();
			canvas.translate(iX, iY);
			// Red replaces blue while isSetError holds; the centre dot is offset by half the size
			// difference between the two ring images.
			if(isSelected){
				if(!isSetError){
					canvas.drawBitmap(Selected_blue, 0, 0, paint);
				}else {
					canvas.drawBitmap(Selected_red, 0, 0, paint);
				}
				if(isTouchDown){
					canvas.drawBitmap(selected_center, (Selected_blue.getWidth() - unSelected.getWidth())/2, (Selected_blue.getHeight()-unSelected.getHeight())/2, paint);
				}else {
					canvas.drawBitmap(unselected_center, (Selected_blue.getWidth() - unSelected.getWidth())/2, (Selected_blue.getHeight()-unSelected.getHeight())/2, paint);
				}
			}else{
				canvas.drawBitmap(unSelected, 0, 0, paint);
				canvas.drawBitmap(unselected_center, (Selected_blue.getWidth() - unSelected.getWidth())/2, (Selected_blue.getHeight()-unSelected.getHeight())/2, paint);
			}
			canvas.restore();
		}
	 }

	@Override
	protected boolean animate() {
		// Hands the error flag to the Component base class.
		return isSetError;
	}
	/**
	 * Name of the SharedPreferences file holding LOCK_STEP and STEP_STATUS.
	 */
	private static final String data_name = "com.sytadex.ninegride";
	public NineGrideItem[] items = new NineGrideItem[9];//九宫格中的每一项
	public int screenWidth = 320;
	public int item_width = 20;
	public int item_height = 20;
	public int every_width = 0;
	public int every_height = 0;
	public Bitmap unSelected = null;//未选中的
	public Bitmap Selected_blue = null;//选中的
	public Bitmap Selected_red = null;
	public Bitmap trangle_red = null;
	public Bitmap trangle_blue = null;
	public Bitmap trangle_currentUse = null;
	public Bitmap selected_center = null;//选中的中心点图
	public Bitmap unselected_center = null;
	Paint paint = new Paint();
	private static final String LOCK_STEP = "LOCK_STEP";
	private static final String STEP_STATUS = "STEP_STATUS";
	private static final int LOCK_SCREEN = 3;
	private static final int COLOR_GRAY = 0xFFBBBBBB;
	
	/**
	 * Cells in the order they were crossed; lines, arrows and the step strings all follow this
	 * order.
	 */
	private ArrayList<NineGrideItem> selectedItems = new ArrayList<NineGrideItem>();
	
	private boolean isSetError = false;
	private boolean isSetOk = false;
	private boolean isSetOver = false;
	private boolean isActionUp = false;
	/**
	 * Number of frames a result stays shown after lift before reSet.
	 */
	private int setOverShowCount = 15;//设置完成后提示显示的帧数
	private int showIndex = 0;
	public int dividerWidth = 0;
	public int gride_margin_top = 0;
	private float currentTouch_x = 0;
	private float currentTouch_y = 0;
	public String top_text = null;
	public boolean isTouchDown = false;//当前手指在触摸屏幕
	
	/**
	 * Used negated as the "no touch" coordinate.
	 */
	public static final int SET_ONE = 1;
	public static final int SET_TWO = 2;
	
	/**
	 * Codes set here are 1 or 2 after a first pattern and 4 or 5 after a comparison.
	 */
	public int status = 0;
	/**
	 * 设置第一步的状态时保存的临时键值
	 */
	public String lock_step = null;
	private SharedPreferences share = null;
}
