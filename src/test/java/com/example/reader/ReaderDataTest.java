/*
 * Robolectric tests that call the reader's presenters directly against the started app server,
 * with this class acting as the view that gets their callbacks. Each callback records a kind and
 * its arguments through got. await clears the kind, idles until some callback sets it, checks it
 * is the expected one and returns its arguments. Requests are maps whose POSTPARAM_JSON entry
 * names a service code, built by post.
 */
package com.example.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.example.reader.activity.bean.Catalog;
import com.example.reader.activity.bean.ChapterDetail;
import com.example.reader.activity.bean.NovelDetail;
import com.example.reader.activity.bean.NovelInfo;
import com.example.reader.activity.model.ReadModelImpl;
import com.example.reader.activity.presenter.NovelDetailPresenterImpl;
import com.example.reader.activity.presenter.ReadDetailPresenterImpl;
import com.example.reader.activity.presenter.ReadListPresenterImpl;
import com.example.reader.activity.view.ReadView;
import com.example.reader.okhttp.OkHttp;
import com.example.reader.readview.model.VipChapterModelImpl;
import com.example.reader.readview.presenter.BuyChapterPresenterImpl;
import com.example.reader.readview.view.VipChapterView;
import com.example.reader.utils.FileUtils;

import net.quamebex.server.AppServer;
import net.quamebex.wytown.MainLooper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The reader's requests, joined as ReadActivity joins them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReaderDataTest implements ReadView, VipChapterView {

    /**
     * Each presenter gets its own model, and all four report to this object.
     */
    private final NovelDetailPresenterImpl novel = new NovelDetailPresenterImpl(this, new ReadModelImpl());
    private final ReadListPresenterImpl list = new ReadListPresenterImpl(this, new ReadModelImpl());
    private final ReadDetailPresenterImpl chapter = new ReadDetailPresenterImpl(this, new ReadModelImpl());
    private final BuyChapterPresenterImpl buy = new BuyChapterPresenterImpl(this, new VipChapterModelImpl());
    /**
     * Kind and arguments of the latest callback. await clears kind before waiting, so it only
     * catches a callback that arrives later. A reply delivered during the call itself has to be
     * checked directly.
     */
    private String kind;
    private Object[] args;

    @Before
    public void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void readsBookAndServesStoredChapterFromCache() throws Exception {
        // Service 0003 with PARA_ONE 1 asks for book 1's detail.
        novel.getNovelDetail(post("0003\",\"PARA_ONE\":\"1\",\"PARA_TWO\":\"FyyduNovelCategory"));
        NovelDetail detail = (NovelDetail) await("detail")[0];
        assertEquals("青石镇旧事", detail.getNOVEL_TITLE());
        assertEquals(1, detail.getIS_COMPLETED());

        List<Catalog> catalogs = catalogs("2002");
        assertEquals(4, catalogs.size());
        // The list callback passes the catalog and then the book info, so args[1] is the info.
        assertEquals("15", ((NovelInfo) args[1]).getTOTAL_PRICE());
        assertTrue(catalogs.get(1).isAdmitted());
        assertFalse(catalogs.get(2).isAdmitted());

        Catalog first = catalogs.get(0);
        // Service 0006 fetches one chapter by section id. The callback carries the raw content
        // with &nbsp; entities. The file cached for book 1 chapter 1 must be plain text, indented
        // with two ideographic spaces, with single newlines between paragraphs and no tags.
        chapter.getChapterDetail(first, first.getSECTION_SN(), post("0006\",\"PARA_ONE\":\"" + first.getSECTION_ID()));
        ChapterDetail text = (ChapterDetail) await("chapter")[1];
        assertTrue(text.getSECTION_CONTENT().contains("&nbsp;"));
        String stored = FileUtils.getFileOutputString(FileUtils.getChapterPath("1", 1), "UTF-8");
        assertTrue(stored, stored.startsWith("\u3000\u3000青石镇在山脚下，镇上只有一条街"));
        assertTrue(stored.contains("扫干净。\n\u3000\u3000那天夜里下着大雨"));
        assertFalse(stored, stored.contains("<") || stored.contains("nbsp") || stored.contains("\n\n"));

        // A section id the server does not know: only the cache can answer, at once and without text.
        kind = null;
        chapter.getChapterDetail(first, 1, post("0006\",\"PARA_ONE\":\"999"));
        // This callback fires inside the call, so kind is checked directly rather than through
        // await.
        assertEquals("chapter", kind);
        assertNull(args[1]);
    }

    @Test
    public void refusedEnvelopeReachesOnFailureWithServerMessage() throws Exception {
        // Book id 77 is unknown, and the refused envelope's message must reach onNovelFailure
        // unchanged.
        novel.getNovelDetail(post("0003\",\"PARA_ONE\":\"77"));
        assertEquals("小说不存在", await("novelFailure")[0]);
    }

    @Test
    public void buyingChargesCoinsAndAdmits() throws Exception {
        // Service 0044 buys one section as type 1, and 0049 buys the whole book as type 2. User
        // 2009 cannot afford either, and the refusals must leave the third catalog entry locked.
        buy.buyChapter(post("0044\",\"NOVEL_ID\":\"1\",\"SECTION_ID\":\"103\",\"USER_ID\":\"2009"), 1);
        assertTrue(((String) await("buyFailure")[0]).startsWith("金豆不足"));
        buy.buyChapter(post("0049\",\"NOVEL_ID\":\"1\",\"USER_ID\":\"2009"), 2);
        assertTrue(((String) await("buyFailure")[0]).startsWith("金豆不足"));
        assertFalse(catalogs("2009").get(2).isAdmitted());

        // User 2003 buys section 103, which admits the third entry but not the fourth. User 2004
        // buys the whole book, which admits the fourth as well.
        buy.buyChapter(post("0044\",\"NOVEL_ID\":\"1\",\"SECTION_ID\":\"103\",\"USER_ID\":\"2003"), 1);
        // The success callback reports the buy type that was passed in.
        assertEquals(1, await("bought")[0]);
        List<Catalog> catalogs = catalogs("2003");
        assertTrue(catalogs.get(2).isAdmitted());
        assertFalse(catalogs.get(3).isAdmitted());

        buy.buyChapter(post("0049\",\"NOVEL_ID\":\"1\",\"USER_ID\":\"2004"), 2);
        assertEquals(2, await("bought")[0]);
        assertTrue(catalogs("2004").get(3).isAdmitted());
    }

    @Test
    public void downloadWritesFileAndReportsProgressToDone() throws Exception {
        final List<Float> progress = new ArrayList<>();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Downloads a file served by the app server into the cache directory as g.png, collecting
        // each progress value in order.
        new OkHttp().getFile("http://portal.example:8888/files/guide1.png", dir.getPath(), "g.png",
                new OkHttp.OnFileCallBack() {
                    public void inProgress(float p, int id) { progress.add(p); }
                    public void onError(int id) { got("error"); }
                    public void onResponse(File file, int id) { got("file", file); }
                });
        File file = (File) await("file")[0];
        // The saved bytes must equal the resource on the test classpath. available() is taken as
        // the full length, and the read count checks that one read got it all.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("appserver/files/guide1.png")) {
            assertNotNull(in);
            byte[] expected = new byte[in.available()];
            assertEquals(expected.length, in.read(expected));
            assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        }
        // The last progress report must be exactly 1, meaning the transfer is complete.
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
    }

    private List<Catalog> catalogs(String user) throws InterruptedException {
        // Service 0005 lists book 1's chapters as seen by the given user, so the admitted flags
        // differ from one user to another.
        list.getChapterList(post("0005\",\"PARA_ONE\":\"1\",\"USER_ID\":\"" + user));
        @SuppressWarnings("unchecked")
        List<Catalog> catalogs = (List<Catalog>) await("list")[0];
        return catalogs;
    }

    /** POSTPARAM_JSON as the callers build it; rest continues the code's value. */
    private static HashMap<String, String> post(String rest) {
        // For example, rest 0003","PARA_ONE":"77 gives
        // {"INVOKESERVICE_CODE":"0003","PARA_ONE":"77"}. The prefix opens the code's value, and
        // the added quote and brace close the last one.
        HashMap<String, String> map = new HashMap<>();
        map.put("POSTPARAM_JSON", "{\"INVOKESERVICE_CODE\":\"" + rest + "\"}");
        return map;
    }

    private Object[] await(String expected) throws InterruptedException {
        kind = null;
        // The wait's result is ignored. A timeout shows as the kind assertion failing, with the
        // last arguments in its message.
        MainLooper.idleUntil(10000, () -> kind != null);
        assertEquals(Arrays.toString(args), expected, kind);
        return args;
    }

    /**
     * Every view callback ends here, storing a name and the values a test inspects.
     */
    private void got(String kind, Object... args) {
        this.kind = kind;
        this.args = args;
    }

    /**
     * The flags and JSON the presenters pass are not recorded.
     */
    public void onNovelDetailSuccess(String json, NovelDetail detail, boolean ok) { got("detail", detail); }
    public void onNovelFailure(String error) { got("novelFailure", error); }
    public void onListSuccess(String json, List<Catalog> c, NovelInfo info, boolean ok) { got("list", c, info); }
    public void onListFailure(String error) { got("listFailure", error); }
    public void onDetailSuccess(String json, Catalog c, ChapterDetail d, boolean ok) { got("chapter", c, d); }
    public void onDetailFailure(String error) { got("chapterFailure", error); }
    public void onBuyChapterSuccess(String msg, int buyType, boolean ok) { got("bought", buyType); }
    public void onBuyChapterFailure(String error) { got("buyFailure", error); }
}
