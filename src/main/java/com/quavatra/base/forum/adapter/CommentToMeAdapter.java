/*
 * Backs a list of comments shown with a preview of the post each belongs to. getView binds the
 * commenter, the comment text through WriteDiaryPicHelper.parseText, and the post's title plus a
 * picture path picked from its content. The adapter is handed to pickPicUrl as an
 * OnDownloadListener, and each completed download refreshes the list on the UI thread. Tapping the
 * post area opens PostDetailActivity with that post. delete flags a comment remotely and removes
 * it locally only on success.
 */
package com.quavatra.base.forum.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.Tool.ForumUserCenter;
import com.quavatra.Tool.ImageOption;
import com.quavatra.Tool.WriteDiaryPicHelper;
import com.quavatra.base.BaseApp;
import com.quavatra.base.R;
import com.quavatra.base.forum.activity.PostDetailActivity;
import com.quavatra.base.forum.model.CommentModel;
import com.quavatra.base.listener.OnDownloadListener;
import com.quavatra.base.util.DownLoadUtils;
import com.quavatra.base.util.ToastTool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommentToMeAdapter extends BaseAdapter implements
        View.OnClickListener, OnDownloadListener {

    /**
     * Comment rows in display order; addComment inserts at the top.
     */
    private ArrayList<CommentModel> mList;

    public CommentToMeAdapter() {
        super();
        mList = new ArrayList<CommentModel>();
    }

    public void clearList() {
        this.mList.clear();
    }

    public void addList(List<CommentModel> list) {
        this.mList.addAll(list);
    }

    /**
     * 新增評論
     */
    public void addComment(CommentModel commentModel) {
        if (mList == null) {
            mList = new ArrayList<CommentModel>();
        }
        // New comments go to index 0; callers must call notifyDataSetChanged.
        mList.add(0, commentModel);
    }

    @Override
    public int getCount() {
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    @Override
    public CommentModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are told apart by position and by the tag set in getView.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.comment_to_user_adapter, null);
        }
        CommentModel commentModel = getItem(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView comment = (TextView) convertView.findViewById(R.id.comment);
        TextView date = (TextView) convertView.findViewById(R.id.date);
        // The anonymous check sits inside the non-null branch: a row is anonymised only when the
        // commenter is the post's author and the post is anonymous, otherwise the icon and
        // nickname are loaded.
        if (commentModel.user != null) {
            commentModel.user.getString("loginType");
            if (commentModel.user.getObjectId().equals(
                    commentModel.postModel.user.getObjectId())
                    && commentModel.postModel.anonymous) {
                icon.setImageResource(R.drawable.default_user_icon);
                name.setText("匿名");
            } else {
                ImageLoader.getInstance().displayImage(
                        ForumUserCenter.getUserIconUrl(commentModel.user),
                        icon, ImageOption.getRoundOptions());
                name.setText(ForumUserCenter.getUserNickName(commentModel.user));
            }
        } else {
            icon.setImageResource(R.drawable.default_user_icon);
            name.setText("月经期安全期助理用户");
        }
        // The comment text is parsed with a null listener, unlike the post picture below.
        WriteDiaryPicHelper.parseText(comment, commentModel.content, false,
                null);
        date.setText(PostListAdapter.getFormatDate(commentModel.lastUpdateTime));

        TextView postcontent = (TextView) convertView.findViewById(R.id.postcontent);
        postcontent.setText(commentModel.postModel.title);
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        // Passing this lets a download started by pickPicUrl reach onDownloadComplete. A non-null
        // path is loaded as a local file, and null falls back to the bundled link drawable.
        String path = WriteDiaryPicHelper.pickPicUrl(
                commentModel.postModel.content, this);
        if (path != null) {
            ImageLoader.getInstance().displayImage("file://" + path, img);
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.link, img);
        }

        // Only the post area is clickable; its tag holds this row's comment, whose postModel goes
        // to the detail screen.
        RelativeLayout postlayout = (RelativeLayout) convertView.findViewById(R.id.postlayout);
        postlayout.setOnClickListener(CommentToMeAdapter.this);
        postlayout.setTag(commentModel);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        CommentModel commentModel = (CommentModel) v.getTag();
        Intent intent = new Intent(v.getContext(), PostDetailActivity.class);
        // The whole post model travels as the post extra, so its type must be one Intent can carry
        // as an extra.
        intent.putExtra("post", commentModel.postModel);
        v.getContext().startActivity(intent);
    }

    /**
     * Saves delete = 1 on the stored record; only a successful save removes the row locally and
     * refreshes, and a failure just shows the error.
     */
    public void delete(final CommentModel commentModel) {
        AVObject avObject = AVObject.createWithoutData(
                CommentModel.class.getSimpleName(), commentModel.objectId);
        avObject.put("delete", 1);
        avObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException arg0) {
                if (arg0 == null) {
                    ToastTool.showToast("删除成功");
                    deleteByObjectId(commentModel.objectId);
                    notifyDataSetChanged();
                } else {
                    ToastTool.showToast("删除失败：" + arg0.getMessage());
                }
            }
        });
    }

    public void deleteByObjectId(String objectId) {
        // Removes the first matching objectId only; an unknown id changes nothing.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).objectId.equals(objectId)) {
                mList.remove(i);
                return;
            }
        }
    }


    @Override
    public void onDownloadComplete(DownLoadUtils target, Object object) {
        // The callback may arrive off the UI thread, so the refresh goes through
        // BaseApp.runOnUiThread.
        BaseApp.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Failures request no refresh.
     */
    @Override
    public void onDownloadError(DownLoadUtils target, Exception exception) {
    }

}
