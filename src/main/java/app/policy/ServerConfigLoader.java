/*
 * Loads default server settings from the raw serverconfig resource at construction and answers URL
 * and ID queries from them. An optional override parser, set with setOverrideSettings, replaces a
 * URL only when its value is neither null nor empty. Profile and company IDs set through the
 * setters win over the defaults whenever they are non-null.
 */
package app.policy;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import de.telekom.gca.R;
import app.device.Logger2;
import app.device.StringUtils;

class ServerConfigLoader {
	private String logTag = "OM.ProfileBuilder";

	private Context context;

	private String companyId;
	private String profileId;

	private String cncServerPrefix = "@CNC_SERVER/";
	private String logAnalysisServerPrefix = "@LOG_ANALYSIS_SERVER/";

	private ServerConfigParser defaultSettings = new ServerConfigParser();
	private ServerConfigParser overrideSettings = null;

	public ServerConfigLoader(Context context) {
		this.context = context;
		loadConfig(context);
	}

	private String describeIds() {
		return " ProfileID = " + defaultSettings.getDefaultProfileID() + " CompanyID = " + defaultSettings.getDefaultCompanyID();
	}

	/**
	 * readServerConfig catches its own exceptions, so this catch only sees failures from building
	 * or logging the ID message.
	 */
	private void loadConfig(Context context) {
		try {
			readServerConfig(context);
			Logger2.v(logTag, describeIds());
		}
		catch (Exception e) {
			e.printStackTrace();
			Logger2.e(logTag, "Exception : " + e.getMessage());
		}
	}

	private void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				Logger2.e(logTag, "IOException: ", e.getMessage());
			}
		}
	}

	private void readServerConfig(Context context) {
		InputStream is = null;
		try {
			is = context.getResources().openRawResource(R.raw.serverconfig);
			defaultSettings.readXML(is);
		} catch (Exception e) {
			Logger2.e(logTag, "Exception: ", e.getMessage());
		}
		finally {
			closeQuietly(is);
		}
	}

	void setOverrideSettings(ServerConfigParser overrideConfig) {
		this.overrideSettings = overrideConfig;
	}

	public String getCncAckUrl() {
		// The default goes through null2Empty here and in getCncHelloUrl, while getLogServiceUrl
		// returns its default as it is.
		String cncAckUrl = StringUtils.null2Empty(defaultSettings.getCncAckURL());
		if (overrideSettings != null && !StringUtils.isNullOrEmpty(overrideSettings.getCncAckURL())) {
			cncAckUrl = overrideSettings.getCncAckURL();
		}
		return cncAckUrl; 
	}

	public String getCncHelloUrl() {
		String cncHelloUrl = StringUtils.null2Empty(defaultSettings.getCncHelloURL());
		if (overrideSettings != null && !StringUtils.isNullOrEmpty(overrideSettings.getCncHelloURL())) {
			cncHelloUrl = overrideSettings.getCncHelloURL();
		}
		return cncHelloUrl;
	}

	public String getCompanyID() {
		// Setting the company ID back to null makes this fall back to the resource default again.
		return (companyId != null) ? companyId : defaultSettings.getDefaultCompanyID();
	}

	public String getLogServiceUrl() {
		String logServiceUrl = defaultSettings.getLogServiceURL();
		if (overrideSettings != null && !StringUtils.isNullOrEmpty(overrideSettings.getLogServiceURL())) {
			logServiceUrl = overrideSettings.getLogServiceURL();
		}
		return logServiceUrl;
	}

	public String getProfileID() {
		return (profileId != null) ? profileId : defaultSettings.getDefaultProfileID();
	}

	public void setCompanyId(String companyId){
		this.companyId = companyId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

}
