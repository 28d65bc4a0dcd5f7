package com.dortevik.jcc.uploader;

/**
 * Called by the native logging library when its records are due for upload.
 */
public interface UploaderListener {
    void onUploadCB(String sourceName);
}
