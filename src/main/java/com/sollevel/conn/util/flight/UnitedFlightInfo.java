package com.sollevel.conn.util.flight;

/**
 * Flight details of a United-style portal (provider FLT.1).
 */
public class UnitedFlightInfo extends FlightInfo {
    private final String flightGUID;
    private final String flightNumber;
    private final String noseNumber;
    private final String originIATA;
    private final String arrivalIATA;
    private final String departureTime;
    private final boolean synthetic;

    public UnitedFlightInfo(String authenticationMethod, String flightGUID, String flightNumber, String noseNumber, String originIATA,
            String arrivalIATA, String departureTime, boolean synthetic) {
        super(authenticationMethod);
        this.flightGUID = flightGUID;
        this.flightNumber = flightNumber;
        this.noseNumber = noseNumber;
        this.originIATA = originIATA;
        this.arrivalIATA = arrivalIATA;
        this.departureTime = departureTime;
        this.synthetic = synthetic;
    }

    public String getFlightGUID() {
        return flightGUID;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public String getNoseNumber() {
        return noseNumber;
    }

    public String getOriginIATA() {
        return originIATA;
    }

    public String getArrivalIATA() {
        return arrivalIATA;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public boolean isSynthetic() {
        return synthetic;
    }
}
