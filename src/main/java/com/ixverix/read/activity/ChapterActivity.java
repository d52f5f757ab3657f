/*
 * Lists a novel's chapters and opens the reader at the chosen one. On start it uses the locally
 * stored chapter list when that list's last chapter id equals the first field of the novel's
 * lastupdateChapter, and otherwise fetches from the server. Fetches go through initChapterData,
 * which requests from lastChapterOrder, replaces the shown list with the response and stores it;
 * scrolling to the end or pulling to refresh starts another fetch. Picking a row stores the list
 * again, opens ReadActivity and finishes with RESULT_OK.
 */
package com.ixverix.read.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.adapter.ChapterAdapter;
import com.ixverix.read.model.ChapterModel;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.utils.KouActionUtils;
import com.ixverix.read.utils.MiSettManager;
import com.ixverix.read.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录
 */
public class ChapterActivity extends BaseNoSwipActivity {
    private ImageView imgBack;
    private ListView chapter_View;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ChapterAdapter chapterAd;
    private String articleid;
    private NovelModel novel;
    private List<ChapterModel> list_chap = new ArrayList<ChapterModel>();
    private int page = 0;
    /**
     * Number of chapters requested per fetch, also used in the isLoadMore test.
     */
    private int pageSize = 100;
    private boolean isLoadMore = false;
    /**
     * Order of the last chapter held; each fetch starts from it and each non-empty response moves
     * it to the response's last entry.
     */
    private int lastChapterOrder = 0;
    /**
     * lastItem and totalItem are written by onScroll and compared in onScrollStateChanged; equal
     * values mean the last row is on screen.
     */
    private int lastItem;
    private int totalItem;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_chapter;
    }

    @Override
    protected void initHolder() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        chapter_View=(ListView)findViewById(R.id.list_chapter);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
    }

    @Override
    protected void initData() {
        // The intent must carry a NovelModel under novelChap; without it novel is null and the
        // next line throws.
        novel = (NovelModel)getIntent().getSerializableExtra("novelChap");
        articleid = novel.articleid;
        chapterAd=new ChapterAdapter(this);
        chapter_View.setAdapter(chapterAd);

        List<ChapterModel> list_chap_tmp = MiSettManager.getInstance().getBookChapters(articleid);

        if (list_chap_tmp != null && list_chap_tmp.size() > 0) {
            // lastupdateChapter is split on the bar character and only its first field is compared
            // with the stored last chapter id; a mismatch refetches starting from lastChapterOrder
            // 0, a match shows the stored list as is.
            if(!novel.lastupdateChapter.split("\\|")[0].equals(list_chap_tmp.get(list_chap_tmp.size() - 1).chapterId))
                initChapterData();
            else {
                lastChapterOrder = list_chap_tmp.get(list_chap_tmp.size() - 1).chapterorder;
                list_chap = list_chap_tmp;
                chapterAd.bindData(list_chap);
                chapterAd.notifyDataSetChanged();
            }
        } else {
            initChapterData();
        }
    }

    private void initChapterData() {
        // Reset first so an empty response leaves no further load offered when scrolling to the
        // end.
        isLoadMore = false;

        KouActionUtils.getAllChapters(articleid, lastChapterOrder, pageSize, new IOrmHttpCallback() {

            @Override
            public void onResponselist(List<? extends BaseOrmModel> list) {
                if(list.size() > 0){
                    List<ChapterModel> cmlist = new ArrayList<ChapterModel>();
                    cmlist.addAll((List<ChapterModel>)list);
                    // The old list is replaced, not appended to, so the adapter shows only the
                    // latest response.
                    list_chap.clear();
                    list_chap.addAll(cmlist);
                    // Example: with lastChapterOrder 0 and pageSize 100, 100 returned chapters set
                    // isLoadMore true and 60 set it false. The test must read lastChapterOrder
                    // before the next line moves it.
                    isLoadMore = list.size() >= lastChapterOrder + pageSize;

                    lastChapterOrder = cmlist.get(cmlist.size() - 1).chapterorder;
                    MiSettManager.getInstance().addBookChapters(articleid,list_chap);
                    chapterAd.bindData(list_chap);
                    chapterAd.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    protected void bindListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        chapter_View.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The current list is stored again before leaving, so the reader and later visits
                // see it.
                MiSettManager.getInstance().addBookChapters(articleid,list_chap);
                ChapterModel chap = list_chap.get(position);
                ReadActivity.toRaedActivity(ChapterActivity.this, novel,chap.chapterId);
                setResult(RESULT_OK);
                finish();
            }
        });

        chapter_View.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when the list comes to rest with its last row visible: a fetch runs if
                // the last response allowed more, otherwise a toast says there is nothing more.
                if (lastItem == totalItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if(isLoadMore)
                        initChapterData();
                    else
                        ToastUtils.showSingleToast("暂无更多");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                lastItem = firstVisibleItem + visibleItemCount;
                totalItem = totalItemCount;
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
            	initChapterData();
                // The refresh spinner stops at once, without waiting for the fetch to return.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
