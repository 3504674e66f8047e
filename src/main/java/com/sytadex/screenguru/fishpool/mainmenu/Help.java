/*
 * Shows a help screen whose layout is picked by the int extra under startFrom, falling back to the
 * settings help when the extra is absent. In either layout, the back button just finishes the
 * activity.
 */
package com.sytadex.screenguru.fishpool.mainmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sytadex.screenguru.fishpool.R;

public class Help extends Activity {
	public static int startfrom_set=1;
	public static int startfrom_finger=2;
	public static String startFrom="startFrom";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int start=getIntent().getIntExtra(startFrom,startfrom_set);
		if(start==startfrom_set)
		setContentView(R.layout.help_set);
		else if(start==startfrom_finger)
		{
			// The theme is applied before inflating so that the layout uses it.
			setTheme(R.style.Theme_Translucent);
			setContentView(R.layout.help_finger);
		}
		Button back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Help.this.finish();
			}
		});
	}
}
