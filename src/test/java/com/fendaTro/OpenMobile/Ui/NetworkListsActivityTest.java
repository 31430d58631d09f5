package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.policy.ActivationState;

import com.fendaTro.OpenMobile.connection.ConnectionUtil;

import de.telekom.gca.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The favourite and excluded network lists of the connection preferences, kept by the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkListsActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ActivationState.getInstance(context).setFirstLaunchDone();
    }

    private static String ssidOf(TableLayout table, int row) {
        return ((TextView) ((TableRow) table.getChildAt(row)).findViewById(R.id.text1)).getText().toString();
    }

    @Test
    public void favouriteAddedThroughTheAddDialog() {
        FavoriteListActivity activity = Robolectric.setupActivity(FavoriteListActivity.class);

        shadowOf(activity).clickMenuItem(R.id.menu_add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.textEdit)).setText("HomeNet");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ConnectionUtil.getPreferredNetworks().contains("HomeNet"));
        TableLayout favourites = (TableLayout) activity.findViewById(R.id.tbllayout1);
        assertEquals(1, favourites.getChildCount());
        assertEquals("HomeNet", ssidOf(favourites, 0));
    }

    @Test
    public void excludedNetworkRemovedFromItsRow() {
        ConnectionUtil.excludeNetwork("CafeNet");
        ExcludeNetListActivity activity = Robolectric.setupActivity(ExcludeNetListActivity.class);
        TableLayout excluded = (TableLayout) activity.findViewById(R.id.tbllayout1);
        assertEquals("CafeNet", ssidOf(excluded, 0));

        excluded.getChildAt(0).findViewById(R.id.button1).performClick();

        assertFalse(ConnectionUtil.getExcludedNetworks().contains("CafeNet"));
        assertEquals(0, excluded.getChildCount());
        // it is offered again among the recent networks
        TableLayout recent = (TableLayout) activity.findViewById(R.id.tbllayout2);
        assertEquals("CafeNet", ssidOf(recent, recent.getChildCount() - 1));
    }
}
