/*
 * Builds the forum home screen: a grid of up to eight forum shortcuts in a list header, with a
 * list of top posts below it. bindData first fills both from ForumCache, then refreshes them from
 * ForumServer on a ThreadPool worker. Non-empty server results are saved back to the cache, and
 * the shortcuts are redrawn on the UI thread through showForum. Tapping a shortcut opens that
 * forum's post list or topic screen, and tapping a post opens its details. The hosting screen
 * supplies the toolbar icons and unread badge through setLeft, setRight and setUnread; setUnread
 * must run before getUnReadFromNet, which writes to the badge without a null check.
 */
package com.quavatra.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.quavatra.Tool.ForumUserCenter;
import com.quavatra.Tool.ImageOption;
import com.quavatra.base.answer.QandATool;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.listener.ILoginListener;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.BookUtil;
import com.quavatra.base.util.SelectorHelp;
import com.quavatra.base.util.ThreadPool;
import com.quavatra.forum.activity.CommentToMeActivity;
import com.quavatra.forum.activity.CreateForumActivity;
import com.quavatra.forum.activity.TopicDetailActivity;
import com.quavatra.base.forum.activity.PostDetailActivity;
import com.quavatra.base.forum.activity.PostListActivity;
import com.quavatra.base.forum.adapter.PostListAdapter;
import com.quavatra.forum.cache.ForumCache;
import com.quavatra.base.forum.db.ReadRecord;
import com.quavatra.base.forum.db.VoteRecord;
import com.quavatra.base.forum.model.ForumModel;
import com.quavatra.base.forum.model.PostModel;
import com.quavatra.base.forum.network.ForumServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.List;

public class ForumMainView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, ILoginListener {

	/**
	 * Forums backing the eight shortcut slots; showForum reads them, and they are replaced first
	 * from the cache and then, on a worker thread, from the server.
	 */
	private List<ForumModel> forumList;
	private PostListAdapter adapter;
	private ListView listView;
	/**
	 * Blank footer whose height resetSpaceHeight sets, adding space below the last post.
	 */
	private View footView;
	private ImageView imgLeft, imgRight;
	private TextView unread;

	public ForumMainView(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.module_forum, this);
		BaseSwipeBackActivity.setColor((Activity) getContext(), this);
		getViews();
		initListeners();
	}

	private void getViews() {
		listView = (ListView) findViewById(R.id.listview);
		// The header holds the forum grid, so it takes list position 0 and onItemClick offsets
		// post positions by one.
		listView.addHeaderView(LayoutInflater.from(getContext()).inflate(R.layout.module_forum_top_list, null));
		listView.addFooterView(footView = new View(getContext()));
		footView.setBackgroundColor(Color.WHITE);
		// Returning true consumes every touch event delivered to the footer spacer.
		footView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		listView.setAdapter(adapter = new PostListAdapter());
		listView.setOnItemClickListener(this);
	}

	private void initListeners() {

		// Each of the eight slot layouts gets a pressed-state background and this view as its
		// click handler; the forum a slot opens comes from the tag that showForum sets later.
		RelativeLayout rel = (RelativeLayout) findViewById(R.id.layout1);
		rel.setBackground(SelectorHelp.newSeletor(new ColorDrawable(Color.TRANSPARENT),
				new ColorDrawable(Color.parseColor("#e0e0e0"))));
		rel.setOnClickListener(this);

		rel = (RelativeLayout) findViewById(R.id.layout2);
		rel.setBackground(SelectorHelp.newSeletor(new ColorDrawable(Color.TRANSPARENT),
				new ColorDrawable(Color.parseColor("#e0e0e0"))));
		rel.setOnClickListener(this);

		rel = (RelativeLayout) findViewById(R.id.layout3);
		rel.setBackground(SelectorHelp.newSeletor(new ColorDrawable(Color.TRANSPARENT),
				new ColorDrawable(Color.parseColor("#e0e0e0"))));
		rel.setOnClickListener(this);

		rel = (RelativeLayout) findViewById(R.id.layout4);
		rel.setBackground(SelectorHelp.newSeletor(new ColorDrawable(Color.TRANSPARENT),
				new ColorDrawable(Color.parseColor("#e0e0e0"))));
		rel.setOnClickListener(this);

		rel = (RelativeLayout) findViewById(R.id.layout5);
		rel.setBackground(SelectorHelp.newSeletor(new ColorDrawable(Color.TRANSPARENT),
				new ColorDrawable(Color.parseColor("#e0e0e0"))));
		rel.setOnClickListener(this);

		rel = (RelativeLayout) findViewById(R.id.layout6);
		rel.setBackground(SelectorHelp.newSeletor(new ColorDrawable(Color.TRANSPARENT),
				new ColorDrawable(Color.parseColor("#e0e0e0"))));
		rel.setOnClickListener(this);

		rel = (RelativeLayout) findViewById(R.id.layout7);
		rel.setBackground(SelectorHelp.newSeletor(new ColorDrawable(Color.TRANSPARENT),
				new ColorDrawable(Color.parseColor("#e0e0e0"))));
		rel.setOnClickListener(this);

		// The eighth slot's parent row starts hidden and stays hidden until showForum fills a slot
		// inside it.
		rel = (RelativeLayout) findViewById(R.id.layout8);
		((ViewGroup) rel.getParent()).setVisibility(INVISIBLE);
		rel.setBackground(SelectorHelp.newSeletor(new ColorDrawable(Color.TRANSPARENT),
				new ColorDrawable(Color.parseColor("#e0e0e0"))));
		rel.setOnClickListener(this);
	}

	private void loadLocalData() {
		// The cached lists are read with unchecked casts; bindData catches anything thrown here,
		// so a bad cache does not stop the network refresh.
		forumList = (List<ForumModel>) ForumCache.load(ForumCache.FORUM_CACHE);
		if (forumList != null) {
			showForum();
		}

		List<PostModel> list = (List<PostModel>) ForumCache.load(ForumCache.POST_CACHE);
		// Cached posts are appended without clearing, so they are added to whatever the adapter
		// already holds.
		adapter.addList(list);
		adapter.notifyDataSetChanged();
	}

	public void bindData() {
		try {
			loadLocalData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The request is asynchronous, so the cached content stays on screen while it is pending.
		getForumFromNet();
		
		clearData();
	}

	/**
	 * Wipes the read and vote records once either table grows past 10000 rows.
	 */
	public void clearData(){
		// A failed count or delete is only logged, and the records are left as they were.
		try {
			if (CommDao.queryWhere(ReadRecord.class).countOf() > 10000) {
				CommDao.deleteBuilder(ReadRecord.class).delete();
			}
			if (CommDao.queryWhere(VoteRecord.class).countOf() > 10000) {
				CommDao.deleteBuilder(VoteRecord.class).delete();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void getForumFromNet() {
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a ThreadPool worker. The field is overwritten with whatever the server
				// returns, even null, but the cache is saved and the slots redrawn only for a
				// non-empty list.
				forumList = ForumServer.getPublishedForum();
				if ((forumList != null) && (forumList.size() > 0)) {
					ForumCache.save(ForumCache.FORUM_CACHE, forumList);
					// showForum changes views, so it is posted to the UI thread.
					BaseApplication.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showForum();
						}
					});
				}

				// The top posts are requested after the forum fetch on the same worker; a
				// non-empty result replaces both the list and the cache, while an empty or failed
				// result leaves the cached posts in place.
				ForumServer.getTopTenPost(new ForumServer.IForumDataListener<PostModel>() {
					@Override
					public void onData(List<PostModel> data, AVException e) {
						if ((data != null) && (data.size() > 0)) {
							ForumCache.save(ForumCache.POST_CACHE, data);

							adapter.clearList();
							adapter.addList(data);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
	}

	public void getUnReadFromNet() {
		if (!ForumUserCenter.isLogin()) {
			unread.setVisibility(GONE);
			return;
		}

		// The last check time is stored as a string, and 0 is passed when none is stored; a stored
		// value that is not a number makes Long.parseLong throw.
		String lastUnReadTime = BookUtil.getValue("LAST_FORUM_UNREAD");
		long lastUpdateTime = 0;
		if (!TextUtils.isEmpty(lastUnReadTime)) {
			lastUpdateTime = Long.parseLong(lastUnReadTime);
		}

		ForumServer.getUnReadComment(lastUpdateTime, AVUser.getCurrentUser(), new CountCallback() {
			@Override
			public void done(int i, AVException e) {
				// On error the badge keeps its current state; a count of 3 shows the text 3, and a
				// count of 0 hides the badge.
				if (e == null) {
					if (i > 0) {
						unread.setVisibility(VISIBLE);
						unread.setText("" + i);
					} else {
						unread.setVisibility(GONE);
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		if ((v instanceof RelativeLayout)) {
			// showForum sets tags only on slots that hold a forum, so clicks on empty slots find
			// null and do nothing.
			ForumModel tag = (ForumModel) v.getTag();
			if (tag != null) {
				// A forum whose nameCn equals this fixed string opens the topic detail screen;
				// every other forum opens its post list.
				if ("热门话题".equals(tag.nameCn)) {
					Intent intent = new Intent(getContext(), TopicDetailActivity.class);
					intent.putExtra("forum", tag);
					getContext().startActivity(intent);
					return;
				}

				Activity activity = (Activity) getContext();
				Intent intent = new Intent(activity, PostListActivity.class);
				intent.putExtra("forum", tag);
				activity.startActivity(intent);
			}

		}
	}

	public void showForum() {

		// Slot i maps to the ids layout(i+1), forumImg(i+1) and forumText(i+1), looked up by name.
		// With a null list every slot is GONE; with 5 forums, slots 1 to 5 show forums 0 to 4 and
		// slots 6 to 8 become INVISIBLE, keeping their space in the grid.
		for (int i = 0; i < 8; i++) {
			int layoutIcon = getResources().getIdentifier("layout" + (i + 1), "id",
					getContext().getPackageName());
			int imgIcon = getResources().getIdentifier("forumImg" + (i + 1), "id",
					getContext().getPackageName());
			int textIcon = getResources().getIdentifier("forumText" + (i + 1), "id",
					getContext().getPackageName());

			RelativeLayout rl = (RelativeLayout) findViewById(layoutIcon);
			ImageView img = (ImageView) findViewById(imgIcon);
			TextView text = (TextView) findViewById(textIcon);
			
			if (forumList == null) {
				rl.setVisibility(View.GONE);
			} else if ((forumList.size() < i) || (forumList.size() == i)) {
				rl.setVisibility(INVISIBLE);
			} else {

				((ViewGroup) rl.getParent()).setVisibility(VISIBLE);
				// The parent row is made visible as well, which undoes the initial hiding of the
				// eighth slot's row.
				rl.setVisibility(View.VISIBLE);

				ForumModel model = forumList.get(i);
				rl.setTag(model);

				ImageLoader.getInstance().displayImage(model.iconUrl, img, ImageOption.getRoundOptions());

				text.setText(model.nameCn);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the forum grid header, so post i sits at position i + 1.
		if (position == 0) {
			return;
		}
		Intent intent = new Intent(getContext(), PostDetailActivity.class);
		// The tapped row's title is grayed, and the detail screen is started with request code
		// 20001 so the host activity can match its result.
		intent.putExtra("post", adapter.getItem(position - 1));
		((TextView) view.findViewById(R.id.title))
				.setTextColor(parent.getContext().getResources().getColor(R.color.main_text_color_gray));
		((Activity) getContext()).startActivityForResult(intent, 20001);
	}

	@Override
	public void onLogin(String user, int status) {
		// Status 0 continues from the login prompt raised by the left icon: the badge is hidden
		// and the comments-to-me screen opens.
		if (status == 0) {
			unread.setVisibility(GONE);
			Activity activity = (Activity) getContext();
			activity.startActivity(new Intent(activity, CommentToMeActivity.class));
		}
	}

	public void resetSpaceHeight(int height){
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        footView.setLayoutParams(param);
    }

	public void setLeft(View left){
		if (left != null) {
			imgLeft = (ImageView) left;
			imgLeft.setOnClickListener(new NoDoubleViewClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					// When showLoginDialog returns true the click stops here, and onLogin, passed
					// as the listener, completes the navigation after login.
					if (QandATool.showLoginDialog((Activity) getContext(), ForumMainView.this)) {
						return;
					}

					Activity activity = (Activity) getContext();
					activity.startActivity(new Intent(activity, CommentToMeActivity.class));
				}
			});
		}
	}

	public void setRight(View right){
		if (right != null) {
			imgRight = (ImageView) right;
			imgRight.setOnClickListener(new NoDoubleViewClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					Activity activity = (Activity) getContext();
					activity.startActivity(new Intent(activity, CreateForumActivity.class));
				}
			});
		}
	}
	
	public void setUnread(View unread){
		if (unread != null) {
			this.unread = (TextView) unread;
			// The badge starts hidden until getUnReadFromNet finds unread comments.
			this.unread.setVisibility(GONE);
		}
	}
}
