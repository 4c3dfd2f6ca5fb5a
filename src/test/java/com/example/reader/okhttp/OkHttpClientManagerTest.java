/*
 * Tests three calls of the app's HTTP helpers against a local MockWebServer. The first is a GET
 * that must encode its parameters into the URL. The second is a multipart upload of form fields
 * plus a file. The third is a download that must replace an existing file and report a transfer
 * cut off mid-body as a failure. Each test uses the JSON reply queued in setUp and a one-slot
 * array that the callbacks fill; awaitAnswer idles until that slot is set.
 */
package com.example.reader.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import net.quamebex.wytown.MainLooper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The GET of the app's OkHttp wrapper (WXEntryActivity's), the file upload and the download. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpClientManagerTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own server, listening from setUp
     * until tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * An array so the anonymous callbacks can write to it; null means no answer yet.
     */
    private final String[] got = {null};

    @Before
    public void setUp() throws Exception {
        server.start();
        // Every test's first request is answered with this body, whether it is a GET, an upload or
        // a download.
        server.enqueue(new MockResponse().setBody("{\"openid\":\"o1\"}"));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void awaitAnswer() throws InterruptedException {
        // The result is not checked; a timeout shows up in the next assertion on got[0].
        MainLooper.idleUntil(5000, () -> got[0] != null);
    }

    @Test
    public void getSendsTheParamsInTheUrl() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("nickname", "Tom & Jerry");
        // Uses the OkHttp wrapper from the wytown package, not a class of this test's package.
        new net.quamebex.wytown.okhttp.OkHttp().get(server.url("/sns/userinfo").toString(), params,
                new net.quamebex.wytown.okhttp.OkHttp.OnPostListener() {
                    @Override
                    public void onSuccess(String info, String data) {
                        got[0] = info;
                    }

                    @Override
                    public void onFailure(String info) {
                        got[0] = "failure";
                    }
                });
        // takeRequest blocks until the server has the request, so the path can be checked before
        // the callback arrives.
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        // The space must become %20 and the ampersand %26, so the value is not split into a second
        // parameter.
        assertEquals("/sns/userinfo?nickname=Tom%20%26%20Jerry", request.getPath());
        awaitAnswer();
        assertEquals("{\"openid\":\"o1\"}", got[0]);
    }

    @Test
    public void uploadSendsFieldsAndFileAsMultipart() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        Files.write(file.toPath(), "JPEGDATA".getBytes("UTF-8"));
        HashMap<String, String> params = new HashMap<>();
        params.put("USER_ID", "2001");
        HashMap<String, String> files = new HashMap<>();
        files.put("file", file.getPath());
        // Request code 7 must come back unchanged in onResponse, where the callback puts it before
        // the body text.
        OkHttpClientManager.getInstance().postAsynFile(server.url("/upload").toString(), params, files, 7,
                new OkHttpClientManager.OnRequestListener() {
                    @Override
                    public void onFailure(int requestCode, Request request, java.io.IOException e, String info) {
                        got[0] = "failure";
                    }

                    @Override
                    public void onResponse(int requestCode, Response response, String info) {
                        got[0] = requestCode + info;
                    }
                });
        // The multipart body is read as text. Each part must carry its form name together with its
        // value or the file's content.
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("name=\"USER_ID\"") && body.contains("2001"));
        assertTrue(body, body.contains("name=\"file\"") && body.contains("JPEGDATA"));
        awaitAnswer();
        assertEquals("7{\"openid\":\"o1\"}", got[0]);
    }

    @Test
    public void downloadReplacesTheFileAndReportsABrokenOne() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File file = new File(dir, "wytown.apk");
        // The old file is longer than the new body, so matching content afterwards shows the file
        // was replaced, not partly overwritten.
        Files.write(file.toPath(), "an older and longer package".getBytes("UTF-8"));
        OkHttpClientManager.OnDownloadListener listener = new OkHttpClientManager.OnDownloadListener() {
            @Override
            public void onFailure() {
                got[0] = "failure";
            }

            @Override
            public void onResponse(File saved) {
                got[0] = "saved";
            }
        };
        OkHttpClientManager.getInstance().downAsynFile(server.url("/files/wytown.apk").toString(), dir.getPath(), "wytown.apk", listener);
        awaitAnswer();
        assertEquals("saved", got[0]);
        assertEquals("{\"openid\":\"o1\"}", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        got[0] = null;
        // The second download drops the connection during the body, which must end in onFailure.
        server.enqueue(new MockResponse().setBody("a newer package").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        OkHttpClientManager.getInstance().downAsynFile(server.url("/files/wytown.apk").toString(), dir.getPath(), "wytown.apk", listener);
        awaitAnswer();
        assertEquals("failure", got[0]);
    }
}
