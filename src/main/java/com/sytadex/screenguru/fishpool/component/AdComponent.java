/*
 * Shows a one-bar advertisement. It loads stored ads from a local SQLite table, rotates through
 * them on a timer, draws the chosen ad's icon and up to two lines of text, and opens the ad's link
 * when the bar is tapped. The constructor reads the table and may start a background thread that
 * requests new ads over HTTP and decodes them from a binary stream. That thread and the UI share
 * two fields: mAdList, which the thread replaces with a grown copy, and maxID, which it overwrites
 * with the server's value. Display and click counts are written back to the table through the
 * helper as they change.
 */
package com.sytadex.screenguru.fishpool.component;

import android.app.AlarmManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;

import com.sytadex.screenguru.fishpool.FishPoolActivity;
import com.sytadex.screenguru.fishpool.Global;
import com.sytadex.screenguru.fishpool.R;
import com.vallaria.android.Component;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AdComponent extends Component {

	/**
	 * Milliseconds between ad rotations. counter starts at this value, so the first animate call
	 * that finds ads picks one at once.
	 */
	private static final int TIMER = 15000;
	/**
	 * Sent to the server both inside the vps field and in every tda statistics segment.
	 */
	private static final int UID = 9;
	/**
	 * Pixel gap from the left edge to the ad icon and from the right edge to the download bitmap.
	 */
	private static final int MARGIN = 5;
	/**
	 * Pixel gap between the two text lines of a wrapped ad.
	 */
	private static final int SPACE = 4;
	
	private DatabaseHelper mDatabaseHelper = null;
	// Replaced, never changed, by the network thread, so the UI and render threads read a whole list.
	private volatile ArrayList<AdElement> mAdList = null;
	/**
	 * The ad shown now. While it is null, drawCurrentFrame draws nothing and onTouch lets every
	 * touch fall through.
	 */
	private AdElement ad2Draw = null;
	/**
	 * Position in mAdList of the last ad picked; the next rotation starts searching just after it.
	 */
	private int mAdListIndex = 0;
	/**
	 * Highest ad id known: the largest stored id after construction, then whatever the reply's
	 * first int says. It is sent as the aid parameter.
	 */
	private int maxID = 0;
	int currentMaxID = 0;
	private Paint paint = new Paint();
	private Bitmap bg;
	private Bitmap icon;				// 缺省广告图标
	private Bitmap download;
	private int counter = TIMER;
	private int fontColor = 0xffffffff;
	/**
	 * Statistics query fragment, built once in the constructor and appended to the request URL by
	 * the network thread.
	 */
	private String statData = null;


	public AdComponent(Context context, int iTicker, int iX, int iY,
			int iWidth, int iHeight) {
		super(context, iTicker, iX, iY, iWidth, iHeight);

		paint.setAntiAlias(true);
		paint.setColor(fontColor);
		paint.setTextSize(16);
		paint.setTextAlign(Paint.Align.LEFT);
		
		bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.adbg);
		icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
		download = BitmapFactory.decodeResource(context.getResources(), R.drawable.down);
		
		// Bar height follows the background bitmap; the width keeps what the caller gave.
		setSize(getWidth(), bg.getHeight());
		
		mDatabaseHelper = new DatabaseHelper(context);
		mAdList = mDatabaseHelper.getAllAds();
		
		// maxID starts as the largest stored id; for example, rows with ids 3, 7 and 5 give 7.
		for (int i = 0; i < mAdList.size(); i++) {
			int id = mAdList.get(i).mID;
			maxID = (id > maxID) ? id : maxID;
		}
		
		// Must run after the list is loaded, because besides building the statistics it drops ads
		// already shown mTimes times from both the list and the table.
		statData = getStatData();
		
		SharedPreferences sp = context.getSharedPreferences("ad", 0);
		long time = sp.getLong("last_update_time", 0);
		long t = System.currentTimeMillis();
		// Fetches when nothing is stored, or when at least 12 hours have passed since the last
		// fetch started. The time is saved when the thread starts, not when it succeeds, so a
		// failed fetch with ads stored waits another 12 hours.
		if (mAdList.size() <= 0 || (t - time) >= AlarmManager.INTERVAL_HOUR * 12) {
			new NetworkThread().start();
			SharedPreferences.Editor edit = sp.edit();
			edit.putLong("last_update_time", t);
			edit.commit();
		}
	}
	
	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
		paint.setColor(fontColor);
	}
	
	/**
	 * animate does nothing unless this is true.
	 */
	public boolean hasAd() {
		return (mAdList != null) && (mAdList.size() > 0);
	}
	
	/**
	 * Builds one &tda segment per ad carrying UID, id, display count and click count. In the same
	 * pass it removes ads whose display count reached mTimes from the list and the table. Returns
	 * an empty string when there are no ads.
	 */
	private String getStatData() {
		String data = "";
		
		if (mAdList != null && mAdList.size() > 0) {
			for (int i = 0; i < mAdList.size(); i++) {
				AdElement ad = mAdList.get(i);
				data += ("&tda=1_" + UID + "_" + ad.mID + "_" + ad.displayCount + "_" + ad.clickCount + "_" + ad.clickCount);
				if (ad.displayCount >= ad.mTimes) {
					mAdList.remove(ad);
					mDatabaseHelper.delAdData(ad.mID);
					// Stays on the same index, which now holds the ad that followed the removed
					// one.
					i--;
				}
			}
		
			return data;
		}
		
		return data;
	}

	@Override
	public boolean animate() {
		boolean needUpdate = false;

		if (screen == null || !hasAd()) {
			return false;
		}

		// Frame delays add up here, so a rotation happens once about TIMER milliseconds of frames
		// have passed.
		counter += screen.getFrameDelay();
		if (counter >= TIMER) {
			counter = 0;
			// 从当前广告的下一条开始轮询，当前广告最后检查
			for (int i = 1; i <= mAdList.size(); i++) {
				int index = mAdListIndex + i;
				if (index >= mAdList.size()) {
					index -= mAdList.size();
				}
				AdElement ad = mAdList.get(index);
				// Ads at their display limit are skipped, not removed; removal happens only in
				// getStatData at construction.
				if (ad.displayCount >= ad.mTimes) {
					continue;
				}
				long t = System.currentTimeMillis();
				// mDelay 以分钟为单位
				if ((t - ad.time) >= ad.mDelay * 60000) {
					// The ad is due once mDelay minutes have passed since it was last shown. For
					// example, mDelay 5 needs 300000 ms, and an ad whose time is 0 passes at once.
					needUpdate = true;
					mAdListIndex = index;
					ad.displayCount++;
					ad.time = System.currentTimeMillis();
					ad2Draw = ad;
					
					// Count and time are saved at once, so the limit and the spacing hold across
					// restarts.
					mDatabaseHelper.updateDisplayData(ad.mID, ad.displayCount, ad.time);
					return needUpdate;
				}
			}
			// No ad is due, so the bar is left blank and false is returned.
			ad2Draw = null;
			needUpdate = false;
		}

		return needUpdate;
	}

	@Override
	protected void drawCurrentFrame(Canvas canvas) {
		if (ad2Draw == null) {
			return;
		}
		
		canvas.drawBitmap(bg, 0, 0, paint);
		// The download bitmap is right-aligned MARGIN pixels from the edge and centred vertically.
		canvas.drawBitmap(download, getWidth() - download.getWidth() - MARGIN, (getHeight() - download.getHeight()) / 2, paint);
		
		// The icon is built on first draw, scaled to the default icon's size and cached in the ad.
		// For example, a 96x96 image with a 48x48 default is scaled by 0.5 both ways.
		if (ad2Draw.icon == null) {
			if (ad2Draw.mIconData != null && ad2Draw.mIconData.length > 0) {
				Bitmap adicon = BitmapFactory.decodeByteArray(
						ad2Draw.mIconData, 0,
						ad2Draw.mIconData.length);
				// Icon data that is no image gets the default icon.
				if (adicon == null) {
					adicon = icon;
				}
				int ww = adicon.getWidth();
				int hh = adicon.getHeight();
				Matrix matrix = new Matrix();
				matrix.postScale(((float) icon.getWidth()) / ww,
						((float) icon.getHeight()) / hh);
				ad2Draw.icon = Bitmap.createBitmap(adicon, 0, 0, ww, hh,
						matrix, true);

			} else {
				// Ads with no icon bytes reuse the default icon unscaled.
				ad2Draw.icon = icon;
			}
		}
		canvas.drawBitmap(ad2Draw.icon, MARGIN, (getHeight() - ad2Draw.icon.getHeight()) / 2, paint);
		
		if (ad2Draw.mAdText != null && ad2Draw.mAdText.length() > 0) {
			paint.setTextSize(16);
			// Text width left after the icon, the download bitmap and 25 pixels of gaps.
			int maxWidth = getWidth() - 25 - ad2Draw.icon.getWidth() - download.getWidth();
			int start = 0;
			int end = ad2Draw.mAdText.length();
			// breakText returns how many characters fit in maxWidth; when all of them fit, the
			// text takes one line centred on the bar.
			int index = paint.breakText(ad2Draw.mAdText, start, end, true, maxWidth, null);
			int textX = ad2Draw.icon.getWidth() + 15;
			
			if (index == end) {	// 一行完整显示广告内容
				canvas.drawText(ad2Draw.mAdText, textX, (getHeight() - paint.getTextSize()) / 2 + paint.getTextSize(), paint);
			} else {			// 显示两行广告内容
				// Centres a block of two text lines plus SPACE; textY is the first line's
				// baseline.
				int textY = (getHeight() - (int) paint.getTextSize() * 2 - SPACE) / 2 + (int) paint.getTextSize();
				canvas.drawText(ad2Draw.mAdText.substring(start, index), textX, textY, paint);
				
				// start was 0, so this moves start to the first character of the second line.
				start += index;
				index = paint.breakText(ad2Draw.mAdText, start, end, true, maxWidth, null);
				// Example: with 40 characters, 18 on line one and 15 fitting after them, end is
				// 33, which is below 40. Characters 18 to 31 are then drawn followed by an
				// ellipsis. Text that fits on two lines is drawn in full.
				end = start + index;
				String t;
				if (end < ad2Draw.mAdText.length()) {
					t = ad2Draw.mAdText.substring(start, end - 1);
					t += "...";
				} else {
					t = ad2Draw.mAdText.substring(start);
				}
				
				canvas.drawText(t, textX, textY + paint.getTextSize() + SPACE, paint);
			}
		}
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		if(ad2Draw == null) {
			return false;
		}
		
		float x = event.getX();
		float y = event.getY();

		if (isTouchedIn(x, y)) {
			// Touches inside the bar are consumed, but only ACTION_UP counts as a click and opens
			// the link.
			if (event.getAction() != MotionEvent.ACTION_UP) {
				return true;
			}
			ad2Draw.clickCount++;
			mDatabaseHelper.updateClickCount(ad2Draw.mID, ad2Draw.clickCount);
			// The option data is opened as a URI with ACTION_VIEW whatever the option code is.
			Uri uri = Uri.parse(ad2Draw.mAdOptData);    
			Intent it = new Intent(Intent.ACTION_VIEW, uri);    
			try {
				context.startActivity(it);
			} catch (ActivityNotFoundException e) {
				// no app opens this link
				e.printStackTrace();
			}
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Each start makes one fetch: it builds the request from device data and the stored
	 * statistics, reads the binary reply, and adds each ad to the list and the table. Its results
	 * reach the component only through mAdList, maxID and the table.
	 */
	class NetworkThread extends Thread {
		public static final int CONNECTION_CMNET = 0;
		public static final int CONNECTION_CMWAP = 1;
		public static final int CONNECTION_WIFI = 2;

		private static final String HOST = "http://203.0.113.10:8080/adv/adv.do?proId=1&ver=1&funid=1&n=5&pid=9";
		private static final String WAP_URL = "10.0.0.172";
		private static final int DEFAULT_TIMEOUT = 20000;
		public void run() {
			
			// Device description joined by '#': a fixed 1, the SDK string, the model, the device
			// id, UID, the screen size as width_height and a fixed version string. It is
			// URL-encoded before use.
			String vps = "1" + "#" + Build.VERSION.SDK + "#" + Build.MODEL + "#" + Global.imei + "#" + UID + "#" + FishPoolActivity.screenWidth + "_" + FishPoolActivity.screenHeight + "#01.02.00";
			try {
				vps = URLEncoder.encode(vps, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// A host saved under the "host" key replaces the built-in default.
			String host = context.getSharedPreferences("ad", 0).getString("host", HOST);
			// rd adds a random number from 0 to 9999 to each request URL.
			String url = host + "&vps=" + vps + "&aid=" + maxID + statData + "&rd=" + new Random().nextInt(10000);
			String _X_Online_Host = getHost(host);
			// The target is the name from getHost plus the port written in the stored URL.
			// Uri.getPort gives -1 when no port is written.
			HttpHost targetHost = new HttpHost(_X_Online_Host, Uri.parse(host).getPort());
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Content-Type", "application/octet-stream");

			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter("http.socket.timeout", DEFAULT_TIMEOUT );
			client.getParams().setParameter("http.connection.timeout", DEFAULT_TIMEOUT);
			int networkType = getNetworkType();
			// Only this network type is routed through the fixed proxy on port 80; the others
			// connect directly.
			if (NetworkThread.CONNECTION_CMWAP == networkType) {
				HttpHost proxy = new HttpHost(WAP_URL, 80);
				client.getParams().setParameter("http.route.default-proxy", proxy);
			}
			try {
				HttpResponse response = client.execute(targetHost, httpGet);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream is = entity.getContent();
						DataInputStream dis = new DataInputStream(is);
						// Reply layout: the new maxID and an ad count, then for each ad a version
						// string, id, app id, app type string, icon length and bytes, text,
						// display limit, delay in minutes, option code, a show count and option
						// data. The two skipped strings and the show count are read only to stay
						// in step with the stream.
						maxID = dis.readInt();
						int num = dis.readInt();

						for (int i = 0; i < num; i++) {
							AdElement ad = new AdElement();
							dis.readUTF();		// version
							ad.mID = dis.readInt();
							ad.mAppID = dis.readUTF();
							dis.readUTF();		// app type
							int iconSize = dis.readInt();
							ad.mIconData = readBytes(dis, iconSize);
							
							ad.mAdText = dis.readUTF();
							
							ad.mTimes = dis.readInt();
							
							ad.mDelay = dis.readInt();
							
							ad.mAdOptCode = dis.readInt();
							
							dis.readInt();		// show count

							ad.mAdOptData = dis.readUTF();
							
							// Each ad is published by swapping in a grown copy, so readers never
							// see a list while it changes. Ads read before a failing read stay
							// added.
							ArrayList<AdElement> list = new ArrayList<AdElement>(mAdList);
							list.add(ad);
							mAdList = list;
							// Any row with the same id is replaced, since addAdData deletes it
							// first.
							mDatabaseHelper.addAdData(ad);
						}
					}

					// An answer can come before the bar is on the screen; its first frame shows the ads then.
					if (screen != null) {
						screen.updateScreen();
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Reads exactly size bytes, looping because read may return fewer. A negative size or an
		 * early end of stream throws, and run catches it.
		 */
		private byte[] readBytes(DataInputStream dis, int size) throws IOException {
			if (size < 0) {
				throw new IOException("Invalid size: " + size);
			}
			// Initial capacity is capped at 8192, so a large declared size does not allocate its
			// whole buffer up front.
			ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 8192));
			byte[] buffer = new byte[8192];
			int remaining = size;
			while (remaining > 0) {
				int read = dis.read(buffer, 0, Math.min(buffer.length, remaining));
				if (read < 0) {
					throw new EOFException();
				}
				out.write(buffer, 0, read);
				remaining -= read;
			}
			return out.toByteArray();
		}

		/**
		 * Takes the host name out of the URL. It skips the 7-character scheme prefix, cuts at the
		 * first '/' found from position 13 on, then cuts at a ':' found from position 6 of what
		 * remains. A URL with no '/' past position 13 keeps everything after the prefix.
		 */
		private String getHost(String host) {
			int index = host.indexOf("/", 13);
			String _X_Online_Host = null;
			if (index > 13) {
				_X_Online_Host = host.substring(7, index);
			} else {
				_X_Online_Host = host.substring(7);
			}
			index = _X_Online_Host.indexOf(':', 6);
			if (index > 0) {
				_X_Online_Host = _X_Online_Host.substring(0, index);
			}
			return _X_Online_Host;
		}
		
		/**
		 * Maps the active network to a constant: Wi-Fi, mobile with a system proxy set, or mobile
		 * without one. Returns -1 when nothing is connecting or connected, or for any other type.
		 */
		private int getNetworkType() {
			Context context = AdComponent.this.context;
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if (networkInfo != null
					&& (networkInfo.getState() == NetworkInfo.State.CONNECTING || networkInfo.getState() == NetworkInfo.State.CONNECTED)) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					return NetworkThread.CONNECTION_WIFI;
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					if (Proxy.getDefaultHost() != null
							|| Proxy.getHost(context) != null) {
						return NetworkThread.CONNECTION_CMWAP;
					} else {
						return NetworkThread.CONNECTION_CMNET;
					}
				}
			}

			return -1;
		}

	}
	
	/**
	 * One ad, filled from the reply or from a table row. mTimes limits displays, mDelay is the gap
	 * in minutes, time is the last display in epoch milliseconds, and icon holds the scaled bitmap
	 * made on first draw.
	 */
	class AdElement {
		public static final int OPT_NULL = 0;			// 空操作
		public static final int OPT_DOWNLOAD = 1;		// 下载
		public static final int OPT_INSTALL = 2;		// 安装
		public static final int OPT_CALL = 3;			// 打电话
		public static final int OPT_SMS = 4;			// 发短信
		public static final int OPT_BROWSE = 5;			// 浏览
		
		int mID;
		byte[] mIconData;
		Bitmap icon = null;
		String mAdText;
		int mTimes;
		int mDelay;
		int mAdOptCode;
		String mAdOptData;
		String mAppID;
		int displayCount;
		int clickCount;
		long time;
		
		public AdElement(int id, String appID, byte[] icon, String adText, int adOptCode, String adOptData, int times, int delay) {
			mID = id;
			mAppID = appID;
			mIconData = icon;
			mAdText = adText;
			mAdOptCode = adOptCode;
			mAdOptData = adOptData;
			mTimes = times;
			mDelay = delay;
		}
		
		public AdElement() {
			
		}
	}
	
	/**
	 * Keeps ads in one SQLite table. Its constructor opens a writable handle, which every method
	 * then uses.
	 */
	class DatabaseHelper extends SQLiteOpenHelper{

		// data base info
		private static final String DATABASE_NAME = "AD_DB";
		private static final int DATABASE_VERSION = 2;
		
		private SQLiteDatabase mDb;
		
		// database table
		private static final String AD_TABEL = "AD_TABEL";
		
		// columns of the ad table	
		private static final String COL_ID = "id";
		private static final String COL_APP_ID = "app_id";
		private static final String COL_ICON = "icon";
		private static final String COL_AD_TEXT = "ad_text";
		private static final String COL_TIMES  = "times";
		private static final String COL_SRC_DELAY = "delay";
		private static final String COL_OPT_CODE = "opt_code";
		private static final String COL_OPT_DATA = "opt_data";
		private static final String COL_DISPLAY_COUNT = "display_count";
		private static final String COL_DISPLAY_TIME= "display_time";
		private static final String COL_CLICK_COUNT= "click_count";
		
		public DatabaseHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mDb = this.getWritableDatabase();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String locats_sql = "CREATE TABLE "
        		+AD_TABEL+" ("
        		+COL_ID+" INTEGER primary key not null, " 						// 广告信息id
				+COL_APP_ID+" text ,"											// 广告信息标识符
        		+COL_ICON+" BLOB ,"												// 广告信息icon
        		+COL_AD_TEXT+" text,"											// 广告信息文本内容
        		+COL_OPT_CODE+" INTEGER ," 										// 广告信息操作（跳转）码
        		+COL_OPT_DATA+" text ,"											// 广告信息操作（跳转）数据
        		+COL_TIMES+" INTEGER ," 										// 广告信息次数
        		+COL_SRC_DELAY+" INTEGER ,"										// 广告信息时间间隔
        		+COL_DISPLAY_COUNT+" INTEGER ,"									// 广告信息显示次数
        		+COL_CLICK_COUNT+" INTEGER ,"									// 广告信息点击次数
        		+COL_DISPLAY_TIME+" TEXT" 										// 广告信息最近显示时间
        		+");";
        	
			db.execSQL(locats_sql);
		}

		/**
		 * Any version change drops the table, so stored ads and their counts are lost.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS "+AD_TABEL+";");
            onCreate(db);
		}
		
		public void deleteExpireData() {
		}
		
		/**
		 * Replaces any row with the same id. Display count, click count and display time are left
		 * unset, so a new row reads back with time 0.
		 */
		public void addAdData(AdElement ad) {
			delAdData(ad.mID);
			
			ContentValues initialValues = new ContentValues();
			initialValues.put(COL_ID, ad.mID);
			initialValues.put(COL_APP_ID, ad.mAppID);
			initialValues.put(COL_ICON, ad.mIconData);
			initialValues.put(COL_AD_TEXT, ad.mAdText);
			initialValues.put(COL_OPT_CODE, ad.mAdOptCode);
			initialValues.put(COL_OPT_DATA, ad.mAdOptData);
			initialValues.put(COL_TIMES, ad.mTimes);
			initialValues.put(COL_SRC_DELAY, ad.mDelay);

			mDb.insert(AD_TABEL, null, initialValues);
		}

		/**
		 * Stores the time as decimal text, matching the TEXT column that getAllAds parses back.
		 */
		public  void updateDisplayData(int id, int displayCount, long displaytime){
			String where = COL_ID
					+ " = "
					+ id;
			
			ContentValues initialValues = new ContentValues();
			initialValues.put(COL_DISPLAY_COUNT, displayCount);
			initialValues.put(COL_DISPLAY_TIME, String.valueOf(displaytime));

			mDb.update(AD_TABEL, initialValues, where, null);
		}

		public  void updateClickCount(int id, int clickCount){
			String where = COL_ID
					+ " = "
					+ id;
			
			ContentValues initialValues = new ContentValues();
			initialValues.put(COL_CLICK_COUNT, clickCount);

			mDb.update(AD_TABEL, initialValues, where, null);
		}
		
		public void delAdData(int id) {
			mDb.delete(AD_TABEL, COL_ID
					+ " = "
					+ id, null);
		}
		
		/**
		 * Loads every row into a new AdElement; the cursor indexes follow the order of the column
		 * array.
		 */
		public ArrayList<AdElement> getAllAds(){
			Cursor cursor = mDb.query(AD_TABEL, new String[] {COL_ID, COL_APP_ID, COL_ICON, COL_AD_TEXT, COL_OPT_CODE, COL_OPT_DATA, COL_TIMES, COL_SRC_DELAY, COL_DISPLAY_COUNT, COL_CLICK_COUNT, COL_DISPLAY_TIME}, null, null, null, null, null);
			ArrayList<AdElement> ads = new ArrayList<AdElement> (cursor.getCount());
			if (cursor.moveToFirst()) {
				do {
					AdElement ad = new AdElement();
					ad.mID = cursor.getInt(0);
					ad.mAppID = cursor.getString(1);
					ad.mIconData= cursor.getBlob(2);
					ad.mAdText= cursor.getString(3);
					ad.mAdOptCode = cursor.getInt(4);
					ad.mAdOptData = cursor.getString(5);
					ad.mTimes = cursor.getInt(6);
					ad.mDelay = cursor.getInt(7);
					ad.displayCount = cursor.getInt(8);
					ad.clickCount = cursor.getInt(9);
					// A null or non-numeric display time becomes 0, which makes the ad due at
					// once.
					try {
						ad.time = Long.parseLong(cursor.getString(10));
					} catch (Exception e) {
						ad.time = 0;
					}

					ads.add(ad);
				} while (cursor.moveToNext());
			}
			cursor.close();
			
			return ads;
		}
		
	}

}
