package com.fendaTro.OpenMobile.support;

import android.content.Context;

import app.device.Logger2;
import app.device.StringUtils;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.Ui.notification.NotificationIdScope;
import com.fendaTro.OpenMobile.Ui.notification.NotificationsManager;

import de.telekom.gca.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

/**
 * Utility class for privacy and terms files.
 */
public class LegalInfoUtil
{
    private static final String TAG = "OM.LegalInfoUtil"; 
    
    // Package names of partner apps.
    private static final List<String> alphaPackages = 
        Arrays.asList("com.example.alpha",
                "com.example.alpha.debug");
    private static final List<String> bravoPackages = 
        Arrays.asList("com.example.bravo",
                "com.example.bravo.debug");
    private static final List<String> charliePackages =
        Arrays.asList("com.example.charlie",
                "com.example.charlie.debug");
    private static final List<String> deltaPackages = 
        Arrays.asList("com.example.delta",
                "com.example.delta.debug");
    
    private enum LegalDocType
    {
        TERMS,              // terms of service file 
        PRIVACY             // privacy policy file
    }

    // Return the resource key of the specified legal document.
    private static String resourceKey(LegalDocType docType)
    {
        if (docType == LegalDocType.TERMS)
            return "EULA.TermsOfUseText";
        return "EULA.PrivacyPolicyText";
    }
    
    // Test if the given file exists.
    private static boolean fileExists(String fileName)
    {
        File f = new File(fileName);
        return f.exists();
    }
    
    // Returns the text of the given doc type
    private static String loadDocument(LegalDocType docType)
    {
        String key;
        String text;
        
        key = resourceKey(docType);
        text = NotificationsManager.getInstance().getResourceValue(NotificationIdScope.Partner, key);
        if (!StringUtils.isNullOrEmpty(text))
            return text;
        
        // Doubles as the empty result on every path that finds no text.
        StringBuffer content = new StringBuffer("");
        
        // if this is not branded, then we read the appropriate string from
        // the iPass resources and go with it
        if (!App.isBranded()) {
            text = NotificationsManager.getInstance().getResourceValue(NotificationIdScope.iPass, key);
            if (!StringUtils.isNullOrEmpty(text))
                return text;
            return content.toString();
        }

        // see if the file exists in the custom folder
        String fileName = resourceNameFor(docType);
        fileName = customPath(fileName);
        
        // if we don't find the custom file, look to see if we are a partner package
        if (!fileExists(fileName)) {
            
            // Compares a fixed package name against each partner list.
            boolean runningPartner = alphaPackages.contains("com.example.app")
                    || bravoPackages.contains("com.example.app")
                    || charliePackages.contains("com.example.app")
                    || deltaPackages.contains("com.example.app");
            
            if (runningPartner) {
                key = resourceKey(docType);
                text = NotificationsManager.getInstance().getResourceValue(NotificationIdScope.iPass, key);
                if (!StringUtils.isNullOrEmpty(text))
                    return text;
            }
            
            return content.toString();
        }

        // the app is branded and the file is present in the custom folder, read it
        FileInputStream fin = null;
        BufferedReader reader = null; 
        try {
            File file = new File(fileName);
            fin = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(fin));
            // readLine strips line endings, so the returned text has no line breaks.
            while (true) {
                String line = reader.readLine();
                if (line == null)
                    break;
                content.append(line);
            }
        } catch (Exception ex) {
            // On a read error the lines read so far are returned.
            Logger2.e(TAG,ex);
        } finally {            
            try {
                if (fin != null)
                    fin.close();
                if (reader != null)
                    reader.close();
            } catch (IOException ex) {
                Logger2.e(TAG, ex);
            }
        }

        return content.toString();
    }

    // return the path to the specified file in the custom directory
    private static String customPath(String fileName)
    {
        // Gives the app's private Profile directory followed by /Custom/ and the file name.
        return App.getContext().getDir("Profile", Context.MODE_PRIVATE) + "/Custom/" + fileName;
    }
    
    // Returns the name of the specified legal doc.
    private static String resourceNameFor(LegalDocType docType)
    {
        // File names come from string resources, so they can differ by locale or build.
        String fileName = "";
        if (docType == LegalDocType.TERMS)
            fileName = App.getContext().getString(R.string.terms_of_use_file_name);
        else
            fileName = App.getContext().getString(R.string.privacy_policy_file_name);
        return fileName;
    }
    
    // test if the specified document is present
    private static boolean isDocPresent(LegalDocType docType)
    {
        return !StringUtils.isNullOrEmpty(loadDocument(docType));
    }
    
    // Privacy
    public static String getPrivacyFile()
    {
        return loadDocument(LegalDocType.PRIVACY);
    }
    
    // Terms
    public static String getTermsFile()
    {
        return loadDocument(LegalDocType.TERMS);
    }

    // do we have any privacy info?
    public static boolean isPrivacyFilePresent()
    {
        return isDocPresent(LegalDocType.PRIVACY);
    }

    // do we have any Terms info?
    public static boolean isTermsFilePresent()
    {
        return isDocPresent(LegalDocType.TERMS);
    }

}
