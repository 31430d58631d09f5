/*
 * Holds the device and account details sent when registering for push messages, in an object whose
 * fields are fixed once it is created. Only the nested builder can create it. The builder's
 * constructor takes the three values it requires: regId, profileId and customerId. Chained setters
 * fill in the optional fields, and build() copies all of them into a new instance. Most optional
 * fields start as empty strings in the builder, so an instance holds null only where a caller
 * passed null explicitly.
 */
package com.fendaTro.OpenMobile.gcm;

class PushRegistration {
    private String regId; //The GCM Registration ID.

    private String guid;
    private String userId;
    private String customerId;
    private String prefix;
    private String domain;
    private String profileId;
    private String productVersion;
    private String prodName;
    private String language;
    private String model;
    private String manufacturer;
    private String platform;
    /**
     * Taken from the builder's oldId field, so it stays an empty string unless oldId(...) was
     * called.
     */
    private String oldRegId;
    private String osVersion;
    private String bundleClass;

    /**
     * Reads each builder field once, at build time, so later setter calls on the same builder do
     * not change instances that were already built. The builder can therefore be reused to produce
     * several registrations that differ in a few fields.
     */
    private PushRegistration(PushRegistrationBuilder builder) {
        this.regId = builder.regId;
        this.customerId = builder.customerId;
        this.profileId = builder.profileId;
        this.userId = builder.userId;
        this.guid = builder.guid;
        this.productVersion = builder.productVersion;
        this.platform = builder.platform;
        this.language = builder.language;
        this.osVersion = builder.osVersion;
        this.manufacturer = builder.manufacturer;
        this.model = builder.model;
        this.oldRegId = builder.oldId;
        this.prodName = builder.prodName;
        this.domain = builder.domain;
        this.prefix = builder.prefix;
        this.bundleClass = builder.bundleClass;
    }

    public String getBundleClass() {
        return bundleClass;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getDomain() {
        return domain;
    }

    public String getGuid() {
        // The builder defaults guid to "", so null can only come from an explicit guid(null). This
        // getter turns that back into "", unlike the other optional getters, which return null
        // unchanged.
        return guid == null ? "" : guid;
    }

    public String getLanguage() {
        return language;
    }

    public String getModel() {
        return model;
    }

    public String getOldRegId() {
        return oldRegId;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getProdName() {
        return prodName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getRegId() {
        return regId;
    }

    public String getUserId() {
        // Returns "" in place of null, just as getGuid does; null can only come from an explicit
        // userId(null).
        return userId == null ? "" : userId;
    }

    /**
     * Returns the value set through the builder's manufacturer(...) setter.
     */
    public String getmanufacturerName() {
        return manufacturer;
    }

    /**
     * Each setter returns this, so calls chain, for example new PushRegistrationBuilder(id,
     * profile, customer).model(m).userId(u).build().
     */
    public static class PushRegistrationBuilder {
        private String regId;
        //The GCM Registration ID.

        private String guid      = "";
        private String userId    = "";
        private String productVersion = "";
        private String platform = "";
        private String language = "";
        private String osVersion = "";
        private String manufacturer = "";
        /**
         * customerId and profileId have no default and no setter, so the constructor is the only
         * place that sets them, and they are null if null is passed there.
         */
        private String customerId;
        private String profileId;
        private String model = "";
        private String oldId = "";
        private String bundleClass = "";
        private String prodName    = "";
        private String domain     = "";
        private String prefix     = "";

        public PushRegistrationBuilder(String regId, String profileId, String customerId) {
            this.regId = regId;
            this.profileId = profileId;
            this.customerId = customerId;
        }

        public PushRegistration build() {
            return new PushRegistration(this);
        }

        public PushRegistrationBuilder bundleClass(String bundleClass) {
            this.bundleClass = bundleClass;
            return this;
        }

        public PushRegistrationBuilder domain(String domain) {
            this.domain = domain;
            return this;
        }

        public PushRegistrationBuilder guid(String guid) {
            this.guid = guid;
            return this;
        }

        public PushRegistrationBuilder language(String language) {
            this.language = language;
            return this;
        }

        public PushRegistrationBuilder manufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        public PushRegistrationBuilder model(String model) {
            this.model = model;
            return this;
        }

        /**
         * Stored here as oldId but exposed on the built object as getOldRegId().
         */
        public PushRegistrationBuilder oldId(String oldId) {
            this.oldId = oldId;
            return this;
        }

        public PushRegistrationBuilder osVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public PushRegistrationBuilder platform(String platform) {
            this.platform = platform;
            return this;
        }

        public PushRegistrationBuilder prefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public PushRegistrationBuilder prodName(String prodName) {
            this.prodName = prodName;
            return this;
        }

        public PushRegistrationBuilder productVersion(String productVersion) {
            this.productVersion = productVersion;
            return this;
        }

        public PushRegistrationBuilder userId(String userId) {
            this.userId = userId;
            return this;
        }
    }
}
