/*
 * Draws a 12-hour digital clock with an AM/PM mark and a line showing month, day and weekday,
 * refreshing the text about once a second. init loads the font and fills the weekday and AM/PM
 * names from string resources. animate adds up frame delays and calls getTime each time 1000 ms
 * pass. drawCurrentFrame only paints the cached strings.
 */
package com.sytadex.screenguru.fishpool.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.Time;
import android.view.MotionEvent;

import com.sytadex.screenguru.fishpool.FishPoolActivity;
import com.sytadex.screenguru.fishpool.R;
import com.vallaria.android.Component;

/**
 * <br>功能简述:时钟组件
 */
public class AndroidClockComponent extends Component {
	/**
	 * Static, and overwritten in init with resource strings, so all instances share the last names
	 * loaded. Indexed by Time.weekDay, where 0 is Sunday.
	 */
	private static final String[] WEEKS = {"日", "一", "二", "三", "四", "五", "六"};
	private static final String[] AMPM = {"AM", "PM"};
	
	private String time 		= "";
	private String date			= "";
	/**
	 * Milliseconds of frame delay gathered since the last refresh.
	 */
	private int count			= 0;
	private boolean isAm		= false;
	private Typeface font		= null;
	private Paint paint			= new Paint();
	
	public AndroidClockComponent(Context context, float iX, float iY, int iWidth, int iHeight) {
		super(context, 1, iX, iY, iWidth, iHeight);
		init();
	}

	/**
	 * <br>功能简述:初始化数据
	 * <br>功能详细描述:初始化画笔、字体、时间
	 */
	private void init(){
		font = Typeface.createFromAsset(context.getAssets(), "Clockopia.ttf");
		WEEKS[0] = context.getResources().getString(R.string.ri);
		WEEKS[1] = context.getResources().getString(R.string.yi);
		WEEKS[2] = context.getResources().getString(R.string.er);
		WEEKS[3] = context.getResources().getString(R.string.san);
		WEEKS[4] = context.getResources().getString(R.string.si);
		WEEKS[5] = context.getResources().getString(R.string.wu);
		WEEKS[6] = context.getResources().getString(R.string.liu);
		AMPM[0] = context.getResources().getString(R.string.am);
		AMPM[1] = context.getResources().getString(R.string.pm);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		
		getTime();
	}
	
	/* (non-Javadoc)
	 * @see com.vallaria.android.Component#animate()
	 */
	@Override
	protected boolean animate() {
		boolean isUpdate = false;
		count += screen.getFrameDelay();
		if(count >= 1000) {	// 时钟更新
			count = 0;
			isUpdate = true;
			getTime();
		}
		
		return isUpdate;
	}
	
	/**
	 * <br>功能简述:获取时间
	 * <br>功能详细描述:获取实时时间、week
	 */
	private void getTime() {
		Time t = new Time();
        t.setToNow();
        // Time.month is 0-based, hence the added 1.
        int month 	= t.month + 1;
        int day		= t.monthDay;
        int hour	= t.hour;
        int minute	= t.minute;
        int weekDay	= t.weekDay;
        isAm = hour < 12 ? true : false;
        // Converts to 12-hour form: 0 becomes 12, 13 to 23 lose 12, and 12 stays 12 with isAm
        // false. For example, 13:05 gives "1:05" PM.
        hour = t.hour > 12 ? hour - 12 : (t.hour == 0 ? 12 : hour);
        
        time = hour + ":" + changeTwoNum(minute);	// 设置时间
        date = month + " " + context.getResources().getString(R.string.yue) + " " + day + " " + context.getResources().getString(R.string.ri_zhou) + WEEKS[weekDay];	// 设置日期
	}
	
	/**
	 * <br>功能简述:转换整型数如果只有一位，补0
	 */
	private String changeTwoNum(int number) {
		return (number < 10 ? "0" + number : String.valueOf(number));
	}

	/* (non-Javadoc)
	 * @see com.vallaria.android.Component#drawCurrentFrame(android.graphics.Canvas)
	 */
	@Override
	protected void drawCurrentFrame(Canvas canvas) {
		paint.setShadowLayer(2.5f, 0, 0, 0x60000000);
		paint.setTypeface(font);
		// Text sizes depend on screen width: large for 480 pixels wide or more, smaller otherwise.
		if(FishPoolActivity.screenWidth >= 480) {
			paint.setTextSize(110);
		}else {
			paint.setTextSize(80);
		}
        canvas.drawText(time, 30, getHeight()/2, paint);
        // The AM/PM mark is placed after the measured time text, plus half its own text size.
        float w = paint.measureText(time);
        // Typeface and shadow are reset so the smaller text draws plain.
        paint.setTypeface(null);
        paint.setShadowLayer(0, 0, 0, 0x00000000);
        if(FishPoolActivity.screenWidth >= 480) {
			paint.setTextSize(32);
		}else {
			paint.setTextSize(24);
		}
        canvas.drawText(AMPM[isAm ? 0 : 1], 30 + w + paint.getTextSize()/2, getHeight()/2, paint);
        if(FishPoolActivity.screenWidth >= 480) {
			paint.setTextSize(28);
		}else {
			paint.setTextSize(20);
		}
        // The date baseline sits 1.5 times its own text size below the time's baseline.
        canvas.drawText(date, 35, getHeight()/2 + paint.getTextSize() + paint.getTextSize()/2, paint);
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		return false;
	}
	
}
