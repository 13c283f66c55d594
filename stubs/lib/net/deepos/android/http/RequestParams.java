package net.deepos.android.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the deepos Android library (net.deepos.android is served by no registry): a request body
 * given as text, sent gzip-compressed and/or Base64-encoded as set. (The update check sends no DES;
 * DES with its key comes with the analytics module.)
 */
public class RequestParams {

    private boolean des;
    private boolean gzip;
    private boolean base64;
    private String entityString;

    /**
     * @param des    encrypt the body with DES
     * @param gzip   compress the body with gzip
     * @param base64 send the body as Base64 text
     */
    public void setDesGZip(boolean des, boolean gzip, boolean base64) {
        this.des = des;
        this.gzip = gzip;
        this.base64 = base64;
    }

    public void setEntityString(String entityString) {
        this.entityString = entityString;
    }

    /**
     * The body as sent.
     */
    public byte[] getEntity() throws IOException {
        if (des) {
            throw new IOException("DES encryption needs the analytics module's DES key");
        }
        byte[] body = entityString == null ? new byte[0] : entityString.getBytes(StandardCharsets.UTF_8);
        if (gzip) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream zip = new GZIPOutputStream(out);
            zip.write(body);
            zip.close();
            body = out.toByteArray();
        }
        if (base64) {
            body = android.util.Base64.encode(body, android.util.Base64.NO_WRAP);
        }
        return body;
    }
}
