/*
 * Dialog button handler that lets the web view continue loading after an SSL error by calling
 * proceed on the pending SslErrorHandler; unlike the cancel path, the activity stays open.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslProceedListener implements DialogInterface.OnClickListener
    {
        final SslErrorHandler sslHandler;
        final BrowserLoginActivity.IPassWebViewClient owner;

        SslProceedListener(BrowserLoginActivity.IPassWebViewClient owner, SslErrorHandler handler)
        {
            this.owner = owner;
            sslHandler = handler;
        }

        public void onClick(DialogInterface dialog, int which)
        {
            sslHandler.proceed();
        }
    }
