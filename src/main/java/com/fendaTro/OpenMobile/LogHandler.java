/*
 * Applies messages posted by SendLogTask on the looper thread this handler was built on: message
 * 1000 dismisses LogHelper's progress dialog, and 1001 shows a short toast.
 */
package com.fendaTro.OpenMobile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.device.StringUtils;

class LogHandler extends Handler {
	final LogHelper    logHelper;
	
	LogHandler(LogHelper logHelper) {
		this.logHelper = logHelper;
	}
	
    @Override
    public void handleMessage(Message msg) {
        int toDo = msg.what;
        switch (toDo) {
        case LogHelper.SHOW_PROGRESS_MSG: {
        	if (logHelper.progressDialog != null)
        		logHelper.progressDialog.dismiss();
        	break;
        }
        case LogHelper.SHOW_TOAST_MSG: {
			Bundle bundle = msg.getData();
			// The toast is skipped when the bundle has no non-empty toastMessage string, so a
			// message without data does nothing.
			if (bundle != null && !StringUtils.isNullOrEmpty(bundle.getString("toastMessage"))) {
        		String status = bundle.getString("toastMessage");
				int duration = Toast.LENGTH_SHORT;
				Toast.makeText(logHelper.context, status, duration).show();
			}
        }
        }
    }	

}
