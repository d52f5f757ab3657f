/*
 * Lists questions from AnswerServer with the flag set to false, ten per page. The list refreshes
 * on a pull-down and grows as it is scrolled. It also reports a forum_question analytics event
 * when created. Scrolling to the end calls requestNextPage. A swipe, or a successful return from
 * AskActivity, calls refreshList, which resets paging and invalidates pending responses. A row tap
 * opens AnswerListActivity with that question. The ask button and the empty placeholder open
 * AskActivity only after QandATool's login check lets the user through.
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
import android.widget.TextView;

import com.quavatra.base.forum.adapter.ForumListAdapter;
import com.quavatra.base.answer.model.BaseModel;
import com.quavatra.base.answer.network.AnswerServer;
import com.quavatra.base.listener.ILoginListener;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.DisplayUtil;
import com.quavatra.base.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class QuestionListActivity extends BaseSwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ILoginListener {
    private ImageView imgBack;
    private TextView ask;

    protected void onActivityResult(int requestCode, int resultCode, Intent contentIntent) {
        super.onActivityResult(requestCode, resultCode, contentIntent);

        // Matches the 30001 code used to launch AskActivity; on success the list reloads from page
        // zero.
        if (requestCode == 30001 && resultCode == RESULT_OK) {
            swipeRefreshLayout.setRefreshing(true);
            refreshList();
        }
    }

    private NoDoubleViewClickListener listener = new NoDoubleViewClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (v == ask || v == empty) {
                // When the login prompt was shown, the user stays here; onLogin may continue to
                // AskActivity after a login.
                if (QandATool.showLoginDialog(QuestionListActivity.this, QuestionListActivity.this)) {
                    return;
                }
                Intent intent = new Intent(v.getContext(), AskActivity.class);
                startActivityForResult(intent, 30001);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_list);

        empty = findViewById(R.id.empty_bg);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        listView = (ListView) findViewById(R.id.list);
        adapter = new ForumListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        imgBack.setOnClickListener(this);
        ask = (TextView) findViewById(R.id.tvAsk);
        ask.setOnClickListener(listener);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.title_bg_color));
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setRefreshing(true);
        requestNextPage();
        MobclickAgent.onEvent(this, "forum_question");
    }

    private ListView listView;
    private View empty;

    private SwipeRefreshLayout swipeRefreshLayout;
    private int PAGESIZE = 10;
    private int pageNum = 0;
    private boolean noMoreData = false;

    /**
     * The busy flag caps requests at one in flight. requestGeneration changes on every refresh, so
     * a response carrying an older value is ignored.
     */
    private boolean isRequestingNextPage = false;
    private int requestGeneration = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AnswerListActivity.class);
        intent.putExtra("question", adapter.getItem(position));
        startActivity(intent);
    }

    private ForumListAdapter adapter;

    @Override
    public void onLogin(String token, int loginType) {
        // Only loginType 0 leads on to AskActivity after login.
        if (loginType == 0) {
            startActivityForResult(new Intent(this, AskActivity.class), 30001);
        }
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Holds on every scroll event while the last row is visible, including an empty list (0 +
        // 0 >= 0), so duplicate calls depend on requestNextPage's guards.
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
        requestGeneration++;
        // Resetting the busy flag lets a refresh start while a previous request is still out; that
        // request's reply then fails the generation check.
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

        // The footer loading view appears only for pages after the first, which use the swipe
        // spinner instead.
        if (pageNum > 0) {
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
        }

        AnswerServer.requestQuestionsByPage(PAGESIZE, pageNum, false, new AnswerServer.IQuestionListener() {
            @Override
            public void onData(List<BaseModel> data) {
                if (generation != requestGeneration) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                isRequestingNextPage = false;
                findViewById(R.id.loading).setVisibility(View.GONE);
                pageNum++;
                // A short or empty page ends paging. For example, 23 items come as 10, 10 and 3,
                // and the reply with 3 leaves noMoreData true.
                noMoreData = true;

                if (data != null && data.size() > 0) {
                    if (data.size() == PAGESIZE) {
                        noMoreData = false;
                    }

                    // Only the first page after creation or a refresh clears old rows, so the list
                    // is never blank while reloading.
                    if (pageNum == 1) {
                        adapter.clearList();
                    }
                    empty.setVisibility(View.GONE);
                    adapter.addList(data);
                    adapter.notifyDataSetChanged();
                    return;
                }
                // An empty reply changes nothing visible when rows already exist; the placeholder
                // is shown only for an empty adapter.
                showEmptyBg();
            }
        });
    }

    public void showEmptyBg() {
        if (adapter.getCount() == 0) {
            // With a 1080 px width and dip2px(40) = 120, this is (1080 - 120) * 268 / 680 = 378 px
            // in integer math.
            empty.getLayoutParams().height = (CommonData.screenWidth - DisplayUtil.dip2px(40)) * 268 / 680;
            empty.setVisibility(View.VISIBLE);
            empty.setOnClickListener(listener);
        }
    }

}
