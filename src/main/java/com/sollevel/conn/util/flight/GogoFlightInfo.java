package com.sollevel.conn.util.flight;

/**
 * Flight details of a Gogo-style portal (providers GC.1 and FLT.2).
 */
public class GogoFlightInfo extends FlightInfo {
    private final String abpVersion;
    private final String airlineCode;
    private final String airlineCodeIata;
    private final String airlineName;
    private final String tailNumber;
    private final String flightNumber;
    private final String serviceStatus;

    public GogoFlightInfo(String authenticationMethod, String abpVersion, String airlineCode, String airlineCodeIata, String airlineName,
            String tailNumber, String flightNumber, String serviceStatus) {
        super(authenticationMethod);
        this.abpVersion = abpVersion;
        this.airlineCode = airlineCode;
        this.airlineCodeIata = airlineCodeIata;
        this.airlineName = airlineName;
        this.tailNumber = tailNumber;
        this.flightNumber = flightNumber;
        this.serviceStatus = serviceStatus;
    }

    public String getAbpVersion() {
        return abpVersion;
    }

    public String getAirlineCode() {
        return airlineCode;
    }

    public String getAirlineCodeIata() {
        return airlineCodeIata;
    }

    public String getAirlineName() {
        return airlineName;
    }

    public String getTailNumber() {
        return tailNumber;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public String getServiceStatus() {
        return serviceStatus;
    }
}
