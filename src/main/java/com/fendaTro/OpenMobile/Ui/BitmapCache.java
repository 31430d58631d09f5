/*
 * Process-wide singleton that resolves and memoizes directory icon bitmaps. Results are keyed by
 * directory ID, except for Themis auth directories, which are keyed by auth method (derived from
 * the ID when none is passed). On a miss it finds the directory entry: the FHIS directory for ID
 * "-111" or FHIS2 access, otherwise the entry for the ID. It then uses a themed drawable for three
 * built-in icon names, or decodes a file from the private "Profile" directory for any other name,
 * and stores the result, even null, in the matching map. flush empties both maps but not the
 * separately held FHIS bitmap.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.sollevel.conn.util.AccessProcedureUtil;

import app.core.model.AccessType;
import app.policy.DirectoryEntry;
import app.policy.DirectoryIconProvider;
import app.policy.DirectoryManager;
import app.themis.ThemisUtils;
import sdk.core.util.Logger;
import app.device.StringUtils;

import de.telekom.gca.R;

import java.io.File;
import java.util.HashMap;

public class BitmapCache
{
    private static BitmapCache instance;
    /**
     * Directory ID to bitmap. Null values are stored too, and containsKey still counts them, so a
     * directory without an icon is not resolved again until flush.
     */
    private HashMap<String, Bitmap> iconCache;
    /**
     * Auth method to bitmap for Themis auth directories, so such directories sharing an auth
     * method share one entry.
     */
    private HashMap<String, Bitmap> themisIconCache;
    private static Bitmap fhisIconBitmap;

    private boolean hasIconFile(Context context, String iconFile)
    {
        boolean hasFile = false;
        // getDir creates the directory when it does not exist yet.
        File profileDir = context.getDir("Profile", Context.MODE_PRIVATE);

        if (profileDir != null)
        {
            File f = new File(profileDir + File.separator + iconFile);

            if (f.exists())
            {
                hasFile = true;
            }
        }
        return hasFile;
    }

    private BitmapCache()
    {
        iconCache = new HashMap<String, Bitmap>();
        themisIconCache = new HashMap<String, Bitmap>();
    }

    static public BitmapCache getInstance()
    {
        if (instance == null)
        {
            instance = new BitmapCache();
        }
        return instance;
    }

    public void flush()
    {
        iconCache.clear();
        themisIconCache.clear();
    }

    public Bitmap getBitmap(Context context, String directoryId, String authMethod)
    {
        Bitmap retval = null;
        try
        {
            // Themis auth directories are cached by auth method, all others by directory id
            if (!ThemisUtils.isThemisAuthDirectoryId(directoryId) && iconCache.containsKey(directoryId))
            {
                return iconCache.get(directoryId);
            }

            // A Themis directory ID carries its auth method, so a missing method is recovered from
            // the ID before the Themis cache is checked.
            if (StringUtils.isNullOrEmpty(authMethod) && ThemisUtils.isThemisAuthDirectoryId(directoryId))
            {
                authMethod = ThemisUtils.getAuthMethodFromThemisDirId(directoryId);
            }

            if (ThemisUtils.isThemisAuthDirectoryId(directoryId) && themisIconCache.containsKey(authMethod))
            {
                return themisIconCache.get(authMethod);
            }

            String dirIcon = null;
            DirectoryEntry dirEntry = null;

            // Calling equals on directoryId throws for a null ID; the catch below logs it and null
            // is returned.
            if (directoryId.equals("-111") || AccessProcedureUtil.getAccessType(authMethod) == AccessType.FHIS2)
            {
                dirEntry = DirectoryManager.getInstance(context).getFHISDirectory();
                Logger.i("BitmapCache", new Object[]{String.format("Icon for dirID %s and authMethod %s = %s",
                        directoryId, authMethod, (dirEntry != null) ? dirEntry.getIcon() : "")});
            }

            // Falls back to the entry for this ID when the FHIS lookup was not taken or returned
            // null.
            if (dirEntry == null)
            {
                dirEntry = DirectoryManager.getInstance(context).getDirectoryRecord(directoryId);
            }

            if (dirEntry != null)
            {
                dirIcon = dirEntry.getIcon();

                // The Themis placeholder name is swapped for an auth-method-specific icon name
                // when the provider has one; otherwise the placeholder stays.
                if ("themis_unknown_icon".equals(dirIcon) && authMethod != null)
                {
                    String authIcon = DirectoryIconProvider.getInstance(context).getDirIcon(authMethod);
                    if (!StringUtils.isNullOrEmpty(authIcon))
                    {
                        dirIcon = authIcon;
                    }
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                if (dirIcon != null)
                {
                    BitmapDrawable bd = null;

                    if (dirIcon.equals("ipassdirectory.png"))
                    {
                        bd = (BitmapDrawable)UiUtil.getIconDrawable(context, R.attr.ipassDirectoryIcon);
                    }
                    else if (dirIcon.equals("devicescape.png"))
                    {
                        bd = (BitmapDrawable)UiUtil.getIconDrawable(context, R.attr.devicescapeDirectoryIcon);

                    }
                    else if (dirIcon.equals("customerdirectory.png"))
                    {
                        bd = (BitmapDrawable)UiUtil.getIconDrawable(context, R.attr.customerDirectoryIcon);
                    }
                    else
                    {
                        // Any other name is treated as a file name inside the private Profile
                        // directory and decoded as ARGB_8888.
                        if (hasIconFile(context, dirIcon))
                        {
                            retval = BitmapFactory.decodeFile(context.getDir("Profile", Context.MODE_PRIVATE) + "/" + dirIcon, options);
                        }
                        else
                        {
                            if (dirIcon.equals("themis_unknown_icon"))
                            {
                                // A missing placeholder icon returns the app logo directly; this
                                // return skips the cache, so the next call resolves it again.
                                return UiUtil.getLogoBitmap(context);
                            }
                        }
                    }

                    if (bd != null)
                    {
                        retval = bd.getBitmap();
                    }
                }
            }

            // A missing icon file leaves retval null, and that null is cached like any other
            // result.
            if (ThemisUtils.isThemisAuthDirectoryId(directoryId))
            {
                themisIconCache.put(authMethod, retval);
            }
            else
            {
                iconCache.put(directoryId, retval);
            }
        }
        catch (Exception e)
        {
            // Nothing is cached when an exception occurs, because the put is the last step of the
            // try block; whatever retval held is returned.
            Logger.e("BitmapCache", e.getMessage());
        }

        return retval;
    }

    public Bitmap getBitmap(Context context, String directoryId, boolean isUserSupplied, String authMethod)
    {
        // User-supplied directories never get an icon from this cache.
        if (isUserSupplied)
        {
            return null;
        }
        else
        {
            return getBitmap(context, directoryId, authMethod);
        }
    }

    public Bitmap getFhisIconBitmap(Context context)
    {
        // Decoded once and kept in a static field; flush does not clear it.
        if (fhisIconBitmap == null)
        {
            fhisIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.custom_wifi_network_icon);
        }
        return fhisIconBitmap;
    }
}
