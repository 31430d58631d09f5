package com.sollevel.conn.util;

import app.core.model.AccessType;

import java.util.Locale;

/**
 * Translates between the access procedure names of the network directory (e.g. "GIS", "FLT.2",
 * "8021x"), their short forms ("GI", "FH") and AccessType, and classifies network type names.
 */
public final class AccessProcedureUtil {

    private AccessProcedureUtil() {
    }

    /**
     * The access procedure name of an access type, as the screens read it ("GI" for GIS, "FH" for
     * FHIS); null and types without a procedure give "".
     */
    public static String getAccessProcedure(AccessType accessType) {
        if (accessType == null) {
            return "";
        }
        switch (accessType) {
            case GIS:   return "GI";
            case CG:    return "CG";
            case GC:    return "GC";
            case FLT1:  return "FLT1";
            case FLT2:  return "FLT.2";
            case FHIS:  return "FH";
            case FHIS2: return "FHIS2";
            case DS:    return "DS";
            case PRP1:  return "PRP1";
            case X8021: return "8021x";
            default:    return "";
        }
    }

    /**
     * Normalises an access procedure name, whatever its case, to the directory's spelling.
     */
    public static String getAccessProcedure(String authMethod) {
        return getAccessProcedure(getAccessType(authMethod));
    }

    /**
     * The access type of a directory procedure name, ignoring case; unknown names give Unknown.
     */
    public static AccessType getAccessType(String authMethod) {
        if (authMethod == null) {
            return AccessType.Unknown;
        }
        String name = authMethod.trim().toUpperCase(Locale.US);
        if (name.equals("GIS") || name.equals("GI")) {
            return AccessType.GIS;
        } else if (name.equals("CG")) {
            return AccessType.CG;
        } else if (name.equals("GC")) {
            return AccessType.GC;
        } else if (name.equals("FLT1") || name.equals("FLT.1")) {
            return AccessType.FLT1;
        } else if (name.equals("FLT2") || name.equals("FLT.2")) {
            return AccessType.FLT2;
        } else if (name.equals("FHIS") || name.equals("FH")) {
            return AccessType.FHIS;
        } else if (name.equals("FHIS2")) {
            return AccessType.FHIS2;
        } else if (name.equals("DS")) {
            return AccessType.DS;
        } else if (name.equals("PRP1")) {
            return AccessType.PRP1;
        } else if (name.equals("8021X") || name.equals("X8021") || name.equals("EAP")) {
            return AccessType.X8021;
        }
        return AccessType.Unknown;
    }

    /**
     * True for the Wi-Fi network type names, "wifi" in any case.
     */
    public static boolean isWiFiType(String networkType) {
        return networkType != null && networkType.equalsIgnoreCase("wifi");
    }

    /**
     * True for the mobile data network type names, "mobile" or "MDS" in any case.
     */
    public static boolean isMobileType(String networkType) {
        return networkType != null && (networkType.equalsIgnoreCase("mobile") || networkType.equalsIgnoreCase("MDS"));
    }
}
