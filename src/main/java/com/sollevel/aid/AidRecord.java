package com.sollevel.aid;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The advertising-id record posted to the AID feed: ad id (id), limit-ad-tracking flag (lat),
 * client id (cid), time in epoch milliseconds (t), type (ty), version (ver) and the Demeter device
 * record (dv). toString gives its JSON.
 */
class AidRecord {
    String id;
    boolean lat;
    String cid;
    long t;
    String ty;
    String ver;
    JsonObject dv;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
