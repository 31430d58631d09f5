/*
 * Shows a full-screen coach screen with no title bar. It displays the logo bitmap and a
 * high-confidence-networks message formatted with the entity name, and a close button finishes the
 * screen through FinishClickListener.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.telekom.gca.R;

public class CoachScreenActivity extends BaseActivity {
	private ImageView imageView;
	private Context appContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		appContext = this.getApplicationContext();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				  			 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window flags and the no-title feature are set before super.onCreate and setContentView,
		// because requestFeature throws once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coach_screen);
		
		imageView = (ImageView) this.findViewById(R.id.imageView3);
		loadLogo();
		
		TextView coachMessageTextView = (TextView)this.findViewById(R.id.textView2);
		coachMessageTextView.setText(String.format(
                appContext.getString(R.string.high_confidence_networks),
                appContext.getResources().getString(R.string.entity_name)));
		
		Button closeButton = (Button) this.findViewById(R.id.close_button);
		closeButton.setOnClickListener(new FinishClickListener(this));
	}	
	
	private void loadLogo(){
		Bitmap b = UiUtil.getLogoBitmap(appContext);
		imageView.setImageBitmap(b);
	}
}
