package app.network.policy;

import android.content.Context;

import app.device.Logger2;
import app.policy.DiagnosticTag;
import app.policy.DirectoryManager;
import app.policy.DirectoryManager.ConfigLocation;
import app.policy.ManufacturerPolicyParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Rules for excluding manufacturers and models from active probing,
 * read from the global policy file.
 */
public class ManufacturerPolicy
{
  /**
   * The same file tag is used by SslPolicy and TimeoutPolicy, so all three policies read one
   * global file, each through its own parser.
   */
  private static final DiagnosticTag policyFile   = new DiagnosticTag("GlobalCMPolicy", "XML");
  private ManufacturerPolicyParser manufacturerConfig;
  private Context         context;
  
  /**
   * One manufacturer entry. Its model list starts empty and grows only through addModels.
   */
  public static class ManufacturerRule
  {
    private List<ModelRule> models = new ArrayList<ModelRule>();
    private final String         name;
    private final boolean        excludeAll;
    
    /**
     * Add a list of models to this manufacturer's rule
     */
    public void addModels(List<ModelRule> modelList)
    {
      // Appends without checking, so adding the same models twice keeps both copies.
      models.addAll(modelList);
    }
    
    /**
     * @param name the manufacturer name
     * @param excludeAll whether to exclude all models of this manufacturer
     */
    public ManufacturerRule(String name, boolean excludeAll)
    {
      this.name = name;
      this.excludeAll = excludeAll;
    }
    
    /**
     * @return the list of models of this rule
     */
    public List<ModelRule> getModels()
    {
      // Returns the rule's own list, not a copy, so changes made by a caller change the rule.
      return models;
    }

    /**
     * @return the manufacturer name
     */
    public String getName()
    {
      return name;
    }

    /**
     * @return true if all models of this manufacturer are excluded
     */
    public boolean isExcludeAll()
    {
      return excludeAll;
    }
    
    
    /**
     * A model entry of a ManufacturerRule, with an optional OS version range
     */
    public static class ModelRule
    {
      private String name;
      private int    minOsVersion;
      private int    maxOsVersion;
      /**
       * @return the maxOsVersion
       */
      public int getMaxOsVersion()
      {
        return maxOsVersion;
      }
      /**
       * @return the minOsVersion
       */
      public int getMinOsVersion()
      {
        return minOsVersion;
      }
      /**
       * @return the name
       */
      public String getName()
      {
        return name;
      }
      /**
       * @param maxOsVersion the maxOsVersion to set
       */
      public void setMaxOsVersion(int maxOsVersion)
      {
        this.maxOsVersion = maxOsVersion;
      }
      /**
       * @param minOsVersion the minOsVersion to set
       */
      public void setMinOsVersion(int minOsVersion)
      {
        this.minOsVersion = minOsVersion;
      }
      /**
       * @param name the name to set
       */
      public void setName(String name)
      {
        this.name = name;
      }
      
      @Override
      public String toString()
      {
        final StringBuilder buf = new StringBuilder();
        buf.append("[").append("Name:").append(name);
        // A version of 0 counts as unset and is left out of the text, so a limit of 0 prints the
        // same as no limit.
        if (minOsVersion != 0)
        {
          buf.append(", ").append("MinSdkVersion:").append(minOsVersion);
        }
        if (maxOsVersion != 0)
        {
          buf.append(", ").append("MaxSdkVersion:").append(maxOsVersion);
        }
        buf.append("]");
        return buf.toString();
      }

    }    

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
      final StringBuilder buf = new StringBuilder();
      buf.append("Name:").append(name).append(", ")
         .append("ExcludeAll:").append(excludeAll).append(", ");
      // With no models the Models part is left out. The text always ends with a trailing ", ".
      if (models != null && models.size() > 0)
        {
          buf.append("Models:").append("{");
          for (ModelRule m : models)
          {
            buf.append(m.toString()).append(" ");
          }
          buf.append("}").append(", ");
        }
      
      return buf.toString();
    }

  }
  
  public ManufacturerPolicy(Context ctx)
  {
    this.context = ctx;
  }
  
  /**
   * Only the app profile location is searched. If the file is missing, nothing is read. Parse
   * errors are only logged, so rules read before the error stay in the parser. The parser must
   * exist before this runs; initialize creates it first.
   */
  private void loadPolicy(Context ctx)
  {
      ConfigLocation[] handlerPriority = {ConfigLocation.AppProfile};
      DirectoryManager dm = DirectoryManager.getInstance(ctx);
      File policyFileFound = dm.findConfigFile(handlerPriority, policyFile);
      // Make sure policy file is found
      if ((policyFileFound != null) && policyFileFound.exists())
      {
          // Parse file
    	  FileInputStream fis = null;
          try
          {
              fis = new FileInputStream(policyFileFound);
              manufacturerConfig.readXML(fis);
          }
          catch (Exception e)
          {
              Logger2.e("SMC.ProbePolicy", "Exception:", e.getMessage());
          }
          finally
          {
              if (fis != null)
              {
                 try
                 {
                      fis.close();
                 }
                 catch (IOException e)
                 {
                      Logger2.e("SMC.ProbePolicy", "IOException:", e.getMessage());
                 }
              }
          }
      }
   }  
  
  /**
   * @return a list of manufacturers to be excluded from active probing
   */
  public List<ManufacturerRule> getProbeExcludedManufacturers()
  {
    // Before initialize the parser is null, and a new empty list is returned so callers never get
    // null.
    if (this.manufacturerConfig != null)
      return this.manufacturerConfig.getManufacturers();
    else
      return new ArrayList<ManufacturerRule>();
  }

  /**
   * Creates the parser and loads the policy file
   */
  public void initialize()
  {
    // A new parser on every call drops rules from an earlier load before the file is read again.
    manufacturerConfig = new ManufacturerPolicyParser();
    loadPolicy(context);
  }
}
