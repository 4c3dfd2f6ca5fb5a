/*
 * Produces an RSA signature over a text payload from a PKCS#8 private key string, handed through
 * Base64.decode, and returns the signature passed through Base64.encode; a flag picks SHA-256 or
 * SHA-1 as the digest. Any exception is logged and turned into a null return, so callers must
 * check the result.
 */
package net.quamebex.share.alipay;

import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * <summary>
 * ------------------------------------------------------------------------------
 * 描          述：签名工具类
 * ------------------------------------------------------------------------------
 * </summary>
 */

public class SignUtils {
    private static final String TAG = "SignUtils";

    private static final String ALGORITHM = "RSA";

    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    private static final String SIGN_SHA256RSA_ALGORITHMS = "SHA256WithRSA";

    private static final String DEFAULT_CHARSET = "UTF-8";

    public static String sign(String content, String privateKey, boolean isRsa2) {
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey));
            KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);

            Signature signature = Signature.getInstance(getAlgorithms(isRsa2));

            signature.initSign(priKey);
            // The content is signed as its UTF-8 bytes, so whoever verifies the signature must
            // encode the same string the same way or it will not match.
            signature.update(content.getBytes(DEFAULT_CHARSET));

            byte[] signed = signature.sign();

            return Base64.encode(signed);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    private static String getAlgorithms(boolean isRsa2) {
        // true selects SHA256WithRSA and false selects SHA1WithRSA.
        return isRsa2 ? SIGN_SHA256RSA_ALGORITHMS : SIGN_ALGORITHMS;
    }

}
