/*
 * Lists answers addressed to the current user, fetched ten at a time with requestAnswersToMe. The
 * list refreshes on a pull-down and loads further pages on scroll. It reuses the question-list
 * layout but hides its ask button. A row tap opens AnswerDetailActivity with the answer and the
 * question it replies to. Paging follows the same cycle as the question lists: onCreate and
 * scrolling call requestNextPage, and a swipe or a 30002 RESULT_OK calls refreshList. The
 * generation counter discards responses that arrive after a refresh.
 */
package com.quavatra.base.answer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.quavatra.base.answer.adapter.AnswerListAdapter;
import com.quavatra.base.answer.model.AnswerModel;
import com.quavatra.base.answer.model.BaseModel;
import com.quavatra.base.answer.network.AnswerServer;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.DisplayUtil;
import com.quavatra.base.R;

import java.util.List;

public class UnReadAnswerListActivity extends BaseSwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private ImageView imgBack;

    protected void onActivityResult(int requestCode, int resultCode, Intent contentIntent) {
        super.onActivityResult(requestCode, resultCode, contentIntent);

        // A successful result for request code 30002 reloads the list from page zero.
        if (requestCode == 30002 && resultCode == RESULT_OK) {
            swipeRefreshLayout.setRefreshing(true);
            refreshList();
        }
    }


    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_list);

        empty = findViewById(R.id.empty_bg);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        listView = (ListView) findViewById(R.id.list);
        adapter = new AnswerListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        imgBack.setOnClickListener(this);
        findViewById(R.id.tvAsk).setVisibility(View.GONE);
        // onClick acts only on imgBack, so this listener leaves taps on the placeholder without
        // effect.
        empty.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.title_bg_color));
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setRefreshing(true);
        requestNextPage();
    }

    private ListView listView;
    private View empty;

    private SwipeRefreshLayout swipeRefreshLayout;
    private int PAGESIZE = 10;
    private int pageNum = 0;
    private boolean noMoreData = false;

    private boolean isRequestingNextPage = false;
    private int requestGeneration = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AnswerDetailActivity.class);
        // The adapter's items are cast to AnswerModel, and replyTo is passed as the question extra
        // alongside the answer.
        AnswerModel model = (AnswerModel) adapter.getItem(position);
        intent.putExtra("answer", model);
        intent.putExtra("question", model.replyTo);
        startActivity(intent);
    }

    private AnswerListAdapter adapter;

    @Override
    public void onRefresh() {
        refreshList();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True whenever the last row shows, even on an empty list, so requestNextPage's busy and
        // noMoreData checks hold back repeat calls.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            requestNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }


    public void refreshList() {
        pageNum = 0;
        noMoreData = false;
        // Raising the generation and clearing the busy flag let the refresh start at once; any
        // reply still pending from before is then ignored.
        requestGeneration++;
        isRequestingNextPage = false;
        requestNextPage();
    }

    public void requestNextPage() {
        if (isRequestingNextPage) {
            return;
        }

        if (noMoreData) {
            return;
        }

        isRequestingNextPage = true;
        final int generation = requestGeneration;

        // The footer spinner appears for later pages only; page zero uses the swipe indicator.
        if (pageNum > 0) {
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
        }

        AnswerServer.requestAnswersToMe(PAGESIZE, pageNum, new AnswerServer.IQuestionListener() {
            @Override
            public void onData(List<BaseModel> data) {
                if (generation != requestGeneration) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                isRequestingNextPage = false;
                findViewById(R.id.loading).setVisibility(View.GONE);
                pageNum++;
                // Paging ends unless exactly PAGESIZE answers came back. For example, 12 answers
                // arrive as 10 then 2, and the second reply stops further requests.
                noMoreData = true;

                if (data != null && data.size() > 0) {
                    if (data.size() == PAGESIZE) {
                        noMoreData = false;
                    }

                    // Old rows are cleared only when the first page of a load arrives, so they
                    // stay visible until replaced.
                    if (pageNum == 1) {
                        adapter.clearList();
                    }
                    empty.setVisibility(View.GONE);
                    adapter.addList(data);
                    adapter.notifyDataSetChanged();
                    return;
                }
                // Reached for a null or empty reply; the placeholder appears only if no rows are
                // loaded.
                showEmptyBg();
            }
        });
    }

    public void showEmptyBg() {
        if (adapter.getCount() == 0) {
            // Same ratio as the question lists: screen width minus 40 dp, times 268 / 680, in
            // integer pixels.
            empty.getLayoutParams().height = (CommonData.screenWidth - DisplayUtil.dip2px(40)) * 268 / 680;
            empty.setVisibility(View.VISIBLE);
        }
    }

}
