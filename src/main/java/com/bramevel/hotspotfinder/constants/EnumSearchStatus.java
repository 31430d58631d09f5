package com.bramevel.hotspotfinder.constants;

/**
 * The outcome of a hotspot search: online (HOTSPOT_*) or in the saved offline areas (OFFLINE_*).
 */
public enum EnumSearchStatus
{
    HOTSPOT_SEARCH_SUCCESS,
    HOTSPOT_SEARCH_FAILED,
    OFFLINE_SEARCH_SUCCESS,
    OFFLINE_SEARCH_FAILED
}
