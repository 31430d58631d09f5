package com.bramevel;

/**
 * A hotspot found by a search; distance is in kilometres from the searched point.
 */
public class LSHotspot
{
    private final String uid;
    private final String ssid;
    private final String siteName;
    private final String siteAddress;
    private final String siteType;
    private final String providerName;
    private final double latitude;
    private final double longitude;
    private final double distance;

    public LSHotspot( String uid, String ssid, String siteName, String siteAddress, String siteType,
                      String providerName, double latitude, double longitude, double distance )
    {
        this.uid = uid;
        this.ssid = ssid;
        this.siteName = siteName;
        this.siteAddress = siteAddress;
        this.siteType = siteType;
        this.providerName = providerName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
    }

    public String getUid()
    {
        return uid;
    }

    public String getSsid()
    {
        return ssid;
    }

    public String getSiteName()
    {
        return siteName;
    }

    public String getSiteAddress()
    {
        return siteAddress;
    }

    public String getSiteType()
    {
        return siteType;
    }

    public String getProviderName()
    {
        return providerName;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public double getDistance()
    {
        return distance;
    }
}
