package com.sollevel.demeter;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.device.Logger2;

import com.sollevel.demeter.records.MobileRecord;

/**
 * Describes the cellular network the device is registered on, from the telephony service. Values
 * the service refuses (no permission) are left out.
 */
class MobileRecordProvider {
    private final Context context;

    MobileRecordProvider(Context context) {
        this.context = context;
    }

    MobileRecord getMobileRecord() {
        MobileRecord.Builder builder = new MobileRecord.Builder();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                builder.addNetworkOperator(tm.getNetworkOperator());
                builder.addNetworkOperatorName(tm.getNetworkOperatorName());
                builder.addSimOperator(tm.getSimOperator());
                builder.addNetworkType(tm.getNetworkType());
            } catch (SecurityException e) {
                Logger2.i("OM.MobileRecordProvider", "telephony values not permitted: " + e.getMessage());
            }
        }
        return builder.build();
    }
}
