/*
 * Lists the answers to one question in pages of ten, under a header that shows the question, its
 * view and reply counts, and its author. requestNextPage fetches the next page from AnswerServer.
 * Scrolling to the end, pull-to-refresh and a successful return from WriteAnswerActivity all lead
 * back to it. A generation counter bumped by refreshList makes replies from earlier requests get
 * dropped. isRequestingNextPage and noMoreData stop new fetches while one is pending or after a
 * short page. Writing an answer first passes a login check, and onLogin resumes the write.
 */
package com.quavatra.base.answer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.Tool.ForumUserCenter;
import com.quavatra.Tool.ImageOption;
import com.quavatra.Tool.WriteDiaryPicHelper;
import com.quavatra.base.R;
import com.quavatra.base.answer.adapter.AnswerListAdapter;
import com.quavatra.base.answer.model.BaseModel;
import com.quavatra.base.answer.network.AnswerServer;
import com.quavatra.base.listener.ILoginListener;
import com.quavatra.base.share.PopWindowsHelp;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.DisplayUtil;
import com.quavatra.base.util.SelectorHelp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AnswerListActivity extends BaseSwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, ILoginListener {
    private View headerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private ImageView imgBack;
    private AnswerListAdapter adapter;
    /**
     * A page shorter than this ends paging; a full page lets the next scroll to the end fetch
     * again.
     */
    private int PAGESIZE = 10;
    /**
     * Counts the pages received since the last start or refresh; 0 means none yet.
     */
    private int pageNum = 0;
    private boolean noMoreData = false, isRequestingNextPage = false;
    // Bumped on each refresh so that responses to earlier requests are ignored.
    private int requestGeneration = 0;
    public BaseModel questionModel;
    private View empty;
    private RelativeLayout inviteLayout, answerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questionModel = getIntent().getExtras().getParcelable("question");
        AnswerServer.addQuestionViewerCount(questionModel.objectId);
        // The header is built before setContentView and needs questionModel, which is read two
        // lines above.
        initHeaderView();
        setContentView(R.layout.activity_question_list);
        empty = findViewById(R.id.empty_bg);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        listView = (ListView) findViewById(R.id.list);
        // Added before setAdapter, as older ListView versions require. It takes position 0 and
        // shifts every answer down by one.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter = new AnswerListAdapter());
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        imgBack.setOnClickListener(this);
        empty.setOnClickListener(this);
        findViewById(R.id.tvAsk).setVisibility(View.GONE);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.title_bg_color));
        swipeRefreshLayout.setOnRefreshListener(this);
        // Shows the spinner for the first load; onData of the matching request turns it off.
        swipeRefreshLayout.setRefreshing(true);
        requestNextPage();
    }

    public void refreshList() {
        // Bumping the generation makes replies still in flight from before the refresh return
        // early, so they can neither append stale rows nor advance pageNum. Clearing
        // isRequestingNextPage lets the new request start at once even while an old one is
        // pending.
        requestGeneration++;
        isRequestingNextPage = false;
        pageNum = 0;
        noMoreData = false;
        requestNextPage();
    }

    public void showEmptyBg() {
        if (adapter.getCount() == 0) {
            // Height keeps a 680:268 ratio against the screen width minus 40 dp: at 1080 px wide
            // with 40 dp = 120 px, (1080 - 120) * 268 / 680 = 378 px after integer division.
            empty.getLayoutParams().height = (CommonData.screenWidth - DisplayUtil.dip2px(40)) * 268 / 680;
            empty.setVisibility(View.VISIBLE);
        }
    }

    private void initHeaderView() {
        headerView = this.getLayoutInflater().inflate(R.layout.answer_list_header, null);
        TextView content = (TextView) headerView.findViewById(R.id.content);
        TextView viewCountView = (TextView) headerView.findViewById(R.id.viewcount);
        TextView reply = (TextView) headerView.findViewById(R.id.reply);
        TextView invite = (TextView) headerView.findViewById(R.id.invite);
        TextView answerher = (TextView) headerView.findViewById(R.id.answerher);
        inviteLayout = (RelativeLayout) headerView.findViewById(R.id.inviteLayout);
        answerLayout = (RelativeLayout) headerView.findViewById(R.id.answerLayout);

        Drawable drawableLeft1 = getResources().getDrawable(R.drawable.discuss_yaoqing);
        drawableLeft1.setBounds(0, 0, DisplayUtil.dip2px(25), DisplayUtil.dip2px(25));
        invite.setCompoundDrawablePadding(DisplayUtil.dip2px(5));
        invite.setCompoundDrawables(drawableLeft1, null, null, null);

        Drawable drawableLeft2 = getResources().getDrawable(R.drawable.discuss_huida);
        drawableLeft2.setBounds(0, 0, DisplayUtil.dip2px(25), DisplayUtil.dip2px(25));
        answerher.setCompoundDrawablePadding(DisplayUtil.dip2px(5));
        answerher.setCompoundDrawables(drawableLeft2, null, null, null);

        inviteLayout.setBackgroundDrawable(SelectorHelp.newSeletor(new ColorDrawable(0xFFFFFFFF), new ColorDrawable(0xFFE0E0E0)));
        answerLayout.setBackgroundDrawable(SelectorHelp.newSeletor(new ColorDrawable(0xFFFFFFFF), new ColorDrawable(0xFFE0E0E0)));

        inviteLayout.setOnClickListener(this);
        answerLayout.setOnClickListener(this);

        WriteDiaryPicHelper.parseText(content, questionModel.content, true, null);
        viewCountView.setText(questionModel.viewerCount + "人看过");
        reply.setText(questionModel.replyCount + "人回复");

        ImageView userIcon = (ImageView) headerView.findViewById(R.id.user_icon);
        TextView userName = (TextView) headerView.findViewById(R.id.username);
        ImageLoader.getInstance().displayImage(ForumUserCenter.getUserIconUrl(questionModel.user), userIcon, ImageOption.getRoundOptions());
        userName.setText(ForumUserCenter.getUserNickName(questionModel.user));
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            finish();
        } else if (v == inviteLayout) {
            //邀请弹窗
            String content = "邀请你回答问题："+questionModel.content+"\r\n快来回答她吧";
            // Opens the share panel with the question text inserted into the invitation message.
            PopWindowsHelp.popSharePanel1(listView, new int[]{1,2,3,4}, "http://dwz.cn/6pD46B", "我正在使用月经期安全期助理", content, "http://shp.qpic.cn/ma_icon/0/icon_52505663_1502703659/96", null);
        } else if (v == answerLayout || v==empty) {
            // The write screen opens here only when the login check returns false; otherwise
            // onLogin opens it for request code 0.
            if (!QandATool.showLoginDialog(this, this)) {
                Intent intent = new Intent(this, WriteAnswerActivity.class);
                intent.putExtra("question", questionModel);
                // 30002 must match the check in onActivityResult, which refreshes the list when
                // the write screen returns RESULT_OK.
                startActivityForResult(intent, 30002);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 is the header, so a tap at i = 3 opens the adapter item at index 2.
        if (i == 0) {
            return;
        }
        Intent intent = new Intent(this, AnswerDetailActivity.class);
        intent.putExtra("answer", adapter.getItem(i - 1));
        intent.putExtra("question", questionModel);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 30002 && resultCode == Activity.RESULT_OK) {
            // The spinner is turned on here because refreshList does not show it; pull-to-refresh
            // shows it on its own.
            swipeRefreshLayout.setRefreshing(true);
            refreshList();
        }
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    public void requestNextPage() {
        if (isRequestingNextPage || noMoreData) {
            return;
        }
        isRequestingNextPage = true;
        // The footer loading view appears only for later pages; the first page uses the
        // pull-to-refresh spinner.
        if (pageNum > 0)
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
        // Captured so that onData can tell whether a refresh happened after this request was sent.
        final int generation = requestGeneration;
        AnswerServer.requestAnswersToQuestionByObjID(questionModel.objectId, PAGESIZE, pageNum, false, new AnswerServer.IQuestionListener() {
            @Override
            public void onData(List<BaseModel> list) {
                if (generation != requestGeneration) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                isRequestingNextPage = false;
                findViewById(R.id.loading).setVisibility(View.GONE);
                // Worked case: a first reply of 10 items makes pageNum 1, keeps noMoreData false
                // and replaces the old rows. A second reply of 4 makes pageNum 2 and leaves
                // noMoreData set, so later scrolls return early.
                pageNum++;
                // The end of the list is assumed until a full page proves otherwise, so an empty
                // or null list also ends paging.
                noMoreData = true;
                if (list != null && list.size() > 0) {
                    if (list.size() == PAGESIZE) {
                        noMoreData = false;
                    }
                    // Old rows are cleared only when the first page after a start or refresh
                    // brings items.
                    if (pageNum==1){
                        adapter.clearList();
                    }
                    empty.setVisibility(View.GONE);
                    adapter.addList(list);
                    adapter.notifyDataSetChanged();
                }else {
                    // Shows the empty background only when the adapter has no rows at all.
                    showEmptyBg();
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires on every scroll callback with the last row visible, including the first layout,
        // and requestNextPage's guards keep this from starting duplicate fetches. With the header
        // and 10 rows the total is 11, so 0 + 11 >= 11 requests the second page.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            requestNextPage();
        }
    }

    @Override
    public void onLogin(String userID, int requestCode) {
        // Only request code 0 resumes the write screen; other codes are ignored here.
        if (requestCode == 0) {
            Intent intent = new Intent(this, WriteAnswerActivity.class);
            intent.putExtra("question", questionModel);
            startActivityForResult(intent, 30002);
        }
    }
}
