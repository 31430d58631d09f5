/*
 * Receives each resource parsed by ResourcesXmlParser and stores it as a ResourceEntry, tagged
 * with configName, in the partner NotificationResources' entries under its key.
 */
package com.fendaTro.OpenMobile.Ui.notification;

class ResourceEntryListener
  implements ResourcesXmlParser.ResourceListener
{
  final NotificationResources partner;
  final String configName;
  
  ResourceEntryListener(NotificationResources partner, String configName)
  {
    this.partner = partner;
    this.configName = configName;
  }
  
  @Override
  public void addResource(String key, NotificationResources.EntryType type, String value)
  {
    // An inner ResourceEntry bound to the partner instance.
    NotificationResources.ResourceEntry entry = this.partner.new ResourceEntry(key, type, value, this.configName);
    
    this.partner.entries.put(entry.key, entry);
  }
}
