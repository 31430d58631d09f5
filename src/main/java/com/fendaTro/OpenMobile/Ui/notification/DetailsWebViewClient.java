/*
 * Fills the agreement dialog's layout with its WebView once the page has loaded, and hands every
 * tapped link to an external viewer.
 */
package com.fendaTro.OpenMobile.Ui.notification;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

class DetailsWebViewClient extends WebViewClient {
	final AgreementDialog owner;
	final WebView view;
	final LinearLayout layout;
	
	DetailsWebViewClient(AgreementDialog owner, WebView view, LinearLayout layout) {
		this.owner = owner;
		this.view = view;
		this.layout = layout;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		// The parent check keeps a second page-finished callback from adding the same view twice.
		if (this.view.getParent() == null)
			this.layout.addView(this.view);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the viewer; returning true
    	// stops the WebView loading the URL itself.
    	owner.context.startActivity(i);
        return true;
    }
}
