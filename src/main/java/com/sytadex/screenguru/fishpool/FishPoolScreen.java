/*
 * Builds the screen: a background chosen from preferences and scaled to the display, then the fish
 * pool, optional leaves, an ad strip and two bottom buttons, added in that order. It reads
 * FishPoolActivity.screenWidth and screenHeight, so these must be set before construction. The
 * sound_on and hide_leaf preferences decide whether the pool may play sound and whether the leaves
 * appear. Music control calls are passed straight to the fish pool.
 */
package com.sytadex.screenguru.fishpool;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.sytadex.screenguru.fishpool.component.AdComponent;
import com.sytadex.screenguru.fishpool.component.ImageButtonComponent;
import com.sytadex.screenguru.fishpool.component.LeafComponent;
import com.vallaria.android.Screen;

import java.io.IOException;
import java.io.InputStream;

public class FishPoolScreen extends Screen {

	private FishPoolComponent fishPool = null;
	public AdComponent ad = null;
	public ImageButtonComponent helpButton;
	public ImageButtonComponent lockButton;
	protected FishPoolScreen(Context context) {
		super(50, context);
		Bitmap bg ;
		// This is the same file name as Global.SharedPreferences_name; "bg" holds either a
		// drawable id written as a number or a content URI string.
		SharedPreferences sp = context.getSharedPreferences("com.sytadex.screenguru.fishpool_preferences", 0);
		String bgStr = sp.getString("bg", "");
		if(bgStr == null || bgStr.equals("")){
			bg = BitmapFactory.decodeResource(getResources(),R.drawable.bg1);
		}else{
			try{
    			// A numeric value equal to neither bg1 nor bg2 falls back to bg3.
    			int resId = Integer.parseInt(bgStr);    			
    			if(resId == R.drawable.bg1){
    				bg = BitmapFactory.decodeResource(getResources(),R.drawable.bg1);
    			}else if(resId == R.drawable.bg2){
    				bg = BitmapFactory.decodeResource(getResources(),R.drawable.bg2);
    			}else{
    				bg = BitmapFactory.decodeResource(getResources(),R.drawable.bg3);
    			}
    		}catch (Exception e) {
    			// not a resource id, treat the value as a content uri
    			e.printStackTrace();
    			ContentResolver cr = getContext().getContentResolver();
    			Uri uri = Uri.parse(bgStr);
    			bg = null;
    			// If opening the URI throws an IOException or the stream does not decode, bg stays
    			// null and bg1 is used below.
    			try (InputStream in = cr.openInputStream(uri)) {
					bg = BitmapFactory.decodeStream(in);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
    		}
		}
		if(bg == null){
			System.out.println("path = NULL");
			bg = BitmapFactory.decodeResource(getResources(),R.drawable.bg1);
		}
		if(bg != null){
			if (bg.getWidth() != FishPoolActivity.screenWidth
					|| bg.getHeight() != FishPoolActivity.screenHeight) {
				// Type 1 stretches each axis separately to exactly the screen size, ignoring
				// aspect ratio.
				bg = scalePic(bg, 1);
			}
			setBgImage(bg);
		}else{
			setBgColor(0xFF000000);
		}
		fishPool = new FishPoolComponent(context);
		fishPool.setSount(sp.getBoolean("sound_on",false));
		addComponent(fishPool);

		boolean hideLeaf = sp
				.getBoolean("hide_leaf", false);
		if (!hideLeaf) {
			// Leaf positions are fixed; scale is the screen width over 480, for example 1.5 on a
			// 720-pixel-wide screen.
			float scale = FishPoolActivity.screenWidth / 480.0f;

			LeafComponent leaf = new LeafComponent(context, 60, 100, 0, 0, LeafComponent.TYPE_ONE,
					scale);
			addComponent(leaf);

			LeafComponent leaf2 = new LeafComponent(context, 300, 330, 0, 0, LeafComponent.TYPE_THREE,
					scale);
			addComponent(leaf2);

			LeafComponent leaf3 = new LeafComponent(context, 240, 660, 0, 0, LeafComponent.TYPE_TWO,
					scale);
			addComponent(leaf3);
		}

		ad = new AdComponent(context, 1, 0, 0,
				FishPoolActivity.screenWidth ,
				FishPoolActivity.screenHeight);
		// Pinned to the bottom edge once its height is known.
		ad.iY = FishPoolActivity.screenHeight - ad.getHeight();
		addComponent(ad);

		Bitmap bt = BitmapFactory.decodeResource(getResources(),R.drawable.i_l);
		
		// Help sits at the bottom-left and lock at the bottom-right, each sized to its own bitmap.
		helpButton = new ImageButtonComponent(context,
				0, FishPoolActivity.screenHeight - bt.getHeight()
						- 0, bt.getWidth(), bt.getHeight(),bt,ImageButtonComponent.TYPE_HELP);
		addComponent(helpButton);
		
		bt = BitmapFactory.decodeResource(getResources(),R.drawable.lock_l);
		lockButton = new ImageButtonComponent(context,
				FishPoolActivity.screenWidth - bt.getWidth()-0, FishPoolActivity.screenHeight
				- bt.getHeight() - 0, 
				bt.getWidth(), bt.getHeight(),bt,ImageButtonComponent.TYPE_LOCK);
		addComponent(lockButton);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always measures as the full screen, whatever the parent offers.
		setMeasuredDimension(FishPoolActivity.screenWidth,FishPoolActivity.screenHeight);
	}
	public void stopMusic() {
		fishPool.stopMusic();
	}
	public void startMusic() {
		
		fishPool.setSoundOn(true);
	}
	public void pauseMusic() {
		fishPool.setSoundOn(false);
	}
	public void hideSlide(){
		if(indexOfComponent(lockButton) == -1){
			lockButton.hideSlide();
		}
	}
	
	public Bitmap scalePic(Bitmap bm, int scalePicType) {
		Bitmap resizeBmp;
		if (bm == null) {
			resizeBmp = null;
		} else {
			int imgWidth = bm.getWidth();
			int imgHeight = bm.getHeight();

			int newWidth = FishPoolActivity.screenWidth;
			int newHeight = FishPoolActivity.screenHeight;

			// For a 400 by 600 image on a 480 by 800 screen, scaleWidth is 1.2 and scaleHeight
			// about 1.33. Type 1 applies both; type 0 with positive ratios applies 1.33 to both
			// axes, giving about 533 by 800.
			float scaleWidth = ((float) newWidth) / imgWidth;
			float scaleHeight = ((float) newHeight) / imgHeight;

			Matrix matrix = new Matrix();
			if (scalePicType == 0) {
				float scale;
				if (scaleWidth < 0) {
					if (scaleWidth < scaleHeight) {
						scale = scaleWidth;
					} else {
						scale = scaleHeight;
					}
				} else {

					if (scaleWidth > scaleHeight) {
						scale = scaleWidth;
					} else {
						scale = scaleHeight;
					}
				}
				matrix.postScale(scale, scale);
			} else {
				matrix.postScale(scaleWidth, scaleHeight);
			}

			resizeBmp = Bitmap.createBitmap(bm, 0, 0, imgWidth, imgHeight,
					matrix, true);
		}
		return resizeBmp;
	}
}
