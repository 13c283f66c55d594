package net.deepos.android.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stand-in for the deepos Android library (net.deepos.android is served by no registry): a request body
 * given as text, sent as set: gzip-compressed, then DES-encrypted with the DES key (DES/ECB/PKCS5Padding),
 * then Base64-encoded.
 */
public class RequestParams {

    private boolean des;
    private boolean gzip;
    private boolean base64;
    private String entityString;
    private String desKey;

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

    /** The DES key (its first 8 bytes) */
    public void setDesKey(String desKey) {
        this.desKey = desKey;
    }

    public void setEntityString(String entityString) {
        this.entityString = entityString;
    }

    /**
     * The body as sent.
     */
    public byte[] getEntity() throws IOException {
        byte[] body = entityString == null ? new byte[0] : entityString.getBytes(StandardCharsets.UTF_8);
        if (gzip) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream zip = new GZIPOutputStream(out);
            zip.write(body);
            zip.close();
            body = out.toByteArray();
        }
        if (des) {
            try {
                Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(
                        new DESKeySpec(desKey.getBytes(StandardCharsets.UTF_8))));
                body = cipher.doFinal(body);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        if (base64) {
            body = android.util.Base64.encode(body, android.util.Base64.NO_WRAP);
        }
        return body;
    }
}
