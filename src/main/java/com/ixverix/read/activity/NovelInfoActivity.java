/*
 * Shows the details of one novel passed in the intent under "article": title, author, rating,
 * category, status, intro and latest chapter, with the cover drawn blurred behind the header.
 * initData starts two network requests that fill the page when they reply. One picks an advert
 * banner, from a cached list or from the server. The other fills a grid with up to four other
 * books of the same category. One click listener handles the buttons: opening the reader, the
 * chapter list, the shelf save, the intro expand toggle and the banner's book. RESULT_OK from the
 * chapter list and from the reader button is passed back to this page's caller.
 */
package com.ixverix.read.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.quavatra.base.listener.MyHttpCallback;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.adapter.NovInfoGridAdapter;
import com.ixverix.read.common.CommData;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.db.CommDao;
import com.ixverix.read.model.BannerModel;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.utils.ChangViewHeightUtils;
import com.ixverix.read.utils.KouActionUtils;
import com.ixverix.read.utils.MyHuoUrlUtils;
import com.ixverix.read.utils.ToastUtils;
import com.ixverix.read.view.StarLevelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.qiujuer.genius.blur.StackBlur;

public class NovelInfoActivity extends AppCompatActivity {
    private Context mContext;
    /**
     * Set once in initData from the intent and read by every click action, so it must be present
     * before the page is created.
     */
    private NovelModel novel;
    private String articleid;
    private String lastChapterId;
    private RelativeLayout layoutBookTop,layInfoDisc;
    private ImageView imgBack, imgShare, imgDownload, imgShelf, imgBookIcon, imgChapter,minfoBanView;
    private TextView tvName, tvAuthor, tvBookType, tvBookState, tvBookIntro, tvChapter, tvLastChapter, tvNext,tvDsicWrite;
    private StarLevelView rbScore;
    private Button btnOpenBook;
    private DisplayImageOptions options;
    /**
     * Replaced with a new shelf entry each time the shelf button saves a book that is not yet
     * stored.
     */
    private NovLibModel novLibModel = new NovLibModel();
    private GridView minfoReadGrid;
    //监听
    private ButtonListener listener = new ButtonListener();
    private NovInfoGridAdapter readGridAdapter;
    /**
     * The list bound to the related-books grid, so grid positions index straight into it;
     * remoroOtherNov replaces it before each request.
     */
    private List<NovelModel> listNovel=new ArrayList<>();
    //书评相关控件
    private ListView listDisc;
    private TextView tvDiscNum,tvDiscAll;
    /**
     * Banner chosen by rebanData; its novelId drives the banner click.
     */
    private BannerModel banAdvertMod;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so the anonymous callbacks below can reach the activity context.
        mContext = this;
        // The three steps must run in this order: views are looked up first, initData fills them,
        // and bindListener attaches handlers to them.
        setContentView(getLayoutId());
        initHolder();
        initData();
        bindListener();
    }

    protected int getLayoutId() {
        return R.layout.activity_novel_info;
    }


    protected void initHolder() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgShare = (ImageView) findViewById(R.id.imgShare);
        // Share and download are hidden, and the review section below starts hidden too, so none
        // of them is shown by this class.
        imgShare.setVisibility(View.INVISIBLE);
        imgDownload = (ImageView) findViewById(R.id.imgDownload);
        imgDownload.setVisibility(View.INVISIBLE);
        imgShelf = (ImageView) findViewById(R.id.imgShelf);
        layoutBookTop = (RelativeLayout) findViewById(R.id.layoutBookTop);
        imgBookIcon = (ImageView) findViewById(R.id.imgBookIcon);
        tvName = (TextView) findViewById(R.id.tvName);
        rbScore = (StarLevelView) findViewById(R.id.rbScore);
        tvAuthor = (TextView) findViewById(R.id.tvAuthor);
        tvBookType = (TextView) findViewById(R.id.tvBookType);
        tvBookState = (TextView) findViewById(R.id.tvBookState);
        tvBookIntro = (TextView) findViewById(R.id.tvBookIntro);
        tvNext = (TextView) findViewById(R.id.tvNext);
        tvChapter = (TextView) findViewById(R.id.tvChapter);
        tvLastChapter = (TextView) findViewById(R.id.tvLastChapter);
        imgChapter = (ImageView) findViewById(R.id.imgChapter);
        btnOpenBook = (Button) findViewById(R.id.btnOpenBook);
        layInfoDisc= (RelativeLayout) findViewById(R.id.layinfodisc);
        layInfoDisc.setVisibility(View.GONE);
        listDisc=(ListView)findViewById(R.id.list_info_disc);
        listDisc.setVisibility(View.GONE);
        tvDiscAll=(TextView)findViewById(R.id.txt_info_lookAll);
        tvDiscAll.setVisibility(View.GONE);
        minfoBanView=(ImageView)findViewById(R.id.img_info_ban_nov);
        minfoReadGrid=(GridView)findViewById(R.id.grid_info_people);
        // Keeps the grid from taking focus, so it does not pull focus or scroll position away from
        // the views above it.
        minfoReadGrid.setFocusable(false);
    }


    protected void initData() {
        // Shares one option set between the cover and the banner: a default cover while loading,
        // cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.cover_default1).cacheInMemory(true).cacheOnDisk(true).build();
        novel = (NovelModel) getIntent().getSerializableExtra("article");
        articleid = novel.articleid;
        String articlename = novel.articlename;
        String author = novel.author;
        String sortId = novel.Sortid;
        // Clamps the category ID to at most 16 before looking up its label, so "20" becomes "16"
        // and "5" stays "5"; an empty ID is kept as is. Any non-empty value must be numeric for
        // parseInt.
        sortId=!TextUtils.isEmpty(sortId)&&Integer.parseInt(sortId)>16?"16":sortId;
        String fullflag = novel.fullflag;
        String wordCountStr = novel.wordCountStr;
        String info = novel.info;
        tvName.setText(articlename);
        tvAuthor.setText(author + "\t著");
        // The cast makes this a float division, so a total score of 45 from 10 raters shows 4.5
        // stars.
        rbScore.setLevelWithAnimation((float)novel.fullScore/novel.scorerCount);
        tvBookType.setText(CommData.sortsMap.get(sortId));
        // Only "0" gives the ongoing label; any other flag, including null, gives the finished
        // label, followed by the word count.
        tvBookState.setText((("0".equals(fullflag)) ? "连载中" : "已完结") + "\t|\t" + wordCountStr);
        tvBookIntro.setText(info);
        // Posted so the check runs after layout; before that the TextView has no layout and
        // reports no lines. Intros of one or two lines have nothing to expand, so the "more" hint
        // is hidden.
        tvBookIntro.post(new Runnable() {
            @Override
            public void run() {
                if (tvBookIntro.getLineCount() < 3) {
                    tvNext.setVisibility(View.GONE);
                }
            }
        });
        ImageLoader.getInstance().displayImage(novel.cover, imgBookIcon, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Blurs the loaded cover and sets it as the header background, so the header shows
                // only after the cover loads; on failure it keeps its default background.
                Bitmap blurBitmap = StackBlur.blurNatively(bitmap, 50, false);//模糊半径50，值越大越模糊
                layoutBookTop.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        // The field is pipe-separated, and only with exactly three parts is the third shown, e.g.
        // "a|b|Chapter 9" gives "Chapter 9". The pipe is escaped because split takes a regular
        // expression.
        if (novel.lastupdateChapter != null && !novel.lastupdateChapter.equals("") && novel.lastupdateChapter.split("\\|").length == 3){
            tvLastChapter.setText(novel.lastupdateChapter.split("\\|")[2]);
        }
        rebanData();//重新赋值广告数据
        //加载相关书籍
        readGridAdapter=new NovInfoGridAdapter(this);
        remoroOtherNov();
    }

    protected void bindListener() {
        btnOpenBook.setOnClickListener(listener);
        tvChapter.setOnClickListener(listener);
        imgChapter.setOnClickListener(listener);
        imgBack.setOnClickListener(listener);
        imgShelf.setOnClickListener(listener);
        minfoBanView.setOnClickListener(listener);
        imgDownload.setOnClickListener(listener);
        tvBookIntro.setOnClickListener(listener);
        minfoReadGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the tapped book in listNovel, then opens its details in a new instance
                // of this page and closes the current one.
                NovelModel novel = listNovel.get(position);
                Intent intent = new Intent(NovelInfoActivity.this, NovelInfoActivity.class);
                intent.putExtra("article", novel);
                startActivity(intent);
                finish();
                onBackPressed();
            }
        });
        // The latest-chapter text opens the chapter list, like the chapter icon and label.
        tvLastChapter.setOnClickListener(listener);
    }
    //请求同类别的相关小说，并去掉当前书籍
    private void remoroOtherNov(){
        // Starts from a fresh list, so a reply fills only this request's books.
        listNovel=new ArrayList<>();
        // Asks for page 1 with five books of the unclamped category ID. Five gives room to drop
        // the current book and still show four.
        KouActionUtils.getNovelsByZip("sort", 1, 5, novel.Sortid, "", new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> t) {
                if (t.size() > 0) {
                    listNovel.addAll((List) t);
                }
                // Drops entries whose articleid matches the open book, so the page does not
                // suggest itself.
                for (int i=0;i<listNovel.size();i++){
                    if (listNovel.get(i).articleid.equals(novel.articleid)){
                        listNovel.remove(i);
                    }
                }
                // If the current book was not among the five, all five remain and the fifth is
                // dropped; if it was removed, four remain and none is dropped.
                if (listNovel.size()==5){//最多展示4本
                    listNovel.remove(4);
                }
                readGridAdapter.bindData(listNovel);
                minfoReadGrid.setAdapter(readGridAdapter);
                ChangViewHeightUtils changViewHeightUtils=new ChangViewHeightUtils();
                // Fixes the grid's height to fit all rows, so it lays out fully inside the
                // scrolling page instead of scrolling by itself.
                changViewHeightUtils.setGridViewHeightBasedOnChildren(minfoReadGrid,134);
            }
        });
    }
    //计算gridview所有行的总高度
    private int getAllItemViewHeight(GridView listView) {
        // Returns -1 when no adapter is set. Otherwise it measures the first item with an
        // unspecified size and multiplies by the row count, assuming all rows are that tall.
        NovInfoGridAdapter adapter = (NovInfoGridAdapter) listView.getAdapter();
        if (adapter == null) {

            return -1;
        }

        View view1 = adapter.getView(0, null, listView);
        view1.measure(0, 0);
        int rows0;
        // Row count is the ceiling of items over columns, e.g. 4 items in 3 columns give 1 full
        // row plus 1 partial row, so 2 rows.
        if(listView.getCount()%listView.getNumColumns()==0){
            rows0 = listView.getCount()/listView.getNumColumns();
        }else{
            rows0 = listView.getCount()/listView.getNumColumns()+1;
        }
        return view1.getMeasuredHeight()*rows0;
    }
    //初始化广告数据
    private void rebanData(){
        // Starts with an empty model, so the banner click has a model to read even before any
        // banner is chosen.
        banAdvertMod=new BannerModel();
        List<BannerModel> listBanner=SharedPreferencesUtil.getInstance().getObject("last_banner", List.class);
        if (listBanner!=null&&listBanner.size()>1){
        // Picks from indexes 1 to size-2, never the first or last cached banner. With 5 banners,
        // random*3 floors to 0..2, plus 1 gives 1..3; with exactly 2, the range collapses to index
        // 1.
        int index= (int) Math.floor(Math.random()*(listBanner.size()-2))+1;
            banAdvertMod=listBanner.get(index);
            ImageLoader.getInstance().displayImage(banAdvertMod.imgUrl,minfoBanView,options);
        }else {
            // With no cache, or one entry only, fetches banners from the server and picks any
            // index from 0 to size-1. An empty reply leaves the banner blank.
            KouActionUtils.getBaner(new MyHttpCallback() {
                @Override
                public void onResponselist(List<Object> list) {
                    if (list.size()>0){
                        int index= (int)Math.floor(Math.random()*list.size());
                        banAdvertMod= (BannerModel) list.get(index);
                        ImageLoader.getInstance().displayImage(banAdvertMod.imgUrl,minfoBanView,options);
                    }
                }
            });
        }
    }




    private class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgBack:
                    finish();
                    break;
                case R.id.btnOpenBook:
                    // Marks the result as OK before opening the reader, so the caller sees
                    // RESULT_OK when this page closes.
                    setResult(RESULT_OK);
                    ReadActivity.toRaedActivity(NovelInfoActivity.this, novel, "");
                    break;
                case R.id.tvBookIntro:
                    // Toggles the intro. A count of exactly 3 is taken as the collapsed state and
                    // expands it to all lines. A larger count is taken as expanded and collapses
                    // it back to three lines with an end ellipsis, showing the hint again.
                    if (tvBookIntro.getLineCount() < 3) {
                        tvNext.setVisibility(View.GONE);
                    } else {
                        if (tvBookIntro.getLineCount() == 3) {
                            tvBookIntro.setMaxLines(Integer.MAX_VALUE);
                            tvBookIntro.setEllipsize(null);
                            tvNext.setVisibility(View.GONE);
                        } else {
                            tvBookIntro.setMaxLines(3);
                            tvBookIntro.setEllipsize(TextUtils.TruncateAt.END);
                            tvNext.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case R.id.imgChapter:
                case R.id.tvChapter:
                case R.id.tvLastChapter:
                    // All three chapter views open the chapter list for this novel under request
                    // code 1002, which onActivityResult matches.
                    Intent intent = new Intent(NovelInfoActivity.this, ChapterActivity.class);
                    intent.putExtra("novelChap", novel);
                    startActivityForResult(intent, 1002);
                    break;
                case R.id.imgDownload:
                    break;
                case R.id.imgShelf:
                    // The same articleId map serves both as the duplicate query and as the key for
                    // the save below, so one book is stored once.
                    Map<String, Object> map = new HashMap<>();
                    map.put("articleId", articleid);
                    List<NovLibModel> list = CommDao.query(map, NovLibModel.class);
                    if (list != null && list.size() > 0) {
                        ToastUtils.showSingleToast("书架已存在本书籍！");
                    } else {
                        // The shelf entry records the time the book was added.
                        long now_add_lib = System.currentTimeMillis();
                        novLibModel = new NovLibModel(novel, now_add_lib);
                        if (UserCenter.isLogin()) {
                            String mark = SharedPreferencesUtil.getInstance().getString("first_add_lib");
                            // The first-shelf report goes only to logged-in users with no stored
                            // mark. The mark is stored only when the reply is exactly "success!",
                            // so a failed report is sent again on the next add. The local save
                            // below does not wait for this reply.
                            if (TextUtils.isEmpty(mark)) {
                                MyHuoUrlUtils.firstBookshelf(UserCenter.getCurrentUser().userName, new IHttpCallback() {
                                    @Override
                                    public void onResponse(Object t) {
                                        if (t.toString().equals("success!")) {
                                            SharedPreferencesUtil.getInstance().putString("first_add_lib", "0");
                                        }
                                    }
                                });
                            }
                        }
                        CommDao.createOrUpdateByKeys(novLibModel, map);
                        ToastUtils.showSingleToast("书架收藏成功！");
                    }
                    break;
                //书籍跳转  先搜索获取书籍实体类再跳转
                case R.id.img_info_ban_nov:
                    // The banner holds only a book ID, so a search by that ID fetches the full
                    // model. The first result's details open and this page closes; an empty result
                    // does nothing.
                    KouActionUtils.getNovelsByZip("search", 1, 5, "", banAdvertMod.novelId, new IOrmHttpCallback() {
                        @Override
                        public void onResponselist(List<? extends BaseOrmModel> t) {
                            if (t.size()>0){
                                List<NovelModel> listNovel=new ArrayList<>();
                                listNovel.addAll((List) t);
                                NovelModel novel=listNovel.get(0);
                                Intent intent = new Intent(NovelInfoActivity.this, NovelInfoActivity.class);
                                intent.putExtra("article", novel);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the Umeng analytics SDK can time this page.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes an OK result from the chapter list (request 1002) on to this page's caller.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
