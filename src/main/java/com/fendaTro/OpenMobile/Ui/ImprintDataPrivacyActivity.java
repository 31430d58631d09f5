package com.fendaTro.OpenMobile.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fendaTro.OpenMobile.support.ImprintPrivacyDataUtil;

import de.telekom.gca.R;

import sdk.core.util.Logger;

public class ImprintDataPrivacyActivity extends BaseActivity {
	private static String TAG = "OM.ImprintDataPrivacyActivity";
	WebView webView;

	/**
	 * override onCreate() to initialize activity's layout
	 * 
	 * @param savedInstanceState saved state of the activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imprint_activity);
		webView = (WebView) findViewById(R.id.imprint_webView);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // disable caching for the webview
		// For setting transparency to the background for webview
		webView.setBackgroundColor(getResources().getColor(R.color.transparent));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the page and title are reloaded each time. Any exception is
		// only logged.
		try{
			int option = 0;
			Intent i = getIntent();
			if (i != null)
				option = i.getIntExtra("Pageview", 0);

			// 1 = imprint page, 2 = data privacy page
			switch (option) {
			case 2:
				setTitle(R.string.option_data_privacy);
				webView.loadDataWithBaseURL(null, ImprintPrivacyDataUtil.getDataPrivacyFile(), "text/html", "UTF-8", null);
				break;
			case 1:
				setTitle(R.string.option_imprint);
				webView.loadDataWithBaseURL(null, ImprintPrivacyDataUtil.getImprintFile(), "text/html", "UTF-8", null);
				break;
			default:
				break;
			}
	
		}catch(Exception e){
			Logger.e(TAG, e.getMessage());
		}
	}
	
}
