package app.device;

/**
 * Rate settings of the global policy's RateMap.
 */
public class Rates {

    /**
     * What a rate is charged by: connection time (selector "T") or data volume ("V").
     */
    public enum RateType {
        Time, Volume
    }
}
