/*
 * Lists the user's network subscriptions and lets the user ask for an update. The list comes from
 * the SMC subscription and is rebuilt on every resume; an empty result shows a bold notice
 * instead, and the refresh button is moved to match. A tap on refresh starts a job lookup, and two
 * event-bus subscribers, attached only between onResume and onPause, answer with a "no updates"
 * message or with a reload and an "updated" message. All dialogs go through one dialog helper.
 */
package com.fendaTro.OpenMobile.Ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fendaTro.OpenMobile.Ui.adapters.SubscriptionAdapter;
import com.fendaTro.OpenMobile.Ui.dialog.DialogHelper;
import com.fendaTro.OpenMobile.Ui.dialog.MessageDialogFragment;
import com.fendaTro.OpenMobile.Ui.roboto.RobotoTextView;
import com.sollevel.cnc.CncMediator;
import com.sollevel.events.OMCncJobEvent;
import com.sollevel.events.OMCncJobReportEvent;

import app.core.events.EventBus;
import app.core.model.JobState;
import app.core.subscriber.EventSubscriber;
import app.wifi.core.DeviceCheckFactory;
import app.wifi.core.WifiOperationException;
import app.wifi.core.subscription.SubscriptionItem;

import de.telekom.gca.R;

import java.util.List;

public class SubscriptionActivity extends BaseActivity implements View.OnClickListener{
    private DialogHelper messageDialogs = new DialogHelper(getSupportFragmentManager());
    private RobotoTextView notAvailableText;
    private Button refreshButton;
    private JobEventSubscriber jobEventSubscriber = new JobEventSubscriber();
    private JobReportSubscriber jobReportSubscriber = new JobReportSubscriber();
    private RecyclerView entitlementList;
    private SubscriptionAdapter subscriptionAdapter;

    private void showNoUpdatesMessage() {

        // The message is shown as an info alert with an empty title.
        showOkMessage("", getString(R.string.no_updates_available));
    }

    private void showProgressMessage(String title, String message) {
        messageDialogs.showProgressMessage(title, message, false);
    }

    private void showOkMessage(String title, String message) {
        // The title argument is not passed on; every alert here gets an empty title, INFO level,
        // and the true flag.
        messageDialogs.showOkAlert("", message, true, MessageDialogFragment.MessageLevel.INFO);
    }

    /**
     * The list is reloaded before the confirmation appears, so the new entries are already behind
     * the dialog.
     */
    private void onEntitlementUpdated() {
        refreshSubscriptions();
        showOkMessage("", getString(R.string.entitlement_updated));
    }

    private class JobEventSubscriber extends EventSubscriber<OMCncJobEvent> {


        @Override
        public void onEvent(OMCncJobEvent e)
    {
        // Locks on this subscriber instance, so events for it are handled one at a time.
        synchronized(this)
        {
            if (e != null)
            {
                switch (e.getType())
                {
                    case job_not_available:
                        // Only the lookup command sent by the refresh button leads to the "no
                        // updates" message; other commands are ignored.
                        if(e.getLookUpCommand().equals("user-initiated-entitlement-update")){
                            showNoUpdatesMessage();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
    }

    private class JobReportSubscriber extends EventSubscriber<OMCncJobReportEvent>
    {
        @Override
        public void onEvent (OMCncJobReportEvent e)
        {

        synchronized (this)
        {
            if (e != null) {
                JobState state = e.getJobState();
                switch (state) {
                    case COMPLETED:
                        // Only reports for the "entitlement-update" command trigger a reload;
                        // other completed jobs are ignored.
                        if(e.getCommand().equals("entitlement-update")){
                            // The report comes on the job's thread; the list is redrawn on the main thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    onEntitlementUpdated();
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

private void refreshSubscriptions() {

    List<SubscriptionItem> entitlementInfoList = null;
    try {
        // If the lookup throws, the message is logged and the list stays null, which leads to the
        // empty-state branch below.
        entitlementInfoList = DeviceCheckFactory.getSMCSubscription().getSubscriptionList();
    } catch (WifiOperationException exception) {
        Log.e("OM.SubscriptionActivity", exception.getMessage());
    }

    // Example: a list of three items shows the list and pins the refresh button to the parent's
    // bottom, while an empty or null list shows the notice and puts the button right below it.
    if (entitlementInfoList != null && entitlementInfoList.size() > 0) {
        subscriptionAdapter.setSubscriptionList(entitlementInfoList);
        entitlementList.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) refreshButton.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // A rule value of 0 removes the BELOW rule that the empty-state branch may have set
        // earlier.
        params.addRule(RelativeLayout.BELOW, 0);
        notAvailableText.setVisibility(View.GONE);
        refreshButton.setLayoutParams(params);
        subscriptionAdapter.notifyDataSetChanged();
    }
    else{
        // Wrapping the text in a bold tag and passing it through Html.fromHtml makes the notice
        // bold.
        final String tempStr = "<b>" + getString(R.string.moreinfo_no_entitlements);

        final SpannableStringBuilder sb = new SpannableStringBuilder(Html.fromHtml(tempStr));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) refreshButton.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.entitlement_notAvailable);
        // Clears bottom alignment from the list branch so the BELOW rule alone places the button.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        refreshButton.setLayoutParams(params);

        notAvailableText.setText(sb);
        notAvailableText.setVisibility(View.VISIBLE);
        entitlementList.setVisibility(View.GONE);
    }
}

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_entitlement_refresh){
            showProgressMessage("", getString(R.string.entitlement_checking));
            // If the lookup is not running, no job will report back, so the progress message is
            // replaced by a no-connection alert.
            if(!CncMediator.getInstance(this).performJobLookUp
                    ("user-initiated-entitlement-update", true).isLooking()){
                showOkMessage("", getString(R.string.NoInternetConnection));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.option_network_subscription);
        setContentView(R.layout.activity_entitlement_info);

        notAvailableText = (RobotoTextView)findViewById(R.id.entitlement_notAvailable);

        refreshButton = (Button)findViewById(R.id.btn_entitlement_refresh);
        refreshButton.setOnClickListener(this);

        entitlementList = (RecyclerView) findViewById(R.id.entitlement_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        entitlementList.setLayoutManager(linearLayoutManager);
        subscriptionAdapter = new SubscriptionAdapter();
        entitlementList.setAdapter(subscriptionAdapter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unsubscribing here means events are missed while paused; onResume reloads the list to
        // make up for that.
        EventBus.getInstance().unsubscribe(jobEventSubscriber);
        EventBus.getInstance().unsubscribe(jobReportSubscriber);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded before the subscribers attach, so a report coming right after that reloads
        // again.
        refreshSubscriptions();

        EventBus.getInstance().subscribe(OMCncJobEvent.class, jobEventSubscriber);
        EventBus.getInstance().subscribe(OMCncJobReportEvent.class, jobReportSubscriber);
    }
}
