package com.fendaTro.OpenMobile.Ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import app.common.event.DismissedEvent;
import app.common.lifecycle.ActivityVisibility;
import app.core.events.EventBus;
import app.core.events.EventBus2;
import app.core.events.EventRegistrar;
import app.core.subscriber.EventSubscriber;
import app.device.Logger2;
import app.policy.AcaStateStore;
import app.provision.ProvisionManager;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.Ui.notification.NotificationsManager;
import com.sollevel.aca.AcaMigrationManager;
import com.sollevel.aca.OMAcaUiStateEvent;
import com.sollevel.events.OMActivityEvent;
import com.sollevel.events.OMProvisionEvent;

import de.telekom.gca.R;

/**
 * Base of the app's screens. While resumed a screen counts as visible (ActivityVisibility),
 * receives the provisioning events (onProvisionCallback), shows the notification dialogs
 * (PendingDialog) and gives way to the account migration's screen when the migration asks for
 * it; every screen finishes when the client-deactivated dialog is dismissed. The
 * option menu shows the items that show(int) turns on, one bit each: 16 usage limits, 32 clear
 * (onClear), 64 debug (once the debug menu is unlocked), 1024 add (onMenuAdd).
 */
public class BaseActivity extends AppCompatActivity implements EventRegistrar.Listener
{
    /**
     * A notification dialog that waits for a screen to show it.
     */
    public interface PendingDialog
    {
        void showDialog(Context context, FragmentManager fm);
    }

    private static final String TAG = "OM.BaseActivity";

    private static final int MENU_USAGE_LIMIT = 16;
    private static final int MENU_CLEAR = 32;
    private static final int MENU_DEBUG = 64;
    private static final int MENU_ADD = 1024;

    /**
     * Whether onResume opens the account migration's screen that the migration left pending (its
     * stored state is not NONE). The start screens and the migration's own screens clear it before
     * super.onResume.
     */
    protected boolean pendingRedirect = true;
    /**
     * True from onPause until the next onResume.
     */
    protected boolean paused = false;

    private final EventRegistrar provisionEvents = new EventRegistrar();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AcaUiStateListener acaUiStateListener = new AcaUiStateListener();
    private DialogRequestReceiver dialogReceiver;
    private ActivityFinisher finisher;
    private int menuItems = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        finisher = new ActivityFinisher(this, DismissedEvent.class);
        EventBus2.getInstance().attachListener(finisher);
    }

    @Override
    protected void onResume()
    {
        paused = false;
        super.onResume();
        ActivityVisibility.setActivityVisibilityState(true);
        provisionEvents.register(this);
        dialogReceiver = new DialogRequestReceiver(this)
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // A closing screen leaves the dialog pending for the screen that stays, which
                // shows it when it resumes.
                if (!isFinishing())
                {
                    super.onReceive(context, intent);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(dialogReceiver,
                new IntentFilter("com.fendaTro.OpenMobile.Action.RequestShowDialog"));
        // A dialog asked for while no screen was resumed is shown now.
        PendingDialog pendingDialog = NotificationsManager.getInstance().getPendingDialog();
        if (pendingDialog != null)
        {
            pendingDialog.showDialog(this, getSupportFragmentManager());
        }
        EventBus.getInstance().subscribe(OMAcaUiStateEvent.class, acaUiStateListener);
        if (pendingRedirect
                && AcaStateStore.getAcaUIState(this) != AcaMigrationManager.AcaUiState.NONE.ordinal())
        {
            Logger2.i(TAG, "account migration pending, opening its screen");
            AcaMigrationManager.getInstance(this).launchAcaUI();
        }
    }

    @Override
    protected void onPause()
    {
        paused = true;
        ActivityVisibility.setActivityVisibilityState(false);
        provisionEvents.unregister();
        EventBus.getInstance().unsubscribe(acaUiStateListener);
        if (dialogReceiver != null)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(dialogReceiver);
            dialogReceiver = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        EventBus2.getInstance().detachListener(finisher);
        super.onDestroy();
    }

    /**
     * The screen's visit starts: reported to the client tracker (OMActivityEvent).
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        EventBus.getInstance().broadcast(new OMActivityEvent(this, true));
    }

    @Override
    protected void onStop()
    {
        EventBus.getInstance().broadcast(new OMActivityEvent(this, false));
        super.onStop();
    }

    /**
     * Called with every provisioning event while the screen is resumed; screens that react call
     * it after their own handling. Certificates that the provisioning left to install are offered
     * on the certificate screen (in the background NotificationHelper notifies of them).
     */
    @Override
    public void onProvisionCallback(OMProvisionEvent event)
    {
        Logger2.i(TAG, "provisioning:", event.getOperationState(), event.getResult());
        if (event.getOperationState() == ProvisionManager.ProvisionState.CERTIFICATE_INSTALL_PENDING)
        {
            startActivity(new Intent(this, CertificateActivity.class));
        }
    }

    /**
     * The account migration reached a state that the visible screen gives way to: it is kept as
     * the pending one and its screen opened.
     */
    private class AcaUiStateListener extends EventSubscriber<OMAcaUiStateEvent>
    {
        @Override
        public void onEvent(OMAcaUiStateEvent event)
        {
            AcaStateStore.setAcaUIState(getApplicationContext(), event.getUiState().ordinal());
            AcaMigrationManager.getInstance(getApplicationContext()).launchAcaUI();
        }
    }

    /**
     * Opens the networks screen on top of the task (clearing the screens above it) and closes
     * this one.
     */
    protected void launchNetworksActivity()
    {
        Intent intent = new Intent(this, NetworksActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public Handler getHandler()
    {
        return handler;
    }

    public void showToast(int resId, int duration)
    {
        new CustomToast(this).makeText(this, resId, duration).show();
    }

    public void showToast(String text, int duration)
    {
        new CustomToast(this).makeText(this, text, duration).show();
    }

    public void showErrorAlert(String message)
    {
        new AlertDialogToast().makeText(this, message, Toast.LENGTH_LONG);
    }

    public void setTitle(int titleId, boolean homeAsUp)
    {
        setTitle(titleId);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        }
    }

    public void setHomeButtonEnabled(boolean enabled)
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setHomeButtonEnabled(enabled);
        }
    }

    /**
     * Turns on the option menu items of the given bits.
     */
    protected void show(int items)
    {
        menuItems |= items;
        supportInvalidateOptionsMenu();
    }

    protected void hideMenuItem(int items)
    {
        menuItems &= ~items;
        supportInvalidateOptionsMenu();
    }

    /**
     * The clear item was chosen.
     */
    protected void onClear()
    {
    }

    /**
     * The add item was chosen.
     */
    protected void onMenuAdd()
    {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.base_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        setVisible(menu, R.id.menu_usage_limit, (menuItems & MENU_USAGE_LIMIT) != 0);
        setVisible(menu, R.id.menu_clear, (menuItems & MENU_CLEAR) != 0);
        setVisible(menu, R.id.menu_debug, (menuItems & MENU_DEBUG) != 0 && App.dislayDebugMenu());
        setVisible(menu, R.id.menu_add, (menuItems & MENU_ADD) != 0);
        return super.onPrepareOptionsMenu(menu);
    }

    private void setVisible(Menu menu, int id, boolean visible)
    {
        MenuItem item = menu.findItem(id);
        if (item != null)
        {
            item.setVisible(visible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        else if (id == R.id.menu_usage_limit)
        {
            startActivity(new Intent(this, UsageLimitActivity.class));
            return true;
        }
        else if (id == R.id.menu_clear)
        {
            onClear();
            return true;
        }
        else if (id == R.id.menu_debug)
        {
            startActivity(new Intent(this, DebugActivity.class));
            return true;
        }
        else if (id == R.id.menu_add)
        {
            onMenuAdd();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
