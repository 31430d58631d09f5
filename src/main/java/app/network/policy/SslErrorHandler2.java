package app.network.policy;

import app.policy.SslErrorPolicyParser.SslErrorSink;
import app.network.policy.SslPolicy.SslErrorEntry;
import app.network.policy.SslPolicy.SslErrorType;

import java.util.ArrayList;
import java.util.List;

/**
 * Parser sink that groups SSL error rules by domain into the owner's map.
 */
class SslErrorHandler2 implements SslErrorSink
{
  final SslPolicy owner;
  SslErrorHandler2(SslPolicy owner)
  {
    this.owner = owner;
  }
  
  /**
   * This method is called from the XML parser
   */
  @Override
  public void addSslError(SslErrorType errName, String domain, boolean ignoreError)
  {
    // Entries for a domain pile up in file order. The same error type listed twice gives two
    // entries, and nothing is merged.
    List<SslErrorEntry> entryList = owner.sslConfigs.get(domain);
    
    // Creating a list of ssl errors and adding it to the hash
    // containing the errors for all the ssl domains.
    if (entryList == null)
    {
      entryList = new ArrayList<SslErrorEntry>();
    }
    SslErrorEntry entry = owner.new SslErrorEntry(errName, ignoreError);
    entryList.add(entry);
    
    // Adding the collection of ssl errors for this domain to the global hash.
    owner.sslConfigs.put(domain, entryList);
  }

}
