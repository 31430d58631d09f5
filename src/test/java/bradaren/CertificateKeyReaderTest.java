package bradaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The CA certificate of a profile: registered for install by provisioning, installed through the
 * certificate screen, then found by the connecting state's certificate check.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateKeyReaderTest {
    // self-signed "CN=Test Root CA, O=Test", valid for 100 years
    private static final String CA = "-----BEGIN CERTIFICATE-----\nMIIBojCCAUmgAwIBAgIUZc84LKRy+4RTJ8hiPtdIufe3ZKYwCgYIKoZIzj0EAwIw\nJjEVMBMGA1UEAwwMVGVzdCBSb290IENBMQ0wCwYDVQQKDARUZXN0MCAXDTI2MTIx\nNzA0NDkyNFoYDzIxMjYxMTIzMDQ0OTI0WjAmMRUwEwYDVQQDDAxUZXN0IFJvb3Qg\nQ0ExDTALBgNVBAoMBFRlc3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAASzEeDt\nY5wx8U/WzqZ2WWeVih0t7y+EJzPiFYcrNyD2w9ZW+OMz6SpgZi79tViwTujvdstx\nlq25yJvp9lSwu5GCo1MwUTAdBgNVHQ4EFgQUwCtKpPMvZsq0PQySrJiZy5f69rQw\nHwYDVR0jBBgwFoAUwCtKpPMvZsq0PQySrJiZy5f69rQwDwYDVR0TAQH/BAUwAwEB\n/zAKBggqhkjOPQQDAgNHADBEAiBrwdcMYoGMnpxELAjh7bNb33mmD4PvTzzI8tdo\nkgR1AAIgD1j1eSk1AZYhJEQ1EH2ojl59lLxZDfy3J1LswDMlezE=\n-----END CERTIFICATE-----\n";

    @Test
    public void registeredCertIsPendingUntilInstalled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "certs");
        dir.mkdirs();
        File caFile = new File(dir, "ca.crt");
        FileOutputStream out = new FileOutputStream(caFile);
        out.write(CA.getBytes("US-ASCII"));
        out.close();
        new File(dir, "notes.txt").createNewFile();

        CertificateKeyReader reader = new CertificateKeyReader(context);
        CertKey key = CertificateKeyReader.getKey(caFile);
        reader.registerCertDirForInstall(dir);

        assertTrue(CertificateKeyReader.needToInstallCerts());
        assertNull(reader.getValidCertUname(key));

        CertWrapper pending = reader.getNextCertToInstall();
        assertTrue(pending.match(key));
        reader.addInstalledCert(pending);

        assertFalse(CertificateKeyReader.needToInstallCerts());
        assertEquals("Test Root CA", reader.getValidCertUname(key));
        reader.registerCertDirForInstall(dir);
        assertFalse(CertificateKeyReader.needToInstallCerts());
    }
}
