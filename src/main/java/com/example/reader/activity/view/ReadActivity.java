/*
 * Shows a book for reading one chapter at a time, and loads it through three presenters in a fixed
 * chain. A successful novel detail request starts the chapter list request, and a successful list
 * starts the chapter detail request for currentChapter. The page widget reports chapter changes
 * through ReadListener, which preloads neighbouring chapters and shows a purchase overlay for
 * chapters not admitted. A center tap opens the settings screen for result, and night-mode and
 * font changes come back through a listener registered with ReadUIUtils for the activity's
 * lifetime. A broadcast receiver passes battery level and clock time to the widget.
 */
package com.example.reader.activity.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.reader.R;
import com.example.reader.activity.bean.Catalog;
import com.example.reader.activity.bean.ChapterDetail;
import com.example.reader.activity.bean.NovelDetail;
import com.example.reader.activity.bean.NovelInfo;
import com.example.reader.activity.model.ReadModelImpl;
import com.example.reader.activity.presenter.NovelDetailPresenter;
import com.example.reader.activity.presenter.NovelDetailPresenterImpl;
import com.example.reader.activity.presenter.ReadDetailPresenter;
import com.example.reader.activity.presenter.ReadDetailPresenterImpl;
import com.example.reader.activity.presenter.ReadListPresenter;
import com.example.reader.activity.presenter.ReadListPresenterImpl;
import com.example.reader.manager.SettingManager;
import com.example.reader.manager.ThemeManager;
import com.example.reader.myinterface.OnRefreshReadUIListener;
import com.example.reader.readview.BaseReadView;
import com.example.reader.readview.NoAimWidget;
import com.example.reader.readview.OnReadStateChangeListener;
import com.example.reader.readview.OverlappedWidget;
import com.example.reader.readview.PageWidget;
import com.example.reader.readview.view.VipChapterViewImpl;
import com.example.reader.utils.FileUtils;
import com.example.reader.utils.ReadUIUtils;
import com.example.reader.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ReadActivity extends AppCompatActivity implements ReadView {

    /**
     * Request code for SettingActivity; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_FOR_SETTING = 1;
    /**
     * Intent extra keys read in initData; BOOK_ID and USER_ID are required, and CHAPTER_ID is
     * optional.
     */
    public static final String BOOK_NAME = "book_name";
    public static final String BOOK_ID = "book_id";
    public static final String CHAPTER_ID = "chapter_id";
    public static final String USER_ID = "user_id";

    /**
     * Created in initPagerWidget from the stored flip style; it is the child shown in flReadWidget
     * unless the purchase overlay replaces it.
     */
    private BaseReadView mPageWidget;
    private String userId;
    private String bookId;
    private String bookName;
    private String chapterId;

    private NovelDetail novelDetail;
    private NovelInfo novel;

    private FrameLayout flReadWidget;
    /**
     * Size of the preload window. On the first chapter change, the chapter and one chapter on each
     * side are requested; later single steps extend the window by one chapter at the far end.
     */
    private int preLoadCount = 2;
    /**
     * Replaced in initView by the stored reading theme, and updated by changedMode.
     */
    private int curTheme = 3;
    /**
     * 1-based chapter number equal to a Catalog's SECTION_SN, so the chapter's entry is
     * mChapterList.get(currentChapter - 1).
     */
    private int currentChapter = 1;
    /**
     * Set once the requested chapter's detail has arrived and the widget has been opened on it;
     * cleared whenever a new chapter must be opened, so only the first matching detail opens it.
     */
    private boolean startRead = false;
    /**
     * True until the first onChapterChanged after a chapter is opened; it selects which preload
     * routine runs.
     */
    private boolean isFirst = true;
    private VipChapterViewImpl chapterView;
    private LinearLayout llBookReadRoot;

    /**
     * Shared with the page widget, which receives this list in initPagerWidget while it is still
     * empty; onListSuccess later fills and numbers it.
     */
    private List<Catalog> mChapterList = new ArrayList<>();
    /**
     * 24-hour clock format for the time the widget shows on each minute tick.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    /**
     * Each presenter reports back to this activity through the ReadView callbacks.
     */
    private NovelDetailPresenter novelPresenter = new NovelDetailPresenterImpl(this, new ReadModelImpl());
    private ReadListPresenter listPresenter = new ReadListPresenterImpl(this, new ReadModelImpl());
    private ReadDetailPresenter detailPresenter = new ReadDetailPresenterImpl(this, new ReadModelImpl());

    /**
     * Stops registerReceiver from registering twice and unRegisterReceiver from unregistering a
     * receiver that was never registered.
     */
    private boolean isRegistered = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initStatus must run before setContentView, because window features can only be requested
        // before content is set.
        initStatus();
        setContentView(R.layout.activity_read);
        initData();
        initView();
        initPagerWidget();
        // Starts the request chain; the page widget must already exist because onDetailSuccess
        // opens it.
        getNovelDetail();
        registerReceiver();
        // Registered after the widget exists, since the listener's callbacks use mPageWidget.
        setReadUIListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends both registrations made in onCreate.
        unRegisterReceiver();
        cancelReadUIListener();
    }

    private void initStatus() {
        // Fullscreen and no title bar are applied only from Lollipop on; older versions keep the
        // default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    private void initData() {
        bookName = getIntent().getStringExtra(BOOK_NAME);
        // A missing name becomes an empty string, so it can be passed as the settings screen's
        // title.
        bookName = TextUtils.isEmpty(bookName) ? "" : bookName;
        bookId = getIntent().getStringExtra(BOOK_ID);
        userId = getIntent().getStringExtra(USER_ID);
        // Both ids go into the requests, so the activity finishes when either is absent.
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(userId)) {
            finish();
        }
        // Optional; when it is absent or not found in the list, reading starts at currentChapter.
        chapterId = getIntent().getStringExtra(CHAPTER_ID);
    }

    private void initView() {
        flReadWidget = (FrameLayout) findViewById(R.id.flReadWidget);
        llBookReadRoot = (LinearLayout) findViewById(R.id.llBookReadRoot);

        curTheme = SettingManager.getInstance().getReadTheme();
        ThemeManager.setReaderTheme(curTheme, llBookReadRoot);

        // One overlay view is reused for every chapter that is not admitted; addVipChapterView
        // adds and removes it.
        chapterView = new VipChapterViewImpl(this);
    }

    private void initPagerWidget() {
        // 翻页样式存储在配置文件
        switch (SharedPreferencesUtil.getInstance().getInt("flipStyle", 0)) {
            // Styles 0, 1 and 2 pick PageWidget, OverlappedWidget and NoAimWidget; each gets the
            // book id, the shared chapter list and a new ReadListener.
            case 0:
                mPageWidget = new PageWidget(this, bookId, mChapterList, new ReadListener());
                break;
            case 1:
                mPageWidget = new OverlappedWidget(this, bookId, mChapterList, new ReadListener());
                break;
            case 2:
                mPageWidget = new NoAimWidget(this, bookId, mChapterList, new ReadListener());
                break;
        }
        // Night colours are applied at start when the stored flag is set; day colours are set only
        // by changedMode.
        if (SharedPreferencesUtil.getInstance().getBoolean("isNight", false)) {
            mPageWidget.setTextColor(ContextCompat.getColor(this, R.color.chapter_content_night),
                    ContextCompat.getColor(this, R.color.chapter_title_night));
        }
        // Clears the container so that only the new widget is shown.
        flReadWidget.removeAllViews();
        flReadWidget.addView(mPageWidget);
    }

    private void getNovelDetail() {
        HashMap<String, String> map = new HashMap<>();
        // The request body is one JSON string under the POSTPARAM_JSON key, built by concatenation
        // with bookId inserted; the list and detail requests use the same form.
        map.put("POSTPARAM_JSON", "{\"INVOKESERVICE_CODE\":\"0003\",\"PARA_ONE\":\"" +
                bookId + "\",\"PARA_TWO\":\"FyyduNovelCategory\"}");
        novelPresenter.getNovelDetail(map);
    }

    @Override
    public void onNovelDetailSuccess(String message, NovelDetail novelDetail, boolean result) {
        // Stored for the purchase overlay before the chapter list is requested; a failure stops
        // the chain at a toast.
        this.novelDetail = novelDetail;
        getChapterList();
    }

    @Override
    public void onNovelFailure(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    private void getChapterList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("POSTPARAM_JSON", "{\"INVOKESERVICE_CODE\":\"0005\",\"PARA_ONE\":\"" +
                bookId + "\",\"USER_ID\":\"" + userId + "\"}");
        listPresenter.getChapterList(map);
    }

    @Override
    public void onListSuccess(String message, List<Catalog> catalogs, NovelInfo novel, boolean result) {
        // An empty or null list ends loading without a message and leaves the widget unopened.
        if (catalogs == null || catalogs.size() == 0) {
            return;
        }
        // A null novel keeps any earlier value.
        if (novel != null) {
            this.novel = novel;
        }
        // Entries are appended, then every entry is renumbered 1, 2, 3 and so on, so SECTION_SN
        // always equals the list index plus one; every get(sn - 1) in this class depends on that.
        mChapterList.addAll(catalogs);
        int i = 0;
        for (Catalog catalog : mChapterList) {
            catalog.setSECTION_SN(++i);
        }
        // If chapterId matches an entry, that entry's number becomes currentChapter and saved
        // progress is reset to the chapter's start. For example, an id found third in the list
        // gives currentChapter 3 and requests mChapterList.get(2); with no match, currentChapter
        // keeps its value.
        if (!TextUtils.isEmpty(chapterId)) {
            for (Catalog catalog : mChapterList) {
                if (catalog.getSECTION_ID().equals(chapterId)) {
                    currentChapter = catalog.getSECTION_SN();
                    SettingManager.getInstance().saveReadProgress(bookId, currentChapter, 0, 0);
                    break;
                }
            }
            getChapterDetail(mChapterList.get(currentChapter - 1));
        } else {
            // Without chapterId, currentChapter keeps its value, which is 1 on first load.
            getChapterDetail(mChapterList.get(currentChapter - 1));
        }
    }

    @Override
    public void onListFailure(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    private void getChapterDetail(Catalog catalog) {
        HashMap<String, String> map = new HashMap<>();
        map.put("POSTPARAM_JSON", "{\"INVOKESERVICE_CODE\":\"0006\",\"PARA_ONE\":\"" +
                catalog.getSECTION_ID() + "\"}");
        // The catalog and its number travel with the request so onDetailSuccess can tell which
        // chapter arrived; preload requests also go through here.
        detailPresenter.getChapterDetail(catalog, catalog.getSECTION_SN(), map);
    }

    @Override
    public void onDetailSuccess(String message, Catalog catalog, ChapterDetail detail, boolean result) {
        // Preloaded chapters arrive here too. Only the first result for currentChapter after a new
        // open request acts, and startRead blocks later ones.
        if (catalog.getSECTION_SN() == currentChapter && !startRead) {
            startRead = true;
            // The first open initialises the widget with the current theme; later opens, after a
            // failed load or a catalog pick, jump the prepared widget to the chapter.
            if (!mPageWidget.isPrepared) {
                mPageWidget.init(curTheme);
            } else {
                mPageWidget.jumpToChapter(currentChapter);
            }
        }
    }

    @Override
    public void onDetailFailure(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A volume key that turns the page on key-up is consumed here too, so the volume stays.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                && SettingManager.getInstance().isVolumeFlipEnable()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // With volume flip on, volume down turns to the next page and volume up to the previous
        // page; with it off, both keys fall through to default volume handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){// 音量-
            if (SettingManager.getInstance().isVolumeFlipEnable()){
                mPageWidget.nextPage();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){// 音量+
            if (SettingManager.getInstance().isVolumeFlipEnable()){
                mPageWidget.prePage();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    private void goToSettingPage() {
        Intent intent = new Intent(this, SettingActivity.class);
        intent.putExtra(SettingActivity.CURRENT_CHAPTER, currentChapter);
        intent.putExtra(SettingActivity.BOOK_NAME, bookName);
        // mChapterList is created as an ArrayList, so the cast holds; the settings screen gets the
        // whole catalog for its chapter drawer.
        intent.putParcelableArrayListExtra(SettingActivity.CATALOG, (ArrayList<? extends Parcelable>) mChapterList);
        // The result is handled in onActivityResult.
        startActivityForResult(intent, REQUEST_FOR_SETTING);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 预加载监听
     */
    private class ReadListener implements OnReadStateChangeListener {
        @Override
        public void onChapterChanged(int chapter) {
            // The first change after a chapter is opened requests a whole window around it; later
            // changes add one chapter at the far end. Preloading runs before currentChapter is
            // updated, because initPreLoadOneChapter compares the new chapter with the old one.
            if (isFirst) {
                isFirst = false;
                initPreLoadChapter(chapter);
            } else {
                initPreLoadOneChapter(chapter);
            }
            currentChapter = chapter;
            // Shows or removes the purchase overlay for the chapter now displayed.
            addVipChapterView(mChapterList.get(chapter - 1));
        }

        @Override
        public void onPageChanged(int chapter, int page) {
        }

        @Override
        public void onLoadChapterFailure(int chapter) {
            // startRead and isFirst are reset so that the detail reply opens the widget on this
            // chapter again and the next chapter change requests a full preload window.
            Catalog catalog = mChapterList.get(chapter - 1);
            currentChapter = catalog.getSECTION_SN();
            // 重新打开本章节
            startRead = false;
            isFirst = true;
            getChapterDetail(catalog);
        }

        @Override
        public void onCenterClick() {
            goToSettingPage();
        }

        @Override
        public void onFlip() {
        }
    }

    /**
     * 初始化预加载
     */
    private void initPreLoadChapter(int chapter) {
        // With preLoadCount 2 and chapter 5, i = 0 requests index 4 (chapter 5), and i = 1
        // requests index 5 (chapter 6) and index 3 (chapter 4). Indices past either end are
        // skipped, so chapter 1 loads only chapters 1 and 2.
        for (int i = 0; i < preLoadCount; i++) {
            if (chapter - 1 + i < mChapterList.size()) {
                getChapterDetail(mChapterList.get(chapter - 1 + i));
            }
            if (i > 0) {
                if (chapter - 1 - i >= 0) {
                    getChapterDetail(mChapterList.get(chapter - 1 - i));
                }
            }
        }
    }

    /**
     * 预加载一章
     */
    private void initPreLoadOneChapter(int chapter) {
        // Runs before currentChapter moves. Moving from 5 to 6 requests index 5 - 1 + 2 = 6
        // (chapter 7), and moving from 5 to 4 requests index 2 (chapter 3); a jump of more than
        // one chapter requests nothing.
        if (chapter - currentChapter == 1) {
            if (currentChapter-1+preLoadCount < mChapterList.size()) {
                getChapterDetail(mChapterList.get(currentChapter-1+preLoadCount));
            }
        } else if (currentChapter - chapter == 1) {
            if (currentChapter-1-preLoadCount >= 0) {
                getChapterDetail(mChapterList.get(currentChapter-1-preLoadCount));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies act; closing the settings screen by tapping its content area sets
        // no result and is ignored.
        if (requestCode == REQUEST_FOR_SETTING && resultCode == RESULT_OK) {
            // A missing type reads as 0, which matches no case.
            int returnType = data.getIntExtra(SettingActivity.RETURN_TYPE, 0);
            switch (returnType) {
                case SettingActivity.ACTIVITY_FINISH: {
                    // The settings back button closes the reader as well.
                    finish();
                }
                break;
                case SettingActivity.CATALOG_SELECT: {
                    // The chosen Catalog comes back as a parcel and its SECTION_SN becomes the
                    // current chapter. The flags are reset so the detail reply jumps the widget
                    // there and a full preload window follows.
                    Catalog catalog = data.getParcelableExtra(SettingActivity.RETURN_DATA);
                    currentChapter = catalog.getSECTION_SN();
                    startRead = false;
                    isFirst = true;
                    getChapterDetail(catalog);
                }
                break;
            }
        }
    }

    private void registerReceiver() {
        if (isRegistered) {
            return;
        }
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_BATTERY_CHANGED);  // 电量变化
        mFilter.addAction(Intent.ACTION_TIME_TICK);     // 时间变化
        // ACTION_TIME_TICK arrives once a minute, so the displayed time updates per minute.
        registerReceiver(receiver, mFilter);
        isRegistered = true;
    }

    private void unRegisterReceiver() {
        if (!isRegistered) {
            return;
        }
        unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the widget exists are dropped.
            if (mPageWidget != null) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {     // 电量变化
                    int level = intent.getIntExtra("level", 0);
                    // The widget receives 100 minus the level extra, which reads as 0 when absent.
                    mPageWidget.setBattery(100 - level);
                } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {    // 时间变化
                    String time = sdf.format(new Date());
                    mPageWidget.setTime(time);
                }
            }
        }
    };

    private void setReadUIListener() {
        ReadUIUtils.setOnRefreshReadUIListener(new OnRefreshReadUIListener() {
            @Override
            public void onRefresh(int style, HashMap<String, Object> map) {
                // The purchase overlay is updated for every style before the page widget is.
                chapterView.setThemeAndFontSize(style, map);
                switch (style) {
                    case SettingActivity.DAY_NIGHT: {
                        // DAY_NIGHT toggles the stored night flag; changedMode then saves the new
                        // value.
                        boolean isNight = !SharedPreferencesUtil.getInstance().getBoolean("isNight", false);
                        changedMode(isNight, -1);
                    }
                    break;
                    case SettingActivity.FONT_SETTING: {
                        // The value is a pixel size from the settings seek bar, boxed in the map
                        // and unboxed by the cast.
                        int fontSize = (int)map.get("fontSize");
                        mPageWidget.setFontSize(fontSize);
                    }
                    break;
                }
            }
        });
    }

    private void cancelReadUIListener() {
        ReadUIUtils.cancelListener();
    }

    private void changedMode(boolean isNight, int theme) {
        SharedPreferencesUtil.getInstance().putBoolean("isNight", isNight);
        // A negative theme means the stored reading theme is read again; DAY_NIGHT passes -1.
        if (theme >= 0) {
            curTheme = theme;
        } else {
            curTheme = SettingManager.getInstance().getReadTheme();
        }
        // In night mode the page widget shows theme 5 while the root layout keeps curTheme; text
        // colours switch between the day and night pairs.
        mPageWidget.setTheme(isNight ? 5 : curTheme);
        mPageWidget.setTextColor(ContextCompat.getColor(this, isNight ? R.color.chapter_content_night : R.color.chapter_content_day),
                ContextCompat.getColor(this, isNight ? R.color.chapter_title_night : R.color.chapter_title_day));
        ThemeManager.setReaderTheme(curTheme, llBookReadRoot);
    }

    /**
     * 充值界面
     * */
    private void addVipChapterView(final Catalog catalog) {
        // For a chapter that is not admitted, the cached chapter file is read as UTF-8 and shown
        // with its title in the overlay, which replaces the page widget in flReadWidget.
        if (!catalog.isAdmitted()) {
            String content = FileUtils.getFileOutputString(
                    FileUtils.getChapterPath(bookId, catalog.getSECTION_SN()), "UTF-8");
            String title = catalog.getSECTION_TITLE();
            chapterView.setChapterTitle(title);
            chapterView.setChapterContent(content);
            chapterView.setData(novelDetail, novel, catalog, userId);
            chapterView.setResultListener(new VipChapterViewImpl.OnSuccessListener() {
                @Override
                public void onSuccess(int result) {
                    // Result 1 admits only this chapter and result 2 admits every chapter in the
                    // list; any result then removes the overlay and shows the page widget again.
                    switch (result) {
                        case 1: {// 购买本章
                            catalog.setAdmitted(true);
                        } break;
                        case 2: {// 购买本书
                            for (Catalog vipCatalog : mChapterList) {
                                vipCatalog.setAdmitted(true);
                            }
                        } break;
                    }
                    if (flReadWidget.indexOfChild(chapterView) != -1) {
                        mPageWidget.setVisibility(View.VISIBLE);
                        flReadWidget.removeView(chapterView);
                    }
                }
            });
            chapterView.setBgClickListener(new VipChapterViewImpl.OnClickListener() {
                @Override
                public void onClick() {
                    goToSettingPage();
                }
            });
            // The index checks keep the overlay from being added twice or removed when absent.
            if (flReadWidget.indexOfChild(chapterView) == -1) {
                mPageWidget.setVisibility(View.GONE);
                flReadWidget.addView(chapterView);
            }
        } else {
            // An admitted chapter removes any overlay left from an earlier chapter.
            if (flReadWidget.indexOfChild(chapterView) != -1) {
                mPageWidget.setVisibility(View.VISIBLE);
                flReadWidget.removeView(chapterView);
            }
        }
    }
}
