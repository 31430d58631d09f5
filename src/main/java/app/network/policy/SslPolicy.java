package app.network.policy;

import android.content.Context;

import app.device.Logger2;
import app.policy.DiagnosticTag;
import app.policy.DirectoryManager;
import app.policy.DirectoryManager.ConfigLocation;
import app.policy.SslErrorPolicyParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class SslPolicy
{
    /**
     * Same global policy file as ManufacturerPolicy and TimeoutPolicy.
     */
    private static final DiagnosticTag policyFile = new DiagnosticTag("GlobalCMPolicy", "XML");
    private String                     tag        = SslPolicy.class.getName();

    public enum SslErrorType
    {
        NONE, UNTRUSTED, EXPIRED, INVALID;

        private static SslErrorType[] cachedValues = null;
    };

    // The policy parser
    public SslErrorPolicyParser sslParser;    

    // Hash that holds ssl configuration details for various ssl domains.
    HashMap<String, List<SslErrorEntry>> sslConfigs = new HashMap<String, List<SslErrorEntry>>();

    // An SSL error type of a domain and whether it should be ignored.
    public class SslErrorEntry
    {
        /**
         * Constructor.
         * @param errorType Error type
         * @param ignoreError Should we ignore it?
         */
    	SslErrorEntry(SslErrorType errorType, boolean ignoreError)
        {
            this.errorType = errorType;
            this.ignore = ignoreError;
        }

        public SslErrorType getErrorType()
        {
            return this.errorType;
        }

        public boolean shouldIgnore()
        {
            return this.ignore;
        }

        private SslErrorType errorType;
        private boolean      ignore;
    }

    /**
     * Creates the policy parser.
     */
    public SslPolicy()
    {
        // The parser is created once, here. sslConfigs is never cleared, so calling initialize
        // again adds each domain's entries a second time.
        sslParser = new SslErrorPolicyParser(new SslErrorHandler2(this));
    }

    /**
     * Loads the SSL error rules from the global policy file.
     */
    private void loadConfig(Context ctx)
    {
        // Only the app profile is searched. A missing file leaves the map empty. Parse errors are
        // only logged, and entries read before the error remain.
        ConfigLocation[] handlerPriority = { ConfigLocation.AppProfile };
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
                sslParser.readXML(fis);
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

    public List<SslErrorEntry> getSslConfig(String server)
    {
        // Returns null, not an empty list, for a domain with no entries. Lookup is by exact,
        // case-sensitive key.
        return sslConfigs.get(server);
    }

    /**
     * Loads the policy file
     */
    public void initialize(Context ctx)
    {
        loadConfig(ctx);
    }
}
