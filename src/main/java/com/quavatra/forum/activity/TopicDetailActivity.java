/*
 * Lists the hot posts fetched by ForumServer.getTopTenPost under the title of the forum passed in
 * the intent. Pull-to-refresh and onCreate both run onRefresh, which replaces the adapter's rows
 * with the answer. Tapping a row opens PostDetailActivity for a result with request code 20001.
 * onActivityResult either patches the returned post into the list or refetches the whole list.
 */
package com.quavatra.forum.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.quavatra.base.forum.activity.PostDetailActivity;
import com.quavatra.base.forum.adapter.PostListAdapter;
import com.quavatra.base.forum.model.ForumModel;
import com.quavatra.base.forum.model.PostModel;
import com.quavatra.base.forum.network.ForumServer;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.forum.R;

import java.util.List;

/**
 * The hot-topics tile (extra "forum"): the ten posts with the most replies of the last 24 hours.
 */
public class TopicDetailActivity extends BaseSwipeBackActivity implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private PostListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        // The intent must carry a parcelable "forum"; without extras getExtras() returns null and
        // this line throws.
        ForumModel forum = getIntent().getExtras().getParcelable("forum");
        ((TextView) findViewById(R.id.tvTitle)).setText(forum.nameCn);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter = new PostListAdapter());
        listView.setOnItemClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.title_bg_color));
        swipeRefreshLayout.setOnRefreshListener(this);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        ForumServer.getTopTenPost(new ForumServer.IForumDataListener<PostModel>() {
            @Override
            public void onData(List<PostModel> data, AVException e) {
                // The spinner stops on every answer; when data is null the previous rows stay, and
                // the empty view is decided from what the adapter still holds.
                swipeRefreshLayout.setRefreshing(false);
                if (data != null) {
                    adapter.clearList();
                    adapter.addList(data);
                    adapter.notifyDataSetChanged();
                }
                findViewById(R.id.empty_bg).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((TextView) view.findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.main_text_color_gray));
        // Request code 20001 is the one onActivityResult checks for.
        startActivityForResult(new Intent(this, PostDetailActivity.class).putExtra("post", adapter.getItem(position)), 20001);
    }

    /** As in the post list: a changed post replaces its row, a deleted one reloads the list. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 20001) {
            return;
        }
        // The loop does not stop at the first match, so every row with the returned objectId is
        // replaced in the adapter's own list. Other result codes, such as RESULT_CANCELED, change
        // nothing.
        if (resultCode == RESULT_OK && data != null) {
            PostModel model = data.getExtras().getParcelable("post");
            for (int i = 0; i < adapter.getCount(); i++) {
                if (model.objectId.equals(adapter.getItem(i).objectId)) {
                    adapter.getList().set(i, model);
                }
            }
            adapter.notifyDataSetChanged();
        } else if (resultCode == 10000) {
            // Result code 10000 refetches the whole list instead of editing single rows.
            onRefresh();
        }
    }
}
