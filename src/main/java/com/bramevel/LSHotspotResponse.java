package com.bramevel;

import java.util.List;

/**
 * The hotspots a search found, nearest first.
 */
public class LSHotspotResponse
{
    public enum HotspotResponseType
    {
        HOTSPOT
    }

    private final HotspotResponseType responseType;
    private final List<LSHotspot> hotspots;

    public LSHotspotResponse( HotspotResponseType responseType, List<LSHotspot> hotspots )
    {
        this.responseType = responseType;
        this.hotspots = hotspots;
    }

    public HotspotResponseType getResponseType()
    {
        return responseType;
    }

    public List<LSHotspot> getHotspots()
    {
        return hotspots;
    }
}
