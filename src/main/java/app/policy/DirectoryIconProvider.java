package app.policy;

import android.content.Context;

import app.device.Logger2;

import com.sollevel.conn.util.AccessProcedureUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The icon of the directory that holds the networks of an authentication method (e.g. "GIS"):
 * the first directory of the installed configuration with an entry point of that method gives
 * its icon. Read from the directory files once and kept until clearCache (a new profile).
 */
public class DirectoryIconProvider
{
    private static final String TAG = "OM.DirectoryIconProvider";
    private static DirectoryIconProvider instance;

    private final Context context;
    private Map<String, String> iconsByAuthMethod;

    private DirectoryIconProvider(Context context)
    {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DirectoryIconProvider getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new DirectoryIconProvider(context);
        }
        return instance;
    }

    /**
     * @return the icon file name, or "" when no directory has networks of that method
     */
    public synchronized String getDirIcon(String authMethod)
    {
        if (iconsByAuthMethod == null)
        {
            iconsByAuthMethod = load();
        }
        String icon = authMethod == null ? null : iconsByAuthMethod.get(AccessProcedureUtil.getAccessProcedure(authMethod).toUpperCase());
        return icon == null ? "" : icon;
    }

    public synchronized void clearCache()
    {
        iconsByAuthMethod = null;
    }

    private Map<String, String> load()
    {
        Map<String, String> icons = new HashMap<String, String>();
        DirectoryManager manager = DirectoryManager.getInstance(context);
        String profileDir = manager.makeConfigPath(DirectoryManager.ConfigType.Profile, DirectoryManager.ConfigSubtype.None, "");
        for (DirectoryEntry entry : manager.getDirectoryList())
        {
            File file = new File(profileDir + entry.getDirFileName());
            if (entry.getIcon() == null || !file.exists())
            {
                continue;
            }
            AuthMethodReader reader = new AuthMethodReader(icons, entry.getIcon());
            FileInputStream in = null;
            try
            {
                in = new FileInputStream(file);
                reader.readXML(in);
            }
            catch (Exception e)
            {
                Logger2.e(TAG, "cannot read " + file.getPath() + ": " + e.getMessage());
            }
            finally
            {
                DirectoryManager.close(in);
            }
        }
        return icons;
    }

    @Override
    public synchronized String toString()
    {
        return "DirectoryIconProvider" + (iconsByAuthMethod == null ? "{}" : iconsByAuthMethod.toString());
    }

    /**
     * Gives each authentication method of one directory file that icon, unless an earlier
     * directory gave it one.
     */
    private static class AuthMethodReader extends XmlParserBase
    {
        private final String[] methodPath = { "NetworkDirectory", null, "AuthenticationMethod" };
        private final Map<String, String> icons;
        private final String icon;

        AuthMethodReader(Map<String, String> icons, String icon)
        {
            this.icons = icons;
            this.icon = icon;
        }

        @Override
        protected boolean processXml(XmlPullParser parser) throws XmlPullParserException
        {
            if (parser.getEventType() == XmlPullParser.END_TAG && isCurrentPath(methodPath))
            {
                String method = AccessProcedureUtil.getAccessProcedure(getText()).toUpperCase();
                if (method.length() > 0 && !icons.containsKey(method))
                {
                    icons.put(method, icon);
                }
            }
            return true;
        }
    }
}
