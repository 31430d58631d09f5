package app.network.policy;

import android.content.Context;

import app.device.Logger2;
import app.policy.DiagnosticTag;
import app.policy.DirectoryManager;
import app.policy.DirectoryManager.ConfigLocation;
import app.network.config.TimeoutXmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class returns timeouts to be used during connection attempts,
 * per timeout type.
 *  A default per type is read from the policy file and can be overridden
 *  on a per network basis.
 */

public class TimeoutPolicy
{
  public enum TimeoutType
  {
    NONE, AM_I_ON, AUTH_POST_CRED;
  };
  private static final DiagnosticTag policyFile = new DiagnosticTag("GlobalCMPolicy", "XML");
  String tag = TimeoutPolicy.class.getName();
  HashMap<TimeoutType, TimeoutConfig> defaultTimeouts = new HashMap<TimeoutType, TimeoutConfig>();
  HashMap<String, TimeoutConfig> networkTimeouts = new HashMap<String, TimeoutConfig>();
  /**
   * Created once with the object and reused by every initialize call.
   */
  TimeoutXmlParser timeoutParser = new TimeoutXmlParser(new TimeoutParseHandler(this));
  
  /**
   * For example, "Office" with AUTH_POST_CRED gives "Office:AUTH_POST_CRED". A null SSID gives "",
   * which never has an entry, so the lookup falls back to the default.
   */
  final String networkKey(String ssid, TimeoutType timeoutType)
  {
    return ssid != null ? ssid + ":"+ timeoutType : "";
  }
  
  public static class TimeoutConfig
  {
    protected ArrayList<Integer> retryTimeouts = new ArrayList<Integer>();
    
    protected TimeoutType type;
    protected int defaultTimeout;
    
    public TimeoutConfig(int defaultTimeout, TimeoutType timeoutType, ArrayList<Integer> timeouts)
    {
      // The list is kept by reference, not copied, so later changes to the passed list show up
      // here.
      this.retryTimeouts = timeouts;
      this.type = timeoutType;
      this.defaultTimeout = defaultTimeout;
    }
    
    /**
     * Default timeout value for this type
     */
    public int getDefaultTimeout()
    {
      return defaultTimeout;
    }
    
    
    /**
     * Get the total number of configured retry attempts
     */
    public int getRetryAttempts()
    {
      return retryTimeouts.size();
    }
    
    /**
     * Access all configured retry attempts using an iterator
     */
    @SuppressWarnings("unchecked")
    public Iterator<Integer> getRetryAttemptsIterator()
    {
      // Iterates an array taken at call time, so later changes to the list do not affect it.
      final Integer[] array1 = new Integer[retryTimeouts.size()];
      Integer[] array2 = retryTimeouts.toArray(array1);
      return new ArrayIterable<Integer>(array2).iterator();      
    }
  }
  
  // Iterable over the items of an array
  static class ArrayIterable<T> implements Iterable<T>
  {
    T[] items;
    
    ArrayIterable(T[] that)
    {
      items = that;
    }
    
    int size() { return items.length; }
    
    @Override
    public Iterator<T> iterator()
    {
      return new ArrayIterator(this);
    }
  }
  
  /**
   * Loads the policy file which holds the timeout values to be used
   * during connection attempts.
   */
  private void loadConfig(Context context)
  {
      // Only the app profile is searched. A missing file leaves both maps empty.
      ConfigLocation[] handlerPriority = { ConfigLocation.AppProfile };
      final DirectoryManager dm = DirectoryManager.getInstance(context);
      final File policyFileFound = dm.findConfigFile(handlerPriority, policyFile);

      // Make sure policy file is found
      if ((policyFileFound != null) && policyFileFound.exists())
      {
          // Parse file
    	  FileInputStream fis = null;
          try
          {
              fis = new FileInputStream(policyFileFound);
              timeoutParser.readXML(fis);
          }
          catch (Exception e)
          {
              Logger2.e(tag, "Exception:", e.getMessage());
          }
          finally
          {
              closeQuietly(fis);
          }
      }
   }

   private void closeQuietly(FileInputStream fis)
   {
      if (fis != null)
      {
         try
         {
            fis.close();
         }
         catch (IOException e)
         {
            Logger2.e(tag, "IOException:", e.getMessage());
         }
      }
   }
   
   /**
    * A network entry wins over the default. Returns null when the type has neither.
    */
   public TimeoutConfig getTimeout(String ssid, TimeoutType timeoutType)
   {
     // The network timeout takes precedence.  If there isn't one, 
     // return the default one.
     final String key = networkKey(ssid, timeoutType);
     
     TimeoutConfig network = networkTimeouts.get(key);
     return network != null ? network : defaultTimeouts.get(timeoutType);
   }

   /**
    * Clears the loaded timeouts and loads the policy file again
    */
   public void initialize(Context context)
   {
     // Cleared first so a reload keeps nothing the file no longer holds. If loading fails, only
     // entries read before the error remain.
     defaultTimeouts.clear();
     networkTimeouts.clear();
     loadConfig(context);
   }
}
