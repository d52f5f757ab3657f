/*
 * Shows the comments addressed to the signed-in user in a list that pages as the user scrolls.
 * onRefresh empties the list and asks for the first page; onScroll asks for the next page when the
 * last row is on screen. Each answer is merged into items by objectId and re-sorted. The adapter
 * is then refilled from items. Two flags keep one page request at a time and stop paging once a
 * page adds nothing new.
 */
package com.quavatra.forum.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.quavatra.base.forum.adapter.CommentToMeAdapter;
import com.quavatra.base.forum.model.CommentModel;
import com.quavatra.base.forum.network.ForumServer;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.BookUtil;
import com.quavatra.forum.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Comments to the signed-in user, newest first, paged by lastUpdateTime. Opening it clears the
 * forum's unread badge (key "LAST_FORUM_UNREAD").
 */
public class CommentToMeActivity extends BaseSwipeBackActivity implements
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    private static final int PAGESIZE = 10;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CommentToMeAdapter adapter;
    /** Everything shown, newest first. */
    private final List<CommentModel> items = new ArrayList<>();
    /**
     * isRequestingNextPage blocks overlapping requests; noMoreData stops scroll-driven paging
     * until the next refresh resets it.
     */
    private boolean isRequestingNextPage, noMoreData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_to_me);
        // Stamped in milliseconds before anything loads, so the time is saved even if the request
        // later fails.
        BookUtil.saveValue("LAST_FORUM_UNREAD", String.valueOf(System.currentTimeMillis()));
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter = new CommentToMeAdapter());
        listView.setOnScrollListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.title_bg_color));
        swipeRefreshLayout.setOnRefreshListener(this);
        // Loads the first page at once; the swipe spinner is shown by onRefresh itself.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        items.clear();
        noMoreData = false;
        // Resetting the busy flag lets a pull-to-refresh start a request even while an earlier
        // page request is still out.
        isRequestingNextPage = false;
        swipeRefreshLayout.setRefreshing(true);
        requestNextPage();
    }

    private void requestNextPage() {
        if (isRequestingNextPage || noMoreData) {
            return;
        }
        isRequestingNextPage = true;
        // Items are kept newest first, so the last one holds the oldest lastUpdateTime and serves
        // as the paging cursor; 0 means the first page.
        long last = items.isEmpty() ? 0 : items.get(items.size() - 1).lastUpdateTime;
        // The footer spinner is only for later pages; the first page uses the swipe spinner set in
        // onRefresh.
        if (last > 0) {
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
        }
        // The server answers once, with the comments on posts and the replies whose parent
        // comment still exists.
        ForumServer.getCommentToUserListByPage(PAGESIZE, last, AVUser.getCurrentUser(),
                new ForumServer.IForumDataListener<CommentModel>() {
                    // Only the first callback of a request clears the busy flag, hides the
                    // spinners and decides noMoreData; any later callback for the same request
                    // only merges rows.
                    private boolean first = true;

                    @Override
                    public void onData(List<CommentModel> data, AVException e) {
                        if (e != null || data == null) {
                            if (first) {
                                first = false;
                                isRequestingNextPage = false;
                                swipeRefreshLayout.setRefreshing(false);
                                findViewById(R.id.loading).setVisibility(View.GONE);
                            }
                            return;
                        }
                        int before = items.size();
                        for (CommentModel model : data) {
                            // Rows whose objectId is already present are dropped, so an
                            // overlapping page adds no duplicates.
                            if (!contains(model.objectId)) {
                                items.add(model);
                            }
                        }
                        Collections.sort(items, new Comparator<CommentModel>() {
                            @Override
                            public int compare(CommentModel a, CommentModel b) {
                                // Reversed arguments give descending order, e.g. times 300, 100,
                                // 200 sort to 300, 200, 100.
                                return Long.compare(b.lastUpdateTime, a.lastUpdateTime);
                            }
                        });
                        if (first) {
                            first = false;
                            isRequestingNextPage = false;
                            swipeRefreshLayout.setRefreshing(false);
                            findViewById(R.id.loading).setVisibility(View.GONE);
                            // A first answer that adds no new id ends paging, e.g. a page of 10
                            // rows all already shown leaves size equal to before.
                            noMoreData = items.size() == before;
                        } else if (items.size() > before) {
                            noMoreData = false;
                        }
                        // The adapter is rebuilt from the full items list each time rather than
                        // appended to.
                        adapter.clearList();
                        adapter.addList(items);
                        adapter.notifyDataSetChanged();
                        findViewById(R.id.empty_bg).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * Linear scan by objectId over every shown row; it is called once per incoming model.
     */
    private boolean contains(String objectId) {
        for (CommentModel model : items) {
            if (model.objectId.equals(objectId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last row is visible, e.g. first 0 plus 10 visible reaches a total of 10.
        // The totalItemCount > 0 check keeps an empty list from triggering requests.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            requestNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
