package net.quamebex.share.alipay;

/**
 * Base64 of the signing code, on the platform's codec, without line breaks.
 */
public final class Base64 {

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
