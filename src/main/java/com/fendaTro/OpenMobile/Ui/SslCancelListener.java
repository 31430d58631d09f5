/*
 * Dialog button handler that rejects a page with an SSL error: it cancels the pending
 * SslErrorHandler, then finishes the browser login activity reached through the owning web view
 * client.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslCancelListener implements DialogInterface.OnClickListener
    {
        final SslErrorHandler sslHandler;
        final BrowserLoginActivity.IPassWebViewClient owner;

        SslCancelListener(BrowserLoginActivity.IPassWebViewClient owner, SslErrorHandler handler)
        {
            this.owner = owner;
            sslHandler = handler;
        }

        public void onClick(DialogInterface dialog, int which)
        {
            sslHandler.cancel();
            owner.browserLoginActivity.finish();
        }
    }
