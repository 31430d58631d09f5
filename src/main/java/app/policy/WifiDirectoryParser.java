/*
 * Reads a network directory XML stream event by event and writes one database record for each
 * Wi-Fi or Passpoint entry point. processXml clears the per-entry fields when an entry point opens
 * and reads its attributes. handleEndTag fills those fields from element text as each element
 * closes, using isCurrentPath to tell where in the tree it is. Closing an AuthProcedure stores an
 * EAP profile in profileMap under its name, and closing an entry point looks up its
 * AuthenticationMethod there, so procedures must come before the entries that use them. readXML
 * bumps the generation that is stamped on every record inserted in that pass.
 */
package app.policy;

import bradaren.CertKey;
import bradaren.CertificateKeyReader;
import app.core.database.ProfileDatabase;
import app.device.Logger2;
import app.device.StringUtils;
import passpoint.realm.CertificateChecker;
import passpoint.realm.CredentialNaiFormat;
import passpoint.realm.CredentialSource;
import passpoint.realm.RealmListCodec;
import passpoint.realm.SimpleNaiFormat;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * parser for WiFi directory
 */
public class WifiDirectoryParser extends XmlParserBase {
	/**
	 * Receives every finished record through insert; the shown code makes no other call on it.
	 */
	private ProfileDatabase profileDatabase;
	/**
	 * Element names used to build the path arrays below; nameTag and validateCertificateTag also
	 * serve as attribute names.
	 */
	private final String networkDirectoryTag;
	private final String wifiEntryPointTag;
	private final String passpointEntryPointTag;
	private final String broadcastTag;
	private final String securityTag;
	private final String keyValueTag;
	private final String prefixTag;
	private final String suffixTag;
	private final String authenticationMethodTag;
	private final String localContentUrlTag;
	private final String postConnectUrlTag;
	private final String useGatewayReturnedUrlTag;
	private final String authProcedureListTag;
	private final String authProcedureTag;
	private final String nameTag;
	private final String protocolTag;
	private final String authModeTag;
	private final String userTag;
	private final String credentialSourceTag;
	private final String accountTag;
	private final String outerTunnelTag;
	private final String innerTunnelTag;
	private final String definedCredentialSourceTag;
	private final String formatTag;
	private final String serverCertificateTag;
	private final String validateCertificateTag;
	private final String trustedCaListTag;
	private final String serverNameListTag;
	/**
	 * Compared case-insensitively with the ValidateCertificate attribute, and used both as the
	 * default Broadcast value and as the string written for a validating profile.
	 */
	private final String trueValue;
	private final String caTag;
	private final String inprTag;
	private final String fqdnTag;
	private final String supportedPrefixListTag;
	private final String supportedPrefixTag;
	private final String supportedSuffixListTag;
	private final String supportedSuffixTag;
	private final String commonRateSelectorTag;
	private final String iseelEnabledTag;
	private final String ssidMatchRegExpTag;
	private final String wildCardPatternTag;
	private final String userSpecifiedTag;

	/**
	 * Element paths from the document root, matched with isCurrentPath. Each wifi/passpoint pair
	 * routes its value into the same shared field.
	 */
	private final String[] wifiEntryPath;
	private final String[] passpointEntryPath;
	private final String[] wifiBroadcastPath;
	private final String[] passpointBroadcastPath;
	private final String[] wifiSecurityPath;
	private final String[] passpointSecurityPath;
	private final String[] wifiAuthMethodPath;
	private final String[] passpointAuthMethodPath;
	private final String[] wifiPrefixPath;
	private final String[] passpointPrefixPath;
	private final String[] wifiSuffixPath;
	private final String[] passpointSuffixPath;
	private final String[] passpointNaiRealmPath;
	private final String[] passpointRcoiPath;
	private final String[] wifiKeyValuePath;
	private final String[] wifiInprPath;
	private final String[] wifiUseGatewayUrlPath;
	private final String[] wifiLocalContentUrlPath;
	private final String[] wifiSsidMatchPath;
	private final String[] wifiWildCardPath;

	/**
	 * In the auth paths the null entry sits at the level of the element under Protocol, whose own
	 * tag name becomes the protocol when authProtocolPath closes.
	 */
	private final String[] authProcedurePath;
	private final String[] authProtocolPath;
	private final String[] authUserPath;
	private final String[] authOuterTunnelCredPath;
	private final String[] authOuterTunnelUserPath;
	private final String[] authInnerTunnelCredPath;
	private final String[] authServerCertPath;
	private final String[] authCaPath;
	private final String[] authServerNamePath;

	private final String[] wifiSupportedPrefixPath;
	private final String[] wifiSupportedSuffixPath;
	private final String[] wifiRateSelectorPath;
	private final String[] wifiIseelPath;

	/**
	 * Per-entry state: filled as elements close, cleared when an entry point opens, and written
	 * out when that entry point closes.
	 */
	private String ssid = null;
	private List<String> naiRealmList;
	private List<String> rcoiList;
	private String prefix = null;
	private String suffix = null;
	private String keyValue = null;
	private String security = null;
	private String authMethod = null;
	private String protocol;
	private String profileName;
	private CredentialNaiFormat outerTunnelFormat;
	private SimpleNaiFormat innerTunnelFormat;
	private String useGatewayUrl = null;
	private String localContentUrl = null;
	/**
	 * Default Broadcast value for an entry that has no Broadcast element.
	 */
	private String broadcastValue = "true";
	private String trustedCas = null;
	private String serverNames;
	private String caFileName;
	/**
	 * Joins repeated CA and server names; a followed by b gives "a|b".
	 */
	private char separator;
	private String validateCertificateAttr;
	private String userName;
	private String inprValue = null;
	private String fqdn;
	private boolean ssidMatchFlag = false;
	/**
	 * Incremented on each readXML call and stamped on every record, so records from separate
	 * passes carry different numbers.
	 */
	private int recordGeneration = 0;
	/**
	 * Counts the records inserted in the current pass; it is reset per readXML and logged at the
	 * end.
	 */
	private int recordCount = 0;
	private String directoryId = null;
	/**
	 * Folder that CA names are resolved against; set it through setCertificatePath before readXML.
	 */
	private String certificatePath = null;
	/**
	 * EAP profiles keyed by AuthProcedure Name. The map is never cleared, so profiles from an
	 * earlier readXML call are still found later.
	 */
	private HashMap<String, AuthConfig.EapConfig> profileMap = new HashMap<String, AuthConfig.EapConfig>();
	/**
	 * Built up with a leading comma while parsing; stripLeadingChar removes that comma before the
	 * insert.
	 */
	private String supportedPrefixes = "";
	private String supportedSuffixes = "";
	private String commonRateSelector = null;
	private String iseelEnabledValue = null;
	/**
	 * Created when SSIDMatchRegExp opens; each WildCardPattern value is added to it.
	 */
	private List<String> ssidMatchList = null;

	/**
	 * Stores the database and fills the constant tag names and paths; the certificate path and
	 * directory ID come from the setters.
	 */
	public WifiDirectoryParser(ProfileDatabase profileDatabase) {
		networkDirectoryTag = "NetworkDirectory";
		wifiEntryPointTag = "WifiEntryPoint";
		passpointEntryPointTag = "PasspointEntryPoint";
		broadcastTag = "Broadcast";
		securityTag = "Security";
		keyValueTag = "KeyValue";
		prefixTag = "Prefix";
		suffixTag = "Suffix";
		authenticationMethodTag = "AuthenticationMethod";
		localContentUrlTag = "LocalContentURL";
		postConnectUrlTag = "PostConnectURL";
		useGatewayReturnedUrlTag = "UseGatewayReturnedURL";
		authProcedureListTag = "AuthProcedureList";
		authProcedureTag = "AuthProcedure";
		nameTag = "Name";
		protocolTag = "Protocol";
		authModeTag = "AuthMode";
		userTag = "User";
		credentialSourceTag = "CredentialSource";
		accountTag = "Account";
		outerTunnelTag = "OuterTunnel";
		innerTunnelTag = "InnerTunnel";
		definedCredentialSourceTag = "DefinedCredentialSource";
		formatTag = "Format";
		serverCertificateTag = "ServerCertificate";
		validateCertificateTag = "ValidateCertificate";
		trustedCaListTag = "TrustedCAList";
		serverNameListTag = "ServerNameList";
		trueValue = "true";
		caTag = "CA";
		inprTag = "INPR";
		fqdnTag = "fqdn";
		supportedPrefixListTag = "SupportedPrefixList";
		supportedPrefixTag = "SupportedPrefix";
		supportedSuffixListTag = "SupportedSuffixList";
		supportedSuffixTag = "SupportedSuffix";
		commonRateSelectorTag = "CommonRateSelector";
		iseelEnabledTag = "ISEELEnabled";
		ssidMatchRegExpTag = "SSIDMatchRegExp";
		wildCardPatternTag = "WildCardPattern";
		userSpecifiedTag = "UserSpecified";
		wifiEntryPath = new String[] { networkDirectoryTag, wifiEntryPointTag };
		passpointEntryPath = new String[] { networkDirectoryTag,
				passpointEntryPointTag };
		wifiBroadcastPath = new String[] { networkDirectoryTag,
				wifiEntryPointTag, broadcastTag };
		passpointBroadcastPath = new String[] { networkDirectoryTag,
				passpointEntryPointTag, broadcastTag };
		wifiSecurityPath = new String[] { networkDirectoryTag,
				wifiEntryPointTag, securityTag };
		passpointSecurityPath = new String[] { networkDirectoryTag,
				passpointEntryPointTag, securityTag };
		wifiAuthMethodPath = new String[] { networkDirectoryTag,
				wifiEntryPointTag, authenticationMethodTag };
		passpointAuthMethodPath = new String[] { networkDirectoryTag,
				passpointEntryPointTag, authenticationMethodTag };
		wifiPrefixPath = new String[] { networkDirectoryTag, wifiEntryPointTag,
				prefixTag };
		passpointPrefixPath = new String[] { networkDirectoryTag,
				passpointEntryPointTag, prefixTag };
		wifiSuffixPath = new String[] { networkDirectoryTag, wifiEntryPointTag,
				suffixTag };
		passpointSuffixPath = new String[] { networkDirectoryTag,
				passpointEntryPointTag, suffixTag };
		// NAIRealm and RCOI are list items, so each closing item adds one value.
		passpointNaiRealmPath = new String[] { networkDirectoryTag,
				passpointEntryPointTag, "NAIRealmList", "NAIRealm" };
		passpointRcoiPath = new String[] { networkDirectoryTag,
				passpointEntryPointTag, "RCOIList", "RCOI" };
		wifiKeyValuePath = new String[] { networkDirectoryTag,
				wifiEntryPointTag, keyValueTag };
		wifiInprPath = new String[] { networkDirectoryTag, wifiEntryPointTag,
				inprTag };
		wifiUseGatewayUrlPath = new String[] { networkDirectoryTag,
				wifiEntryPointTag, postConnectUrlTag, useGatewayReturnedUrlTag };
		wifiLocalContentUrlPath = new String[] { networkDirectoryTag,
				wifiEntryPointTag, postConnectUrlTag, localContentUrlTag };
		wifiSsidMatchPath = new String[] { networkDirectoryTag,
				wifiEntryPointTag, ssidMatchRegExpTag };
		wifiWildCardPath = new String[] { networkDirectoryTag,
				wifiEntryPointTag, ssidMatchRegExpTag, wildCardPatternTag };
		authProcedurePath = new String[] { networkDirectoryTag,
				authProcedureListTag, authProcedureTag };
		authProtocolPath = new String[] { networkDirectoryTag,
				authProcedureListTag, authProcedureTag, protocolTag, null };
		authUserPath = new String[] { networkDirectoryTag,
				authProcedureListTag, authProcedureTag, protocolTag, null,
				authModeTag, userTag, credentialSourceTag, accountTag };
		// The outer tunnel is either a defined credential format or a user-specified value;
		// whichever element closes last sets outerTunnelFormat.
		authOuterTunnelCredPath = new String[] { networkDirectoryTag,
				authProcedureListTag, authProcedureTag, protocolTag, null,
				authModeTag, userTag, outerTunnelTag,
				definedCredentialSourceTag, formatTag };
		authOuterTunnelUserPath = new String[] { networkDirectoryTag,
				authProcedureListTag, authProcedureTag, protocolTag, null,
				authModeTag, userTag, outerTunnelTag, userSpecifiedTag };
		authInnerTunnelCredPath = new String[] { networkDirectoryTag,
				authProcedureListTag, authProcedureTag, protocolTag, null,
				authModeTag, userTag, innerTunnelTag,
				definedCredentialSourceTag, formatTag };
		authServerCertPath = new String[] { networkDirectoryTag,
				authProcedureListTag, authProcedureTag, protocolTag, null,
				serverCertificateTag };
		authCaPath = new String[] { networkDirectoryTag, authProcedureListTag,
				authProcedureTag, protocolTag, null, serverCertificateTag,
				trustedCaListTag, caTag };
		authServerNamePath = new String[] { networkDirectoryTag,
				authProcedureListTag, authProcedureTag, protocolTag, null,
				serverCertificateTag, serverNameListTag, nameTag };
		wifiSupportedPrefixPath = new String[] { networkDirectoryTag,
				wifiEntryPointTag, supportedPrefixListTag, supportedPrefixTag };
		wifiSupportedSuffixPath = new String[] { networkDirectoryTag,
				wifiEntryPointTag, supportedSuffixListTag, supportedSuffixTag };
		wifiRateSelectorPath = new String[] { networkDirectoryTag,
				wifiEntryPointTag, commonRateSelectorTag };
		wifiIseelPath = new String[] { networkDirectoryTag, wifiEntryPointTag,
				iseelEnabledTag };
		this.profileDatabase = profileDatabase;
		separator = '|';
	}
	
	/**
	 * Drops the whole leading run of ch, not just one character: ",,a,b" becomes "a,b", and an
	 * empty string or a string made only of ch becomes empty.
	 */
	private String stripLeadingChar(String data, char ch) {
		StringBuilder sb = new StringBuilder(data);
		int pos = 0;
		while (pos < sb.length()) {
			if (sb.charAt(pos) == ch) {
				++pos;
			} else {
				break;
			}
		}
		return sb.substring(pos, sb.length());
	}

	/**
	 * Maps a CA name to a file under certificatePath. Returns null if the canonical path lies
	 * outside that folder or cannot be resolved; for example, "../x.pem" gives null.
	 */
	private File resolveCertificateFile(String name) {
		File base = new File(certificatePath + "/");
		File file = new File(certificatePath + "/" + name);
		try {
			String basePath = base.getCanonicalPath();
			// Appending the separator stops a sibling such as /certs2/x.pem from passing the
			// prefix test against the base /certs.
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			if (!file.getCanonicalPath().startsWith(basePath)) {
				return null;
			}
		} catch (IOException ex) {
			return null;
		}
		return file;
	}
	
	/**
	 * Writes the finished Passpoint entry. If authMethod names a stored profile, the profile
	 * supplies the method, protocol, tunnel formats, joined CAs and server names, validation flag
	 * and account. Otherwise those values stay as they were reset when the entry opened, and
	 * isValidateCa and account stay null.
	 */
	private void commitRecord() {
        // get auth config for passpoint entry point
        AuthConfig.EapConfig eapConfig = profileMap.get(authMethod);
        String isValidateCa = null;
        String account = null;
        if (eapConfig != null) {
            authMethod = eapConfig.getAuthenticationMethod();
            protocol = eapConfig.getProtocol();
            innerTunnelFormat = eapConfig
                   .getInnerTunnelFormat();
            outerTunnelFormat = eapConfig
                   .getOuterTunnelFormat();
            trustedCas = eapConfig.getConcatenatedTrustedCAs();
            serverNames = eapConfig.getConcatenatedServerNames();
            isValidateCa = eapConfig.getIsValidateServerCertificate() ? trueValue
                     : "false";
            account = eapConfig.getAccount();
        }
        
        // Turns the ",a,b" built up while parsing into "a,b".
        supportedPrefixes = stripLeadingChar(supportedPrefixes, ',');
        supportedSuffixes = stripLeadingChar(supportedSuffixes, ',');

        String innerTunnelValue = null;
        if (innerTunnelFormat != null) {
           innerTunnelValue = innerTunnelFormat.getValue();
        }
        
        String outerTunnelValue = null;
        String outerTunnelType = null;
        if (outerTunnelFormat != null) {
           outerTunnelValue = outerTunnelFormat.getValue();
           CredentialSource outerTunnelCredential = outerTunnelFormat
                 .getCredentialType();
           outerTunnelType = outerTunnelCredential.toString();
        }
        
        // The realm and RCOI lists stay null when the entry had no such elements, so null is
        // passed rather than an empty serialization.
        RealmListCodec codec = new RealmListCodec();
        String serializedNaiRealmList = null;
        if (naiRealmList != null) {
           serializedNaiRealmList = codec.serializeNAIRealmList(naiRealmList);
        }
        
        String serializedRcoiList = null;
        if (rcoiList != null) {
           serializedRcoiList = codec.serializeRCOIList(rcoiList);
        }
        
        // insert a record into database
        Logger2.i("OM.DirectoryParser", "create passpoint record");
        // Unlike the Wi-Fi branch, this passes empty CA certificate content and adds the fqdn
        // attribute plus the serialized realm and RCOI lists.
        profileDatabase
           .insert(recordGeneration, ssid, prefix, suffix, authMethod,
                 security, keyValue, directoryId, protocol,
                 innerTunnelValue, outerTunnelValue, outerTunnelType, "",
                 isValidateCa, useGatewayUrl, localContentUrl, inprValue,
                 supportedPrefixes, supportedSuffixes, commonRateSelector,
                 iseelEnabledValue, ssidMatchFlag, ssidMatchList,
                 broadcastValue,
                 serverNames, trustedCas, account, fqdn,
                 serializedNaiRealmList, serializedRcoiList);
        recordCount++;
	}
	
	/**
	 * Acts on each closing element by its path. Leaf elements store their text in per-entry or
	 * per-procedure fields, and closing an AuthProcedure or an entry point turns those fields into
	 * a profile or a database row. The branches are exclusive, so at most one runs per tag.
	 */
	private void handleEndTag(XmlPullParser parser) throws IOException {
		if (parser.getName() != null) {
			if (isCurrentPath(authProcedurePath)) {
				boolean validateAuthServerCert = false;
				// Validation is turned on only by a ValidateCertificate attribute equal to "true"
				// in any letter case; a missing attribute leaves it off.
				if (validateCertificateAttr != null && validateCertificateAttr.equalsIgnoreCase(trueValue)) {
					validateAuthServerCert = true;
				}
				AuthConfig.EapConfig tempEapConfig = new AuthConfig.EapConfig(userName, protocol, profileName,
						innerTunnelFormat, outerTunnelFormat, serverNames,
						trustedCas, caFileName, validateAuthServerCert);
				// Validation is kept only if CertificateChecker finds the trusted CAs, so a
				// profile naming absent certificates is stored with validation off.
				if (validateAuthServerCert) {
					boolean certExist = CertificateChecker.isCertExist(tempEapConfig.getTrustedCAList());
					tempEapConfig.setValidateServerCertificate(certExist);
				}
				// A repeated Name replaces the earlier profile. A missing Name is stored under the
				// null key, which an entry without AuthenticationMethod then matches.
				profileMap.put(profileName, tempEapConfig);
				// Clears the per-procedure fields so the next AuthProcedure starts empty;
				// profileName is replaced at the next AuthProcedure start tag.
				protocol = null;
				innerTunnelFormat = null;
				outerTunnelFormat = null;
				caFileName = null;
				serverNames = null;
				trustedCas = null;
				validateCertificateAttr = null;
				userName = null;
			} else if (isCurrentPath(authOuterTunnelCredPath)) {
				// A DefinedCredentialSource format and a UserSpecified value both become
				// outerTunnelFormat, differing only in the credential source recorded.
				outerTunnelFormat = new CredentialNaiFormat(
						CredentialSource.DEFINED_SOURCE, getText());
			} else if (isCurrentPath(authOuterTunnelUserPath)) {
				outerTunnelFormat = new CredentialNaiFormat(
						CredentialSource.USER_SPECIFIED, getText());
			} else if (isCurrentPath(authInnerTunnelCredPath)) {
				innerTunnelFormat = new SimpleNaiFormat(getText());
			} else if (isCurrentPath(authCaPath)) {
				// A name that resolves to an existing file in the certificate folder becomes
				// caFileName, with the last such name winning. Any other name is appended to
				// trustedCas.
				String caName = getText();
				File file = resolveCertificateFile(caName);
				if (file != null && file.exists()) {
					caFileName = caName;
				} else {
					trustedCas = trustedCas == null ? caName : new StringBuffer(trustedCas)
							.append(separator).append(caName).toString();
				}
			} else if (isCurrentPath(authUserPath)) {
				userName = getText();
			} else if (isCurrentPath(authProtocolPath)) {
				// Records the tag name itself, not its text, as the protocol.
				protocol = parser.getName();
			} else if (isCurrentPath(wifiPrefixPath) || isCurrentPath(passpointPrefixPath) ) {
				prefix = getText();
			} else if (isCurrentPath(wifiSuffixPath) || isCurrentPath(passpointSuffixPath)) {
				suffix = getText();
			} else if (isCurrentPath(wifiKeyValuePath)) {
				keyValue = getText();
			} else if (isCurrentPath(wifiSecurityPath) || isCurrentPath(passpointSecurityPath)) {
				security = getText();
			} else if (isCurrentPath(wifiAuthMethodPath) || isCurrentPath(passpointAuthMethodPath)) {
				authMethod = getText();
			} else if (isCurrentPath(wifiLocalContentUrlPath)) {
				localContentUrl = getText();
			} else if (isCurrentPath(wifiUseGatewayUrlPath)) {
				useGatewayUrl = getText();
			} else if (isCurrentPath(wifiInprPath)) {
				inprValue = getText();
			} else if (isCurrentPath(wifiSupportedPrefixPath)) {
				// Each SupportedPrefix adds ",value", so a followed by b gives ",a,b"; the leading
				// comma is stripped when the record is written.
				supportedPrefixes = supportedPrefixes + "," + getText();
			} else if (isCurrentPath(passpointNaiRealmPath)) {
				// Created lazily so an entry without NAIRealm elements keeps a null list.
				if (naiRealmList == null) {
					naiRealmList = new ArrayList<String>();
				}
				naiRealmList.add(getText());
			} else if (isCurrentPath(passpointRcoiPath)) {
				if (rcoiList == null) {
					rcoiList = new ArrayList<String>();
				}
				rcoiList.add(getText());
			} else if (isCurrentPath(wifiSupportedSuffixPath)) {
				supportedSuffixes = supportedSuffixes + "," + getText();
			} else if (isCurrentPath(wifiRateSelectorPath)) {
				commonRateSelector = getText();
			} else if (isCurrentPath(wifiWildCardPath)) {
				// This local variable shadows the ssid field, which keeps the entry's attribute
				// value. Empty or missing patterns are skipped; others are trimmed and added to
				// the list that SSIDMatchRegExp created.
				String ssid = getText();
				if (StringUtils.isNullOrEmpty(ssid)) {
					return;
				}
				ssid = ssid.trim();
				ssidMatchList.add(ssid);
			} else if (isCurrentPath(wifiIseelPath)) {
				iseelEnabledValue = getText();
				iseelEnabledValue = iseelEnabledValue.trim();
			} else if (isCurrentPath(authServerNamePath)) {
				String name = getText();
				// Server names join like CAs; for example, x then y gives "x|y".
				serverNames = (serverNames == null) ? name : new StringBuffer(
						serverNames).append(separator).append(name).toString();
			} else if (isCurrentPath(wifiBroadcastPath) || isCurrentPath(passpointBroadcastPath)) {
				broadcastValue = getText();
			} else if (isCurrentPath(wifiEntryPath)) {
				// get auth config for wifi entry point
				AuthConfig.EapConfig eapConfig = profileMap.get(authMethod);
				// As in commitRecord, the profile named by authMethod overrides the entry's auth
				// fields. In addition, a validating profile with a CA file has that certificate
				// read and stored as text.
				String isValidateCa = null;
				String caCertificateContent = "";
				String account = null;
				boolean certReadFailed = false;
				if (eapConfig != null) {
					authMethod = eapConfig.getAuthenticationMethod();
					protocol = eapConfig.getProtocol();
					innerTunnelFormat = eapConfig.getInnerTunnelFormat();
					outerTunnelFormat = eapConfig.getOuterTunnelFormat();
					trustedCas = eapConfig.getConcatenatedTrustedCAs();
					serverNames = eapConfig.getConcatenatedServerNames();
					isValidateCa = eapConfig.getIsValidateServerCertificate() ? trueValue
							: "false";
					account = eapConfig.getAccount();
					// Certificate content is read only when the profile validates and names a CA
					// file; otherwise an empty string is stored.
					if (eapConfig.getIsValidateServerCertificate()) {
						String cafileName = eapConfig.getCaFileName();
						if (!StringUtils.isNullOrEmpty(cafileName)) {
							CertKey keyinfo = null;
							try {
								File caFile = resolveCertificateFile(cafileName);
								// A name that escapes the certificate folder is handled like a
								// read failure: it is logged, caught just below, and leaves the
								// content empty.
								if (caFile == null) {
									throw new IOException("certificate " + cafileName + " is outside the certificate folder");
								}
								keyinfo = CertificateKeyReader.getKey(caFile);
							} catch (IOException ex) {
								Logger2.i("OM.DirectoryParser", "IOException found: " + ex.getMessage());
								certReadFailed = true;
							}
							// A reader that returns null without throwing is handled differently:
							// the IOException thrown here leaves handleEndTag, so this entry is
							// not inserted.
							if (!certReadFailed) {
								if (keyinfo == null) {
									throw new IOException("certificate " + cafileName + " not found");
								}

								caCertificateContent = keyinfo.toCanonicalString();
							}
						}
					}
				}
				
				// Same normalization as in commitRecord. The insert below then passes null for
				// fqdn, NAI realm and RCOI, which only Passpoint records fill.
				supportedPrefixes = stripLeadingChar(supportedPrefixes, ',');
				supportedSuffixes = stripLeadingChar(supportedSuffixes, ',');
				String innerTunnelValue = null;
				if (innerTunnelFormat != null) {
					innerTunnelValue = innerTunnelFormat.getValue();
				}
				String outerTunnelValue = null;
				String outerTunnelType = null;
				if (outerTunnelFormat != null) {
					outerTunnelValue = outerTunnelFormat.getValue();
					CredentialSource outerTunnelCredential = outerTunnelFormat.getCredentialType();
					outerTunnelType = outerTunnelCredential.toString();
				}

				// insert a record into database
				profileDatabase.insert(recordGeneration, ssid, prefix, suffix, authMethod, security, keyValue,
						directoryId, protocol, innerTunnelValue, outerTunnelValue, outerTunnelType,
						caCertificateContent, isValidateCa, useGatewayUrl, localContentUrl, inprValue,
						supportedPrefixes, supportedSuffixes, commonRateSelector, iseelEnabledValue, ssidMatchFlag, ssidMatchList,
						broadcastValue, serverNames, trustedCas, account, null, null, null);
				recordCount++;
			} else if (isCurrentPath(passpointEntryPath)) {
				// Passpoint entries are written through commitRecord, which does not read
				// certificate files.
				commitRecord();
			}
		}
	}

	/**
	 * Handles one pull-parser event. Start tags reset state or read attributes, end tags go to
	 * handleEndTag, other event types are ignored, and the method always returns true.
	 */
	@Override
	protected boolean processXml(XmlPullParser parser) throws IOException, XmlPullParserException {
		boolean continueReading = true;
		switch (parser.getEventType()) {
		case XmlPullParser.START_TAG:
			// Entry points are recognized by tag name alone, at any depth, and clear every
			// per-entry field before their children are read.
			if (parser.getName().equals(wifiEntryPointTag)) {
				ssid = null;
				naiRealmList = null;
				rcoiList = null;
				prefix = null;
				suffix = null;
				keyValue = null;
				security = null;
				authMethod = null;
				protocol = null;
				innerTunnelFormat = null;
				outerTunnelFormat = null;
				trustedCas = null;
				serverNames = null;
				caFileName = null;
				validateCertificateAttr = null;
				useGatewayUrl = null;
				localContentUrl = null;
				inprValue = null;
				supportedPrefixes = "";
				supportedSuffixes = "";
				// Default used when the entry has no CommonRateSelector element.
				commonRateSelector = "*";
				iseelEnabledValue = null;
				ssidMatchFlag = false;
				ssidMatchList = null;
				broadcastValue = trueValue;
				userName = null;

				if (parser.getAttributeCount() >= 0) {
					// getAttributeValue returns null when the ssid attribute is absent, so the
					// record then has a null ssid.
					ssid = parser.getAttributeValue(null, "ssid");
				}
			} else if (parser.getName().equals(passpointEntryPointTag)) {
				// Every field commitRecord writes is reset so nothing leaks from the previous entry.
				fqdn = null;
				ssid = null;
				keyValue = null;
				serverNames = null;
				caFileName = null;
				useGatewayUrl = null;
				localContentUrl = null;
				inprValue = null;
				ssidMatchFlag = false;
				ssidMatchList = null;
				naiRealmList = null;
				rcoiList = null;
				prefix = null;
				suffix = null;
				security = null;
				authMethod = null;
				protocol = null;
				innerTunnelFormat = null;
				outerTunnelFormat = null;
				trustedCas = null;
				validateCertificateAttr = null;
				supportedPrefixes = "";
				supportedSuffixes = "";
				commonRateSelector = "*";
				iseelEnabledValue = null;
				broadcastValue = trueValue;
				userName = null;

				// The fqdn attribute is read the same way, giving null when it is absent.
				fqdn = parser.getAttributeValue(null, "fqdn");
			} else if (isCurrentPath(authProcedurePath)) {
				// The Name attribute becomes the key for the profile stored when this
				// AuthProcedure closes.
				profileName = parser.getAttributeValue(null, nameTag);
			} else if (isCurrentPath(authServerCertPath)) {
				// Read at the start tag and used when the enclosing AuthProcedure closes.
				validateCertificateAttr = parser.getAttributeValue(null, validateCertificateTag);
			} else if (isCurrentPath(wifiSsidMatchPath)) {
				// Opening SSIDMatchRegExp marks the entry as pattern-matched and creates the list
				// that the WildCardPattern end tags add to.
				ssidMatchFlag = true;
				ssidMatchList = new ArrayList<String>();
			}
			break;
		case XmlPullParser.END_TAG:
			handleEndTag(parser);
			break;
		}
		return continueReading;
	}

	@Override
	public void readXML(InputStream input) throws IOException {
		++recordGeneration;
		recordCount = 0;
		try {
			super.readXML(input);
		} catch (IOException ex) {
			Logger2.e("OM.DirectoryParser", ex.getMessage());
			throw ex;
		} catch (Exception ex) {
			Logger2.e("OM.DirectoryParser", ex.getMessage());
		}
		Logger2.i("OM.DirectoryParser", String.format("loaded %d records", recordCount));
	}

	/**
	 * CA names in AuthProcedure elements and profiles are resolved against this folder.
	 */
	public void setCertificatePath(String path) {
		certificatePath = path;
	}

	/**
	 * Stamped on every record inserted afterwards, Wi-Fi and Passpoint alike.
	 */
	public void setDirectoryID(String directoryId) {
		this.directoryId = directoryId;
	}
}
