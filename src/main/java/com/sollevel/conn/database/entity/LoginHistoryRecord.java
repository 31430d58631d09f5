package com.sollevel.conn.database.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One login: when it ended, on which network with which access procedure, its result code, how
 * long it took (ttl, milliseconds) and hashes of where the device was (current and last known
 * location).
 */
@Entity(tableName = "amionHistory")
public class LoginHistoryRecord {

    @PrimaryKey
    @ColumnInfo(name = "timestamp")
    private final long timestamp;

    @ColumnInfo(name = "clocHash")
    private final String clocHash;

    @ColumnInfo(name = "klocHash")
    private final String klocHash;

    @ColumnInfo(name = "authMethod")
    private final String authMethod;

    @ColumnInfo(name = "ssid")
    private final String ssid;

    @ColumnInfo(name = "errorCode")
    private final int errorCode;

    @ColumnInfo(name = "ttl")
    private final long ttl;

    public LoginHistoryRecord(String ssid, String authMethod, long timestamp, long ttl, int errorCode,
                              String clocHash, String klocHash) {
        this.ssid = ssid;
        this.authMethod = authMethod;
        this.timestamp = timestamp;
        this.ttl = ttl;
        this.errorCode = errorCode;
        this.clocHash = clocHash;
        this.klocHash = klocHash;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getClocHash() {
        return clocHash;
    }

    public String getKlocHash() {
        return klocHash;
    }

    public String getAuthMethod() {
        return authMethod;
    }

    public String getSsid() {
        return ssid;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getTtl() {
        return ttl;
    }

    @Override
    public String toString() {
        return "{ssid=" + ssid + ", authMethod=" + authMethod + ", timestamp=" + timestamp + ", ttl=" + ttl
                + ", errorCode=" + errorCode + "}";
    }
}
