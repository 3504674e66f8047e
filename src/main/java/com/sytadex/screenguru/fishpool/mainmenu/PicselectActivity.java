/*
 * Lets the user pick a background image and returns it to the caller as a string extra under
 * return_IMG. A gallery shows the three built-in drawables. Each selection lights one of three
 * indicator dots and records the index, and OK returns that drawable's resource id as a decimal
 * string. The More button instead opens the system content picker for images, and a successful
 * pick returns the chosen content URI string. Callers therefore get either a number or a URI in
 * the same extra.
 */
package com.sytadex.screenguru.fishpool.mainmenu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sytadex.screenguru.fishpool.R;

import java.util.ArrayList;

public class PicselectActivity extends Activity {
	
	/**
	 * Request code matched in onActivityResult to recognise the image picker's reply.
	 */
	private static final int RequestCode = 1;

	public static final String return_IMG = "return_IMG";

	/**
	 * Must stay in the same order as the gallery items added in onCreate, because the gallery
	 * position stored in selectedIndex indexes this array.
	 */
	private static final int[] IMAGE_IDS = { R.drawable.bg1, R.drawable.bg2,
			R.drawable.bg3 };

	ImageView spot_one = null;

	ImageView spot_two = null;

	ImageView spot_three = null;

	Gallery gallery = null;

	Button ok = null;

	Button more = null;

	/**
	 * Gallery position of the current choice. It is 0 until a selection event arrives, so OK then
	 * returns bg1.
	 */
	int selectedIndex = 0;

	private LayoutInflater inflater = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.picselect);
		spot_one = (ImageView) findViewById(R.id.spot_one);
		spot_two = (ImageView) findViewById(R.id.spot_two);
		spot_three = (ImageView) findViewById(R.id.spot_three);
		gallery = (Gallery) findViewById(R.id.preview_gallery);
		ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				System.out.println(gallery.getSelectedItemPosition());
				Intent re = new Intent();
				re.putExtra(return_IMG, String
						.valueOf(IMAGE_IDS[selectedIndex]));
				PicselectActivity.this.setResult(RESULT_OK, re);
				PicselectActivity.this.finish();
			}
		});

		more = (Button) findViewById(R.id.more);
		more.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
				mIntent.setType("image/*");
				startActivityForResult(mIntent, RequestCode);
			}
		});
		ImageAdapter imageAdapter = new ImageAdapter();

		ArrayList<Integer> items = new ArrayList<Integer>();
		items.add(new Integer(R.drawable.bg1));
		items.add(new Integer(R.drawable.bg2));
		items.add(new Integer(R.drawable.bg3));
		imageAdapter.setItems(items);
		gallery.setAdapter(imageAdapter);
		gallery.setOnItemSelectedListener(new myGalleryOnItemSelectedListener());
	}

	/**
	 * Clears all three dots; it is called before setImage so that only one stays lit.
	 */
	public void ResetImage() {
		spot_one.setImageDrawable(getResources().getDrawable(R.drawable.off));
		spot_two.setImageDrawable(getResources().getDrawable(R.drawable.off));
		spot_three.setImageDrawable(getResources().getDrawable(R.drawable.off));
	}

	/**
	 * Positions outside 0 to 2 light nothing.
	 */
	public void setImage(int index) {
		if (index == 0)
			spot_one.setImageDrawable(getResources().getDrawable(R.drawable.on));
		else if (index == 1)
			spot_two.setImageDrawable(getResources().getDrawable(R.drawable.on));
		else if (index == 2)
			spot_three.setImageDrawable(getResources().getDrawable(R.drawable.on));
	}

	private class myGalleryOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			ResetImage();
			setImage(position);
			selectedIndex = position;
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// When nothing is selected, the choice falls back to the first image.
			selectedIndex = 0;
		}
	}

	private class ImageAdapter extends BaseAdapter {
		ArrayList<Integer> items = new ArrayList<Integer>();

		public void setItems(ArrayList<Integer> items) {
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh preview item on every call without reusing convertView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = inflater.inflate(R.layout.preview_item, null);
			ImageView img = (ImageView) v.findViewById(R.id.preview_item);
			img.setImageDrawable(getResources().getDrawable(
					this.items.get(position)));
			return v;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves this screen open, so the user can still choose a built-in
		// image.
		if (requestCode == RequestCode && resultCode == RESULT_OK) {
			Uri originalUri = data.getData();
			Intent rIntent = new Intent();
			rIntent.putExtra(return_IMG, originalUri.toString());
			PicselectActivity.this.setResult(RESULT_OK, rIntent);
			this.finish();
		}
	}
}
