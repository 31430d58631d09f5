/*
 * Caches the latest cell info list and signal strength that the telephony framework delivers to
 * this PhoneStateListener, and logs each callback. The getters return whatever the matching
 * callback last stored, which is null until that callback has fired. Cell location changes are
 * only logged and are not stored.
 */
package com.sollevel.demeter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import app.device.Logger2;

import java.util.List;

public class CellStateListener extends PhoneStateListener {
    private static String TAG = "OM.CustomPhoneStateListener";

    private Context context;
    private List<CellInfo> cellInfoList;
    private SignalStrength signalStrength;


    public CellStateListener(Context context) {
        this.context = context;
    }

    public List<CellInfo> getCurrentCellInfo() {
        return cellInfoList;
    }

    public SignalStrength getSignalStrength() {
        return signalStrength;
    }

    // Requires API 17.
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onCellInfoChanged(List<CellInfo> cellInfo) {
        super.onCellInfoChanged(cellInfo);
        Logger2.i(TAG, "onCellInfoChanged: "+cellInfo);
        // Keeps the list reference as delivered, so the getter hands back the same object, and a
        // null delivery replaces any earlier list.
        cellInfoList = cellInfo;
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        super.onCellLocationChanged(location);
        Logger2.i(TAG, "onCellLocationChanged: "+location);
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        Logger2.i(TAG, "onSignalStrengthsChanged: "+signalStrength);
        // Overwrites the previous reading, so only the most recent strength is available.
        this.signalStrength = signalStrength;
    }
}
