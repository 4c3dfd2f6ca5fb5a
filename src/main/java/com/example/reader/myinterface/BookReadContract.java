/*
 * Pairs a reading view with its presenter: once a view is attached, the presenter fetches a
 * chapter by URL or a book's table of contents, and answers through showChapterRead, showBookToc
 * or netError.
 */
package com.example.reader.myinterface;

import com.example.reader.bean.BookMixAToc;
import com.example.reader.bean.ChapterRead;

import java.util.List;

/*
 * BookReadActivity的controller
 * */
public interface BookReadContract {

    /*
     * view
     * */
    interface View extends BaseContract.BaseView{
        void showChapterRead(ChapterRead.Chapter chapter,int totalChapter);
        void showBookToc(List<BookMixAToc.mixToc.Chapters> chapters);
        void netError(int except);
    }

    /*
     * Presenter 继承接口 基类 以及 泛型
     * */
    interface Presenter<T> extends BaseContract.BasePresenter<T>{
        void getChapterRead(String url, int totalChapter);
        void getBookMixAToc(String book,String view);
    }
}
