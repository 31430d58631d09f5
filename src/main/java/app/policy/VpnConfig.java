package app.policy;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The VPN part of the profile: whether the feature is on, whether the user may change the
 * connect level, the gateways, and the credentials of the OpenVPN connection (the CA and client
 * certificates and the client key, in PEM) with the domain sent to the gateway.
 * <p/>
 * Its file form (parse):
 * <pre>
 * &lt;VpnConfig featureEnabled="true" allowConnectLevelModify="true" domain="example.net"&gt;
 *   &lt;Gateway host="gw1.example.net" displayText="Frankfurt" country="DE" default="true"/&gt;
 *   &lt;CertificateAuthority&gt;-----BEGIN CERTIFICATE-----...&lt;/CertificateAuthority&gt;
 *   &lt;Certificate&gt;...&lt;/Certificate&gt;
 *   &lt;PrivateKey&gt;...&lt;/PrivateKey&gt;
 * &lt;/VpnConfig&gt;
 * </pre>
 */
public class VpnConfig {
	private final boolean featureEnabled;
	private final boolean allowConnectLevelModify;
	private final String domain;
	private final List<VpnHost> gateways;
	private final String certificateAuthority;
	private final String certificate;
	private final String privateKey;

	public VpnConfig(boolean featureEnabled, boolean allowConnectLevelModify, String domain, List<VpnHost> gateways,
			String certificateAuthority, String certificate, String privateKey) {
		this.featureEnabled = featureEnabled;
		this.allowConnectLevelModify = allowConnectLevelModify;
		this.domain = domain;
		this.gateways = Collections.unmodifiableList(new ArrayList<VpnHost>(gateways));
		this.certificateAuthority = certificateAuthority;
		this.certificate = certificate;
		this.privateKey = privateKey;
	}

	/**
	 * Reads the file form above. Missing attributes are false or null, missing elements null.
	 */
	public static VpnConfig parse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		boolean featureEnabled = false;
		boolean allowModify = false;
		String domain = null;
		List<VpnHost> gateways = new ArrayList<VpnHost>();
		String ca = null;
		String cert = null;
		String key = null;
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("VpnConfig")) {
				featureEnabled = Boolean.parseBoolean(parser.getAttributeValue(null, "featureEnabled"));
				allowModify = Boolean.parseBoolean(parser.getAttributeValue(null, "allowConnectLevelModify"));
				domain = parser.getAttributeValue(null, "domain");
			} else if (name.equals("Gateway")) {
				gateways.add(new VpnHost(parser.getAttributeValue(null, "host"),
						parser.getAttributeValue(null, "displayText"), parser.getAttributeValue(null, "country"),
						Boolean.parseBoolean(parser.getAttributeValue(null, "default"))));
			} else if (name.equals("CertificateAuthority")) {
				ca = parser.nextText().trim();
			} else if (name.equals("Certificate")) {
				cert = parser.nextText().trim();
			} else if (name.equals("PrivateKey")) {
				key = parser.nextText().trim();
			}
		}
		return new VpnConfig(featureEnabled, allowModify, domain, gateways, ca, cert, key);
	}

	public boolean isFeatureEnabled() {
		return featureEnabled;
	}

	public boolean allowConnectLevelModify() {
		return allowConnectLevelModify;
	}

	public List<VpnHost> getGatewayList() {
		return gateways;
	}

	/**
	 * The gateway marked default, else the first; null without gateways.
	 */
	public VpnHost getDefaultGateway() {
		for (VpnHost host : gateways) {
			if (host.isDefault()) {
				return host;
			}
		}
		return gateways.isEmpty() ? null : gateways.get(0);
	}

	public String getDomain() {
		return domain;
	}

	public String getCertificateAuthority() {
		return certificateAuthority;
	}

	public String getCertificate() {
		return certificate;
	}

	public String getPrivateKey() {
		return privateKey;
	}
}
