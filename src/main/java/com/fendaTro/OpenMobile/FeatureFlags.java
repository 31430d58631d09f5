/*
 * Process-wide static boolean switches named for REST, DNS and cache. All start false and are read
 * and written through static getters and setters, so every caller shares the same values. The
 * fields are package-private, so code in the same package can also set them directly.
 */
package com.fendaTro.OpenMobile;

import app.themis.ThemisExchangeManager;

public class FeatureFlags implements ThemisExchangeManager.Listener
{

   static boolean restDisabled = false;
   static boolean dnsDisabled = false;
   static boolean cacheDisabled = false;

   public static boolean getCacheDisabled()
   {
      return cacheDisabled;
   }

   public static boolean getDnsDisabled()
   {
      return dnsDisabled;
   }
   
   public static boolean getRestDisabled()
   {
      return restDisabled;
   }

   public static void setCacheDisabled(boolean cacheDisabled)
   {
      FeatureFlags.cacheDisabled = cacheDisabled;
   }
   
   public static void setDNSDisabled(boolean dnsDisabled)
   {
      FeatureFlags.dnsDisabled = dnsDisabled;
   }

   public static void setRestDisabled(boolean restDisabled)
   {
      FeatureFlags.restDisabled = restDisabled;
   }

}
