/*
 * Builds a multipart/form-data body for a POST. getBodyContentType announces the boundary, and
 * getBody writes one part per entry of mParams, then one per entry of mAttachments streamed from
 * disk, then the closing boundary. Both methods use the same mBoundary, fixed when the request is
 * made, so the header and the body agree.
 */
package com.torvono.earlylearningacademy.controller;

import com.torvono.earlylearningacademy.utils.Logger;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * A PostRequest sent as multipart/form-data: a text part per parameter and a file part per
 * attachment (field name to file path).
 */
public class MultipartRequest extends PostRequest {

    private static final String TAG = MultipartRequest.class.getSimpleName();

    /**
     * Made from the time in milliseconds at construction and unchanged for the life of this
     * request.
     */
    private final String mBoundary = "----MultipartBoundary" + System.currentTimeMillis();
    private final Map<String, String> mAttachments;
    private final Map<String, String> mParams;

    public MultipartRequest(String url, Response.Listener<String> responseListener, Response.ErrorListener errorListener,
                            boolean retryEnabled, Map<String, String> attachments, Map<String, String> params) {
        super(url, responseListener, errorListener, retryEnabled);
        mAttachments = attachments;
        mParams = params;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                // A parameter a with value b becomes two dashes and the boundary, a CRLF, the
                // Content-Disposition line naming a, a text/plain UTF-8 Content-Type line, a blank
                // line, then b and a CRLF.
                write(out, "--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + param.getValue() + "\r\n");
            }
            for (Map.Entry<String, String> attachment : mAttachments.entrySet()) {
                // The map value is a file path: only the file's own name goes into filename, and
                // the field name comes from the key.
                File file = new File(attachment.getValue());
                write(out, "--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + attachment.getKey()
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                // Every getBody call reads the files again. Each file is copied in 8192-byte
                // chunks and closed in finally even when a read fails.
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
                // This CRLF ends the file content before the next boundary line.
                write(out, "\r\n");
            }
            // The closing boundary carries two trailing dashes after the boundary text.
            write(out, "--" + mBoundary + "--\r\n");
        } catch (IOException e) {
            // An IOException, such as a missing file, is logged and ends the body early. The bytes
            // written up to that point are returned without the closing boundary.
            Logger.e(TAG, "Unable to build the multipart body", e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        // Headers and text values are encoded as UTF-8, the charset the text parts declare.
        out.write(text.getBytes("UTF-8"));
    }
}
