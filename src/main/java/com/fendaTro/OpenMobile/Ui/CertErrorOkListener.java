package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

/**
 * OK on the certificate install error closes the certificate screen, as every failed step does.
 */
class CertErrorOkListener implements DialogInterface.OnClickListener
{
    final CertificateActivity activity;

    CertErrorOkListener(CertificateActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.finish();
    }
}
