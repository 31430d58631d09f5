package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.common.lifecycle.ActivityVisibility;
import app.policy.ActivationState;
import app.provision.ProvisionManager;
import app.provision.ProvisionManager.ProvisionResult;
import app.provision.ProvisionManager.ProvisionState;

import bradaren.CertificateKeyReader;

import de.telekom.gca.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.AppState;

/**
 * A profile that brings a CA certificate: provisioning tells the user in the background by a
 * notification, whose tap opens the certificate screen, and in the foreground opens the screen. (Its install step parses the certificate
 * with javax.security.cert, which the host JVM no longer implements, so it is not run here.)
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateActivityTest {
    // self-signed "CN=Test Root CA, O=Test", valid for 100 years
    private static final String CA = "-----BEGIN CERTIFICATE-----\nMIIBojCCAUmgAwIBAgIUZc84LKRy+4RTJ8hiPtdIufe3ZKYwCgYIKoZIzj0EAwIw\nJjEVMBMGA1UEAwwMVGVzdCBSb290IENBMQ0wCwYDVQQKDARUZXN0MCAXDTI2MTIx\nNzA0NDkyNFoYDzIxMjYxMTIzMDQ0OTI0WjAmMRUwEwYDVQQDDAxUZXN0IFJvb3Qg\nQ0ExDTALBgNVBAoMBFRlc3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAASzEeDt\nY5wx8U/WzqZ2WWeVih0t7y+EJzPiFYcrNyD2w9ZW+OMz6SpgZi79tViwTujvdstx\nlq25yJvp9lSwu5GCo1MwUTAdBgNVHQ4EFgQUwCtKpPMvZsq0PQySrJiZy5f69rQw\nHwYDVR0jBBgwFoAUwCtKpPMvZsq0PQySrJiZy5f69rQwDwYDVR0TAQH/BAUwAwEB\n/zAKBggqhkjOPQQDAgNHADBEAiBrwdcMYoGMnpxELAjh7bNb33mmD4PvTzzI8tdo\nkgR1AAIgD1j1eSk1AZYhJEQ1EH2ojl59lLxZDfy3J1LswDMlezE=\n-----END CERTIFICATE-----\n";

    /**
     * The pending list outlives the test's app; what this test left pending is taken off it.
     */
    @After
    public void tearDown() {
        CertificateKeyReader reader = new CertificateKeyReader(RuntimeEnvironment.getApplication());
        while (CertificateKeyReader.needToInstallCerts()) {
            reader.addInstalledCert(reader.getNextCertToInstall());
        }
    }

    /**
     * The profile's certs folder, registered as provisioning does.
     */
    private static void registerCertificate(Context context) throws Exception {
        File dir = new File(context.getFilesDir(), "certs");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "ca.crt"));
        out.write(CA.getBytes("US-ASCII"));
        out.close();
        new CertificateKeyReader(context).registerCertDirForInstall(dir);
    }

    @Test
    public void notifiedCertificateOpensTheCertificateScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the certificate registered, and the provisioning's success reported
        registerCertificate(context);
        // no screen of the app is shown (the user is elsewhere)
        ActivityVisibility.setActivityVisibilityState(false);
        ProvisionManager.getInstance(context).sendProvisionIntent(ProvisionState.CERTIFICATE_INSTALL_PENDING, ProvisionResult.SUCCESS);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("not notified", AppState.waitFor(() -> shadowOf(manager).getNotification(1) != null, 10000));
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals(context.getString(R.string.security_updates_available, context.getString(R.string.entity_name)),
                String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));

        // the user taps it: the screen asks to install, over the security update dialog
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        CertificateActivity screen = Robolectric.buildActivity(CertificateActivity.class, tapped).setup().get();
        assertEquals(0, shadowOf(manager).size());
        assertFalse(screen.isFinishing());
        assertEquals(context.getString(R.string.certificate_install_msg, context.getString(R.string.entity_name)),
                ((TextView) screen.findViewById(R.id.certificate_message)).getText().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.security_update_msg, context.getString(R.string.entity_name)),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void certificateAfterAForegroundActivationOpensTheCertificateScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // past the welcome, the user activates on the activation screen
        ActivationState.getInstance(context).setFirstLaunchDone();
        ActivationActivity screen = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        registerCertificate(context);
        ProvisionManager.getInstance(context).sendProvisionIntent(ProvisionState.CERTIFICATE_INSTALL_PENDING, ProvisionResult.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull("no screen offered", next);
        assertEquals(CertificateActivity.class.getName(), next.getComponent().getClassName());
    }
}
