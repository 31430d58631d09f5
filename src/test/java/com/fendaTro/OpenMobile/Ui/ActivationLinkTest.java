package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.fendaTro.OpenMobile.FreshApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An activation link the user opens goes to one screen: a provisioning link to the activation
 * screen, an activation code or token link to the activation browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApp.class)
public class ActivationLinkTest {

    private static List<String> screensFor(String link) {
        List<String> screens = new ArrayList<String>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE), 0)) {
            screens.add(info.activityInfo.name);
        }
        return screens;
    }

    @Test
    public void eachLinkHasOneScreen() {
        assertEquals(Arrays.asList(ActivationBrowser.class.getName()), screensFor("clientx://dyncred?code=1234"));
        assertEquals(Arrays.asList(ActivationBrowser.class.getName()), screensFor("clientx://dyncred?token=abc"));
        assertEquals(Arrays.asList(ActivationActivity.class.getName()), screensFor("clientx://provision?pid=20000&pin=1234"));
    }
}
