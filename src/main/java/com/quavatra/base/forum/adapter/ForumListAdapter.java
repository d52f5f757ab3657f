/*
 * Backs a list of forum posts held as BaseModel rows. getView binds the author's icon and
 * nickname, text parsed by WriteDiaryPicHelper.parseText, view and like counts, and a
 * day-precision date. It shows a picture only when parseText returns a path. The adapter passes
 * itself to parseText as a download listener, and each completed download refreshes the list on
 * the UI thread. Callers fill rows with clearList and addList and then notify.
 */
package com.quavatra.base.forum.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatra.Tool.ForumUserCenter;
import com.quavatra.Tool.ImageOption;
import com.quavatra.Tool.WriteDiaryPicHelper;
import com.quavatra.base.BaseApp;
import com.quavatra.base.R;
import com.quavatra.base.answer.model.BaseModel;
import com.quavatra.base.listener.OnDownloadListener;
import com.quavatra.base.util.DownLoadUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ForumListAdapter extends BaseAdapter implements OnDownloadListener {
    /**
     * One formatter shared by every row; time of day is dropped.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    private ArrayList<BaseModel> mList;

    public ForumListAdapter() {
        super();
        mList = new ArrayList<BaseModel>();
    }

    /**
     * The raw List type accepts lists of any BaseModel subtype; rows are appended after existing
     * ones.
     */
    public void addList(List list) {
        mList.addAll(list);
    }

    public void clearList() {
        mList.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public BaseModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_adapter, null);
        }
        BaseModel model = getItem(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.user_icon);
        TextView username = (TextView) convertView.findViewById(R.id.username);
        final TextView content = (TextView) convertView.findViewById(R.id.content);
        TextView pv = (TextView) convertView.findViewById(R.id.like);
        TextView reply = (TextView) convertView.findViewById(R.id.reply);
        TextView date = (TextView) convertView.findViewById(R.id.date);

        ImageLoader.getInstance().displayImage(ForumUserCenter.getUserIconUrl(model.user), icon, ImageOption.getRoundOptions());
        username.setText(ForumUserCenter.getUserNickName(model.user));

        // parseText fills the content view and returns a picture path; a null result hides the
        // image below.
        String picPath = WriteDiaryPicHelper.parseText(content, model.content, false, this);
        // Final copy of the row so the Runnable can reach its more view.
        final View ViewTemp = convertView;
        // The more indicator shows only when the content reports exactly 6 lines; any other count,
        // including 0 before layout, hides it.
        BaseApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (content.getLineCount() == 6) {
                    ViewTemp.findViewById(R.id.more).setVisibility(View.VISIBLE);
                } else {
                    ViewTemp.findViewById(R.id.more).setVisibility(View.GONE);
                }
            }

        });


        pv.setText(model.viewerCount + "人看过");
        reply.setText(model.like + "人点赞");
        // updateTime is read as milliseconds since the epoch.
        date.setText(sdf.format(new Date(model.updateTime)));

        ImageView imgView = (ImageView) convertView.findViewById(R.id.img);
        // Visibility is set in both branches because a recycled row may carry the previous row's
        // image state.
        if (picPath == null) {
            imgView.setVisibility(View.GONE);
        } else {
            imgView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("file://" + picPath, imgView);
        }

        return convertView;
    }

    @Override
    public void onDownloadComplete(DownLoadUtils target, Object object) {
        // The adapter is notified on the UI thread; rebinding runs parseText again for each
        // visible row.
        BaseApp.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDownloadError(DownLoadUtils target, Exception exception) {
    }

}
