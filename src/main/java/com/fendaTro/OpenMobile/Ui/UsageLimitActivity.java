/*
 * Edits the mobile data usage cap: whether warnings are on, the limit and its unit, and the day of
 * month the period starts. onResume reloads every field from the active profile. Save validates
 * the limit, writes the four values back, pushes them to the usage tracker and broadcasts an
 * event. It then closes the screen, and the tracker refreshes its data. The start day travels
 * through the button text, which the day picker sets.
 */
package com.fendaTro.OpenMobile.Ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.Ui.view.DayOfMonthDialog;
import com.sollevel.events.OMUsageLimitSetEvent;

import app.device.Logger2;
import app.core.events.EventBus;
import app.policy.ActiveProfileManager;
import app.usage.UsageTracker;

import de.telekom.gca.R;

import java.util.ArrayList;

public class UsageLimitActivity extends BaseActivity implements
        View.OnClickListener, DayOfMonthDialog.OnDaySelectedListener {

    private String TAG = "Om.UsageLimitActivity";
    private CheckBox limitCheckBox;
    private EditText limitInput;
    private Spinner unitSpinner;
    private Button startDateButton;

    private DayOfMonthDialog startDatePicker;

    private Button saveButton;
    private Button cancelButton;

    /**
     * Bytes per unit, 2^20, 2^30 and 2^40; the spinner position is used as the index, so the first
     * two must stay in the order of the megabyte and gigabyte items.
     */
    private final long[] unitMultipliers = {
            1048576L,
            1073741824L,
            1099511627776L
    };

    /**
     * Reverse lookup for the stored unit; an unknown value falls back to index 0, e.g. 1073741824
     * gives 1 and 1000 gives 0.
     */
    private int unitIndexOf(long unit) {
        for (int i = 0; i < unitMultipliers.length; i++)
            if (unit == unitMultipliers[i])  return i;
        return 0;
    }

    /**
     * An out-of-range position, such as -1 when nothing is selected, yields 0 instead of throwing.
     */
    private long unitValueAt(int index) {
        if (index >= 0 && index < unitMultipliers.length)
            return unitMultipliers[index];
        return 0;
    }

    @Override
    public void onClick(View v) {
        // handle button events
        switch (v.getId()) {

            case R.id.btnLimitSave: {
                saveDetails();
                // finish() only schedules closing the activity, so the refresh below still runs,
                // after the new settings are stored.
                finish();
                UsageTracker.getInstance(getApplicationContext()).refreshData();
                break;
            }

            case R.id.btnLimitCancel: {
                Logger2.ui(TAG, "cancel");
                finish();
                break;
            }

            case R.id.start_date_button: {
                startDatePicker.show();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTitle(R.string.usage_limit_lbl);
        setContentView(R.layout.usage_limit_activity);

        startDateButton = (Button) findViewById(R.id.start_date_button);
        startDateButton.setOnClickListener(this);
        startDatePicker = new DayOfMonthDialog(this);
        startDatePicker.setOnSelectedListener(this);

        // This order must match unitMultipliers, because the spinner position becomes the index
        // into it.
        final String[] items = new String[]{
                getResources().getString(R.string.megabyte),
                getResources().getString(R.string.gigabyte),
        };

        ArrayList<String> usageList = new ArrayList<String>();
        for (String i : items)
            usageList.add(i + " ");

        limitCheckBox = (CheckBox) findViewById(R.id.mds_limit_checkbox);
        limitInput = (EditText) findViewById(R.id.mds_limit);
        unitSpinner = (Spinner) findViewById(R.id.mds_unit);
        ArrayAdapter<String> unitAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_items, usageList);

        unitAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_items);
        unitSpinner.setAdapter(unitAdapter);

        saveButton = (Button) findViewById(R.id.btnLimitSave);
        saveButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btnLimitCancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onItemSelected(int selection) {

        // saveDetails parses this button text back as an integer, so the picker's item text must
        // be a plain day number.
        startDateButton.setText(startDatePicker.getItemText(selection));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActiveProfileManager pm = ActiveProfileManager.getInstance(getApplicationContext());
        // Fields are refilled from the stored profile on every resume.
        startDateButton.setText("" + pm.getMdsUsageStartDate());
        startDatePicker.setSelectedDay(pm.getMdsUsageStartDate());
        limitCheckBox.setChecked(pm.isMdsUsageWarningEnabled());
        limitInput.setText(Float.toString(pm.getMdsUsageLimit()));
        unitSpinner.setSelection(unitIndexOf(pm.getMdsUsageUnit()));
    }

    public void saveDetails() {
        // Stays 1 when the text cannot be parsed, so unparsable input is saved as a limit of 1;
        // zero or negative values show a toast and save nothing.
        float limit = 1;
        try {
            limit = Float.parseFloat(limitInput.getText().toString());
            if (limit <= 0) {
                // not a valid limit, notify the user
                SimpleToast toast = new SimpleToast();
                toast.makeText(getApplicationContext(),
                        getResources().getString(
                                R.string.invalid_usage_limit),
                        Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        } catch (NumberFormatException ne) {
            Logger2.i(TAG, new Object[]{"Exception Occurred :" + ne.toString()});
        }

        ActiveProfileManager pm = ActiveProfileManager
                .getInstance(App.getContext());

        // Outside the try, so button text that is not a whole number makes Integer.valueOf throw
        // NumberFormatException.
        pm.setUsageStartDate(Integer.valueOf(startDateButton.getText().toString()));
        pm.setMdsUsageWarningEnabled(limitCheckBox.isChecked());
        pm.setMdsUsageLimit(limit);
        pm.setMdsUsageUnit(unitValueAt(unitSpinner.getSelectedItemPosition()));
        
		// Reads the values back from the profile, so the setters above must run first.
		UsageTracker.getInstance(App.getContext())
				.setMdsCapParams(pm.isMdsUsageWarningEnabled(),
						pm.getMdsUsageLimitBytes(), pm.getMdsUsageStartDate(),
						true);
        
        Logger2.ui(
                TAG,
                String.format("save limit=%d warn=%s startDate=%d",
                        pm.getMdsUsageLimitBytes(),
                        pm.isMdsUsageWarningEnabled(),
                        pm.getMdsUsageStartDate()));
        // The event carries the limit as typed in the chosen unit, not the byte count.
        EventBus.getInstance().broadcast(new OMUsageLimitSetEvent(limit));
    }
}
