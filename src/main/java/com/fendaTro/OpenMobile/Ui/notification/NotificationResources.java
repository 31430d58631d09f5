/*
 * Loads localized notification strings for one brand scope and locale from XML resource files,
 * then looks them up by key. loadStrings picks where to search according to the scope and builds a
 * file name from the scope and locale. It hands each file it finds to loadFile, whose parser
 * listener fills entries. A lookup that misses falls back to a parent resource set, which only
 * non-US sets can have. File entries hold a file name that is read on first getValue, relative to
 * the XML file's directory.
 */
package com.fendaTro.OpenMobile.Ui.notification;

import android.content.Context;

import app.device.Logger2;
import app.policy.DiagnosticTag;
import app.policy.DirectoryManager;
import app.policy.DirectoryManager.ConfigLocation;
import app.policy.DirectoryManager.ConfigSubtype;
import app.policy.DirectoryManager.ConfigType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NotificationResources {

	private static String TAG = "OM.NotificationsMgr.ResourceStore";
	/**
	 * Text entries hold their string directly; File entries hold a file name whose contents
	 * replace it on first read.
	 */
	public enum EntryType
	{
		Text,
		File,
	}
	class ResourceEntry {
		private boolean loaded;
		private String path = "";
        String key;

		private EntryType type;
        private String value;

        ResourceEntry(String key, EntryType type, String value, String path){
          this.key = key;
          this.type = type;
          this.value = value;
          this.loaded = false;
          // Only File entries keep the path of the XML file they came from, because getValue
          // resolves the file name against that file's directory.
          switch(this.type)
          {
          case File:
               this.path = path;
               break;
          default:
               this.path = "";
               break;
          }

        }

        String getValue()
        {
             switch(this.type)
             {
             case File:
                  // Values starting with "http" are treated as links and returned unread.
                  if (!this.loaded && !this.value.startsWith("http"))
                  {
                       FileInputStream fis = null;
                       InputStreamReader isr = null;
                       BufferedReader brd = null;
                       StringBuilder sb = new StringBuilder();
                       try
                       {
                            File f = new File(path);
                            String parentDir = f.getParent();
                            // For path "/cfg/res.xml" and value "terms.html" this opens
                            // "/cfg/terms.html".
                            fis = new FileInputStream(parentDir + File.separator + this.value);
                            isr = new InputStreamReader(fis);
                            brd = new BufferedReader(isr);

                            String line;
                            while ((line = brd.readLine()) != null)
                            {
                                 // readLine drops line terminators, so the lines are joined with
                                 // no separators.
                                 sb.append(line);
                            }
                            brd.close();
                            this.value = sb.toString();
                            this.loaded = true;
                       }
                       catch (Exception e)
                       {
                            // On failure value and loaded stay unchanged, so the next call tries
                            // again.
                            e.printStackTrace();
                       }
                       finally
                       {
                            closeQuietly(fis);
                       }
                  }
                  return this.value;
             default:
                  return this.value;
             }
        }

        EntryType getType() {
          return this.type;
        }

    }
   final Locale locale;
   Map<String, ResourceEntry> entries = new HashMap<String, ResourceEntry>();
   private NotificationIdScope brand;
   private final boolean usLocale;
   private NotificationResources parent = null;

    NotificationResources(NotificationIdScope brand, Locale locale) {
        this.brand = brand;
        // True only when the Locale.US constant itself is passed, checked with ==; see setParent.
        this.usLocale = (locale == Locale.US);
        this.locale = locale;
    }

  static String keyFor(NotificationIdScope brand, Locale locale) {
     // For example, scope Partner with locale de_DE gives "Partner:de_DE".
     return brand.toString() + ":" + locale.toString();
  }
  private void loadProfileFiles(Context context) {

		DirectoryManager dir = DirectoryManager.getInstance(context);
        String resourceName = buildResourceName(brand, locale);

        // Only the single file that findConfigFile returns for the custom or standard app profile
        // locations is loaded.
        File f = dir.findConfigFile(new DirectoryManager.ConfigLocation[] {
                ConfigLocation.AppProfile_Custom,
                ConfigLocation.AppProfile,
            }, new DiagnosticTag(resourceName, "XML"));

         if(f != null)
            loadFile(f.getPath());
	}
  private void closeQuietly(InputStream is) {
      if (is != null)
        try {
			is.close();
		} catch (IOException e) {
			Logger2.e(TAG, "IOException: " , e.getMessage());
		}
    }
  private String buildResourceName(NotificationIdScope brand, Locale locale) {

      String prefix = "";
        switch (brand) {
        case iPass:
              prefix = "Global";
              break;
        case Partner:
              prefix = "Partner";
              break;
              default:
                    break;
        }

      String localeString = locale.toString().replace("_", "-");

      String languageCode = Locale.getDefault().getLanguage();

      // English and Spanish resources use a fixed region suffix
      if (localeString.contains(languageCode)) {
            if (localeString.startsWith("en")) {
               localeString = languageCode + "-US";
            } else if (localeString.startsWith("es")) {
               localeString = languageCode + "-ES";
            }
      }

      return String.format("%sNotificationsResources-%s", prefix, localeString);
  }


	private void loadBundleFiles(Context context) {

		DirectoryManager dir = DirectoryManager.getInstance(context);
        String resourceName = buildResourceName(brand, locale);
        List<String> cfgDirs = new LinkedList<String>();

        cfgDirs.add(dir.makeConfigPath(ConfigType.Bundle, ConfigSubtype.OmClientConfig, ""));
        cfgDirs.add(dir.makeConfigPath(ConfigType.Bundle, ConfigSubtype.OmConfig, ""));
        cfgDirs.add(dir.makeConfigPath(ConfigType.Profile, ConfigSubtype.None, ""));
        cfgDirs.add(dir.makeConfigPath(ConfigType.Custom, ConfigSubtype.OmConfig, ""));

        DiagnosticTag tag = new DiagnosticTag(resourceName, "XML");

        // Every directory with a match is loaded, in the order added above.
        for( String cfgDir : cfgDirs )
        {
           File f = tag.searchIgnoringExtnCase(cfgDir);

           if(f != null)
              loadFile(f.getPath());
        }
	}
  private void loadPartnerFiles(Context context) {

	DirectoryManager dir = DirectoryManager.getInstance(context);
        String resourceName = buildResourceName(brand, locale);
        ConfigLocation[] dataLocations = {
          ConfigLocation.AppProfile_PartnerConfig,
          ConfigLocation.AppProfile,
          ConfigLocation.AppBundle_PartnerConfig,
          };

          File file = dir.findConfigFile(dataLocations, new DiagnosticTag(resourceName, "XML"));
        if (file != null)
           loadFile(file.getPath());

	}
  void setParent(NotificationResources parent) {
	// US sets ignore the parent, so their lookups never fall back.
	if (!usLocale)
        this.parent = parent;
  }

  boolean isUsLocale() {
	return usLocale;
  }
  boolean hasLocalString(String key) {
	return entries.containsKey(key);
   }

  boolean hasString(String key, boolean climb) {
    if (entries.containsKey(key))
        return true;
  	// This climbs a single level only, while getEntry follows the whole parent chain.
  	if (climb && parent != null)
       return parent.hasLocalString(key);
  	return false;
   }
  ResourceEntry getEntry(String key) {
     ResourceEntry entry;
     if (entries.containsKey(key))
        entry = entries.get(key);
     else if( parent != null)
       entry = parent.getEntry(key);
     else
       entry = new ResourceEntry("not_found", EntryType.Text, "String not found: " + key, "");
     return entry;
   }

   List<String> listFiles(String key) {
      List<String> filePaths = new ArrayList<String>();
      // The argument is a file path passed to loadFile. The result lists the raw value field of
      // every File entry now in entries, which is the file name unless getValue has already
      // replaced it with the contents.
      this.loadFile(key);

      for (ResourceEntry v : this.entries.values())
      {
            if(v.getType() == EntryType.File)
            {
            filePaths.add(v.value);
            }
      }


      return filePaths;
   }


  void loadFile(String filename) {
    InputStream is = null;

    File filePath = null;
    filePath = new File(filename);
    // A missing file is skipped without logging.
    if (filePath.exists())
    {
    try
    {
      is =  new FileInputStream(filePath);
      // The listener receives this set and the file path; exceptions during parsing are logged,
      // and the stream is closed in finally.
      new ResourcesXmlParser(new ResourceEntryListener(this, filename)).readXML(is);
      Logger2.v(TAG, "Loading strings from resource file = " + filename);

    }
    catch (FileNotFoundException e)
    {
      Logger2.i(TAG, "File not found: " + filePath.getPath());
    }
    catch (Exception e)
    {
        Logger2.i(TAG, "Exception occured while processing file: " + filePath.getPath());
        e.printStackTrace();
    } finally {
        closeQuietly(is);
    }
    }
  }


	public void loadStrings(Context context) {
		// A null locale loads nothing; each scope searches its own locations, and any scope not
		// listed here loads nothing.
		if (locale == null)
      return;

    switch (brand) {
		case iPass:
		  loadBundleFiles(context);
		  break;
    case Partner:
          loadPartnerFiles(context);
          break;
	case Customer:
		loadProfileFiles(context);
		break;
	}

    }
}
