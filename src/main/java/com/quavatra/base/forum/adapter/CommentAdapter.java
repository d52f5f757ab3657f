/*
 * Backs a list of comments on a post, kept in mList with new ones inserted at the top. getView
 * hides the author behind a default icon and the anonymous label when the commenter wrote the post
 * and the post is anonymous. It also labels the current user's own comments for deletion and makes
 * this adapter their click listener. A click asks for confirmation, then delete flags the stored
 * comment and removes the row only after the save succeeds.
 */
package com.quavatra.base.forum.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.Tool.ForumUserCenter;
import com.quavatra.Tool.ForumUserCenterHelper;
import com.quavatra.Tool.ImageOption;
import com.quavatra.base.R;
import com.quavatra.base.forum.model.CommentModel;
import com.quavatra.base.util.ToastTool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Index 0 is the top row; set in the constructor and never set to null here.
     */
    private ArrayList<CommentModel> mList;

    public CommentAdapter() {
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
        // Index 0 puts a new comment above older ones, e.g. a list of 3 becomes 4 with the old
        // first row at position 1; callers must notify the adapter.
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row keeps its old tag and listener until they are reset below.
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.comment_detail_adapter, null);
        }
        CommentModel commentModel = getItem(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView comment = (TextView) convertView.findViewById(R.id.comment);
        TextView date = (TextView) convertView.findViewById(R.id.date);

        boolean anonymous = false;
        // The post's anonymous flag is copied only when the commenter's objectId matches the post
        // author's, so other commenters always show by name; a null user skips the check.
        if (commentModel.user != null && commentModel.user.getObjectId().equals(
                commentModel.postModel.user.getObjectId())) {
            anonymous = commentModel.postModel.anonymous;
        }
        AVUser byUser = commentModel.user;
        if (anonymous) {
            icon.setImageResource(R.drawable.default_user_icon);
            name.setText("匿名");
        } else if (byUser != null) {
            ImageLoader.getInstance().displayImage(
                    ForumUserCenter.getUserIconUrl(byUser), icon,
                    ImageOption.getRoundOptions());
            name.setText(ForumUserCenter.getUserNickName(byUser));
        } else {
            // No user attached: default icon and a fixed fallback name.
            icon.setImageResource(R.drawable.default_user_icon);
            name.setText("月经期安全期助理用户");
        }
        comment.setText(commentModel.content);
        date.setText(PostListAdapter.getFormatDate(commentModel.lastUpdateTime));

        TextView commentCount = (TextView) convertView
                .findViewById(R.id.commentCount);
        // The tag carries this row's comment to onClick, since the view may be recycled for
        // another row.
        commentCount.setTag(commentModel);
        // Other users' rows get the reply label and a null listener, which also clears a delete
        // listener left on a recycled view.
        if (ForumUserCenterHelper.isMe(commentModel.user)) {
            commentCount.setText("删除");
            commentCount.setOnClickListener(this);
        } else {
            commentCount.setText("回复");
            commentCount.setOnClickListener(null);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        final CommentModel commentModel = (CommentModel) v.getTag();
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setMessage("是否删除评论?");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Only the positive button deletes; the negative one just dismisses.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                delete(commentModel);
            }
        });
        builder.show();
    }


    public void delete(final CommentModel commentModel) {
        // Refers to the stored comment by class name and objectId without fetching it, and saves
        // delete = 1 instead of removing the record.
        AVObject avObject = AVObject.createWithoutData(
                CommentModel.class.getSimpleName(), commentModel.objectId);
        avObject.put("delete", 1);
        avObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException arg0) {
                // The local row is removed only after a successful save; on failure it stays and
                // the error message is shown.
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
        // Removes only the first matching objectId, then returns; an unknown id leaves the list
        // unchanged.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).objectId.equals(objectId)) {
                mList.remove(i);
                return;
            }
        }
    }

}
