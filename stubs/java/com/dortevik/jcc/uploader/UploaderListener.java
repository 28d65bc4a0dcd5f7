// Stand-in for the Java side of the client-logging library "jcc" (its native part, libcl-lib, is not
// to be had): the callback through which the native uploader asks the app to upload a log source.
package com.dortevik.jcc.uploader;

public interface UploaderListener {
    void onUploadCB(String sourceName);
}
