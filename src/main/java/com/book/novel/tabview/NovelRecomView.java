/*
 * Shows a pull-to-refresh list of recommended novels and splices one native ad row into it. The
 * list comes first from a copy cached in SharedPreferences and then from a network request. The
 * constructor inflates the layout and then runs initView, initData and bindListener in that order,
 * because each later step uses views or objects that the earlier one set up. Row positions index
 * novelList directly, and the ad row is marked by the articleid "-10000". The hosting context is
 * cast to Activity throughout, so it must be one.
 */
package com.book.novel.tabview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.jy.JImage;
import com.android.jy.NativeAdItem;
import com.book.novel.R;
import com.book.novel.activity.NovelInfoActivity;
import com.book.novel.adapter.NovalNormalAdapter;
import com.book.novel.model.NovelModel;
import com.book.novel.utils.AdHelpers;
import com.book.novel.utils.KouActionUtils;
import com.bumptech.glide.Glide;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.util.ImageUtils;
import com.quavatra.base.util.NetManager;

import java.util.ArrayList;
import java.util.List;

public class NovelRecomView extends AbsRelativeLayout {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    /**
     * Used for click lookups. getLocal may replace this reference with the cached list, while
     * network results are copied into it in place.
     */
    private List<NovelModel> novelList;
    private NovalNormalAdapter adapter;

    public NovelRecomView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(this.getLayoutId(), this);
        initView();
        initData();
        bindListener();
    }

    private void addNativeAd() {
        // Only the first returned ad is used. Its title, description, image and logo are copied
        // onto a NovelModel so the adapter can draw it as a row like any novel.
        AdHelpers.getInstance().showSYNativeAd((Activity) context, "23695", 1, new AdHelpers.INativeAdCallback() {
            @Override
            public void onNativeAdCallback(List<NativeAdItem> nativeADList) {
                if (nativeADList != null && nativeADList.size() > 0) {
                    String adTitle = nativeADList.get(0).getTitle();
                    String adDesc = nativeADList.get(0).getDescription();
                    String adActType = String.valueOf(nativeADList.get(0).getInteractionType());
                    String adIcon = "";
                    if (nativeADList.get(0).getIcon() != null)
                        adIcon = nativeADList.get(0).getIcon().getUrl();
                    Bitmap adLogo = nativeADList.get(0).getAdLogo();
                    String adImage = "";
                    if (nativeADList.get(0).getImageList().size() > 0)
                        adImage = ((JImage) nativeADList.get(0).getImageList().get(0)).getUrl();

                    NovelModel adModel = new NovelModel();
                    adModel.articleid = "-10000";
                    adModel.articlename = adTitle;
                    adModel.info = adDesc;
                    adModel.cover = adImage;
                    if (adLogo != null)
                        adModel.field2 = ImageUtils.bitmapToString(adLogo);

                    // The ad goes in at position 2 only when the list has more than 3 rows. It is
                    // inserted into both novelList and the adapter so that click positions still
                    // match the rows.
                    if (adModel != null && novelList.size() > 3) {
                        novelList.add(2, adModel);
                        adapter.bindAdItem(nativeADList.get(0));
                        adapter.add(2, adModel);
                    }
                }
            }
        });

    }

    /**
     * Loads the list cached under "last_novel1" and shows it. An absent or empty cache leaves the
     * current list untouched, and nothing is drawn once the activity is finishing.
     */
    private void getLocal() {
        List<NovelModel> localNovelList = SharedPreferencesUtil.getInstance().getObject("last_novel1", List.class);
        if (localNovelList != null && localNovelList.size() > 0) {
            novelList = localNovelList;
            if (!((Activity) context).isFinishing()) {
                adapter.clearNotNotify();
                adapter.addAll(novelList);
            }
        }
    }


    /**
     * Without a network nothing happens here. A call within 30 seconds of the last stored time
     * shows the cache instead: with a stored time of 100000 ms and now at 120000 ms, the
     * difference of 20000 is below 30000, so getLocal runs.
     */
    private void requNovelDataList() {
        if (!NetManager.isNetworkAvailable()) return;
        final long now = System.currentTimeMillis();
        long lastTime = SharedPreferencesUtil.getInstance().getLong("last_request_time1");

        if (now - lastTime < 30 * 1000) {
            getLocal();
            return;
        }
        KouActionUtils.getNovelsByZip("competitive", 1, 60, "", "", new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> datalist) {
                // An empty response changes nothing, not even the stored time, so the next call
                // will request again.
                if (datalist.size() > 0) {
                    novelList.clear();
                    novelList.addAll((List<NovelModel>) datalist);
                    // The time captured before the request is stored, not the time the response
                    // arrived.
                    SharedPreferencesUtil.getInstance().putLong("last_request_time1", now);
                    SharedPreferencesUtil.getInstance().putObject("last_novel1", novelList);
                    if (!((Activity) context).isFinishing()) {
                        adapter.clearNotNotify();
                        adapter.addAll(novelList);
                    }
                    // The ad is requested again after every successful load, since clearing the
                    // list removed any earlier ad row.
                    addNativeAd();
                }
            }

        });

    }

    @Override
    public void bindListener() {
        findViewById(R.id.imgBack).setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The bound check skips positions past the end of novelList, and the ad row opens
                // nothing.
                if (arg2 < novelList.size()) {
                    NovelModel novelModel = novelList.get(arg2);
                    if ("-10000".equals(novelModel.articleid)) return;
                    Intent detailIntent = new Intent(context, NovelInfoActivity.class);
                    detailIntent.putExtra("article", novelModel);
                    context.startActivity(detailIntent);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Glide image loading is paused while the list scrolls and resumed once it is
                // idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    Glide.with(context).resumeRequests();//恢复Glide加载图片
                else
                    Glide.with(context).pauseRequests();//禁止Glide加载图片
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the stored time to 0 makes now minus 0 exceed 30 seconds, so the
                // throttle is bypassed and a fresh request is made.
                SharedPreferencesUtil.getInstance().putLong("last_request_time1", 0);
                requNovelDataList();
                // The spinner is hidden straight away rather than in the response callback.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_novel_popularity;
    }

    @Override
    public void initData() {
        // The cache is shown first so the list fills before the network answer, which may then
        // replace it.
        novelList = new ArrayList<>();
        adapter = new NovalNormalAdapter(context, novelList, R.layout.view_novel_normal_item);
        adapter.setisRecomm(true);
        listView.setAdapter(adapter);
        getLocal();
        requNovelDataList();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tvTitNovel)).setText("精品推荐");
        ((TextView) findViewById(R.id.tvTitNovel)).setTextColor(getResources().getColor(R.color.white));
        findViewById(R.id.toolbar).setBackgroundColor(getResources().getColor(R.color.too_red));
        listView = (ListView) findViewById(R.id.novel_popularity_listview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
    }


}
