package app.device;

import app.policy.DirectoryManager;

/**
 * Builds a network access identifier from an auth format and the user's credentials. The format
 * names its parts either as the directory writes them (&lt;Prefix&gt;, Username, Domain) or in
 * the normalized form (%a, %u, %d); e.g. "%a%u@%d" with prefix "P/", user "joe" and domain
 * "example.net" gives "P/joe@example.net".
 */
public class NaiBuilder {
    private String authFormat;
    private String customerPrefix = "";
    private String userName = "";
    private String domain = "";
    private String eccUserName;
    private String providerPrefix = "";
    private String providerSuffix = "";
    private String uniqueSID;
    private boolean networkUSIDEnabled;
    private boolean iSEELEnabled;
    private boolean dynPasswordAuthEnabled;

    private static String empty(String s) {
        return s == null ? "" : s;
    }

    public void setAuthFormat(String authFormat) {
        this.authFormat = authFormat;
    }

    public void setCustomerPrefix(String customerPrefix) {
        this.customerPrefix = empty(customerPrefix);
    }

    public void setDomain(String domain) {
        this.domain = empty(domain);
    }

    /**
     * Dynamic passwords change the password only; the NAI keeps its form.
     */
    public void setDynPasswordAuthEnabled(boolean dynPasswordAuthEnabled) {
        this.dynPasswordAuthEnabled = dynPasswordAuthEnabled;
    }

    public void setEccUserName(String eccUserName) {
        this.eccUserName = eccUserName;
    }

    public void setNetworkUSIDEnabled(boolean networkUSIDEnabled) {
        this.networkUSIDEnabled = networkUSIDEnabled;
    }

    public void setProviderPrefix(String providerPrefix) {
        this.providerPrefix = empty(providerPrefix);
    }

    public void setProviderSuffix(String providerSuffix) {
        this.providerSuffix = empty(providerSuffix);
    }

    public void setUniqueSID(String uniqueSID) {
        this.uniqueSID = uniqueSID;
    }

    public void setUserName(String userName) {
        this.userName = empty(userName);
    }

    public void setiSEELEnabled(boolean iSEELEnabled) {
        this.iSEELEnabled = iSEELEnabled;
    }

    /**
     * Without a format of its own the builder takes the profile's auth format, and without that
     * "%a%u@%d". With ISEEL the encrypted user name stands for the user name. A missing domain
     * drops the '@' before it. The provider prefix and suffix wrap the result, and with USID
     * enabled the unique session id leads it.
     */
    public String naiString(DirectoryManager dm) {
        String format = authFormat;
        if (StringUtils.isNullOrEmpty(format) && dm != null) {
            format = dm.getAuthFormat("");
        }
        if (StringUtils.isNullOrEmpty(format)) {
            format = "%a%u@%d";
        }
        format = format.replaceAll("<Prefix>|<prefix>", "%a").replaceAll("Username|username", "%u")
                .replaceAll("Domain|domain", "%d");
        if (domain.length() == 0) {
            format = format.replace("@%d", "");
        }
        String user = (iSEELEnabled && !StringUtils.isNullOrEmpty(eccUserName)) ? eccUserName : userName;
        StringBuilder nai = new StringBuilder();
        if (networkUSIDEnabled && !StringUtils.isNullOrEmpty(uniqueSID)) {
            nai.append(uniqueSID);
        }
        nai.append(providerPrefix);
        nai.append(format.replace("%a", customerPrefix).replace("%u", user).replace("%d", domain));
        nai.append(providerSuffix);
        return nai.toString();
    }
}
