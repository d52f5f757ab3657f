/*
 * Shows one forum's posts as a paged, pull-to-refresh list under a header with the forum's icon,
 * name and description, and opens screens to read a post or write a new one. The forum arrives as
 * the parcelable "forum" extra, and the screen closes without it. requestNextPage fetches pages
 * keyed by the last reply time of the final loaded post; the first load, swipe refresh and
 * scrolling to the bottom all lead to it. refreshList resets that cursor and bumps
 * requestGeneration so that replies to earlier requests are dropped. Results from the detail and
 * writer screens either patch one post in place or reload the list.
 */
package com.quavatra.base.forum.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.quavatra.Tool.ImageOption;
import com.quavatra.base.R;
import com.quavatra.base.answer.QandATool;
import com.quavatra.base.forum.adapter.PostListAdapter;
import com.quavatra.base.forum.model.ForumModel;
import com.quavatra.base.forum.model.PostModel;
import com.quavatra.base.forum.network.ForumServer;
import com.quavatra.base.listener.ILoginListener;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.DisplayUtil;
import com.quavatra.base.util.ToastTool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class PostListActivity extends BaseSwipeBackActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		ILoginListener {
	private ImageView lefImg;
	private TextView tvAsk, tvTitle;
	private ListView listView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private PostListAdapter adapter;
	private View empty;
	/**
	 * Page size sent to the server; a reply of exactly this many posts is taken to mean more may
	 * follow.
	 */
	private int PAGESIZE = 10;
	/**
	 * Paging cursor: 0 means the next request fetches the first page and replaces the list;
	 * otherwise it holds lastReplyTime of the last loaded post.
	 */
	private long lastReplyTime = 0;
	/**
	 * Set when a page comes back short or empty, and it blocks further requests until refreshList
	 * clears it.
	 */
	private boolean noMoreData = false;
	private ForumModel forum;

	/**
	 * Stops overlapping page requests, since onScroll keeps firing while a request is still
	 * pending.
	 */
	private boolean isRequestingNextPage = false;

	/**
	 * Bumped by refreshList so that replies to requests sent before it are ignored.
	 */
	private int requestGeneration = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_list);
		try {
			// The screen needs the forum for its title, header and requests, so it closes at once
			// when the extra is absent.
			if (getIntent().getExtras() == null
					|| getIntent().getExtras().getParcelable("forum") == null) {
				ToastTool.showToast("未找到相应板块");
				finish();
				return;
			}

			forum = getIntent().getExtras().getParcelable("forum");
			initView();
			initListener();
			requestNextPage();

			// Logs an analytics event picked by the forum's display name; a forum with any other
			// name logs nothing.
			if (forum.nameCn.equals("娱乐八卦圈"))
				MobclickAgent.onEvent(this, "forum_yule");
			else if (forum.nameCn.equals("情感小天地"))
				MobclickAgent.onEvent(this, "forum_情感");
			else if (forum.nameCn.equals("就是爱自拍"))
				MobclickAgent.onEvent(this, "forum_zipai");
			else if (forum.nameCn.equals("单身姐妹趴"))
				MobclickAgent.onEvent(this, "forum_danshen");
			else if (forum.nameCn.equals("闲聊吐槽圈"))
				MobclickAgent.onEvent(this, "forum_xianliao");
			else if (forum.nameCn.equals("\u517b\u989c\u7d20\u7cc1\u7ba1"))
				MobclickAgent.onEvent(this, "forum_yangyan");
			else if (forum.nameCn.equals("婚后那些事"))
				MobclickAgent.onEvent(this, "forum_hunhou");

		} catch (NullPointerException e) {
			// A null anywhere during setup closes the screen instead of crashing it.
			finish();
		}
	}

	private void initView() {
		lefImg = (ImageView) findViewById(R.id.imgBack);
		tvAsk = (TextView) findViewById(R.id.tvAsk);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(forum.nameCn);
		empty = findViewById(R.id.empty_bg);
		listView = (ListView) findViewById(R.id.list);

		addHeader(listView);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.title_bg_color));
		swipeRefreshLayout.setOnRefreshListener(this);
		// The spinner shows during the first request, and onData hides it.
		swipeRefreshLayout.setRefreshing(true);
	}

	private void initListener() {
		lefImg.setOnClickListener(this);
		tvAsk.setOnClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * The header takes list position 0, so every post sits one position later than its adapter
	 * index. The ids 10000 and 10001 exist only so the RelativeLayout rules can place the name
	 * right of the icon and the description below the name.
	 */
	private void addHeader(ListView listView) {
		RelativeLayout layout = new RelativeLayout(this);
		ImageView iv = new ImageView(this);
		iv.setId(10000);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				DisplayUtil.dip2px(60), DisplayUtil.dip2px(60));
		params.setMargins(DisplayUtil.dip2px(20), DisplayUtil.dip2px(20), 0, 0);
		ImageLoader.getInstance().displayImage(forum.iconUrl, iv, ImageOption.getRoundOptions());
		layout.addView(iv, params);

		TextView tv = new TextView(this);
		tv.setId(10001);
		tv.setTextColor(getResources().getColor(R.color.main_text_color_dark));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		tv.setText(forum.nameCn);
		tv.setGravity(Gravity.CENTER);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				DisplayUtil.dip2px(30));
		params.setMargins(DisplayUtil.dip2px(18), DisplayUtil.dip2px(20), 0, 0);
		params.addRule(RelativeLayout.RIGHT_OF, 10000);
		layout.addView(tv, params);

		TextView tv1 = new TextView(this);
		tv1.setTextColor(getResources().getColor(R.color.main_text_color_gray));
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv1.setText(forum.discription);
		tv1.setLines(2);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				DisplayUtil.dip2px(40));
		params.setMargins(DisplayUtil.dip2px(18), 0, 0, 0);
		params.addRule(RelativeLayout.RIGHT_OF, 10000);
		params.addRule(RelativeLayout.BELOW, 10001);
		layout.addView(tv1, params);

		listView.addHeaderView(layout);

		adapter = new PostListAdapter();
		listView.setAdapter(adapter);
	}

	public void refreshList() {
		lastReplyTime = 0;
		noMoreData = false;
		requestGeneration++;
		// Clearing the flag lets the new request go out even while an older one is pending; the
		// generation check then drops the older reply.
		isRequestingNextPage = false;
		swipeRefreshLayout.setRefreshing(true);
		requestNextPage();
	}

	@Override
	public void onClick(View v) {
		if (v == lefImg)
			finish();
		else if (v == tvAsk) {
			// When showLoginDialog returns false, the writer opens directly; request code 20000
			// makes a RESULT_OK return reload the list.
			if (!QandATool.showLoginDialog(PostListActivity.this,
					PostListActivity.this)) {
				Intent intent = new Intent(PostListActivity.this,
						WritePostActivity.class);
				intent.putExtra("forum", forum);
				startActivityForResult(intent, 20000);
			}
		}
	}

	public void showEmptyBg() {
		if (adapter.getCount() == 0) {
			// The height scales by 268/680 from the screen width less 40dp, multiplied before
			// dividing; for example 1080px wide with 40dp = 120px gives 960 * 268 / 680 = 378px.
			empty.getLayoutParams().height = (CommonData.screenWidth - DisplayUtil.dip2px(40))
					* 268 / 680;
			empty.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		refreshList();
	}

	public void requestNextPage() {
		if (isRequestingNextPage || noMoreData)
			return;
		isRequestingNextPage = true;
		// The footer loader shows only for later pages; the first page uses the swipe spinner.
		if (lastReplyTime > 0)
			findViewById(R.id.loading).setVisibility(View.VISIBLE);
		// Captured so the callback can tell whether refreshList ran after this request was sent.
		final int generation = requestGeneration;
		ForumServer.getPostListByPage(PAGESIZE, lastReplyTime, forum,
				new ForumServer.IForumDataListener<PostModel>() {

					@Override
					public void onData(List<PostModel> data, AVException e) {
						if (generation != requestGeneration)
							return;
						swipeRefreshLayout.setRefreshing(false);
						isRequestingNextPage = false;
						findViewById(R.id.loading).setVisibility(View.GONE);
						// Assume the end until a full page proves otherwise: 10 posts back keeps
						// paging on, while 7 or none stops it.
						noMoreData = true;
						if (data != null && data.size() > 0) {
							if (data.size() == PAGESIZE)
								noMoreData = false;
							// A cursor of 0 means this is a first page, so it replaces the old
							// posts rather than adding to them.
							if (lastReplyTime == 0)
								adapter.clearList();
							empty.setVisibility(View.GONE);
							adapter.addList(data);
							// The new cursor is taken from the adapter's last item, not from the
							// reply, so it follows the list as loaded.
							lastReplyTime = adapter.getItem(adapter.getCount() - 1).lastReplyTime;
							adapter.notifyDataSetChanged();
						} else {
							// showEmptyBg acts only when the adapter holds no posts, so an empty
							// later page leaves the list as it is.
							showEmptyBg();
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires once the last row is visible; for example 3 + 8 >= 11 requests the next page.
		// totalItemCount includes the header row.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			requestNextPage();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the forum header, not a post.
		if (position == 0)
			return;
		Intent intent = new Intent(PostListActivity.this,
				PostDetailActivity.class);
		// Shifted by one to skip the header row.
		intent.putExtra("post", adapter.getItem(position - 1));
		((TextView) view.findViewById(R.id.title)).setTextColor(parent
				.getContext().getResources()
				.getColor(R.color.main_text_color_gray));
		// Request code 20001 lets onActivityResult take the edited post back or reload the list.
		startActivityForResult(intent, 20001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Swaps in the returned post wherever its objectId matches, so any edits show without a
		// reload.
		if (requestCode == 20001
				&& resultCode == Activity.RESULT_OK) {
			if (intent != null) {
				PostModel model = intent.getExtras().getParcelable("post");
				for (int i=0; i < adapter.getList().size(); i++) {
					if (model.objectId.equals(adapter.getList().get(i).objectId)) {
						adapter.getList().remove(i);
						adapter.getList().add(i, model);
						adapter.notifyDataSetChanged();
					}
				}
			}
		} else if (requestCode == 20001
				&& resultCode == 10000){
			// Result code 10000 from the detail screen reloads the whole list.
			refreshList();
		} else if (requestCode == 20000
				&& resultCode == Activity.RESULT_OK) {
			refreshList();
		}
	}

	@Override
	public void onLogin(String type, int flag) {
		// Flag 0 from the login callback opens the writer, the same as a direct tap when no login
		// is needed.
		if (flag == 0){
			Intent intent = new Intent(PostListActivity.this,
					WritePostActivity.class);
			intent.putExtra("forum", forum);
			startActivityForResult(intent, 20000);
		}
	}
}
