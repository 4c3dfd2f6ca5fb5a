/*
 * Sends each request as a POST through OkHttp and parses the JSON reply with fastjson into a
 * BaseBean envelope. When the envelope reports success, the "info" part of its data is parsed into
 * a bean; chapter lists also parse "novelInfo". The beans go to the listener's onSuccess, and
 * otherwise the envelope's message goes to onFailure. Transport failures from OkHttp are forwarded
 * unchanged. Fetched chapter text is also written to a local file before the listener hears of
 * success.
 */
package com.example.reader.activity.model;

import android.text.Html;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.example.reader.activity.bean.BaseBean;
import com.example.reader.activity.bean.Catalog;
import com.example.reader.activity.bean.ChapterDetail;
import com.example.reader.activity.bean.NovelDetail;
import com.example.reader.activity.bean.NovelInfo;
import com.example.reader.activity.presenter.NovelDetailPresenter;
import com.example.reader.activity.presenter.ReadDetailPresenter;
import com.example.reader.activity.presenter.ReadListPresenter;
import com.example.reader.okhttp.OkHttp;
import com.example.reader.utils.FileUtils;
import com.example.reader.utils.JsonUtils;
import com.example.reader.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

public class ReadModelImpl implements ReadModel {

    @Override
    public void getNovelDetail(HashMap<String, String> map, final NovelDetailPresenter.OnRequestListener listener) {
        new OkHttp().post(map, new OkHttp.OnPostListener() {
            @Override
            public void onFailure(String msg) {
                listener.onFailure(msg);
            }

            @Override
            public void onSuccess(String jsonStr, String msg) {
                // The message handed to the listener below comes from this parsed envelope, not
                // from the msg argument OkHttp supplies.
                BaseBean bean = JSON.parseObject(jsonStr, BaseBean.class);
                if (bean.isSuccess()) {
                    NovelDetail info = JSON.parseObject(
                            JsonUtils.toString(bean.getData(), "info")
                            , NovelDetail.class);
                    // The result flag is always true here, because this branch runs only when
                    // isSuccess() returned true.
                    listener.onSuccess(bean.getMsg(), info, bean.isSuccess());
                } else {
                    listener.onFailure(bean.getMsg());
                }
            }
        });
    }

    @Override
    public void getChapterList(HashMap<String, String> map, final ReadListPresenter.OnRequestListener listener) {
        new OkHttp().post(map, new OkHttp.OnPostListener() {
            @Override
            public void onFailure(String msg) {
                listener.onFailure(msg);
            }

            @Override
            public void onSuccess(String jsonStr, String msg) {
                BaseBean bean = JSON.parseObject(jsonStr, BaseBean.class);
                if (bean.isSuccess()) {
                    String chapterStr = JsonUtils.toString(bean.getData(), "info");
                    // A missing or empty "info" string yields a null list rather than an empty
                    // one, so listeners must handle null; the novel info below follows the same
                    // rule.
                    List<Catalog> catalogs = TextUtils.isEmpty(chapterStr) ? null :
                            JSON.parseArray(chapterStr, Catalog.class);
                    String infoStr = JsonUtils.toString(bean.getData(), "novelInfo");
                    NovelInfo info = TextUtils.isEmpty(infoStr) ? null :
                            JSON.parseObject(infoStr, NovelInfo.class);
                    listener.onSuccess(bean.getMsg(), catalogs, info, bean.isSuccess());
                } else {
                    listener.onFailure(bean.getMsg());
                }
            }
        });
    }

    @Override
    public void getChapterDetail(final Catalog catalog,
                                 final int position, HashMap<String, String> map, final ReadDetailPresenter.OnRequestListener listener) {
        new OkHttp().post(map, new OkHttp.OnPostListener() {
            @Override
            public void onFailure(String msg) {
                listener.onFailure(msg);
            }

            @Override
            public void onSuccess(String jsonStr, String msg) {
                BaseBean bean = JSON.parseObject(jsonStr, BaseBean.class);
                if (bean.isSuccess()) {
                    ChapterDetail info = JSON.parseObject(
                            JsonUtils.toString(bean.getData(), "info"),
                            ChapterDetail.class);
                    // Writing the file before calling onSuccess means the chapter is on disk by
                    // the time the listener runs; the file is keyed by the position the caller
                    // passed in.
                    setToLocal(catalog, position, info.getSECTION_CONTENT());
                    listener.onSuccess(bean.getMsg(), catalog, info, bean.isSuccess());
                } else {
                    listener.onFailure(bean.getMsg());
                }
            }
        });
    }

    /**
     * Stores chapter text under the novel id and list position. "&nbsp;" entities are removed
     * before HTML is reduced to plain text and formatted.
     */
    private void setToLocal(Catalog catalog, int position, String result) {
        // Removing "&nbsp;" from the raw string first means those entities never turn into
        // non-breaking spaces in the Html.fromHtml output.
        String text = StringUtils.formatContent(Html.fromHtml(result.replace("&nbsp;", "")).toString());
        // The path depends only on the novel id and position, so fetching the same chapter again
        // targets the same file.
        FileUtils.writeFile(FileUtils.getChapterFile(catalog.getNOVEL_ID(), position).getAbsolutePath(),
                text, false);
    }
}
