package app.core.model;

/**
 * The access (login) method of a network, one authenticator each: GIS (WISPr smart-client
 * login), CG and GC, FLT1 and FLT2, FHIS and FHIS2 (captive pages logged into by rules), PRP1,
 * DS (Devicescape), and X8021 (802.1X, no portal). Unknown when the directory names none of
 * these.
 */
public enum AccessType {
    Unknown,
    GIS,
    CG,
    GC,
    FLT1,
    FLT2,
    FHIS,
    FHIS2,
    PRP1,
    DS,
    X8021
}
