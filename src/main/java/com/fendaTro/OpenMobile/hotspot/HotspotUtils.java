/*
 * Decides how the hotspot finder opens. It returns an in-app map intent, a browser VIEW intent, or
 * null when no finder is available. Both support checks are derived from that intent alone. A
 * separate helper deletes every saved offline location.
 */
package com.fendaTro.OpenMobile.hotspot;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.device.Logger2;
import app.policy.ActivationState;
import app.policy.DirectoryManager;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.Ui.IpassMapsActivity;
import com.bramevel.LSCore;
import com.bramevel.db.entity.LSOfflineLocationEntity;

import java.util.List;

/**
 *
 * Utility to interact with the Hotspot Finder feature.
 *
 *
 */
public class HotspotUtils
{

    /** Delete Offline Databases. */
    public static void deleteAllOfflineDatabases ()
    {
        // A null list deletes nothing. Each entry is removed by its key, and the finder is fetched
        // again on every pass.
        List<LSOfflineLocationEntity> mLocations = LSCore.getHotspotFinder().getSavedOfflineLocations();
        if (mLocations != null)
        {
            for (LSOfflineLocationEntity offlineLocationEntity : mLocations)
            {
                LSCore.getHotspotFinder().deleteOfflineLocationEntity(offlineLocationEntity.getKey());
            }
        }
    }

    public static Intent getHotspotFinderIntent(Context context) {
        Intent mapsIntent = null;
        try {
            final String hotspotWebBasedUrl = DirectoryManager.getInstance(context).getHotspotWebBasedUrl();
            final String hotSpotHostName = DirectoryManager.getInstance(context).getHotspotHostname();

            // An activated state of 1 takes priority over any configured web URL or host name.
            if (ActivationState.getInstance(context).getAppActivatedState() == 1) {
                mapsIntent = new Intent(context, IpassMapsActivity.class);
            } else if (hotspotWebBasedUrl != null) {
                // An empty web URL means no finder at all; it does not fall through to the host
                // name check.
                if (hotspotWebBasedUrl.length() == 0)
                    return null;
                final String httpPrefix = hotspotWebBasedUrl.substring(0, Math.min(7, hotspotWebBasedUrl.length()));
                final String httpsPrefix = hotspotWebBasedUrl.substring(0, Math.min(8, hotspotWebBasedUrl.length()));
                String httpUrl = hotspotWebBasedUrl;

                if (!(httpPrefix.equalsIgnoreCase("http://") || httpsPrefix.equalsIgnoreCase("https://"))) {
                    httpUrl = "http://" + hotspotWebBasedUrl;
                }

                // just launch the webpage
                return new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl));
            } else {
                if (hotSpotHostName != null) {
                    mapsIntent = new Intent(context, IpassMapsActivity.class);
                } else {
                    // An unbranded build uses the in-app map whenever no web URL or host name is
                    // configured.
                    if (!App.isBranded()) {
                        mapsIntent = new Intent(context, IpassMapsActivity.class);
                    } else {
                        String hotspotFinderUrl = DirectoryManager.getInstance(context).getHotspotFinderUrl();
                        // A null URL returns null. A URL containing one of three fixed host
                        // prefixes uses the in-app map, and any other URL opens in the browser.
                        if (hotspotFinderUrl == null)
                            return null;
                        else if (hotspotFinderUrl.contains("http://mobile-hotspot-finder.vendor.example/")
                                || hotspotFinderUrl.contains("http://hotspot-finder.vendor.example/")
                                || hotspotFinderUrl.contains("http://www.vendor.example"))
                            mapsIntent = new Intent(context, IpassMapsActivity.class);
                        else
                            return new Intent(Intent.ACTION_VIEW, Uri.parse(hotspotFinderUrl));

                    }

                }
            }
            // Only in-app map intents reach this line, because the browser paths return earlier.
            mapsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        } catch (Exception e) {
            // After an exception, whatever mapsIntent held is returned, which is null if the
            // failure came before an intent was created.
            Logger2.e("OM.HotspotUtils", "Exception: ", e.getMessage());
        }
        return mapsIntent;
    }

    public static boolean isHSFSupported(final Context context)
    {
        boolean result = false;

        if (getHotspotFinderIntent(context) != null)
        {
            result = true;
        }
        return result;
    }

    public static boolean isInAppHSFSupported(final Context context)
    {
        boolean result = false;

        Intent hotspotFinderIntent = getHotspotFinderIntent(context);
        if (hotspotFinderIntent != null)
        {
            // The in-app map intent has no action, while the browser intent carries ACTION_VIEW.
            // This is how the two cases are told apart.
            if (hotspotFinderIntent.getAction() == null)
            {
                result = true;
            }
        }
        return result;
    }
}
