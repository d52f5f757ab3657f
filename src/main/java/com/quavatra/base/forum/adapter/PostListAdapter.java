/*
 * Fills post-list rows: the title is grayed when a ReadRecord for the post exists, plus author or
 * anonymous label, reply count and relative date. Image links found in the post content are shown
 * as one large thumbnail or a strip of up to three. The static getFormatDate is also used by the
 * comment adapter to show comment times.
 */
package com.quavatra.base.forum.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatra.Tool.ForumUserCenter;
import com.quavatra.base.BaseApp;
import com.quavatra.base.R;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.forum.db.ReadRecord;
import com.quavatra.base.forum.model.PostModel;
import com.quavatra.base.forum.network.DataParser;
import com.quavatra.base.util.SelectorHelp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PostListAdapter extends BaseAdapter {

	/**
	 * Shared static formatter, used only for dates at least seven days old.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

	private ArrayList<PostModel> mList = new ArrayList<PostModel>();

	public PostListAdapter() {
		super();
	}

	public void addList(List list) {
		if (list != null) {
			mList.addAll(list);
		}
	}

	public void clearList() {
		mList.clear();
	}
    public ArrayList<PostModel> getList(){
    	return mList;
    }

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public PostModel getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_adapter, null);
		}
		final View itemView = view;
		// A new two-color background selector is built for every row on each getView call.
		Drawable selector = SelectorHelp.newSeletor(new ColorDrawable(Color.WHITE), new ColorDrawable(0xffe0e0e0));
		view.setBackground(selector);

		PostModel model = getItem(position);

		TextView username = (TextView) view.findViewById(R.id.username);

		TextView title = (TextView) view.findViewById(R.id.title);
		if(isRead(model.objectId)){
			title.setTextColor(parent.getContext().getResources().getColor(R.color.main_text_color_gray));
		}else{
			title.setTextColor(parent.getContext().getResources().getColor(R.color.main_text_color_black));
		}
		if(model.hasVote){
			view.findViewById(R.id.imgleft).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.imgleft).setVisibility(View.GONE);
		}
		TextView replyCount = (TextView) view.findViewById(R.id.reply);
		TextView date = (TextView) view.findViewById(R.id.date);
		 username.setText(  ForumUserCenter.getUserNickName(model.user));

		if (model.anonymous) {
			username.setText("匿名");
		}
		title.setText(model.title);
		// The check is posted to run later because getLineCount returns 0 until the TextView has
		// been laid out. The "more" marker shows only when the title has exactly three lines.
		BaseApp.runOnUiThread(new Runnable() {
		@Override
           public void run() {
        	if(title.getLineCount() == 3){
        		itemView.findViewById(R.id.more).setVisibility(View.VISIBLE);
        	}else{
        		itemView.findViewById(R.id.more).setVisibility(View.GONE);
        	}
           }
		});
		replyCount.setText(model.replyCount + "回复");
		date.setText(getFormatDate(model.lastUpdateTime));

		List<String> list = DataParser.pickPicList(model.content);
		 ImageView img = (ImageView) view.findViewById(R.id.img);
		 ImageView img1 = (ImageView) view.findViewById(R.id.img1);
		 ImageView img2= (ImageView) view.findViewById(R.id.img2);
		 ImageView img3 = (ImageView) view.findViewById(R.id.img3);
		 // All three strip images are made visible and cleared first, because a recycled row may
		 // still hold the previous post's pictures or hidden states.
		 img1.setVisibility(View.VISIBLE);
			 img2.setVisibility(View.VISIBLE);
			 img3.setVisibility(View.VISIBLE);
			img1.setImageDrawable(null);
			img2.setImageDrawable(null);
			img3.setImageDrawable(null);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.imgLayout);
	     // No pictures hides both image areas. With one or two pictures, a title under 15
	     // characters uses the strip: the first image, img2 gone and img3 invisible so it still
	     // takes space. A longer title uses the single large image. Three or more fill the strip
	     // with the first three.
	     if(list.size() == 0){
	    	 ll.setVisibility(View.GONE);
			img.setVisibility(View.GONE);
	     }else if(list.size() < 3){
	    		if(model.title.length() < 15){
	    			ll.setVisibility(View.VISIBLE);
				    img.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(list.get(0), img1, getDio());
					img2.setVisibility(View.GONE);
					img3.setVisibility(View.INVISIBLE);
	    		}else{
	    			ll.setVisibility(View.GONE);
					img.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(list.get(0), img, getDio());
	    		} 
		 }else{
			 ll.setVisibility(View.VISIBLE);
			 img.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(list.get(0), img1, getDio());
			ImageLoader.getInstance().displayImage(list.get(1), img2, getDio());
			ImageLoader.getInstance().displayImage(list.get(2), img3, getDio());
		}
		return view;
	}
    /**
     * Counts stored read records whose uuid equals the post id. A SQLException is printed and
     * treated as unread.
     */
    public boolean isRead(String uuid){
    	try {
			if(CommDao.queryWhere(ReadRecord.class).where().eq("uuid", uuid).countOf() > 0){
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return false;
    }
	/**
	 * Images are cached in memory and on disk. ARGB_4444 uses 2 bytes per pixel instead of
	 * ARGB_8888's 4.
	 */
	public static DisplayImageOptions getDio() {
		return new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_4444).build();
	}

	/**
	 * Integer division truncates at each level: 9 minutes gives the "just now" text, 119 minutes
	 * gives "1小时前", and 47 hours gives "1天前". Seven days or more falls back to yyyy/MM/dd. A time
	 * in the future gives a negative gap, which also shows as "just now".
	 */
	public static String getFormatDate(long date) {
		Long long1 = System.currentTimeMillis() - date;
		if (long1 < 60 * 60 * 1000) {
			long1 = long1 / (60 * 1000);
			if (long1 < 10) {
				return "刚刚";
			} else {
				return long1 + "分钟前";
			}
		} else if (long1 < 24 * 60 * 60 * 1000) {
			long1 = long1 / (60 * 60 * 1000);
			return long1 + "小时前";
		} else if (long1 < 7 * 24 * 60 * 60 * 1000) {
			long1 = long1 / (24 * 60 * 60 * 1000);
			return long1 + "天前";
		}else{
			return sdf.format(new Date(date));
		}
	}
}
