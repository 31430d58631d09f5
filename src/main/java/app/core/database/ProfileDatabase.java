package app.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import app.device.Logger2;
import app.device.StringUtils;
import app.policy.ActiveProfileManager;
import app.policy.AuthConfig;
import app.policy.DirectoryEntry;
import app.policy.DirectoryManager;
import app.policy.WifiDirectoryParser;
import app.wifi.manager.PasspointNetwork;
import app.wifi.manager.WifiNetwork;
import passpoint.realm.CredentialNaiFormat;
import passpoint.realm.CredentialSource;
import passpoint.realm.RealmListCodec;
import passpoint.realm.SimpleNaiFormat;

/**
 * The network records of the provisioned directories, one row per WifiEntryPoint or
 * PasspointEntryPoint, in the app's SQLite database "profile.db". loadRecords replaces the rows
 * with those of the directory files of the update configuration; a caller that wraps it in
 * beginTransaction/setTransactionSuccessful/endTransaction keeps the old rows when it fails.
 */
public class ProfileDatabase {
    private static final String TAG = "SMC.ProfileDatabase";
    private static final String DB_NAME = "profile.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "network_records";

    private static final String[] COLUMNS = {
            "generation", "ssid", "prefix", "suffix", "auth_method", "security", "key_value", "directory_id",
            "protocol", "inner_tunnel", "outer_tunnel", "outer_tunnel_type", "ca_certificate", "validate_ca",
            "use_gateway_url", "local_content_url", "inpr", "supported_prefixes", "supported_suffixes",
            "rate_selector", "iseel_enabled", "ssid_match", "ssid_patterns", "broadcast", "server_names",
            "trusted_cas", "account", "fqdn", "nai_realms", "rcois"
    };

    private static ProfileDatabase instance;

    private final Context context;
    private final Helper helper;
    private boolean upgraded = false;

    /**
     * A network that does not broadcast its SSID, so it must be saved on the device to be found.
     */
    public static class NonBroadcastNetwork {
        private final String ssid;
        private final String security;

        NonBroadcastNetwork(String ssid, String security) {
            this.ssid = ssid;
            this.security = security;
        }

        public String getSSID() {
            return ssid;
        }

        public String getSecurity() {
            return security;
        }
    }

    private class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (");
            for (int i = 0; i < COLUMNS.length; i++) {
                sql.append(i == 0 ? "" : ", ").append(COLUMNS[i]);
                sql.append(COLUMNS[i].equals("generation") || COLUMNS[i].equals("ssid_match") ? " INTEGER" : " TEXT");
            }
            sql.append(")");
            db.execSQL(sql.toString());
        }

        /**
         * The records are rebuilt from the directory files, so an older table is dropped and
         * checkDbUpgrade loads it again.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
            upgraded = true;
        }
    }

    private ProfileDatabase(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        helper = new Helper(this.context);
    }

    public static synchronized ProfileDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileDatabase(context);
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    public void beginTransaction() {
        db().beginTransaction();
    }

    public void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    public void endTransaction() {
        db().endTransaction();
    }

    public int getRecordCount() {
        Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Deactivation forgets every network record.
     */
    public void handleDeactivation() {
        db().delete(TABLE, null, null);
    }

    public void logDbFileState(Context context) {
        File file = context.getDatabasePath(DB_NAME);
        Logger2.i(TAG, String.format("%s exists=%s size=%d", file.getPath(), file.exists(), file.exists() ? file.length() : 0));
    }

    /**
     * Replaces the records with those of the update configuration's directory files.
     *
     * @return false when a listed directory file is missing or cannot be read
     */
    public boolean loadRecords() {
        return loadRecords(DirectoryManager.getUpdateInstance(context));
    }

    private boolean loadRecords(DirectoryManager source) {
        db().delete(TABLE, null, null);
        String profileDir = source.makeConfigPath(DirectoryManager.ConfigType.Profile, DirectoryManager.ConfigSubtype.None, "");
        String certDir = source.makeConfigPath(DirectoryManager.ConfigType.Custom, DirectoryManager.ConfigSubtype.None, "");
        WifiDirectoryParser parser = new WifiDirectoryParser(this);
        parser.setCertificatePath(new File(certDir).getPath());
        for (DirectoryEntry entry : source.getDirectoryList()) {
            File file = new File(profileDir + entry.getDirFileName());
            if (!file.exists()) {
                Logger2.e(TAG, "directory file missing: " + file.getPath());
                return false;
            }
            parser.setDirectoryID(entry.getDirectoryId());
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                parser.readXML(in);
            } catch (IOException e) {
                Logger2.e(TAG, "failed to load " + file.getPath() + ": " + e.getMessage());
                return false;
            } finally {
                DirectoryManager.close(in);
            }
        }
        Logger2.i(TAG, "records loaded: " + getRecordCount());
        return true;
    }

    /**
     * After a schema upgrade, or when no record is stored, the records are loaded again from the
     * installed configuration.
     */
    public void checkDbUpgrade() {
        db();
        if (upgraded || getRecordCount() == 0) {
            DirectoryManager installed = DirectoryManager.getInstance(context);
            if (installed.getDirectoryList().isEmpty()) {
                return;
            }
            beginTransaction();
            try {
                if (loadRecords(installed)) {
                    setTransactionSuccessful();
                    upgraded = false;
                }
            } finally {
                endTransaction();
            }
        }
    }

    /**
     * Stores one directory entry. The SSID patterns are kept one a line.
     */
    public void insert(int generation, String ssid, String prefix, String suffix, String authMethod, String security,
            String keyValue, String directoryId, String protocol, String innerTunnel, String outerTunnel,
            String outerTunnelType, String caCertificate, String validateCa, String useGatewayUrl,
            String localContentUrl, String inpr, String supportedPrefixes, String supportedSuffixes,
            String rateSelector, String iseelEnabled, boolean ssidMatch, List<String> ssidPatterns, String broadcast,
            String serverNames, String trustedCas, String account, String fqdn, String naiRealms, String rcois) {
        String[] values = {
                null, ssid, prefix, suffix, authMethod, security, keyValue, directoryId, protocol, innerTunnel,
                outerTunnel, outerTunnelType, caCertificate, validateCa, useGatewayUrl, localContentUrl, inpr,
                supportedPrefixes, supportedSuffixes, rateSelector, iseelEnabled, null,
                ssidPatterns == null ? null : TextUtils.join("\n", ssidPatterns), broadcast, serverNames,
                trustedCas, account, fqdn, naiRealms, rcois
        };
        ContentValues row = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            row.put(COLUMNS[i], values[i]);
        }
        row.put("generation", generation);
        row.put("ssid_match", ssidMatch ? 1 : 0);
        db().insert(TABLE, null, row);
    }

    private String value(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private AuthConfig toAuthConfig(Cursor c, String ssid) {
        AuthConfig.EapConfig eap = null;
        String protocol = value(c, "protocol");
        if (!StringUtils.isNullOrEmpty(protocol)) {
            String inner = value(c, "inner_tunnel");
            String outer = value(c, "outer_tunnel");
            String outerType = value(c, "outer_tunnel_type");
            CredentialNaiFormat outerFormat = null;
            if (outer != null && outerType != null) {
                outerFormat = new CredentialNaiFormat(CredentialSource.valueOf(outerType), outer);
            }
            eap = new AuthConfig.EapConfig(value(c, "account"), protocol, value(c, "auth_method"),
                    inner == null ? null : new SimpleNaiFormat(inner), outerFormat, value(c, "server_names"),
                    value(c, "trusted_cas"), null, "true".equalsIgnoreCase(value(c, "validate_ca")));
        }
        boolean broadcast = !"false".equalsIgnoreCase(value(c, "broadcast"));
        boolean iseel = "true".equalsIgnoreCase(value(c, "iseel_enabled")) || "yes".equalsIgnoreCase(value(c, "iseel_enabled"));
        AuthConfig.NwPasswordMode mode = ActiveProfileManager.getInstance(context).canDoDynamicPasswordAuth()
                ? AuthConfig.NwPasswordMode.DynPwd : AuthConfig.NwPasswordMode.Static;
        return new AuthConfig(AuthConfig.Source.DIRECTORY, ssid, value(c, "directory_id"), value(c, "auth_method"),
                broadcast, iseel, mode, eap);
    }

    /**
     * The directory record of a network: the Wi-Fi entry of that SSID, else the Passpoint entry
     * of that FQDN, else the first Wi-Fi entry whose wildcard patterns match the SSID (a '*' stands
     * for any text). Null when no entry matches.
     */
    public AuthConfig lookup(String ssid) {
        if (ssid == null) {
            return null;
        }
        String[] queries = { "fqdn IS NULL AND ssid_match = 0 AND ssid = ?", "fqdn = ?" };
        for (String query : queries) {
            Cursor c = db().query(TABLE, null, query, new String[] { ssid }, null, null, "rowid");
            try {
                if (c.moveToFirst()) {
                    return toAuthConfig(c, ssid);
                }
            } finally {
                c.close();
            }
        }
        Cursor c = db().query(TABLE, null, "fqdn IS NULL AND ssid_match = 1", null, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                String patterns = value(c, "ssid_patterns");
                if (patterns != null && matchesAny(patterns.split("\n"), ssid)) {
                    return toAuthConfig(c, ssid);
                }
            }
        } finally {
            c.close();
        }
        return null;
    }

    private static boolean matchesAny(String[] patterns, String ssid) {
        for (String pattern : patterns) {
            if (pattern.length() == 0) {
                continue;
            }
            StringBuilder regex = new StringBuilder();
            String[] parts = pattern.split("\\*", -1);
            for (int i = 0; i < parts.length; i++) {
                regex.append(i == 0 ? "" : ".*").append(Pattern.quote(parts[i]));
            }
            if (Pattern.matches(regex.toString(), ssid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The 802.1X networks of the directories, by SSID.
     */
    public HashMap<String, WifiNetwork> getEAPNetworks() {
        HashMap<String, WifiNetwork> networks = new HashMap<String, WifiNetwork>();
        Cursor c = db().query(TABLE, new String[] { "ssid", "security", "broadcast" },
                "protocol IS NOT NULL AND ssid IS NOT NULL AND fqdn IS NULL AND ssid_match = 0", null, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                boolean hidden = "false".equalsIgnoreCase(c.getString(2));
                networks.put(c.getString(0), new WifiNetwork(c.getString(0), hidden, c.getString(1), null));
            }
        } finally {
            c.close();
        }
        return networks;
    }

    public List<NonBroadcastNetwork> getNonBroadcastNetworks() {
        List<NonBroadcastNetwork> networks = new ArrayList<NonBroadcastNetwork>();
        Cursor c = db().query(TABLE, new String[] { "ssid", "security" },
                "broadcast = ? COLLATE NOCASE AND ssid IS NOT NULL AND fqdn IS NULL", new String[] { "false" }, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                networks.add(new NonBroadcastNetwork(c.getString(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return networks;
    }

    /**
     * The Passpoint entries of the directories, one per FQDN, with their NAI realms and RCOIs.
     */
    public List<PasspointNetwork> getPasspointEntries() {
        List<PasspointNetwork> networks = new ArrayList<PasspointNetwork>();
        Cursor c = db().query(TABLE, new String[] { "fqdn", "nai_realms", "rcois" }, "fqdn IS NOT NULL", null, "fqdn", null, "fqdn");
        try {
            while (c.moveToNext()) {
                RealmListCodec codec = new RealmListCodec();
                networks.add(new PasspointNetwork(c.getString(0), codec.getNAIRealmList(c.getString(1)), codec.getRCOIList(c.getString(2))));
            }
        } finally {
            c.close();
        }
        return networks;
    }
}
