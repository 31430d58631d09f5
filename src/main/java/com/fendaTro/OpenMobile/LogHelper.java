/*
 * Starts log collection by running a SendLogTask on a named background thread and shows a progress
 * dialog while it works. The static state field is shared by all instances and is set by the task.
 * sendLog starts a new thread only when it reads LOG_IDLE, but it shows the progress dialog either
 * way. The task later posts a message through handler so that LogHandler dismisses the dialog.
 */
package com.fendaTro.OpenMobile;

import android.content.Context;
import android.os.Handler;

import app.device.Logger2;
import app.device.NamedThread;

import com.fendaTro.OpenMobile.Ui.dialog.DialogHelper;

import de.telekom.gca.R;

public class LogHelper {
	enum LogState {
		LOG_BUSY,
		LOG_IDLE,
		LOG_SENT
	}

	
	static final String LogTag = "OM.LogHelper";
	static LogState state = LogState.LOG_IDLE;
	static final int SHOW_PROGRESS_MSG = 1000;
	static final int SHOW_TOAST_MSG = 1001;
	
	Handler handler = new LogHandler(this);
	
	android.support.v4.app.DialogFragment progressDialog;
	private DialogHelper progressHelper;
	Context context;

	private void startSendLogThread() {
		SendLogTask task = new SendLogTask(this);
		Thread thread = new NamedThread(task, "OM.LogHelper.SendLogs");
		thread.start();
	}

	private void showProgress(String title, String message, boolean cancel) {
		if (progressHelper != null)
			progressDialog = progressHelper.showProgressMessage(title, message, cancel);
	}

	private LogState getState() {
		return state;
	}

	 
	
	static String getMalfunctionDescription(Context ctx) {
		return ctx.getString(R.string.sendlogs_describe_malfunction);
	}
	
	public void sendLog(Context uiContext) {
		context = uiContext;
		
		try {
			// A context that is not a FragmentActivity is only logged and progressHelper keeps its
			// previous value, so showProgress may display nothing.
			android.support.v4.app.FragmentActivity activity = (android.support.v4.app.FragmentActivity) context;
			progressHelper = new DialogHelper(activity.getSupportFragmentManager());
		} catch (ClassCastException ex) {
			Logger2.e(LogHelper.LogTag, ex.getMessage());
		}
		
		if (getState() == LogState.LOG_IDLE) {
			startSendLogThread();
		}

		showProgress("", context.getString(R.string.logsend_progress_msg), false);
	}
}
