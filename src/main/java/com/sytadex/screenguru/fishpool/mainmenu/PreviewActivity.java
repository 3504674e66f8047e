/*
 * Shows a swipeable gallery of three fish drawables with three indicator dots, one lit for the
 * current position. The gallery's adapter builds each item from the preview_item layout. Its
 * selection listener clears every dot and then lights the one matching the position. The back
 * button finishes the activity, and nothing is returned to the caller.
 */
package com.sytadex.screenguru.fishpool.mainmenu;

import android.app.Activity;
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

public class PreviewActivity extends Activity {
		
	ImageView spot_one = null;

	ImageView spot_two = null;

	ImageView spot_three = null;

	Gallery gallery = null;

	Button back = null;

	/**
	 * Set in onCreate before the adapter is attached; getView depends on it.
	 */
	private LayoutInflater inflater = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.preview);
		spot_one = (ImageView) findViewById(R.id.spot_one);
		spot_two = (ImageView) findViewById(R.id.spot_two);
		spot_three = (ImageView) findViewById(R.id.spot_three);
		gallery = (Gallery) findViewById(R.id.preview_gallery);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				PreviewActivity.this.finish();
			}
		});

		// Items are handed over as a list and getCount follows its size. Adding a fourth drawable
		// would show an item with no dot, because setImage only handles positions 0 to 2.
		ImageAdapter imageAdapter = new ImageAdapter();

		ArrayList<Integer> items = new ArrayList<Integer>();
		items.add(new Integer(R.drawable.fish1));
		items.add(new Integer(R.drawable.fish2));
		items.add(new Integer(R.drawable.fish3));
		imageAdapter.setItems(items);
		gallery.setAdapter(imageAdapter);
		gallery.setOnItemSelectedListener(new myGalleryOnItemSelectedListener());

	}

	/**
	 * Turns every dot off; it is paired with setImage so that exactly one stays on after a
	 * selection.
	 */
	public void ResetImage() {
		spot_one.setImageDrawable(getResources().getDrawable(R.drawable.off));
		spot_two.setImageDrawable(getResources().getDrawable(R.drawable.off));
		spot_three.setImageDrawable(getResources().getDrawable(R.drawable.off));
	}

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
		}

		/**
		 * When the selection is cleared, the dots are left as they were.
		 */
		public void onNothingSelected(AdapterView<?> parent) {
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

		/**
		 * Item ids are just positions, since the list never changes after setup.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new view is inflated on every call and convertView is ignored, so each item's drawable
		 * is loaded from resources again.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = inflater.inflate(R.layout.preview_item, null);
			ImageView img = (ImageView) v.findViewById(R.id.preview_item);
			img.setImageDrawable(getResources().getDrawable(
					this.items.get(position)));
			return v;
		}
	}
}
