/*
 * Displays a paid chapter's title and preview text using the reader's theme, font size and
 * day/night colours, with buttons to buy the chapter or, for completed novels, the whole book. The
 * constructors read the settings in initData before initView applies them to the inflated views.
 * setData must supply the catalog, novel and user before any buy button is clicked. A confirmed
 * dialog builds a JSON request for the presenter, and the model reports back through
 * onBuyChapterSuccess, which passes buyType to the registered listener, or through
 * onBuyChapterFailure, which shows a toast.
 */
package com.example.reader.readview.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.reader.R;
import com.example.reader.activity.bean.Catalog;
import com.example.reader.activity.bean.NovelDetail;
import com.example.reader.activity.bean.NovelInfo;
import com.example.reader.activity.view.SettingActivity;
import com.example.reader.manager.SettingManager;
import com.example.reader.manager.ThemeManager;
import com.example.reader.readview.model.VipChapterModelImpl;
import com.example.reader.readview.presenter.BuyChapterPresenterImpl;
import com.example.reader.utils.ScreenUtils;
import com.example.reader.utils.SharedPreferencesUtil;

import java.util.HashMap;

/**
 * Inside this class the simple name OnClickListener means the nested interface at the bottom,
 * which is why the View listener is qualified here.
 */
public class VipChapterViewImpl extends LinearLayout implements View.OnClickListener, VipChapterView {

    private Context context;
    /**
     * Must be set before a purchase completes, because onBuyChapterSuccess calls it directly.
     */
    private OnSuccessListener listener;
    /**
     * Optional; taps on the chapter area are forwarded only when it is non-null.
     */
    private OnClickListener bgClickListener;
    private LinearLayout llChapter, llBuyBook;
    private TextView tvTitle, tvContent, tvVipTip, tvBuyBook, tvBuyChapter, tvNovelCost, tvChapterCost;
    /**
     * Text sizes hold pixel values and colours hold resolved colour ints; initData fills them and
     * initView reads them.
     */
    private int titleFontSize = 0, contentFontSize = 0, background = 0, titleColor = 0, contentColor = 0, vipTipColor = 0;
    private NovelDetail novelDetail;
    private Catalog catalog;
    private String userId;

    /**
     * Field initialisers run after the superclass constructor but before the constructor body, so
     * the presenter exists before initData and initView run; it calls back into this view.
     */
    private BuyChapterPresenterImpl chapterPresenter = new BuyChapterPresenterImpl(this, new VipChapterModelImpl());

    public VipChapterViewImpl(Context context) {
        super(context);
        // initData must come first, because initView reads the sizes, theme and colours it stores.
        initData(context);
        initView();
    }

    public VipChapterViewImpl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initData(context);
        initView();
    }

    public VipChapterViewImpl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(context);
        initView();
    }

    private void initData(Context context) {
        this.context = context;
        // The title size is a fixed 16 dp converted to pixels, while the content size follows the
        // reader setting.
        titleFontSize = ScreenUtils.dpToPxInt(16);
        contentFontSize = SettingManager.getInstance().getReadFontSize();
        background = SettingManager.getInstance().getReadTheme();
        // The stored night flag chooses night or day resources; the tip line reuses the content
        // colour.
        boolean isNight = SharedPreferencesUtil.getInstance().getBoolean("isNight", false);
        if (isNight) {
            titleColor = context.getResources().getColor(R.color.chapter_title_night);
            contentColor = context.getResources().getColor(R.color.chapter_content_night);
            vipTipColor = context.getResources().getColor(R.color.chapter_content_night);
        } else {
            titleColor = context.getResources().getColor(R.color.chapter_title_day);
            contentColor = context.getResources().getColor(R.color.chapter_content_day);
            vipTipColor = context.getResources().getColor(R.color.chapter_content_day);
        }
    }

    private void initView() {
        // Inflated with a null parent, so the view is attached only by addView at the end and
        // takes this layout's default layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_vip_chapter, null);
        llChapter = (LinearLayout) view.findViewById(R.id.ll_chapter);
        llChapter.setOnClickListener(this);
        // The chapter area gets the current reader background and also receives the taps meant for
        // bgClickListener.
        ThemeManager.setReaderTheme(background, llChapter);
        tvTitle = (TextView) view.findViewById(R.id.tv_chapter_title);
        // COMPLEX_UNIT_PX is used because the stored sizes are already in pixels.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize);
        tvTitle.setTextColor(titleColor);
        tvContent = (TextView) view.findViewById(R.id.tv_chapter_content);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
        tvContent.setTextColor(contentColor);
        tvVipTip = (TextView) view.findViewById(R.id.tv_vip_tip);
        tvVipTip.setTextColor(vipTipColor);
        llBuyBook = (LinearLayout) view.findViewById(R.id.ll_buy_book);
        tvBuyBook = (TextView) view.findViewById(R.id.tv_buy_book);
        tvBuyBook.setOnClickListener(this);
        tvBuyChapter = (TextView) view.findViewById(R.id.tv_buy_chapter);
        tvBuyChapter.setOnClickListener(this);
        tvChapterCost = (TextView) view.findViewById(R.id.tv_chapter_cost);
        tvNovelCost = (TextView) view.findViewById(R.id.tv_novel_cost);
        addView(view);
    }

    public void setChapterTitle(String title) {
        tvTitle.setText(title);
    }

    public void setChapterContent(String content) {
        tvContent.setText(content);
    }

    /**
     * Stores the objects the buy dialogs read later and fills in both prices; catalog and
     * novelDetail must be non-null here.
     */
    public void setData(NovelDetail novelDetail, NovelInfo novelInfo, Catalog catalog, String userId) {
        this.novelDetail = novelDetail;
        this.catalog = catalog;
        this.userId = userId;
        // Each cost is shown as the raw value followed by the unit suffix.
        tvChapterCost.setText(catalog.getCOST_COIN() + "金豆");
        tvNovelCost.setText(novelDetail.getTOTAL_PRICE() + "金豆");
        // The whole-book row appears only when IS_COMPLETED is 1; any other value makes it GONE,
        // so it takes no space.
        llBuyBook.setVisibility(novelDetail.getIS_COMPLETED() == 1 ? View.VISIBLE : View.GONE);
    }

    public void setResultListener(OnSuccessListener listener) {
        this.listener = listener;
    }

    public void setBgClickListener(OnClickListener listener) {
        bgClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Both buy buttons open a confirmation dialog. Only the positive button sends a request,
        // and cancel just dismisses the dialog.
        if (v.getId() == R.id.tv_buy_chapter) {
            String msg = "订阅章节：《" + catalog.getSECTION_TITLE() + "》" + "\n\n" + "购买花费：" + catalog.getCOST_COIN() + "金豆\n";
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("订阅章节")
                    .setMessage(msg)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            HashMap<String, String> postParams = new HashMap<>();
                            StringBuilder json = new StringBuilder();
                            // Chapter request body. For example, NOVEL_ID 12, SECTION_ID 34 and
                            // USER_ID u1 give
                            // {"INVOKESERVICE_CODE":"0044","NOVEL_ID":"12","SECTION_ID":"34","USER_ID":"u1"};
                            // the values are inserted as-is between quotes.
                            json.append("{")
                                    .append("\"INVOKESERVICE_CODE\":\"0044\",")
                                    .append("\"NOVEL_ID\":\"").append(catalog.getNOVEL_ID()).append("\",")
                                    .append("\"SECTION_ID\":\"").append(catalog.getSECTION_ID()).append("\",")
                                    .append("\"USER_ID\":\"").append(userId).append("\"")
                                    .append("}");
                            // The whole JSON text travels as the single form field POSTPARAM_JSON.
                            postParams.put("POSTPARAM_JSON", json.toString());
                            // buyType 1 marks a chapter purchase and comes back unchanged in
                            // onBuyChapterSuccess.
                            chapterPresenter.buyChapter(postParams, 1);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else if (v.getId() == R.id.tv_buy_book) {
            String msg = "订阅全书：《" + novelDetail.getNOVEL_TITLE() + "》" + "\n\n" + "购买花费：" + novelDetail.getTOTAL_PRICE() + "金豆\n";
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("订阅全书")
                    .setMessage(msg)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            HashMap<String, String> postParams = new HashMap<>();
                            StringBuilder json = new StringBuilder();
                            // Whole-book body: the same layout with a different service code and
                            // no SECTION_ID.
                            json.append("{")
                                    .append("\"INVOKESERVICE_CODE\":\"0049\",")
                                    .append("\"NOVEL_ID\":\"").append(novelDetail.getNOVEL_ID()).append("\",")
                                    .append("\"USER_ID\":\"").append(userId).append("\"")
                                    .append("}");
                            postParams.put("POSTPARAM_JSON", json.toString());
                            // buyType 2 marks the whole-book purchase.
                            chapterPresenter.buyChapter(postParams, 2);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else if (v.getId() == R.id.ll_chapter) {
            if (bgClickListener != null)
                bgClickListener.onClick();
        }
    }

    public void setThemeAndFontSize(int mode, HashMap<String, Object> params) {
        // Only DAY_NIGHT and FONT_SETTING are handled; any other mode changes nothing.
        switch (mode) {
            case SettingActivity.DAY_NIGHT: // 白天/夜间
                // Uses the inverse of the stored night flag, so the view switches to the opposite
                // of what the preference currently holds. background becomes 5 for night or 3 for
                // day and is applied as in initView.
                boolean isNight = SharedPreferencesUtil.getInstance().getBoolean("isNight", false);
                isNight = !isNight;
                background = isNight ? 5 : 3;
                ThemeManager.setReaderTheme(background, llChapter);
                tvTitle.setTextColor(isNight ? getResources().getColor(R.color.chapter_title_night) : getResources().getColor(R.color.chapter_title_day));
                tvContent.setTextColor(isNight ? getResources().getColor(R.color.chapter_content_night) : getResources().getColor(R.color.chapter_content_day));
                tvVipTip.setTextColor(isNight ? getResources().getColor(R.color.chapter_content_night) : getResources().getColor(R.color.chapter_content_day));
                break;
            case SettingActivity.FONT_SETTING: // 改变字号
                // params must map fontSize to an Integer, since a missing entry or another type
                // throws while casting. Only the content text is resized; the title keeps its
                // size.
                contentFontSize = (int) params.get("fontSize");
                tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
                break;
        }
    }

    @Override
    public void onBuyChapterSuccess(String msg, int buyType, boolean isSuccess) {
        // Only buyType reaches the listener; msg and isSuccess are dropped.
        listener.onSuccess(buyType);
    }

    @Override
    public void onBuyChapterFailure(String error) {
        // Shows either the wrapper's error text or the message from the parsed reply.
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Notified with the buyType once the reply reports success.
     */
    public interface OnSuccessListener {
        void onSuccess(int buyType); // 1:订阅章节，2:订阅全书
    }

    /**
     * Callback for taps on the chapter area, separate from View.OnClickListener.
     */
    public interface OnClickListener {
        void onClick();
    }

}
