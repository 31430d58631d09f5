/*
 * Builds a non-cancelable agreement dialog whose body is either native labels plus a checkbox
 * inside a scroll view, or an HTML page in a WebView. buildDialog picks the body first, then sets
 * the icon, title and buttons through the base fragment. On the WebView path the method returns an
 * empty layout, and DetailsWebViewClient fills it once the page finishes loading. On dismissal the
 * last button action is written to the agreements response store under the notification's id,
 * where ResponseStores.findStoredResponse reads it back.
 */
package com.fendaTro.OpenMobile.Ui.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fendaTro.OpenMobile.App;

import de.telekom.gca.R;

public class AgreementDialog extends NotificationDialogFragment {


    private LinearLayout createLayout() {
        LinearLayout l = new LinearLayout(context);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setLayoutParams(new ViewGroup.LayoutParams(
           ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float height = displaymetrics.heightPixels;
        // The minimum height grows with the square of the screen height: for an 800 px screen the
        // scalar is 0.5 and the minimum height is 400 px.
        float scalar = 0.5F*height/800F;
        float minHeight = height * scalar; 
        l.setMinimumHeight((int) minHeight);

		return l;
	}

	private int computeTextSize()
	{
        TextView t = new TextView(context);
        float textSize = t.getTextSize();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float density = metrics.density;
		
        // Converts the default TextView size from pixels to density-independent units for
        // WebSettings.setDefaultFontSize; for example 42 px at density 3.0 gives 14.
        return (int)(textSize / density);
	}

    private void saveAgreement()
	{
       if(this.notification != null )
	   {
		   ResponseStores.ResponseStore s = ResponseStores.getResponseStore("AgreementsStore");
		   if(s != null)
		   {
			   // writeResponse stores nothing when lastAction is null, so dismissing without a
			   // button press leaves any earlier answer in place.
			   s.writeResponse(this.notification.getNotificationId(), this.lastAction);
		   }
	   }
	}

	@Override
	boolean isNotificationCancelable()
	{
		return false;
	}


	@Override
	protected void buildDialog(AlertDialog.Builder builder) {
		// Native views are used for branded builds and on API 26 (Android O) and later; only older
		// unbranded builds render the HTML in a WebView.
		View vw = App.isBranded() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O  ? createView() : createWebview();
        builder.setView(vw);
        setIcon(builder);
        setTitle(builder);
        initializeButtons(builder);
	
	}

	@Override
	protected View createView() {
	   LinearLayout l = createLayout();
       super.addLabels(l);

       LinearLayout calyoutparent =new LinearLayout(context);
       calyoutparent.setOrientation(LinearLayout.VERTICAL);
       calyoutparent.addView(l);

       addCheckBox(calyoutparent);
       ScrollView scview=new ScrollView(context) ;
       scview.setVerticalScrollBarEnabled(true);
       scview.addView(calyoutparent);


       return scview;
   }

	
	@SuppressWarnings({ "deprecation", "deprecation", "deprecation" })
	protected View createWebview() {
       //Create layout
       LinearLayout l = createLayout();

       //Create Webview
       WebView wv = new WebView(context);
       wv.setBackgroundColor(context.getResources().getColor(R.color.transparent)); // Transparent
       WebSettings settings = wv.getSettings();
       settings.setJavaScriptEnabled(true);
       settings.setDefaultFontSize(computeTextSize());
       // The client adds the WebView into l only when the page has loaded, so l starts out empty.
       wv.setWebViewClient(new DetailsWebViewClient(this, wv, l));

       // set data to webview
       for(NotificationMessage msg : this.notification.getMessages()){
           // Load data from file when type is File
           if (msg.getEntryType() == NotificationResources.EntryType.File) {
           	// Only File-type messages are loaded; their text is the file content read by
           	// ResourceEntry.getValue, shown with no base URL.
           	wv.loadDataWithBaseURL(null, msg.getText(), "text/html", "utf-8", null);
       	}
       }

       return l;
   }


   public void onDismiss (DialogInterface dialog) {
       // The agreement is saved before the base dismissal runs.
       saveAgreement();
	super.onDismiss(dialog);
} 



}
