package com.fendaTro.OpenMobile.Ui.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import de.telekom.gca.R;

/**
 * A view class that can be used to display a progress dialog not using
 * the usual activity framework.
 * 
 */
public class ProgressDialogView extends Dialog {

	private ProgressBar progressBar;
	
	public ProgressDialogView(Context context) {
		// The ProgressDialog style is applied through the constructor, before the content view is
		// set.
		super(context,R.style.ProgressDialog);
		setContentView(R.layout.progress);
		progressBar = (ProgressBar)findViewById(R.id.progress_bar);
	}
	
}
