package app.policy.blacklist;

import android.content.Context;
import android.util.Xml;

import app.device.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

/**
 * The networks that the provider's policy bars, from the policy resource's Blacklist.xml
 * (&lt;Blacklist&gt;&lt;Network ssid="..."/&gt;...&lt;/Blacklist&gt;). Provisioning loads the
 * downloaded copy, then swapInstances makes it the one in force.
 */
public class BlacklistNetworkRecords {
    private static final String TAG = "SMC.BlacklistNetworkRecords";
    private static Set<String> installed = new HashSet<String>();
    private static Set<String> update;

    /**
     * Reads Blacklist.xml of the profile update folder; false when it is missing or unreadable.
     */
    public static synchronized boolean loadBlacklistNetworkRecords(Context context) {
        File file = new File(context.getDir("Profile_update", Context.MODE_PRIVATE), "Blacklist.xml");
        if (!file.exists()) {
            return false;
        }
        Set<String> ssids = new HashSet<String>();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "Network".equals(parser.getName())) {
                    String ssid = parser.getAttributeValue(null, "ssid");
                    if (ssid != null) {
                        ssids.add(ssid);
                    }
                }
            }
            update = ssids;
            return true;
        } catch (Exception e) {
            Logger2.e(TAG, "failed to read the blacklist: " + e.getMessage());
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    Logger2.e(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Puts the loaded list in force; without a loaded list the installed one stays.
     */
    public static synchronized void swapInstances(Context context) {
        if (update != null) {
            installed = update;
            update = null;
        }
    }
}
