/*
 * Looks up a file's MIME type from its extension through Android's MimeTypeMap.
 */
package com.solverio.client.downloader;

import android.webkit.MimeTypeMap;

public class MimeTypes {

    // The MIME type of the file name's extension; "*/*" when it is unknown.
    public static String getMimeType(String fileName) {
        // Dots are removed and the case is lowered, so the lookup key is a bare extension such as
        // mp4.
        String extension = SavedFilesFragment.getExtension(fileName).replace(".", "").toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType == null ? "*/*" : mimeType;
    }
}
