/*
 * Shows a non-cancelable agreement dialog that always uses native views: base-fragment labels in a
 * minimum-height layout, a checkbox below, all inside a scroll view. On dismissal the last button
 * action is saved to the agreements response store under the notification's id.
 */
package com.fendaTro.OpenMobile.Ui.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class SimpleAgreementDialog extends NotificationDialogFragment {

    private void saveAgreement()
	 {
	    if (this.notification != null)
	    {
	       ResponseStores.ResponseStore s = ResponseStores.getResponseStore("AgreementsStore");
	       // getResponseStore returns a store for this known name, so s is non-null here; a null
	       // lastAction writes nothing.
	       s.writeResponse(this.notification.getNotificationId(), this.lastAction);
	    }
	 }

	@Override
	boolean isNotificationCancelable()
	{
		return false;
	}


	@Override
	protected void buildDialog(AlertDialog.Builder builder) {
		View vw = createView();
		builder.setView(vw);
        setIcon(builder);				
        setTitle(builder);				
		initializeButtons(builder);
	}

	
	@Override
	protected View createView() {
	
        LinearLayout l = new LinearLayout(context);
       l.setOrientation(LinearLayout.VERTICAL);
       l.setLayoutParams(new ViewGroup.LayoutParams(
           ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
       DisplayMetrics displaymetrics = new DisplayMetrics();
       ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
       float height = displaymetrics.heightPixels;
       // For an 800 px tall screen the scalar is 0.5 and the minimum height is 400 px.
       float scalar = 0.5F*height/800F;
       float minHeight = height * scalar; 
       
       l.setMinimumHeight((int) minHeight);

      
       super.addLabels(l);
       LinearLayout ll =new LinearLayout(context);
       ll.setOrientation(LinearLayout.VERTICAL);
       ll.addView(l);

       addCheckBox(ll);

       ScrollView v=new ScrollView(context) ;
       v.setVerticalScrollBarEnabled(true);

       v.addView(ll);


       return v;
	}

   public void onDismiss (DialogInterface dialog) {
	   saveAgreement();
	   super.onDismiss(dialog);
   } 
	 
}
