/*
 * Shows legal text in a WebView, switching between a terms-of-use page and a privacy-policy page
 * with two tab-like buttons. The starting page comes from the launching intent, and in branded
 * builds the button set depends on which legal files exist. The selected button is drawn white
 * with black text and the other transparent with white text; terms HTML is passed through
 * adjustTextColors so its white text is readable, while privacy HTML is loaded as is.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.support.LegalInfoUtil;

import app.device.StringUtils;

import de.telekom.gca.R;

public class LegalActivity extends BaseActivity implements View.OnClickListener {

    WebView webView;
    Button privacyButton, termsButton;
    LinearLayout policyLayout;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.legal_information);
		setContentView(R.layout.legal_activity);
		// 0 selects the terms page; an intent extra of 1 selects the privacy policy, and any other
		// value falls back to terms.
		int pageToShow = 0;
		policyLayout = (LinearLayout) findViewById(R.id.privacy_policy_layout);
		privacyButton = (Button) findViewById(R.id.btnPrivacy);
		termsButton = (Button) findViewById(R.id.btnTerms);
		webView = (WebView) findViewById(R.id.legal_webView);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Set webView Background Color 
		webView.setBackgroundColor(getResources().getColor(R.color.transparent));
        privacyButton.setOnClickListener(this);
        termsButton.setOnClickListener(this);

        Intent intent = getIntent();
		if (intent != null){
			pageToShow = intent.getIntExtra("Pageview", 0);
		}

		if (App.isBranded()) {
			boolean isTermsAvailable = LegalInfoUtil.isTermsFilePresent();
			boolean isPrivacyPolicyAvailable = LegalInfoUtil
					.isPrivacyFilePresent();
			// Privacy Policy file is not found but terms file is found.
			if (isTermsAvailable && !isPrivacyPolicyAvailable) {
				// Hide the privacy button.
				policyLayout.removeView(privacyButton);
				termsButton.setBackgroundColor(getResources().getColor(
						R.color.white));
				termsButton.setTextColor(getResources().getColor(R.color.black));
				// The lone remaining button is disabled since there is no other page to switch to.
				termsButton.setEnabled(false);
				loadHtml(adjustTextColors(LegalInfoUtil.getTermsFile()));
			}
			// Terms file is not found but Privacy Policy file is found.
			if (isPrivacyPolicyAvailable && !isTermsAvailable) {
				// Hide the terms of use button & move privacy policy button to
				// left.
				policyLayout.removeView(termsButton);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) privacyButton
						.getLayoutParams();
				// Passing 0 clears the right-alignment rule before adding left alignment; the cast
				// assumes the button sits in a RelativeLayout.
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				privacyButton.setBackgroundColor(getResources().getColor(
						R.color.white));
				privacyButton.setTextColor(getResources()
						.getColor(R.color.black));
				privacyButton.setEnabled(false);
				loadHtml(LegalInfoUtil.getPrivacyFile());
			}
			// With both files the branded flow behaves like the unbranded one; with neither file
			// nothing is loaded and both buttons stay.
			if (isTermsAvailable && isPrivacyPolicyAvailable) {
				if(pageToShow == 1){
					showPrivacyPolicy();
				}else{
					loadHtml(adjustTextColors(LegalInfoUtil.getTermsFile()));
				}
			}
		} else {
			if(pageToShow == 1){
				showPrivacyPolicy();
			}else{
				loadHtml(adjustTextColors(LegalInfoUtil.getTermsFile()));
			}
		}
	}

	/**
	 * Swaps every color="white" attribute for color="black", so for example a font tag colored
	 * white renders black on the page background; null or empty input is returned unchanged.
	 */
	private String adjustTextColors(String htmlContent) {
		String htmlContentAdjusted = htmlContent;
		if (!StringUtils.isNullOrEmpty(htmlContent)) {
            htmlContentAdjusted = htmlContentAdjusted.replace("color=\"white\"", "color=\"black\"");
        }
		return htmlContentAdjusted;
	}

    /**
     * Highlights the privacy button, loads the privacy file, and resets the terms button to the
     * unselected look.
     */
    private void showPrivacyPolicy() {
        privacyButton.setBackgroundColor(getResources().getColor(R.color.white));
        privacyButton.setTextColor(getResources().getColor(R.color.black));
        loadHtml(LegalInfoUtil.getPrivacyFile());
        termsButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        termsButton.setTextColor(getResources().getColor(R.color.white));

	}

	private void showTerms() {
        termsButton.setBackgroundColor(getResources().getColor(R.color.white));
        termsButton.setTextColor(getResources().getColor(R.color.black));
        loadHtml(adjustTextColors(LegalInfoUtil.getTermsFile()));
        privacyButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        privacyButton.setTextColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * Null or empty HTML is skipped, so the WebView keeps whatever it showed before; the null base
	 * URL means relative links have no base.
	 */
	private void loadHtml(String html) {
		if (!StringUtils.isNullOrEmpty(html)){
			webView.loadDataWithBaseURL(null, html, "text/html",
	        "utf-8", null);
		}
    }

	@Override
	public void onClick(View v) {
		// Both buttons share this listener and are told apart by view ID.
		switch (v.getId()) {
		case R.id.btnPrivacy:
			showPrivacyPolicy();
			break;

		case R.id.btnTerms:
			showTerms();
			break;

		default:
			break;
		}
	}

}
