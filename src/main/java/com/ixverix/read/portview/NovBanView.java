/*
 * Shows one novel at a time from a fetched list and rotates through the list on a timer, and
 * tapping it opens the novel's detail screen. The constructor inflates the layout and looks up the
 * child views. It then starts an asynchronous request for up to 100 novels, installs the click
 * handler and posts a self-repeating tick on a Handler. The request callback and each tick both
 * set the shared index and current novel, then call refreshView to fill the views. Attaching to a
 * window restarts the tick after a full interval, and detaching removes it.
 */
package com.ixverix.read.portview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixverix.read.R;
import com.ixverix.read.activity.NovelInfoActivity;
import com.ixverix.read.common.CommData;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.utils.KouActionUtils;

import java.util.ArrayList;
import java.util.List;

public class NovBanView extends RelativeLayout {
    private Context mcontext;
    /**
     * Starts empty, so ticks do nothing until the request returns; the response list then replaces
     * it.
     */
    private List<NovelModel> list = new ArrayList<>();
    private TextView arcticleName, articleinfo, authName, novNum;
    private ImageView mIcon, isEndImg;
    private NovelModel novel;
    /**
     * Index of the shown novel in list; it stays 0 until the list is filled, so the first novel
     * shown is the one at index 0.
     */
    private int i = 0;
    /**
     * Delay in milliseconds between ticks; the constructor's value replaces this default with no
     * lower bound.
     */
    private int time = 3000;
    private Handler handler;
    private Runnable tick;

    public NovBanView(Context context, int time) {
        super(context);
        this.mcontext = context;
        LayoutInflater.from(mcontext).inflate(R.layout.view_novel_normal_item, this);
        this.time = time;
        handler = new Handler();
        initView();
        initData();
        bindlistener();
        // The tick re-posts itself on every run, so the rotation runs while the view is attached
        // to a window. With 3 novels the index goes 0, 1, 2, 0, …
        handler.postDelayed(tick = new Runnable() {
            @Override
            public void run() {
                if (list.size() > 0) {
                    i++;
                    if (i >= list.size()) {
                        i = 0;
                    }
                    novel = list.get(i);
                    refreshView();
                }
                handler.postDelayed(this, NovBanView.this.time);
            }
        }, this.time);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before posting leaves a single pending tick, so repeated attaches do not start
        // parallel rotations.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, time);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    private void initView() {
        arcticleName = (TextView) findViewById(R.id.tvNovelName);
        articleinfo = (TextView) findViewById(R.id.tv_info_arc);
        authName = (TextView) findViewById(R.id.tvauthor);
        mIcon = (ImageView) findViewById(R.id.ivRecommendCover);
        novNum = (TextView) findViewById(R.id.tv_nov_num);
        isEndImg = (ImageView) findViewById(R.id.img_is_end);
    }

    private void initData() {
        KouActionUtils.getNovelsByZip("competitive", 1, 100, "", "", new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> _list) {
                // An empty response leaves the list empty and the views unfilled, while the tick
                // keeps re-posting without showing anything.
                if (_list.size() > 0) {
                    list = (List<NovelModel>) _list;
                    novel = list.get(i);
                    refreshView();
                }
            }
        });
    }

    private void refreshView() {
        if (novel != null) {
            ImageLoader.getInstance().displayImage(novel.cover, mIcon);
            arcticleName.setText(novel.articlename);
            articleinfo.setText(novel.info);
            authName.setText(novel.author + "  著");
            mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Sortid must parse as an integer; values above 16 are clamped to "16" in the model
            // itself before the category name is looked up, so a Sortid of 20 shows the name
            // stored under "16".
            if (Integer.parseInt(novel.Sortid) > 16) {
                novel.Sortid = "16";
            }
            novNum.setText(novel.wordCountStr + "\t|\t" + CommData.sortsMap.get(novel.Sortid));
            // The end-of-series marker is hidden on every refresh.
            isEndImg.setVisibility(GONE);
        }


    }

    private void bindlistener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (novel != null) {
                    // The listener must be set through setMyonclicklistener before the first tap,
                    // because it is called before the activity starts.
                    myonclicklistener.setMyOnClickListener();
                    Intent mintent = new Intent(mcontext, NovelInfoActivity.class);
                    mintent.putExtra("article", novel);
                    mcontext.startActivity(mintent);
                }
            }
        });
    }

    BanViewOnClickListener myonclicklistener;

    public void setMyonclicklistener(BanViewOnClickListener myonclicklistener) {

        this.myonclicklistener = myonclicklistener;
    }

    public interface BanViewOnClickListener {
        public void setMyOnClickListener();
    }
}
