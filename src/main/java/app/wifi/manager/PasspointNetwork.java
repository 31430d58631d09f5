package app.wifi.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.hotspot2.PasspointConfiguration;
import android.net.wifi.hotspot2.pps.Credential;
import android.net.wifi.hotspot2.pps.HomeSp;
import android.os.Build;

import app.core.database.ProfileDatabase;
import app.device.StringUtils;
import app.policy.AuthConfig;

import com.sollevel.auth.NaiCredentialBuilder;

import connection.Credentials;

import java.util.List;

/**
 * A Passpoint entry of the network directory, known by the FQDN of its home service provider.
 */
public class PasspointNetwork extends WifiNetwork implements PasspointConfigBuilder {

	private final String fqdn;
	private final List<String> naiRealms;
	private final List<String> rcois;
	private String eapInnerIdentity;

	public PasspointNetwork(String fqdn, List<String> naiRealms, List<String> rcois) {
		super("", "", "", 0, 0d, "EAP");
		this.fqdn = fqdn;
		this.naiRealms = naiRealms;
		this.rcois = rcois;
		setPasspointFQDN(fqdn);
	}

	/**
	 * Takes the directory record that the directory lists under this entry's FQDN.
	 */
	public void loadPasspointDirectoryRecord(Context context) {
		AuthConfig record = ProfileDatabase.getInstance(context).lookup(fqdn);
		if (record != null) {
			authConfig = record;
		}
	}

	@Override
	public NaiCredentialBuilder getCurrentAuthRecord() {
		NaiCredentialBuilder builder = super.getCurrentAuthRecord();
		if (builder == null && authConfig != null) {
			builder = new NaiCredentialBuilder(authConfig);
		}
		return builder;
	}

	@Override
	public void setEapInnerIdenity(String identity) {
		super.setEapInnerIdenity(identity);
		this.eapInnerIdentity = identity;
	}

	/**
	 * The home SP is this entry's FQDN under the given friendly name, with the entry's roaming
	 * consortium OIs (hex) and its further NAI realms as other home partners; the credential is a
	 * user name and password one (EAP-TTLS with MSCHAPv2) in the entry's first NAI realm (the FQDN
	 * when it lists none), with the resolved inner identity as user name when there is one.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	@Override
	public boolean createPasspointConfiguration(PasspointConfiguration ppConfig, Credentials creds, String entNameValue) {
		if (StringUtils.isNullOrEmpty(fqdn) || creds == null) {
			return false;
		}
		String user = !StringUtils.isNullOrEmpty(eapInnerIdentity) ? eapInnerIdentity : creds.getUsername();
		if (StringUtils.isNullOrEmpty(user) || StringUtils.isNullOrEmpty(creds.getPassword())) {
			return false;
		}
		HomeSp homeSp = new HomeSp();
		homeSp.setFqdn(fqdn);
		homeSp.setFriendlyName(entNameValue);
		long[] ois = new long[rcois.size()];
		for (int i = 0; i < ois.length; i++) {
			ois[i] = Long.parseLong(rcois.get(i).trim(), 16);
		}
		homeSp.setRoamingConsortiumOis(ois);
		if (naiRealms.size() > 1) {
			homeSp.setOtherHomePartners(naiRealms.subList(1, naiRealms.size()).toArray(new String[0]));
		}
		ppConfig.setHomeSp(homeSp);

		Credential.UserCredential userCredential = new Credential.UserCredential();
		userCredential.setUsername(user);
		userCredential.setPassword(android.util.Base64.encodeToString(creds.getPassword().getBytes(),
				android.util.Base64.NO_WRAP));
		userCredential.setEapType(21); // EAP-TTLS
		userCredential.setNonEapInnerMethod("MS-CHAP-V2");
		Credential credential = new Credential();
		credential.setRealm(naiRealms.isEmpty() ? fqdn : naiRealms.get(0));
		credential.setUserCredential(userCredential);
		ppConfig.setCredential(credential);
		return true;
	}

	@Override
	public String toString() {
		return "Passpoint(" + fqdn + ")";
	}
}
