package com.sollevel.aca;

/**
 * An auto-assigned credentials (ACA) request: the device, profile and customer it is about.
 */
public class AcaRequest {

    public final Payload payload = new Payload();

    public static class Payload {
        private String guid;
        private String profileid;
        private String customerid;

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public void setProfileid(String profileid) {
            this.profileid = profileid;
        }

        public void setCustomerid(String customerid) {
            this.customerid = customerid;
        }
    }
}
