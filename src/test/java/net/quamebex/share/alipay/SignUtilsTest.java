/*
 * Checks SignUtils.sign against the JDK's own RSA verification. An RSA key pair is generated once
 * per class, the private key is handed to sign as Base64 text, and each result is verified with
 * the matching public key. false must select SHA1WithRSA and true SHA256WithRSA, and a key that
 * cannot be parsed must give null.
 */
package net.quamebex.share.alipay;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class SignUtilsTest {

    private static KeyPair keys;

    @BeforeClass
    public static void setUp() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
    }

    /**
     * Verifies sign over the UTF-8 bytes of content, so multi-byte text such as the Chinese
     * subject is signed byte for byte the same way.
     */
    private boolean verifies(String algorithm, String content, String sign) throws Exception {
        Signature signature = Signature.getInstance(algorithm);
        signature.initVerify(keys.getPublic());
        signature.update(content.getBytes("UTF-8"));
        return signature.verify(Base64.decode(sign));
    }

    @Test
    public void signsWithRsaAndRsa2() throws Exception {
        // getEncoded on an RSA private key gives its PKCS#8 form, which is what sign receives as
        // Base64.
        String key = Base64.encode(keys.getPrivate().getEncoded());
        String content = "app_id=2016&biz_content={\"subject\":\"书币\"}";
        assertTrue(verifies("SHA1WithRSA", content, SignUtils.sign(content, key, false)));
        assertTrue(verifies("SHA256WithRSA", content, SignUtils.sign(content, key, true)));
    }

    @Test
    public void badKeyGivesNull() {
        // A Base64 string that does not encode a valid key must make sign return null rather than
        // throw.
        assertNull(SignUtils.sign("a=b", "bm90IGEga2V5", true));
    }
}
