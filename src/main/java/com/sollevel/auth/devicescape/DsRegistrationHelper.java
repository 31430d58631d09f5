/*
 * Sends the device registration data to a registration server and reports the outcome through a
 * callback. getJSONObjectForDSReg turns a DsRegData into a JSON body, and registerDSUsingAs posts
 * that body to the URL supplied by DirectoryManager. The post goes through an inner client that
 * adds the ACA key header and a JSON content type, and that keeps the body, which holds the email
 * and password, out of the logs. The client reads the status and body as soon as the send call
 * returns and parses the reply. The parsed result reaches the callback, so registerCallback has to
 * be called before registerDSUsingAs.
 */
package com.sollevel.auth.devicescape;

import android.content.Context;
import android.content.res.Resources;

import app.core.AppStrings;
import app.device.AppConstants;
import app.device.StringUtils;
import app.http.HttpCallback;
import app.http.HttpRequestSender;
import net.ralmero.HttpResponse2;
import app.policy.DirectoryManager;
import app.policy.DsRegisterResponseParser;

import com.sollevel.jsonlog.logger.JsonLogger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Helper class for DS Registration
 *
 */
public class DsRegistrationHelper {
	
	/**
	 * Set only by registerCallback; while it is null, a parsed result is dropped without notice.
	 */
	private DsRegistrationCallback callback;
	
	public interface DsRegistrationCallback {
		public void onDSRegistrationCallback(boolean success);
	}
	
	/**
	 * Exactly one key field is sent: dsRegEncKey when encKey is non-empty, otherwise dsRegKey.
	 * org.json removes a key when it is put with a null value, so null fields do not appear in the
	 * body. On a JSONException the object is returned with whatever fields were added before the
	 * failure.
	 */
	public JSONObject getJSONObjectForDSReg(DsRegData data) {
		JSONObject json = new JSONObject();
		try {
			json.put("dsRegType", data.type);
			json.put("dsRegUuid", data.uuid);
			if (!StringUtils.isNullOrEmpty(data.encKey)) {
				json.put("dsRegEncKey", data.encKey);
			} else {
				json.put("dsRegKey", data.key);
			}
			json.put("dsRegLocale", data.locale);
			json.put("dsRegModel", data.model);
			json.put("dsRegSig", data.signature);
			json.put("dsRegCountryCode", data.countryCode);
			json.put("dsRegEmail", data.email);
			json.put("dsRegPassword", data.password);
			
		} catch (JSONException je) {
			JsonLogger.e("OM.DSRegistrationHelper", "Exception:", je.getMessage());
		}
		return json;
	}
	
	public void registerCallback(DsRegistrationCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Returns -1 without sending when the URL is null or empty. Otherwise it returns 1 once the
	 * send and the response handling have finished, whatever the server answered, so the real
	 * registration result is known only through the callback.
	 */
	public int registerDSUsingAs(Context context, DsRegData data) {
		
		String url = DirectoryManager.getInstance(context).getDSRegistrationUrl();
		
		if (StringUtils.isNullOrEmpty(url)) {
			JsonLogger.e("OM.DSRegistrationHelper", "Invalid DSRegistration URL. registration aborted");
			return -1;
		}
		
		JsonLogger.i("OM.DSRegistrationHelper", "Registering DS");
		JsonLogger.d("OM.DSRegistrationHelper", "Registration data:uuid=", data.uuid,",type=",data.type,"locale=",data.locale,",model=",data.model);
		
		String postData = getJSONObjectForDSReg(data).toString();
		DsRegistrationHttpClient httpClient = new DsRegistrationHttpClient(AppConstants.WEB_URL, context);
		httpClient.sendHttpRequest(url, 1, postData, true);
			
		// return 1 if request is sent successfully
		return 1;
	}
	
	private class DsRegistrationHttpClient implements HttpCallback {

		HttpRequestSender httpClient = null;

		/**
		 * Every request from this client carries this header, set to the aca_key_value string
		 * resource.
		 */
		private final String headerName = "X-OM-ACA-Key";
		private final String acaKeyValue;

		public DsRegistrationHttpClient(String webUrl, Context context) {
			Resources resources = context.getResources();
			acaKeyValue = resources.getString(AppStrings.aca_key_value);
			httpClient = new HttpRequestSender(this, webUrl);
			httpClient.setHeader(headerName, acaKeyValue);
			// content type should be application/json
			httpClient.setContentType("application/json");
			// Do not log post data, it contains email/password
			httpClient.setLogPostData(false);
		}

		@Override
		public void httpInterfaceCallback(HttpResponse2 response) {
		}
		
		/**
		 * Success needs a non-empty status and a non-empty error code, where the status equals
		 * "OK" ignoring case and the code is exactly "0". For example, status "ok" with code "0"
		 * gives true, and status "OK" with an empty code gives false. If parsing throws, the
		 * callback is not called at all.
		 */
		private synchronized void parseResponse(String rspData) {
			String status, errmsg, errcode;
			DsRegisterResponseParser xmlparser = new DsRegisterResponseParser();
			try {
				JsonLogger.i("OM.DSRegistrationHelper",rspData);
				InputStream inputStream = new ByteArrayInputStream(
						rspData.getBytes());
				xmlparser.readXML(inputStream);
				status = xmlparser.getResponseStatus();
				errmsg = xmlparser.getResponseErrMsg();
				errcode = xmlparser.getResponseErrCode();
				JsonLogger.i("OM.DSRegistrationHelper", "Response Data: Status=",status," Msg=",errmsg," ,Code=", errcode);
				boolean success = false;
				if ((!StringUtils.isNullOrEmpty(errcode)) &&
						(!StringUtils.isNullOrEmpty(status))) {
					if ((status.compareToIgnoreCase("OK") == 0) && (errcode.compareToIgnoreCase("0") == 0)) {
						success = true;
					}
				}
				if (callback != null) {
					callback.onDSRegistrationCallback(success);
				}
			} catch (Exception e) {
				JsonLogger.e("OM.DSRegistrationHelper",e.getMessage());
			}
		}

		private void parseResponseSafely(String rspData) {
			try {
				parseResponse(rspData);
			} catch (Exception exception) {
				JsonLogger.e("OM.DSRegistrationHelper", exception.getMessage());
				// Un-handled exception occurred, so rather then crashing and bringing
				// down the entire app, it is better to just catch and eat the exception.
				// This is required to keep App running.
			}
		}
		
		/**
		 * The callback can only be reached on HTTP 200; any other status code is just logged and
		 * leaves the callback uncalled.
		 */
		public void processResponse() {
			if (httpClient.getStatusCode() == 200) {
				try {
					parseResponseSafely(httpClient.getResponseData());
				} catch (SecurityException secEx) {
					JsonLogger.e("OM.DSRegistrationHelper", String.format("SecurityException %s",secEx.getMessage()));
				}
				JsonLogger.i("OM.DSRegistrationHelper", "Successfully processed response from Activation server");
			} else {
				JsonLogger.i("OM.DSRegistrationHelper", "Failed to process response from Activation server");
			}
		}
		
		public void sendHttpRequest(String webUrl, int method, String postData,
			boolean overwritePost) {
			// post data holds email/password, so it is not logged
			JsonLogger.v("OM.DSRegistrationHelper", "Sending DSReg Post Data");
			httpClient.sendHttpRequest(webUrl, method, postData, overwritePost,
					20);
			// Runs straight after the send returns and reads the status code and body from the
			// same sender.
			processResponse();
		}

	}
	
}
