/*
 * Walks the user through installing pending certificates one at a time with the platform
 * certificate installer. onCreate builds the certificate store, message view and OK button, and
 * shows a security dialog. onResume closes the security notification and finishes once no
 * certificates remain. Pressing OK clears the pending certificate and starts the chain. Each
 * launch takes the next certificate from the store, parses it as X.509 and hands its encoded bytes
 * and name to the installer. onActivityResult records each success and launches again until
 * needToInstallCerts reports nothing left. The static pendingCert is shared by all instances and
 * marks an install request in flight.
 */
package com.fendaTro.OpenMobile.Ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fendaTro.OpenMobile.App;

import bradaren.CertWrapper;
import bradaren.CertificateKeyReader;
import app.device.DeviceUtils;
import sdk.core.util.Logger;

import de.telekom.gca.R;

import javax.security.cert.CertificateEncodingException;
import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

public class CertificateActivity extends Activity implements View.OnClickListener,  ActivityDialogController.ButtonListener
{

    private Button okButton;
    private TextView messageView;
    private ActivityDialogController securityDialog;
    /**
     * Non-null while an installer request is outstanding. Callers must clear it before launching,
     * or the launch returns at once.
     */
    private static CertWrapper pendingCert = null;
    private CertificateKeyReader certStore;


    private synchronized void launchInstallIntent2()
    {
        logEntry("launchInstallIntent(): ");
        if (pendingCert != null)
        {
            logExitWithDetail("launchInstallIntent(): ", "Cert installation outstanding");
            return;
        }

        // When no certificates are left, the activity simply finishes without setting a result.
        if (CertificateKeyReader.needToInstallCerts())
        {
            pendingCert = certStore.getNextCertToInstall();
            if (pendingCert == null)
            {
                logExitWithDetail("launchInstallIntent(): ", "Unable to retrieve registered cert");
                finish();
                return;
            }

            X509Certificate x509Cert;
            try
            {
                // The certificate bytes are parsed first. A parse failure logs and finishes rather
                // than sending unreadable data to the installer.
                x509Cert = javax.security.cert.X509Certificate.getInstance(pendingCert.getBytes());
            }

            catch (CertificateException e)
            {
                e.printStackTrace();
                logExitWithDetail("launchInstallIntent(): ", e.getMessage());
                finish();
                return;
            }

            Intent installIntent = new Intent("android.credentials.INSTALL");

            // The explicit component sends the request to the platform certificate installer
            // rather than letting the system choose a handler.
            installIntent.setClassName("com.android.certinstaller", "com.android.certinstaller.CertInstallerMain");

            try
            {
                installIntent.putExtra("CERT", x509Cert.getEncoded());
            }
            catch (CertificateEncodingException e)
            {
                e.printStackTrace();
                logExitWithDetail("launchInstallIntent(): ", e.getMessage());
                finish();
                return;
            }
            installIntent.putExtra("name", pendingCert.getUname());
            // Request code 1 equals CERTINSTALLER_ACTIVITY_REQ_CODE, which is the only code
            // onActivityResult acts on.
            startActivityForResult(installIntent, 1);
            logExit("launchInstallIntent(): ");
        }
        else
        {
            logExitWithDetail("launchInstallIntent(): ", "No more registered certs");
            finish();
            return;
        }
    }


    /* Utility functions */
    private static void logEntry(String strFlowName)
    {
        Logger.i(TAG, new Object[] { strFlowName + "Entry" });
    }

    private static void logDebug(String strFlowName, String strDebugString)
    {
        Logger.d(TAG, new Object[] { strFlowName + strDebugString });
    }

    private static void logExit(String strFlowName)
    {
        Logger.i(TAG, new Object[] { strFlowName + "Exit" });
    }

    private static void logEntryWithDetail(String strFlowName, String strDetails)
    {
        Logger.i(TAG, new Object[] { strFlowName + "Entry: " + strDetails });
    }

    private static void logExitWithDetail(String strFlowName, String strDetails)
    {
        Logger.i(TAG, new Object[] { strFlowName + "Exit: " + strDetails });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        logEntryWithDetail("onActivityResult(): ", "Android Version: " + DeviceUtils.getAndroidSdkVersion());

        // Without a pending certificate there is nothing to record, so the activity finishes.
        if (pendingCert == null)
        {
            logExitWithDetail("onActivityResult(): ", "Cert is somehow missing");
            finish();
            return;
        }

        switch (requestCode)
        {
        case CERTINSTALLER_ACTIVITY_REQ_CODE: {

            if (android.app.Activity.RESULT_OK == resultCode)
            {
                logDebug("onActivityResult(): ", "Certificate installation SUCCESSFUL");
                // Recorded in the store before needToInstallCerts is asked again, so this
                // certificate is already counted as installed at that check.
                certStore.addInstalledCert(pendingCert);

                if (CertificateKeyReader.needToInstallCerts())
                {
                    logDebug("onActivityResult(): ", "More certs to install");
                    // Cleared so the relaunch below does not stop at its outstanding-install
                    // check.
                    pendingCert = null;
                    launchInstallIntent2();
                }
                else
                {
                    logExitWithDetail("onActivityResult(): ", "No more certs to install");
                    setResult(resultCode);
                    finish();
                }
            }
            else if (resultCode == 0)
            {
                logDebug("onActivityResult(): ", "Certificate installation CANCELLED: " + resultCode);
                messageView.setText(String.format(getResources().getString(R.string.certificate_install_msg),
                        getResources().getString(R.string.entity_name)));
                showInstallError();
            }
            else
            {
                logDebug("onActivityResult(): ", "Certificate installation UNSUCCESSFUL: " + resultCode);
                // Any other result ends the activity as cancelled, without trying the remaining
                // certificates.
                setResult(android.app.Activity.RESULT_CANCELED);
                finish();
            }
            break;
        }
        default:
        {
            logDebug("onActivityResult(): ", "Unknown request code: " + requestCode);
            finish();
        }
        }
        // Logged on every path except the early return above.
        logExit("onActivityResult(): ");
    }

    /**
     * super is not called, so the back key only logs and the activity stays open.
     */
    @Override
    public void onBackPressed()
    {
        logEntry("onBackPressed(): ");
        logExit("onBackPressed(): ");
    }

    public void onClick(View target)
    {
        int viewId = target.getId();

        if (viewId == R.id.btnOk)
        {
            messageView.setText("");
            pendingCert = null;
            launchInstallIntent2();
        }
    }

    public void onClickCancel()
    {
        // Dismisses and forgets the security dialog. onClickOk below does the same.
        if (null != securityDialog)
        {
            securityDialog.dismiss();
            securityDialog = null;
        }
    }

    public void onClickOk()
    {
        if (null != securityDialog)
        {
            securityDialog.dismiss();
            securityDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.certificate_activity);

        certStore = new CertificateKeyReader(getApplicationContext());

        messageView = (TextView) findViewById(R.id.certificate_message);
        messageView.setText(String.format(getResources().getString(R.string.certificate_install_msg),
                getResources().getString(R.string.entity_name)));

        okButton = (Button) findViewById(R.id.btnOk);
        okButton.setOnClickListener(this);

        // The security dialog is shown on every create; onPause dismisses it and drops the
        // reference.
        securityDialog = new ActivityDialogController(this, this);
        securityDialog.showDialogWithButtons(getString(R.string.security_update_hdr), String.format(getResources()
                .getString(R.string.security_update_msg), getResources().getString(R.string.entity_name)), true);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (securityDialog != null)
            securityDialog.dismiss();

        // After a pause the dialog is gone, and the button callbacks find null and do nothing.
        securityDialog = null;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        App app = (App) getApplicationContext();
        app.closeSecurityNotification();

        // Finishing here covers the case where the certificates were already installed before the
        // activity came back to the front.
        if (!CertificateKeyReader.needToInstallCerts())
        {
            Logger.i(TAG, new Object[] { "No more certs to be installed" });
            finish();
        }
    }

    public void showInstallError()
    {
        Logger.ui(TAG, "showing certificate install error");
        // The message names the entity; its OK button is handled by CertErrorOkListener with this
        // activity.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(
                        String.format(getResources().getString(R.string.certificate_error), getResources().getString(
                                R.string.entity_name))).setPositiveButton(R.string.Ok, new CertErrorOkListener(this))
                .create();
        dialog.show();
    }

    private static final String TAG = "OM.CertificateActivity";
    private static final int CERTINSTALLER_ACTIVITY_REQ_CODE = 1;

}
