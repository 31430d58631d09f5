/*
 * Runnable that uploads with a fixed upload type through the given uploader and its listener,
 * logging any exception's message instead of propagating it.
 */
package com.sollevel.jsonlog;

import app.device.Logger2;

class JsonLogUploadTask implements Runnable
{
    final JsonLogUploader uploader; 
    final int uploadType;
    
    JsonLogUploadTask(JsonLogUploader uploader, int uploadType)
    {
        this.uploader = uploader;
        this.uploadType = uploadType;
    }

    @Override
    public void run()
    {
        try
        {
            uploader.upload(uploadType, uploader.listener, null);
        } catch (Exception ex)
        {
            Logger2.e("SMC.JsonLogUploader", ex.getMessage());
        }
    }

}
