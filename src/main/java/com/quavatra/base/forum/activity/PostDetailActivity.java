/*
 * Shows one forum post in a ListView. A header view holds the author, date, title, rich content,
 * poll and reply count, and the comments below it load in pages through ForumServer. Each page
 * request uses the creation time of the last loaded comment as its cursor. Local ORMLite rows
 * reached through CommDao record that the post was opened and which poll option was chosen, and
 * that choice decides whether the options still take taps. The activity updates the shared post
 * object (vote counts, reply count, last reply time) and puts it in the result each time it
 * changes, so the caller gets it even when the user simply goes back. Writing a comment and
 * opening a comment both use startActivityForResult, and onActivityResult applies what they
 * return.
 */
package com.quavatra.base.forum.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.Tool.ForumUserCenterHelper;
import com.quavatra.Tool.WriteDiaryPicHelper;
import com.quavatra.base.R;
import com.quavatra.base.answer.QandATool;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.forum.adapter.PostCommentAdapter;
import com.quavatra.base.forum.adapter.PostListAdapter;
import com.quavatra.base.forum.db.ReadRecord;
import com.quavatra.base.forum.db.VoteRecord;
import com.quavatra.base.forum.model.CommentModel;
import com.quavatra.base.forum.model.PostModel;
import com.quavatra.base.forum.model.VoteModel;
import com.quavatra.base.forum.network.ForumServer;
import com.quavatra.base.listener.ILoginListener;
import com.quavatra.base.listener.OnDownloadListener;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.DisplayUtil;
import com.quavatra.base.util.DownLoadUtils;
import com.quavatra.base.util.ToastTool;
import com.quavatra.forum.activity.CommentDetailActivity;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * One post (extra "post") with its poll and its comments, oldest first, paged by creation time.
 * Opening it marks the post read. Returns RESULT_OK with the changed "post" after a comment or a
 * vote, or 10000 after the author deleted it.
 */
public class PostDetailActivity extends BaseSwipeBackActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ILoginListener, OnDownloadListener {
    /**
     * Sent to the server as the page size and also used as the end test: a page with fewer than 10
     * comments is taken as the last one.
     */
    private static final int PAGESIZE = 10;
    /**
     * Request codes that tell the two child results apart in onActivityResult.
     */
    private static final int REQUEST_WRITE = 1, REQUEST_DETAIL = 2;
    private PostModel post;
    private View header, imgBack, tvDelete;
    private TextView tvReply;
    private PostCommentAdapter adapter;
    /**
     * isRequestingNextPage stops overlapping page loads from repeated onScroll calls, noMoreData
     * stops paging after a short or failed page, and voting ignores further option taps while a
     * vote save is in flight.
     */
    private boolean isRequestingNextPage, noMoreData, voting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        // The post must be in the extras; everything below reads its fields.
        post = getIntent().getExtras().getParcelable("post");
        // The read mark is written as soon as the post is opened, before any view is built.
        markRead();

        imgBack = findViewById(R.id.imgBack);
        tvDelete = findViewById(R.id.tvDelete);
        tvReply = (TextView) findViewById(R.id.tvReply);
        // Inflated with no parent because it becomes a list header; its children are filled here,
        // before addHeaderView.
        header = getLayoutInflater().inflate(R.layout.activity_post_detail_header, null);
        CommentDetailActivity.setUserInfo((ImageView) header.findViewById(R.id.user_icon),
                (TextView) header.findViewById(R.id.username), post.anonymous, post.user);
        ((TextView) header.findViewById(R.id.date)).setText(PostListAdapter.getFormatDate(post.lastUpdateTime));
        ((TextView) header.findViewById(R.id.post_title)).setText(post.title);
        showContent();
        showVotes();
        showReplyCount();

        ListView listView = (ListView) findViewById(R.id.listView);
        // The header goes in before setAdapter, which older Android versions require for ListView
        // headers. It occupies list position 0, so comment positions are shifted by one in
        // onItemClick.
        listView.addHeaderView(header);
        listView.setAdapter(adapter = new PostCommentAdapter());
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        imgBack.setOnClickListener(this);
        // Only the post's author gets the delete button and its listener.
        if (ForumUserCenterHelper.isMe(post.user)) {
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setOnClickListener(this);
        }
        // With replies closed, tvReply gets no listener, so tapping it does nothing and its text
        // says so.
        if (post.canReply) {
            tvReply.setOnClickListener(this);
        } else {
            tvReply.setText("帖子已关闭回复");
        }
        // First page: the adapter is empty, so the cursor is null.
        requestNextPage();
    }

    private void markRead() {
        ReadRecord record = new ReadRecord();
        record.uuid = post.objectId;
        // The key map names the uuid column, so the record is matched by the post's objectId
        // rather than by its generated _id.
        HashMap<String, Object> keys = new HashMap<>();
        keys.put("uuid", post.objectId);
        CommDao.createOrUpdateByKeys(record, keys);
    }

    private void showContent() {
        // Passing this as the listener lets onDownloadComplete render the content again once a
        // picture finishes downloading.
        WriteDiaryPicHelper.parseText((TextView) header.findViewById(R.id.content), post.content, true, this);
    }

    private void showReplyCount() {
        ((TextView) header.findViewById(R.id.reply)).setText(post.replyCount + "回复");
    }

    /** The chosen option of this poll, or null when the user has not voted here. */
    private String votedId() {
        try {
            // Takes the first VoteRecord for this post's objectId. A query error counts as not
            // voted, which leaves the options tappable.
            VoteRecord record = (VoteRecord) CommDao.queryWhere(VoteRecord.class).where()
                    .eq("uuid", post.objectId).queryForFirst();
            return record == null ? null : record.voteId;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Options with their counts; they take a tap until the user has voted. */
    private void showVotes() {
        // The layout is rebuilt from empty on every call, so showVotes can run again after a vote.
        // Example: options A with 3 votes and B with 5, voted B: the rows read "A    3票" and "B
        // 5票  ✓", and neither row gets a listener.
        LinearLayout layout = (LinearLayout) header.findViewById(R.id.vote_layout);
        layout.removeAllViews();
        // A post without a poll, or with no option list, hides the whole block.
        if (!post.hasVote || post.vote == null) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        String voted = votedId();
        int pad = DisplayUtil.dip2px(8);
        for (VoteModel vote : post.vote) {
            TextView option = new TextView(this);
            option.setPadding(pad, pad, pad, pad);
            option.setTextColor(getResources().getColor(R.color.main_text_color_dark));
            option.setText(vote.content + "    " + vote.value + "票" + (vote.objectId.equals(voted) ? "  ✓" : ""));
            // The tag lets onClick recognise a poll row and get its option back.
            option.setTag(vote);
            if (voted == null) {
                option.setOnClickListener(this);
            }
            layout.addView(option);
        }
    }

    /**
     * On success it counts the vote locally instead of fetching the poll again, stores the
     * VoteRecord, and redraws. The redraw now finds the record, so it drops the listeners and adds
     * the check mark. On failure the flag is still cleared, so the user can tap again.
     */
    private void vote(final VoteModel vote) {
        voting = true;
        ForumServer.vote(vote, new SaveCallback() {
            @Override
            public void done(AVException e) {
                voting = false;
                if (e == null) {
                    // The VoteModel is an element of post.vote, so the post passed on by changed()
                    // carries the new count.
                    vote.value++;
                    VoteRecord record = new VoteRecord();
                    record.uuid = post.objectId;
                    record.voteId = vote.objectId;
                    CommDao.createOrUpdateModel(record);
                    showVotes();
                    changed();
                } else {
                    ToastTool.showToast("投票失败：" + e.getMessage());
                }
            }
        });
    }

    private void changed() {
        // Each call replaces the pending result; the last one before finish is what the caller
        // receives.
        setResult(RESULT_OK, new Intent().putExtra("post", post));
    }

    private void writeComment() {
        startActivityForResult(new Intent(this, WriteCommentActivity.class).putExtra("post", post), REQUEST_WRITE);
    }

    /** Soft delete, as for comments: the post only gets delete = 1. */
    private void deletePost() {
        // A reference built from the class name and objectId saves only the delete field. Result
        // code 10000 tells the caller the post is gone.
        AVObject object = AVObject.createWithoutData(PostModel.class.getSimpleName(), post.objectId);
        object.put("delete", 1);
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    ToastTool.showToast("删除成功");
                    setResult(10000);
                    finish();
                } else {
                    ToastTool.showToast("删除失败：" + e.getMessage());
                }
            }
        });
    }

    public void requestNextPage() {
        if (isRequestingNextPage || noMoreData) {
            return;
        }
        isRequestingNextPage = true;
        // The cursor is the creation time of the last comment shown.
        Date last = adapter.getCount() == 0 ? null : adapter.getItem(adapter.getCount() - 1).createdAt;
        if (last != null) {
            // The loading row shows only for later pages, since the first request has a null
            // cursor.
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
        }
        ForumServer.getCommentListByPage(PAGESIZE, 0, 0, last, post, new ForumServer.IForumDataListener<CommentModel>() {
            @Override
            public void onData(List<CommentModel> data, AVException e) {
                isRequestingNextPage = false;
                findViewById(R.id.loading).setVisibility(View.GONE);
                // A short page (or an error) ends paging.
                noMoreData = data == null || data.size() < PAGESIZE;
                // An empty page adds nothing but has already set noMoreData.
                if (data != null && data.size() > 0) {
                    adapter.addList(data);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The fixed views are checked first. Any other view whose tag is a VoteModel is a poll
        // row, and such taps are ignored while a vote is in flight.
        if (v == imgBack) {
            finish();
        } else if (v == tvReply) {
            // When showLoginDialog returns true, writing waits for onLogin.
            if (!QandATool.showLoginDialog(this, this)) {
                writeComment();
            }
        } else if (v == tvDelete) {
            // Deletion needs a confirm tap; the negative button only closes the dialog.
            new AlertDialog.Builder(this).setMessage("是否删除帖子?").setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deletePost();
                        }
                    }).show();
        } else if (v.getTag() instanceof VoteModel && !voting) {
            vote((VoteModel) v.getTag());
        }
    }

    @Override
    public void onLogin(String token, int status) {
        // Only status 0 goes on to the comment editor; any other status does nothing.
        if (status == 0) {
            writeComment();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results from either child are ignored.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_WRITE) {
            // WriteCommentActivity must return the new comment under "comment".
            CommentModel comment = data.getExtras().getParcelable("comment");
            post.replyCount++;
            // The post's last reply time is taken from the new comment's lastUpdateTime.
            post.lastReplyTime = comment.lastUpdateTime;
            showReplyCount();
            // With every page loaded the new comment is the last floor; otherwise paging brings it.
            if (noMoreData) {
                adapter.addComment(comment);
                adapter.notifyDataSetChanged();
            }
            changed();
        } else if (requestCode == REQUEST_DETAIL) {
            // An OK result from CommentDetailActivity carries an objectId, and the comment with
            // that id is removed from the list.
            adapter.deleteByObjectId(data.getStringExtra("objectId"));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the post itself; past the comments is the list end.
        if (position == 0 || position > adapter.getCount()) {
            return;
        }
        Intent intent = new Intent(this, CommentDetailActivity.class);
        // The header offset is removed here: with 3 comments, position 3 opens adapter item 2.
        intent.putExtra("model", adapter.getItem(position - 1));
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The check fires when the last visible row is the last list row, header included.
        // Example: with the header and 10 comments, total 11, first 5 and 6 visible gives 11 >=
        // 11. The guards in requestNextPage make repeated calls harmless.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            requestNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onDownloadComplete(DownLoadUtils loader, Object result) {
        // The callback is not assumed to arrive on the UI thread, so the re-render is posted to
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showContent();
            }
        });
    }

    @Override
    public void onDownloadError(DownLoadUtils loader, Exception e) {
    }
}
