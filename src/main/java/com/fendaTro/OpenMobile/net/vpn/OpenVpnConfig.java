/*
 * Produces the text of an OpenVPN client configuration. The builder fills in the server host in
 * the remote line, can fill in the setenv line, and wraps the CA, key and certificate contents in
 * inline tags. getConfig() then writes the fixed directives and these built values one per line,
 * in a fixed order, each line ending with a newline. Build the object with the builder before
 * calling getConfig().
 */
package com.fendaTro.OpenMobile.net.vpn;

/**
 * Helper class for creating an vpn configuration for OpenVpn. Basically the kitchen sink.
 */
public class OpenVpnConfig {

    /**
     * These directive fields are public and can be changed, so callers may replace any fixed line
     * before calling getConfig().
     */
    public String managementSocket = "management /data/data/com.fendaTro.OpenMobile/cache/mgmtsocket unix";
    public String managementClient = "management-client";
    public String managementQueryPasswords = "management-query-passwords";
    public String managementHold = "management-hold";
    public String ivGuiVersionEnv = "setenv IV_GUI_VER com.fendaTro.OpenMobile %s";
    public String machineReadableOutput = "machine-readable-output";
    public String ifconfigNowarn = "ifconfig-nowarn";
    public String client = "client";
    public String verb = "verb 4";
    public String connectRetryMax = "connect-retry-max 5";
    public String connectRetry = "connect-retry 5";
    public String resolvRetry = "resolv-retry 60";
    public String devTun = "dev tun";
    public String compLzo = "comp-lzo";
    public String remoteCertTls = "remote-cert-tls server";
    public String managementQueryProxy = "management-query-proxy";
    public String tunMtu = "tun-mtu 1200";
    public String mssfix = "mssfix 1200";

    /**
     * Still holds the unfilled "setenv %s" template unless the builder's setEnv(domain) was
     * called.
     */
    private String setEnv;
    private String remote;
    private String certificateAuthority;
    private String privateKey;
    private String certificate;

    //Private. Disallow direct construction, force people to use the builder.
    private OpenVpnConfig(OpenVpnConfigBuilder builder) {
        // The CA, key and certificate blocks stay null unless the matching inline method was
        // called on the builder.
        setEnv = builder.setEnvTemplate;
        remote = builder.remoteTemplate;
        certificateAuthority = builder.caBlock;
        privateKey = builder.keyBlock;
        certificate = builder.certBlock;
    }

    /**
     * Return configuration as a string in the proper order.
     */
    public String getConfig() {
        StringBuilder config = new StringBuilder()
            .append(managementSocket).append("\n")
            .append(managementClient).append("\n")
            .append(managementQueryPasswords).append("\n")
            .append(managementHold).append("\n");
        // Leaves out the setenv line while the template placeholder is still there, which means
        // setEnv was never called. For example, after setEnv("abc") the value is "setenv abc" and
        // that line is written.
        if (!setEnv.contains("%s")) {
            config.append(setEnv).append("\n");
        }
        // The remote host line comes before the inline CA, key and certificate blocks, followed by
        // the compression, TLS, proxy and MTU settings.
        config
            .append(machineReadableOutput).append("\n")
            .append(ifconfigNowarn).append("\n")
            .append(client).append("\n")
            .append(verb).append("\n")
            .append(connectRetryMax).append("\n")
            .append(connectRetry).append("\n")
            .append(resolvRetry).append("\n")
            .append(devTun).append("\n")
            .append(remote).append("\n")
            .append(certificateAuthority).append("\n")
            .append(privateKey).append("\n")
            .append(certificate).append("\n")
            .append(compLzo).append("\n")
            .append(remoteCertTls).append("\n")
            .append(managementQueryProxy).append("\n")
            .append(tunMtu).append("\n")
            .append(mssfix).append("\n");

        return config.toString();
    }

    public static class OpenVpnConfigBuilder {
        private String caBlock;
        private String keyBlock;
        private String certBlock;
        private String setEnvTemplate = "setenv %s";
        private String remoteTemplate = "remote %s 1194 udp";

        /**
         * The host is put into the template at once; for example, "vpn1" gives "remote vpn1 1194
         * udp".
         */
        public OpenVpnConfigBuilder(String remoteHost) {
            remoteTemplate = String.format(remoteTemplate, remoteHost);
        }

        public OpenVpnConfig build() {
            return new OpenVpnConfig(this);
        }

        /**
         * Puts the content on its own lines between <cert> and </cert>; the other two inline
         * methods do the same with their own tags.
         */
        public OpenVpnConfigBuilder inlineCertificate(String content) {
            certBlock = "<cert>\n" + content + "\n</cert>";
            return this;
        }

        public OpenVpnConfigBuilder inlineCertificateAuthority(String content) {
            caBlock = "<ca>\n" + content + "\n</ca>";
            return this;
        }

        public OpenVpnConfigBuilder inlinePrivateKey(String content) {
            keyBlock = "<key>\n" + content + "\n</key>";
            return this;
        }

        public OpenVpnConfigBuilder setEnv(String domain) {
            // Formats the template in place, so a second call has no placeholder left to fill and
            // the first domain stays. String.format ignores the extra argument.
            setEnvTemplate = String.format(setEnvTemplate, domain);
            return this;
        }
    }
}
