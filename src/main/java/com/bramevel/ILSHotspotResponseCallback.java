package com.bramevel;

import com.bramevel.hotspotfinder.constants.EnumSearchStatus;

/**
 * Receives the result of a hotspot search, on the main thread. On failure the response is null and
 * errorCode is the server's HTTP status, or -1 when there was no answer.
 */
public interface ILSHotspotResponseCallback
{
    void onHotspotResponse( EnumSearchStatus status, LSHotspotResponse response, int errorCode );
}
