package com.dortevik.jcc.uploader;

/**
 * The callback through which the native uploader asks the app to upload a log source.
 */
public interface UploaderListener {
    void onUploadCB(String sourceName);
}
