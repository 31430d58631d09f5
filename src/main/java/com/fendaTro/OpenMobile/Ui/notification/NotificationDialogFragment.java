/*
 * Shows one NotificationBuilder as an AlertDialog inside a support DialogFragment.
 * show(DismissListener) only stores the listener, registers the fragment as the manager's pending
 * dialog and sends a local broadcast; showDialog then places it through a FragmentManager, and
 * onCreateDialog builds the dialog from the notification's messages, icon, title and buttons. The
 * resumed flag, set in onResume and cleared in onPause, decides whether dismiss really closes the
 * fragment or only reports to the listener. The listener is told at most once, with lastAction,
 * whether the dialog closes normally or the fragment is destroyed.
 */
package com.fendaTro.OpenMobile.Ui.notification;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.device.Logger2;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.Ui.BaseActivity;

import de.telekom.gca.R;

import java.util.Iterator;
import java.util.List;

public class NotificationDialogFragment extends DialogFragment implements NotificationView, BaseActivity.PendingDialog
{
  /**
   * Value handed to the listener on dismissal; until it is replaced it holds an all-Uninitialized
   * button.
   */
  protected NotificationButton lastAction = new NotificationButton(NotificationButton.ButtonType.Uninitialized, null, NotificationButton.ButtonAction.Uninitialized);
  protected Context context;
  protected DismissListener listener = null;
  protected NotificationBuilder notification;
  private boolean resumed;
  /**
   * Also serves as the fragment tag in showDialog, used to find and remove an earlier dialog of
   * this kind.
   */
  protected static String TAG = "NotificationsMgr.OMDialog";
  
  private DialogInterface.OnClickListener createButtonListener(NotificationButton button)
  {
    return new ButtonClickListener(this, button);
  }
  
  private void notifyListenerDismissed()
  {
    // Clearing the listener after the call makes the report happen at most once, although both
    // onDismiss and a dismiss while paused reach this method.
    if (this.listener != null)
    {
      this.listener.onNotificationDismissed(this.lastAction);
      this.listener = null;
    }
  }
  
  void setNotification(NotificationBuilder notification)
  {
    this.notification = notification;
  }
  
  boolean isNotificationCancelable()
  {
    return this.notification.isCancelable();
  }
  
  /**
   * Hook for subclasses; this class adds no check boxes.
   */
  protected void addCheckBox(ViewGroup group) {}
  
  protected void addLabels(ViewGroup group)
  {
    List<NotificationMessage> messages = this.notification.getMessages();
    Iterator<NotificationMessage> iterator = messages.iterator();
    while (iterator.hasNext())
    {
      // One TextView per message, appended in list order.
      TextView tv = new TextView(this.context, null, android.R.style.TextAppearance);
      NotificationMessage nm = (NotificationMessage)iterator.next();
      switch (nm.getEntryType())
      {
      case Text: 
        tv.setText(nm.getText());
        // 15 is Linkify.ALL, so web, email, phone and map addresses all become links.
        Linkify.addLinks(tv, 15);
        
        break;
      case File: 
        // File entries carry HTML; on top of the parsed markup only web and email addresses (mask
        // 3) are linkified, and LinkMovementMethod makes the links clickable.
        Spanned html = Html.fromHtml(nm.getText());
        SpannableString ss = new SpannableString(html);
        Linkify.addLinks(ss, 3);
        tv.setText(ss);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
      }
      tv.setPadding(10, 5, 0, 0);
      // Wrap-content width and match-parent height; index -1 appends the view at the end.
      ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-2, -1);
      tv.setLayoutParams(lp);
      group.addView(tv, -1);
    }
  }
  
  protected void buildDialog(AlertDialog.Builder builder)
  {
    List<NotificationMessage> messages = this.notification.getMessages();
    // A single message uses the builder's own message area, with a container view only when check
    // boxes exist; zero or several messages go through the scrolling view.
    if (messages.size() == 1)
    {
      builder.setMessage(((NotificationMessage)messages.get(0)).getText());
      if (this.notification.getCheckBoxes().size() > 0)
      {
        LinearLayout ll = new LinearLayout(this.context);
        addCheckBox(ll);
        builder.setView(ll);
      }
    }
    else
    {
      View v = createView();
      builder.setView(v);
    }
    // These read the notification, so buildDialog must only run when it is set.
    setIcon(builder);
    setTitle(builder);
    initializeButtons(builder);
  }
  
  @Override
  public boolean canDiscard()
  {
    // The pending-dialog handling may never discard this dialog.
    return false;
  }
  
  @Override
  public boolean canShow()
  {
    // False while the dispatcher holds a pause mark set through pauseForegroundNotifications.
    return !NotificationsManager.getInstance().isForegroundPaused();
  }
  
  protected View createView()
  {
    LinearLayout ll = new LinearLayout(this.context);
    // 1 is vertical, so the labels stack top to bottom inside the scroll view.
    ll.setOrientation(1);
    addLabels(ll);
    addCheckBox(ll);
    ScrollView sv = new ScrollView(this.context);
    sv.setVerticalScrollBarEnabled(true);
    sv.addView(ll);
    return sv;
  }
  
  // While not resumed the fragment is not dismissed, only the listener is told.
  @Override
  public void dismiss()
  {
    if (this.resumed) {
      super.dismiss();
    } else {
      notifyListenerDismissed();
    }
  }
  
  protected void initializeButtons(AlertDialog.Builder builder)
  {
    List<NotificationButton> buttons = this.notification.getButtons();
    
    // AlertDialog has one slot per kind, so a later button of the same type replaces an earlier
    // one; types other than these three are left out.
    for (NotificationButton button : buttons)
    {
      String label = button.getText();
      DialogInterface.OnClickListener listener = createButtonListener(button);
      switch (button.getType())
      {
      case Accept: 
        builder.setPositiveButton(label, listener);
        break;
      case Reject: 
        builder.setNegativeButton(label, listener);
        break;
      case Neutral: 
        builder.setNeutralButton(label, listener);
      }
    }
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    this.context = getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    // Without a notification an empty dialog is created, and onResume then dismisses it.
    if (this.notification != null) {
      buildDialog(builder);
    }
    AlertDialog alert = builder.create();
    String manufacturer = Build.MANUFACTURER;
    // Amazon devices get an explicit dialog height
    if ((manufacturer != null) && (manufacturer.equalsIgnoreCase("AMAZON")))
    {
      // The dimension in pixels divided by the screen density.
      int dialogHeight = (int)(getResources().getDimension(R.dimen.terms_alert_dialog_height_size) / 
        getResources().getDisplayMetrics().density);
      // The dialog is shown first and its window layout set afterwards; the width stays wrap
      // content.
      alert.show();
      alert.getWindow().setLayout(-2, dialogHeight);
    }
    // Subclass hook run on the created dialog before it is returned.
    setListeners(alert);
    return alert;
  }
  
  @Override
  public void onDestroy()
  {
    // onPause runs before onDestroy, so resumed is false here and this call only reports to the
    // listener, if it has not been told yet.
    dismiss();
    super.onDestroy();
  }
  
  @Override
  public void onDismiss(DialogInterface i)
  {
    // Clears the manager's pending dialog before the listener is told.
    NotificationsManager.getInstance().setPendingDialog(null);
    notifyListenerDismissed();
    super.onDismiss(i);
  }
  
  @Override
  public void onPause()
  {
    this.resumed = false;
    super.onPause();
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // Set after super.onResume so that the dismiss below really closes the fragment.
    this.resumed = true;
    if (this.notification == null) {
      dismiss();
    }
  }
  
  protected final void setIcon(AlertDialog.Builder builder)
  {
    NotificationIcon icon = this.notification.getIcon();
    if (icon != null)
    {
      int defaultIcon = 0;
      switch (icon)
      {
      case Information: 
        defaultIcon = R.drawable.ic_omdialog_info;
        break;
      case Warning: 
        defaultIcon = R.drawable.ic_omdialog_warning;
        break;
      case Error: 
        defaultIcon = R.drawable.ic_omdialog_error;
        break;
      default: 
        // Other icon values leave the dialog without an icon, as a null icon does.
        return;
      }
      builder.setIcon(defaultIcon);
    }
  }
  
  protected void setListeners(AlertDialog alert) {}
  
  protected final void setTitle(AlertDialog.Builder builder)
  {
    String title = this.notification.getTitle();
    // Null, empty or whitespace-only titles leave the dialog untitled.
    if ((title != null) && (!title.trim().equals(""))) {
      builder.setTitle(title);
    }
  }
  
  @Override
  public void show(DismissListener dl)
  {
    // Nothing is displayed here; the manager holds the fragment weakly as the pending dialog, and
    // the local broadcast requests its display.
    this.listener = dl;
    NotificationsManager.getInstance().setPendingDialog(this);
    LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(new Intent("com.fendaTro.OpenMobile.Action.RequestShowDialog"));
  }
  
  @Override
  public void showDialog(Context context, FragmentManager fm)
  {
    try
    {
      this.context = context;
      // The context is attached to the notification before the dialog is built from it.
      this.notification.attachContext();
      FragmentTransaction ft = fm.beginTransaction();
      Fragment prev = fm.findFragmentByTag(TAG);
      // Removing any fragment under TAG keeps one such dialog at a time; the transaction also goes
      // on the back stack.
      if (prev != null) {
        ft.remove(prev);
      }
      ft.addToBackStack(null);
      setCancelable(isNotificationCancelable());
      
      show(ft, TAG);
    }
    catch (Exception e)
    {
      // Any failure while placing the dialog is only logged.
      Logger2.e(TAG, "Exception occured... " + e.toString());
    }
  }
}
