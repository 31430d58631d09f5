/*
 * Shows a push message in an alert dialog and acknowledges stored transaction ids to a server with
 * a JSON request. onCreate stores the incoming job id and shows the dialog; onResume sends the
 * acknowledgment at once when mobile or Wi-Fi is up, otherwise it registers a listener that sends
 * it when a connection appears. A 200 response clears the stored ids and drops the listener, while
 * any other status registers the listener so the send is retried on the next connection.
 * connectionListener is the single listener slot, so at most one registration exists at a time.
 */
package com.fendaTro.OpenMobile.Ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.fendaTro.OpenMobile.connection.ConnectionUtil;
import com.fendaTro.OpenMobile.gcm.GcmMessageFormatter;

import de.telekom.gca.R;

import app.http.HttpCallback;
import app.http.HttpRequestSender;
import net.ralmero.HttpResponse2;
import app.policy.ActiveProfileManager;
import app.device.AppConstants;
import sdk.core.util.Logger;
import app.autoconnect.BaseNetwork;
import app.autoconnect.ConnectionManager.ConnectionListener;

public class GcmActivity extends Activity {
	AlertDialog dialog;
	AlertDialog.Builder dialogBuilder;
	/**
	 * Non-null exactly while a listener registered by registerConnectionListener is active.
	 */
	private ConnectionAvailableListener connectionListener = null;

	/**
	 * Wraps one request sender whose callback is this object; success is judged by the sender's
	 * status code, not by the response argument.
	 */
	private class AckHttpCallback implements HttpCallback {

		HttpRequestSender request = null;

		AckHttpCallback(String url) {
			request = new HttpRequestSender(this, url);
		}

		HttpRequestSender getRequest() {
			return request;
		}

		void sendRequest(String filename, int method, String data) {
			request.sendHttpRequest(filename, method, data);
		}

		@Override
		public void httpInterfaceCallback(HttpResponse2 httpResponse) {
			boolean status = false;
			// Only HTTP 200 counts as success; e.g. 204 or 500 both lead to re-registering for a
			// retry.
			int http_code = request.getStatusCode();
			if (http_code == 200)
				status = true;
			if(status){
				ActiveProfileManager.getInstance(getApplicationContext()).clearGcmTransIdStore();
				unregisterConnectionListener();
				Logger.i("OM.GcmActivity", "Successfully sent GCM Acknowledgment");
			} else {
				registerConnectionListener();
				Logger.e("OM.GcmActivity", "Failed to send GCM Acknowledgment");
			}
		}
	}

	/**
	 * Does nothing when no ids are stored; otherwise the stored ids are formatted into one JSON
	 * body for the acknowledgment URL.
	 */
	private void sendGcmAcknowledgment(Context context) {
		GcmMessageFormatter formatter = new GcmMessageFormatter();
		String[] GcmUniqueIds = ActiveProfileManager.getInstance(context)
						.getGcmTransId();
		if (GcmUniqueIds == null)
			return;
		String formattedJsonObject = formatter.getJsonAckParam(GcmUniqueIds,
						context);
		AckHttpCallback httpCallback = new AckHttpCallback(
						AppConstants.GCM_ACK_URL);
		httpCallback.getRequest().setContentType("application/json");
		// The content type is set on the sender before this call, which passes an empty file name,
		// method code 1 and the JSON body.
		httpCallback.sendRequest("", 1, formattedJsonObject);
	}

	private void showNotificationDialog(String message) {

		String title = String.format(
						getResources().getString(R.string.nl_ipass_message),
						getResources().getString(R.string.entity_name));
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(title).setMessage(message);
		dialogBuilder.setIcon(R.drawable.notification_icon);
		dialogBuilder.setPositiveButton(R.string.Ok, new GcmDismissClickListener(this));
		dialog = dialogBuilder.create();
		dialog.show();
		// The dialog closes only through its button or the key listener set next, not by touches
		// outside it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new GcmBackKeyListener(this));
	}

	/**
	 * Sends the acknowledgment when a connection comes up and then unregisters itself; a false
	 * status is ignored.
	 */
	private class ConnectionAvailableListener implements ConnectionListener {

		@Override
		public void onConnection(boolean status, BaseNetwork network) {
			if(status) {
				sendGcmAcknowledgment(getApplicationContext());
				unregisterConnectionListener();
			}
		}
	}

	void registerConnectionListener() {
		// Guard keeps a second listener from being registered while one is active.
		if (connectionListener != null)
			return;
		connectionListener = new ConnectionAvailableListener();
		ConnectionUtil.registerConnectionAvailableListener(connectionListener);
	}

	void unregisterConnectionListener() {
		// Passes the current listener, null if none is registered, then clears the slot.
		ConnectionUtil.unregisterConnectionAvailableListener(connectionListener);
		connectionListener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String message = extras.getString("message");
		String gcmTransactionId = extras.getString("job");
		// The job id is stored before the dialog shows, so the acknowledgment sent from onResume
		// or later can include it.
		ActiveProfileManager.getInstance(getApplicationContext()).storeGcmTransId(
						gcmTransactionId);
		showNotificationDialog(message);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the screen sends again while ids are still stored.
		if (ConnectionUtil.isMobileConnected() || ConnectionUtil.isWiFiConnected()) {
			sendGcmAcknowledgment(getApplicationContext());
		} else {
			registerConnectionListener();
		}
	}
}
