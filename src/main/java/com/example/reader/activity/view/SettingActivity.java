/*
 * Screen opened for result by the reader, with a chapter drawer, a night toggle and a font-size
 * panel. Catalog picks and the back button end it with RESULT_OK and a return type. Night and font
 * changes are pushed at once through ReadUIUtils.listener to the reader still running underneath.
 * Every close fades out through the overridden finish.
 */
package com.example.reader.activity.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.reader.R;
import com.example.reader.activity.adapter.CatalogAdapter;
import com.example.reader.activity.bean.Catalog;
import com.example.reader.manager.SettingManager;
import com.example.reader.utils.ReadUIUtils;
import com.example.reader.utils.ScreenUtils;
import com.example.reader.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;

public class SettingActivity extends Activity implements View.OnClickListener, CatalogAdapter.OnItemClickListener {

    private LinearLayout llContent;
    private LinearLayout left;
    private TextView tvTitle;
    private TextView tvCatalog;
    private TextView tvNight;
    private TextView tvSetting;
    private ImageView back;

    private RecyclerView rvCatalog;
    private LinearLayoutManager layoutManager;
    private CatalogAdapter adapter;
    private DrawerLayout mDrawerLayout;

    private boolean isNight;
    private String title;
    private int chapter;

    private View settingView;

    private List<Catalog> mChapterList;

    /**
     * Style codes passed to the reader's onRefresh listener.
     */
    public static final int DAY_NIGHT = 1;
    public static final int FONT_SETTING = 2;
    public static final int CHAPTER_DOWNLOAD = 3;
    /**
     * Return types read by the reader's onActivityResult.
     */
    public static final int CATALOG_SELECT = 4;
    public static final int ACTIVITY_FINISH = 5;

    /**
     * Extra keys of the intent that opens this screen.
     */
    public static final String CURRENT_CHAPTER = "current_chapter";
    public static final String BOOK_NAME = "book_name";
    public static final String CATALOG = "catalog";

    /**
     * Extra keys of the result intent.
     */
    public static final String RETURN_TYPE = "return_type";
    public static final String RETURN_DATA = "return_data";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatus();
        setContentView(R.layout.activity_setting);
        initData();
        initView();
        initNightOrDay();
        initSettingView();
    }

    private void initStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The no-title feature is requested on every version, before setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private void initData() {
        // Defaults to chapter 1 when absent.
        chapter = getIntent().getIntExtra(CURRENT_CHAPTER, 1);
        title = getIntent().getStringExtra(BOOK_NAME);
        mChapterList = getIntent().getParcelableArrayListExtra(CATALOG);
        // Holds the inverse of the stored night flag, so the button names the mode a tap switches
        // to: a stored day mode shows 夜间.
        isNight = !SharedPreferencesUtil.getInstance().getBoolean("isNight", false);
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.toolbar_left);
        back.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.toolbar_title);
        tvTitle.setText(title);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        llContent.setOnClickListener(this);
        tvCatalog = (TextView) findViewById(R.id.tv_catalog);
        tvCatalog.setOnClickListener(this);
        tvNight = (TextView) findViewById(R.id.tv_night);
        tvNight.setOnClickListener(this);
        tvSetting = (TextView) findViewById(R.id.tv_setting);
        tvSetting.setOnClickListener(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        left = (LinearLayout) findViewById(R.id.left);
        rvCatalog = (RecyclerView) findViewById(R.id.rv_catalog);
        // The adapter gets the current chapter to mark it, and the list then scrolls to that
        // entry.
        adapter = new CatalogAdapter(this, mChapterList, chapter);
        adapter.setOnItemClickListener(this);
        layoutManager = new LinearLayoutManager(SettingActivity.this, LinearLayoutManager.VERTICAL, false);
        rvCatalog.setAdapter(adapter);
        rvCatalog.setLayoutManager(layoutManager);
        rvCatalog.scrollToPosition(adapter.getActivatedPosition());
    }

    private void initSettingView() {
        // Inflated once; the settings button adds it to llContent and removes it again.
        settingView = LayoutInflater.from(this).inflate(R.layout.layout_setting, null);

        final SeekBar seekbarFontSize = (SeekBar) settingView.findViewById(R.id.seekbarFontSize);
        seekbarFontSize.setMax(10);
        int px = SettingManager.getInstance().getReadFontSize();
        // Seek bar positions 0 to 10 map to 12 to 29 dp in steps of 1.7 dp. A stored size of 20 dp
        // gives (20 - 12) / 1.7 = 4.7, truncated to 4.
        int progress = (int)((ScreenUtils.pxToDpInt(px) - 12) / 1.7f);
        seekbarFontSize.setProgress(progress);
        seekbarFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress >= 0 && progress <= 10) {
                    seekbarFontSize.setProgress(progress);
                    // 字体
                    HashMap<String, Object> map = new HashMap<>();
                    // Progress 4 sends 12 + 4 * 1.7 = 18.8 dp converted to pixels; the reader
                    // passes this size to the page widget.
                    map.put("fontSize", ScreenUtils.dpToPxInt(12 + progress * 1.7f));
                    ReadUIUtils.listener.onRefresh(FONT_SETTING, map);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_catalog) {
            if (mDrawerLayout.isDrawerOpen(left)) {
                mDrawerLayout.closeDrawer(left);
            } else {
                mDrawerLayout.openDrawer(left);
            }
        } else if (v.getId() == R.id.tv_night) {
            // 夜间模式
            ReadUIUtils.listener.onRefresh(DAY_NIGHT, null);
            // The reader flips the stored flag, and this local inverse flips with it so the label
            // stays in step.
            isNight = !isNight;
            initNightOrDay();
        } else if (v.getId() == R.id.tv_setting) {
            // 操作和设置
            if (llContent.getChildCount() == 0) {
                llContent.addView(settingView);
            } else {
                llContent.removeAllViews();
            }
        } else if (v.getId() == R.id.toolbar_left) {
            Intent intent = new Intent();
            // ACTIVITY_FINISH makes the reader close too.
            intent.putExtra(RETURN_TYPE, ACTIVITY_FINISH);
            setResult(RESULT_OK, intent);
            finish();
        } else if (v.getId() == R.id.ll_content) {
            // A tap on the content area closes only this screen, without a result, and only while
            // the drawer is closed; while the drawer is open the tap is ignored.
            if (!mDrawerLayout.isDrawerOpen(left)) {
                finish();
            }
        }
    }

    /**
     * 初始化夜间模式
     */
    private void initNightOrDay() {
        if (isNight) {
            tvNight.setText("夜间");
            tvNight.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.night), null, null);
        } else {
            tvNight.setText("日间");
            tvNight.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.day), null, null);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position indexes the list passed in by the reader; the chosen Catalog goes back as a
        // parcel under RETURN_DATA.
        Catalog catalog = mChapterList.get(position);
        Intent intent = new Intent();
        intent.putExtra(RETURN_TYPE, CATALOG_SELECT);
        intent.putExtra(RETURN_DATA, catalog);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        // The fade applies to every close, including the back button and catalog picks.
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
