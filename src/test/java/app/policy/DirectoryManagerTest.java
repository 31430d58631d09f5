package app.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.core.database.ProfileDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DirectoryManagerTest {
    private static final String PROFILE = "<Profile id=\"77\"><AccountID>99</AccountID><Version>2</Version>"
            + "<TargetBundle><Platform>Android</Platform></TargetBundle></Profile>";
    private static final String ENGINE = "<Engine><NetworkDirectory>"
            + "<Directory><DirectoryID>5</DirectoryID><DirectoryFileName>dir5.xml</DirectoryFileName>"
            + "<Account AuthFormat=\"%a%u@%d\">ACME/</Account></Directory>"
            + "<Directory><DirectoryID>-111</DirectoryID><DirectoryFileName>fhis.xml</DirectoryFileName><Icon>fhis.png</Icon></Directory>"
            + "</NetworkDirectory></Engine>";
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ProfileFolder.resetSingletons();
    }

    private void writeUpdate(String profile, String engine) throws Exception {
        ProfileFolder.write(context, "Profile_update", "Profile.xml", profile);
        ProfileFolder.write(context, "Profile_update", "Engine.xml", engine);
        ProfileFolder.write(context, "Profile_update", "dir5.xml", "<NetworkDirectory id=\"5\" version=\"3\">"
                + "<WifiEntryPoint ssid=\"Open Hotspot\"><AuthenticationMethod>GIS</AuthenticationMethod></WifiEntryPoint></NetworkDirectory>");
        ProfileFolder.write(context, "Profile_update", "fhis.xml", "<NetworkDirectory id=\"-111\" version=\"1\"/>");
    }

    @Test
    public void provisionedUpdateIsInstalledAndItsNetworksAreFound() throws Exception {
        writeUpdate(PROFILE, ENGINE);
        ProfileFolder.write(context, "Profile_update", "CMPolicy.xml", "<CMPolicy><Policy><Criteria>"
                + "<Condition Operator=\"InList\"><Network.Name>Open Hotspot</Network.Name></Condition></Criteria>"
                + "<ActionList><Method Name=\"SortToTop\"/><Method Name=\"DoNotShow\"/></ActionList></Policy></CMPolicy>");
        ProfileFolder.write(context, "Profile_update", "ServerConfig.xml",
                "<ServerConfig><CncHelloURL>http://127.0.0.1:1/hello</CncHelloURL></ServerConfig>");

        DirectoryManager update = DirectoryManager.getUpdateInstance(context);
        update.loadConfig(true, true);
        assertTrue(update.isValid());
        assertTrue(update.isValidPlatform());
        ProfileDatabase db = ProfileDatabase.getInstance(context);
        db.beginTransaction();
        assertTrue(db.loadRecords());
        db.setTransactionSuccessful();
        db.endTransaction();
        DirectoryManager.swapInstances(context);

        DirectoryManager dm = DirectoryManager.getInstance(context);
        assertTrue(new File(context.getDir("Profile", 0), "Profile.xml").exists());
        assertEquals("77", dm.getProfileID());
        assertEquals("99", dm.getCompanyID());
        assertEquals("2", dm.getProfileVersion());
        // the profile's ServerConfig overrides the bundled hello URL only
        assertEquals("http://127.0.0.1:1/hello", dm.getCncHelloUrl());
        assertEquals("https://cnc.provider.example/cnc/ack", dm.getCncAckUrl());
        assertEquals("dir5.xml", dm.getDirectoryRecord("5").getDirFileName());
        assertEquals("fhis.png", dm.getFHISDirectory().getIcon());
        assertEquals("3", dm.getDirectoryXmlList().get(0).getVersion());
        assertEquals("ACME/", dm.getCustomerAuthPrefix());
        assertEquals("%a%u@%d", dm.getAuthFormat(""));
        assertEquals(1 | 4, dm.getCMPolicy("Open Hotspot"));
        assertEquals(0, dm.getCMPolicy("Other"));
        assertEquals("GIS", db.lookup("Open Hotspot").getAuthMethod());
        assertEquals("5", db.lookup("Open Hotspot").getDirectoryId());
    }

    @Test
    public void malformedProfileOrMissingDirectoryMakesTheConfigInvalid() throws Exception {
        writeUpdate("<Profile id=\"77\"><Version>2</Profile>", ENGINE);
        DirectoryManager update = DirectoryManager.getUpdateInstance(context);
        update.loadConfig(true, false);
        assertFalse(update.isValid());
        // without a profile the bundled server configuration's default id stands
        assertEquals("10000", update.getProfileID());

        writeUpdate(PROFILE, ENGINE);
        new File(context.getDir("Profile_update", 0), "dir5.xml").delete();
        update.loadConfig(true, false);
        assertFalse(update.isValid());
        update.loadConfig(false, false);
        assertTrue(update.isValid());
        // only the header of the file that is there is kept
        assertEquals(1, update.getDirectoryXmlList().size());
    }

    @Test
    public void bundledDefaultProfileIsValidAndListsItsNetwork() throws Exception {
        for (String name : context.getAssets().list("profile")) {
            InputStream in = context.getAssets().open("profile/" + name);
            ProfileFolder.write(context, "Profile_update", name, new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
        }
        DirectoryManager update = DirectoryManager.getUpdateInstance(context);
        update.loadConfig(true, false);
        assertTrue(update.isValid());
        assertEquals("10000", update.getProfileID());
        assertTrue(ActivationState.getInstance(context).isDefaultBundle());
        ProfileDatabase db = ProfileDatabase.getInstance(context);
        assertTrue(db.loadRecords());
        assertEquals("GIS", db.lookup("ProviderHotspot").getAuthMethod());
    }

    @Test
    public void autoConnectFollowsTheUserUnlessTheSessionEndedIt() throws Exception {
        DirectoryManager dm = DirectoryManager.getInstance(context);
        ActiveProfileManager.getInstance(context).setAutoconnect(false);
        assertFalse(dm.isAutoConnect());
        ActiveProfileManager.getInstance(context).setAutoconnect(true);
        assertTrue(dm.isAutoConnect());
        dm.disableSessionAutoConnect(true);
        assertFalse(dm.isAutoConnect());
    }
}
