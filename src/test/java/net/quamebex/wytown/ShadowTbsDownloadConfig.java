package net.quamebex.wytown;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test harness: under Robolectric, X5's download settings stay in memory. Its background thread
 * commits them while holding their lock; a commit at the end of a test waits forever on the write
 * Robolectric drops then, and the next test's App.onCreate (QbSdk.initX5Environment) would wait on
 * that lock. Registered in robolectric.properties.
 */
@Implements(className = "com.tencent.smtt.sdk.TbsDownloadConfig", isInAndroidSdk = false)
public class ShadowTbsDownloadConfig {

    @Implementation
    protected void commit() {
    }
}
