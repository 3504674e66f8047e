/*
 * Wizard page that sends a plain HOME intent on Next, so the system shows its launcher chooser and
 * the user can pick this app's HomeHelper there. The receiver is registered in onCreate and
 * unregistered in onDestroy. HomeHelper broadcasts SETUP3_SHUTDOWN_ACTION when it is reached
 * during the wizard, and the receiver then finishes this page. Back returns to SetupWizard1.
 */
package com.sytadex.screenguru.fishpool.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.sytadex.screenguru.fishpool.R;

public class SetupWizard3 extends Activity implements View.OnClickListener {
    private Button nextBtn;
    private Button backBtn;
    private ShutdownReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setup3);
        nextBtn = (Button) findViewById(R.id.nextButton1);
        nextBtn.setOnClickListener(this);
        backBtn = (Button) findViewById(R.id.backButton1);
        backBtn.setOnClickListener(this);
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(HomeHelper.SETUP3_SHUTDOWN_ACTION);
        receiver = new ShutdownReceiver();
        registerReceiver(receiver, filter);
        
    }
    
    /**
     * Closes this page once HomeHelper reports that it was chosen in the chooser.
     */
    class ShutdownReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("HomeHelper", "Wizard3 finish()");
            finish();
        }
    }

    protected void onDestroy(){
        super.onDestroy();
        unregisterReceiver(receiver);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = null;
        if (id == R.id.nextButton1) {
            // No component is set, so when no launcher is the default the system chooser opens
            // rather than a specific app.
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
        } else {
            if (id == R.id.backButton1) {
                intent = new Intent(this, SetupWizard1.class);
            }
        }
        startActivity(intent);
        finish();
    }

}
