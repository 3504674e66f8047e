/*
 * Draws a two-line clock banner over a background bitmap tiled across its width: a large HH:MM
 * line with a smaller date line below it, both centred. The constructor fills the shared weekday
 * table before init runs, because init formats the first strings through getTime and checks the
 * table's first entry to choose the sample text used for centring. animate rebuilds both strings
 * about once a second, and drawCurrentFrame switches the one Paint between the two text sizes on
 * every frame.
 */
package com.sytadex.screenguru.fishpool.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.Time;
import android.view.MotionEvent;

import com.sytadex.screenguru.fishpool.FishPoolActivity;
import com.sytadex.screenguru.fishpool.R;
import com.vallaria.android.Component;

public class ClockComponent extends Component {

	private static final int SPACE = 5;
	private Bitmap bg = null;
	/**
	 * Static, so each constructor's resource lookups overwrite it for all instances; getTime
	 * indexes it with Time.weekDay, 0 to 6.
	 */
	private static final String[] WEEKS = {"日","一","二","三","四","五","六"};
	private Paint paint = new Paint();
	private float time_x;
	private float time_y;
	private float time_width;
	private float time_height;
	private float date_x;
	private float date_y;
	private float date_width;
	private float date_height;
	private String time = "";
	private String date = "";
	private int count = 0;
	public ClockComponent(Context context,int iX, int iY, int iWidth, int iHeight,Bitmap bg) {
		super(context, 1, iX, iY, iWidth, iHeight);
		this.bg = bg;
		// The height comes from the background bitmap and not from iHeight, so the banner is
		// exactly one tile tall.
		setSize(getWidth(),this.bg.getHeight());
		WEEKS[0] = context.getResources().getString(R.string.ri);
		WEEKS[1] = context.getResources().getString(R.string.yi);
		WEEKS[2] = context.getResources().getString(R.string.er);
		WEEKS[3] = context.getResources().getString(R.string.san);
		WEEKS[4] = context.getResources().getString(R.string.si);
		WEEKS[5] = context.getResources().getString(R.string.wu);
		WEEKS[6] = context.getResources().getString(R.string.liu);
		init();
	}
	
	private void init(){
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		getTime();
		if(FishPoolActivity.screenWidth>=480){
			paint.setTextSize(90);
		}else{
			paint.setTextSize(60);
		}
		// Centring uses a fixed sample rather than the live string, so the text does not shift as
		// the digits change; for example, width 480 and a 200 px sample give time_x 140.
		time_width = paint.measureText("00:00");
		time_height = paint.getTextSize();
		
		time_x = (getWidth() - time_width)/2;
		// drawText takes a baseline, so setting it to the text size puts the bottom of the digits
		// one text height down.
		time_y = time_height ;
		
		if(FishPoolActivity.screenWidth>=480){
			paint.setTextSize(26);
		}else{
			paint.setTextSize(18);
		}
		if(WEEKS[0].equals("日")){
			date_width = paint.measureText("08月27日  星期五");
		}else{
			date_width = paint.measureText("08 - 27  WEN");
		}
		date_height= paint.getTextSize();
		date_x = (getWidth() - date_width)/2;
		// With sizes 90 and 26, the date baseline is at 90 + 5 + 26 = 121.
		date_y = time_y + SPACE + date_height;
	}

	@Override
	protected boolean animate() {
		boolean animate = false;
		count+= this.screen.getFrameDelay();
		// The overshoot is dropped on reset: with a 300 ms frame delay the count goes 300, 600,
		// 900, 1200, so the strings are refreshed every fourth frame. The method returns true only
		// on those frames.
		if(count>=1000){
			count = 0;
			getTime();
			animate = true;
		}
		return animate;
	}
	
	private void getTime(){
		Time time = new Time();
		time.setToNow();
		// Time.month is zero-based, so 1 is added.
		int month = time.month+1;
		int day = time.monthDay;
		int hour = time.hour;
		int minute = time.minute;
		int week =time.weekDay;
		this.time = changeTwoNum(hour) + ":"+ changeTwoNum(minute);
		this.date = changeTwoNum(month) +" "+context.getResources().getString(R.string.yue)+ changeTwoNum(day) +" "+ context.getResources().getString(R.string.ri_xingqi)+WEEKS[week];
	}
	
	/**
	 * Pads a value to two digits: 7 gives "07" and 12 gives "12".
	 */
	private String changeTwoNum(int num){
		String tmp = "";
		if(num<10){
			tmp = "0" + num;
		}else{
			tmp = String.valueOf(num);
		}
		return tmp;
	}

	@Override
	protected void drawCurrentFrame(Canvas canvas) {
		for(int i=0;i<this.getWidth();i+=bg.getWidth()){
			canvas.drawBitmap(bg, i, 0, paint);
		}
		// The Paint is shared and the previous draw left it at the date size, so the time size
		// must be restored before the time is drawn.
		if(FishPoolActivity.screenWidth>=480){
			paint.setTextSize(90);
		}else{
			paint.setTextSize(60);
		}
		canvas.drawText(time, time_x, time_y, paint);
		if(FishPoolActivity.screenWidth>=480){
			paint.setTextSize(26);
		}else{
			paint.setTextSize(18);
		}
		canvas.drawText(date, date_x, date_y, paint);
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		return false;
	}

}
