/*
 * Shows a "what's new" screen with the profile logo, a feature line naming the entity and a
 * continue button wired to continueClickListener. It also keeps a launch preference in
 * ActiveProfileManager. Back and onStop write false, and onDestroy writes true unless Back
 * dismissed the screen. proceedAfterWhatsNew hands over to the networks screen through
 * BaseActivity.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendaTro.OpenMobile.App;
import com.sollevel.aca.AcaMigrationManager;

import app.device.Logger2;
import app.policy.AcaStateStore;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryManager;

import de.telekom.gca.R;

public class WhatsNewActivity extends BaseActivity {

	private Context context;
	private Button continueButton;
	private ImageView logoImageView;
	/**
	 * Set only in onBackPressed and read in onDestroy to choose the final launch preference.
	 */
	private boolean dismissedByBack = false;

	private View.OnClickListener continueClickListener = new ContinueClickListener(this);

	/**
	 * load the logo image into an image view
	 */
	private void loadLogoImage() {
		String logoIcon = DirectoryManager.getInstance(getApplicationContext()).getLogoImage();
		// An empty logo name selects the bundled launcher icon. Otherwise the file is decoded from
		// the private "Profile" directory, and if decoding yields null the image view is left
		// unchanged.
		boolean hasLogo = (logoIcon.length() > 0);
		if (hasLogo) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// getDir returns a File, and its string form is joined with "/" and the logo name, so
			// a name of logo.png gives the path <Profile dir>/logo.png.
			String filename = getDir("Profile", Context.MODE_PRIVATE) + "/"
					+ DirectoryManager.getInstance(getApplicationContext()).getLogoImage();
			Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
			if (bitmap != null) {
				logoImageView.setImageBitmap(bitmap);
			}
		} else {
			logoImageView.setImageResource(R.drawable.launcher_icon);
		}
	}

	void proceedAfterWhatsNew() {
		super.launchNetworksActivity();
	}

	@Override
	public void onBackPressed() {
		Logger2.e("OM.WhatsNewActivity", "BACK key pressed");
		ActiveProfileManager.getInstance(App.getContext()).setWhatsNewDisplayLaunchPreference(false);
		// Setting this flag makes onDestroy keep the preference at false instead of writing true.
		dismissedByBack = true;
		// while an ACA migration is in progress, WhatsNew is marked as not yet displayed
		int acaUIState = AcaStateStore.getAcaUIState(context);
		if (acaUIState != AcaMigrationManager.AcaUiState.NONE.ordinal()) {
			Logger2.i("OM.WhatsNewActivity", "setting whats new to false, acaState:", acaUIState);
			App.setWhatsNewDisplayed(false);
		}
		// The superclass call runs last, after the preference and flags are stored.
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context has to be set here because onBackPressed later passes it to AcaStateStore.
		context = getApplicationContext();
		App.setEnteredWhatsNewDisplayed(true);
		setContentView(R.layout.whats_new);

		logoImageView = (ImageView) findViewById(R.id.logoimage);
		loadLogoImage();

        // set the feature text to reference the correct entity name
        String newFeatureText = String.format(context.getString(R.string.new_features_text_line1),
                context.getResources().getString(R.string.entity_name));
        TextView feature = (TextView) findViewById(R.id.new_feature1);
        feature.setText(newFeatureText);

		continueButton = (Button) findViewById(R.id.btn_continue);
		continueButton.setOnClickListener(continueClickListener);
	}
	
	@Override
	protected void onDestroy() {
		Logger2.d("OM.WhatsNewActivity", "onDestroy()");
		super.onDestroy();
		// onStop runs before onDestroy and always writes false, so this write decides the final
		// value: true unless the user left with Back.
		if (dismissedByBack) {
			ActiveProfileManager.getInstance(App.getContext()).setWhatsNewDisplayLaunchPreference(false);
		} else {
			ActiveProfileManager.getInstance(App.getContext()).setWhatsNewDisplayLaunchPreference(true);
		}
	}	

	@Override
	protected void onPause() {
		super.onPause();
		Logger2.i("OM.WhatsNewActivity", "onPause()");
	}

	@Override
	protected void onResume() {
		// paused is an inherited field, and it is cleared before the superclass resume runs.
		paused = false;
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger2.i("OM.WhatsNewActivity", "onStop()");
		// The preference is false for as long as the screen is stopped, though onDestroy may still
		// overwrite it with true.
		ActiveProfileManager.getInstance(App.getContext()).setWhatsNewDisplayLaunchPreference(false);
	}	
}
