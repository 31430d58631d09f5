/*
 * Static UI helpers that pick the logo bitmap, resolve drawables through theme attributes of the
 * OpenMobileTheme style, choose the help email address and read the airplane-mode setting.
 * getLogoBitmap and getIconDrawable both go through getThemeResourceId, and getHelpAddress builds
 * on getSupportEmail.
 */
package com.fendaTro.OpenMobile.Ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;

import com.fendaTro.OpenMobile.App;

import app.policy.ActivationState;
import app.policy.DirectoryManager;
import app.device.Logger2;
import app.device.StringUtils;

import de.telekom.gca.R;

public class UiUtil
{
    private static final String TAG = "OM.Ui.Util";

    /**
     * Tries in order: the themed directory icon when the directory is not rebranded, the launcher
     * icon when no logo image name is set, then the named file decoded from the app's private
     * "Profile" directory. Any exception is logged and gives null, including a drawable that is
     * not a BitmapDrawable. A file that fails to decode also gives null.
     */
    static Bitmap getLogoBitmap(Context c)
    {
        try 
        {        
            if(!DirectoryManager.getInstance(c).isRebranded())
            {
                int drawableID = getThemeResourceId(c, R.attr.ipassDirectoryIcon);   
                // Zero means the theme has no resource for the attribute, so the code skips to the
                // other sources.
                if(drawableID != 0)
                {
                    Drawable d = null;
                    try {
                        d = c.getResources().getDrawable(drawableID);
                    } catch (Resources.NotFoundException ne) {
                        Logger2.e(TAG, "NotFoundException:",ne.getMessage());
                    }
                    
                    if(d != null)
                    {
                        Bitmap b = ((BitmapDrawable) d).getBitmap();
                        if(b != null)
                        {
                            return b;
                        }
                    }
                }
            }
            
            if (DirectoryManager.getInstance(c).getLogoImage().length() <= 0) 
            {
                Bitmap b = ((BitmapDrawable) c.getResources().getDrawable(R.drawable.launcher_icon)).getBitmap();
                
                return b;
            }
            
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            
            Bitmap b = BitmapFactory.decodeFile(c.getDir("Profile", 0) + "/" + DirectoryManager.getInstance(c).getLogoImage(), opts);
            
            if(b != null)
            {
                return b;
            }
        }
        catch( Exception e )
        {
            Logger2.e(TAG,e.getMessage());
        }
        return null;
    }
    
    /**
     * drawableId is passed to getThemeResourceId, so it is used as a theme attribute, not a
     * drawable resource. Returns null when the context is null, the attribute is unset or the
     * resource is missing.
     */
    static Drawable getIconDrawable(Context context, int drawableId)
    {
        if(context != null)
        {
            int themeResourceID = getThemeResourceId(context, drawableId);
            if(themeResourceID != 0)
            {
                try {
                    return context.getResources().getDrawable(themeResourceID);
                } catch (Resources.NotFoundException e) {
                    Logger2.e(TAG, "NotFoundException:",e.getMessage());
                }
            }
        }
        
        return null;
    }
    
    /**
     * Resolves one attribute against the OpenMobileTheme style and returns the referenced resource
     * id. Returns 0 when the theme is null, the lookup throws or the attribute holds no resource.
     */
    private static int getThemeResourceId(Context c, int drawableId)
    {
        Resources.Theme theme = c.getTheme();
        
        if(theme != null)
        {            
            TypedArray a = null;
            try {
                a = theme.obtainStyledAttributes(R.style.OpenMobileTheme, new int[] { drawableId });
            } catch (Resources.NotFoundException ne) {
                Logger2.i(TAG, "NotFoundException:",ne.getMessage());
            }
            
            if(a != null)
            {
                int result = a.getResourceId(0, 0);
    
                // Returns the TypedArray to the framework's pool, which is why the id is read
                // first.
                a.recycle();
    
                return result;
            }
        }
        
        return 0;
    }

    /**
     * Returns the directory's send-to address when the app is activated or not branded, otherwise
     * an empty string.
     */
    private static String getSupportEmail(Context c)
    {
        String retStr = "";
        
        // state 2 means the app has been activated
        boolean activated = (2 == ActivationState.getInstance(c).getAppActivatedState());

        if (activated || !App.isBranded())
            retStr = DirectoryManager.getInstance(c).getEmailSendTo();

        return retStr;
    }

    public static String getHelpAddress(Context context)
    {
        String addr = getSupportEmail(context);
        // Fallback when no directory address applies: branded builds use help_emailaddress and
        // others use sendlogs_emailaddress. Example: a branded app that is not activated gets an
        // empty support email, so help_emailaddress is used.
        if (StringUtils.isNullOrEmpty(addr))
            addr = context.getString(App.isBranded() ? R.string.help_emailaddress : R.string.sendlogs_emailaddress);
        
        return addr;
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isAirplaneModeOn(Context context) {
        // Settings.Global needs API 17. A missing setting reads as 0, which counts as off.
        return Settings.Global.getInt(context.getContentResolver(), 
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
    
}
