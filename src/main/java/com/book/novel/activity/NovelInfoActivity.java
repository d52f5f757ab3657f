/*
 * Shows the detail page for one novel, passed in the launching Intent under "article". onCreate
 * binds the views, fills in the title, author, rating, category, state and intro from that model,
 * and loads the cover, using a blurred copy of it as the header background. It then fills a banner
 * image and a grid of up to four other novels of the same sort, each asynchronously. One
 * ButtonListener routes clicks to reading, the chapter list, the intro expand/collapse toggle,
 * adding the book to the local shelf table, and opening the banner's novel. A RESULT_OK coming
 * back from the chapter screen is passed on as this page's own result.
 */
package com.book.novel.activity;

import android.app.Activity;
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

import com.book.novel.R;
import com.book.novel.adapter.MyGridAdapter;
import com.book.novel.common.CommData;
import com.book.novel.common.UserCenter;
import com.book.novel.db.CommDao;
import com.book.novel.model.BannerModel;
import com.book.novel.model.NovLibModel;
import com.book.novel.model.NovelModel;
import com.book.novel.utils.ChangViewHeightUtils;
import com.book.novel.utils.KouActionUtils;
import com.book.novel.utils.MyHuoUrlUtils;
import com.book.novel.utils.ToastUtils;
import com.book.novel.view.StarLevelView;
import com.bumptech.glide.Glide;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.qiujuer.genius.blur.StackBlur;

/**
 * 小说详情
 */

public class NovelInfoActivity extends AppCompatActivity {
    private ImageView imgBack, imgShare, imgDownload, imgShelf, imgBookIcon, imgChapter;
    private RelativeLayout layoutBookTop, layInfoDisc;
    private StarLevelView rbScore;
    private TextView tvName, tvAuthor, tvBookType, tvBookState, tvBookIntro, tvChapter, tvLastChapter,
            tvDsicWrite, tvDiscNum, tvDiscAll, tvNext;
    private Button btnOpenBook;
    private Context mContext;

    /**
     * Set from the Intent in initData. Read by the rating, the related-novel query and every click
     * handler, so it must be set before listeners fire.
     */
    private NovelModel novel;
    /**
     * Replaced with a fresh shelf entry, stamped with the current time, on each successful shelf
     * add.
     */
    private NovLibModel novLibModel = new NovLibModel();//书架
    private String articleid, lastChapterId;//小说id,最新一章id
    private MyGridAdapter readGridAdapter;
    private List<NovelModel> listNovel = new ArrayList<>();
    private GridView minfoReadGrid;
    private ImageView minfoBanView;
    private ListView listDisc;
    private DisplayImageOptions options;
    /**
     * rebanData first sets this to an empty model, then replaces it with the chosen banner. The
     * banner click reads its novelId.
     */
    private BannerModel banAdvertMod;
    /**
     * A single instance is shared by every clickable view, and it dispatches on the view id.
     */
    private ButtonListener listener = new ButtonListener();

    /**
     * Uses the cached "last_banner" list when it has more than one entry; otherwise it fetches
     * banners over the network. In both cases one is picked at random and its image is shown.
     */
    private void rebanData() {
        banAdvertMod = new BannerModel();
        List<Object> banners = SharedPreferencesUtil.getInstance().getObject("last_banner", List.class);
        if (banners != null && banners.size() > 1) {
            // Skips the first and last entries. With 5 banners, random*3 lies in [0,3), the floor
            // gives 0..2 and +1 gives indices 1..3. With exactly 2 banners, random*0 is 0, so
            // index 1 is picked.
            int rand = (int) Math.floor(Math.random() * (banners.size()-2) ) + 1 ;//不取第一个和最后一个
            // Assumes the cached list holds BannerModel objects.
            banAdvertMod = (BannerModel) banners.get(rand);
            Glide.with(mContext).load(banAdvertMod.imgUrl).into(minfoBanView);
        } else {
            KouActionUtils.getBaner(new MyHttpCallback() {
                @Override
                public void onResponselist(List<Object> list) {
                    // An empty reply leaves banAdvertMod as the empty model created above.
                    if (list.size() > 0) {
                        int rand = (int) Math.floor(Math.random() * list.size());
                        banAdvertMod = (BannerModel) list.get(rand);
                        // The reply can arrive after the page is closed. The image load is skipped
                        // then.
                        if(!isFinishing()){
                            Glide.with(mContext).load(banAdvertMod.imgUrl).error(R.drawable.cover_default).into(minfoBanView);
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks for page 1, size 5, of the "sort" listing for this novel's Sortid. It drops the current
     * novel from the results, keeps at most four, and reloads the grid.
     */
    private void remoroOtherNov() {
        KouActionUtils.getNovelsByZip("sort",1,5,novel.Sortid,"", new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> list) {
                if (list.size() > 0) {
                    listNovel.addAll((List<NovelModel>) list);
                }

                //把书本的本身移书去
                for (int i = 0; i < listNovel.size(); i++) {
                    // Matches on articleid, so the same book under another object is still
                    // removed.
                    if (listNovel.get(i).articleid.equals(novel.articleid)) {
                        listNovel.remove(i);
                    }
                }

                //移掉一条数据
                if (listNovel.size() == 5) {
                    // Example: 5 results that include the current book shrink to 4 above and are
                    // not trimmed. 5 results without it lose the fifth here.
                    listNovel.remove(4);
                }

                if (!isFinishing()) {
                    // The adapter is emptied before the whole list is added, so repeated calls do
                    // not duplicate entries.
                    readGridAdapter.clearNotNotify();
                    readGridAdapter.addAll(listNovel);
                    ChangViewHeightUtils utils = new ChangViewHeightUtils();
                    // The grid's height is recomputed after its contents change; 134 is passed as
                    // given.
                    utils.setGridViewHeightBasedOnChildren(minfoReadGrid, 134);
                }
            }
        });
    }

    /**
     * onCreate inflates this layout before initViews looks up views.
     */
    protected int getLayoutId() {
        return R.layout.activity_novel_info;
    }


    /**
     * Looks up every view used later and hides the share and download icons.
     */
    protected void initViews() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgShare = (ImageView) findViewById(R.id.imgShare);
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

        // The discussion block, its list and its "look all" link all start hidden.
        layInfoDisc = (RelativeLayout) findViewById(R.id.layinfodisc);
        layInfoDisc.setVisibility(View.GONE);
        listDisc = (ListView) findViewById(R.id.list_info_disc);
        listDisc.setVisibility(View.GONE);
        tvDiscAll = (TextView) findViewById(R.id.txt_info_lookAll);
        tvDiscAll.setVisibility(View.GONE);

        minfoBanView = (ImageView) findViewById(R.id.img_info_ban_nov);
        minfoReadGrid = (GridView) findViewById(R.id.grid_info_people);
        minfoReadGrid.setFocusable(false);
    }


    /**
     * Needs initViews to have run, since it writes into the views. It also starts the banner and
     * related-novel requests.
     */
    protected void initData() {
        // Shows the default cover while loading and caches covers in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.cover_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Precondition: the Intent carries a NovelModel under "article". The lines below read its
        // fields directly.
        novel = (NovelModel) getIntent().getSerializableExtra("article");

        articleid = novel.articleid;
        String articlename = novel.articlename;
        String author = novel.author;

        String Sortid = novel.Sortid;
        // Sort ids above 16 share the label for "16": "23" maps to "16", while "5" stays "5".
        // Sortid must be a numeric string for parseInt.
        String sortId = Integer.parseInt(Sortid)>16 ? "16":Sortid;

        //0未完 1完
        String fullflag = novel.fullflag;
        String wordCountStr = novel.wordCountStr;
        String info = novel.info;

        tvName.setText(articlename);
        tvAuthor.setText(author + "\t著");
        //评论分数
        rbScore.setLevelWithAnimation((float) novel.fullScore / novel.scorerCount);
        tvBookType.setText(CommData.sortsMap.get(sortId));
        // "0" reads as 连载中; any other value reads as 已完结. The word count is appended after a
        // separator.
        tvBookState.setText(("0".equals(fullflag) ? "连载中" : "已完结") + "\t|\t" + wordCountStr);
        tvBookIntro.setText(info);
        // getLineCount is only meaningful after layout, so the check is posted to run later.
        // Intros of fewer than 3 lines hide the "more" marker.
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
                // Blur radius 50. The result becomes the header background, so the header stays
                // plain until the cover has loaded.
                Bitmap blurBitmap = StackBlur.blurNatively(bitmap, 50, false);//高斯模糊
                layoutBookTop.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });


        // lastupdateChapter is expected to hold three '|'-separated fields, and the third is
        // shown. "a|b|c" shows "c"; any other shape leaves the label unchanged.
        if (novel.lastupdateChapter != null && !novel.lastupdateChapter.equals("") && novel.lastupdateChapter.split("\\|").length == 3) {
            tvLastChapter.setText(novel.lastupdateChapter.split("\\|")[2]);
        }

        rebanData();

        // Replaces the list from the field initializer. The adapter, remoroOtherNov and the grid
        // click all use this instance.
        listNovel = new ArrayList<>();
        readGridAdapter = new MyGridAdapter(mContext, listNovel, R.layout.card_info_item);
        minfoReadGrid.setAdapter(readGridAdapter);

        // Must follow the adapter setup, because its callback writes into readGridAdapter.
        remoroOtherNov();
    }


    protected void setListeners() {
        btnOpenBook.setOnClickListener(listener);
        tvChapter.setOnClickListener(listener);
        imgChapter.setOnClickListener(listener);
        imgBack.setOnClickListener(listener);
        imgShelf.setOnClickListener(listener);
        minfoBanView.setOnClickListener(listener);
        imgDownload.setOnClickListener(listener);
        tvBookIntro.setOnClickListener(listener);
        // Opens a new detail page for the tapped related novel and closes this one. The position
        // indexes listNovel, which mirrors the adapter.
        minfoReadGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NovelModel novel = listNovel.get(position);
                Intent intent = new Intent(NovelInfoActivity.this, NovelInfoActivity.class);
                intent.putExtra("article", novel);
                startActivity(intent);
                finish();
                onBackPressed();

            }
        });
        tvLastChapter.setOnClickListener(listener);
    }

    private class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgBack:
                    finish();
                    break;


                case R.id.btnOpenBook: //开始阅读
                    // The result is set before the reader opens, so the caller receives RESULT_OK
                    // once this page closes.
                    NovelInfoActivity.this.setResult(Activity.RESULT_OK);
                    ReadActivity.toRaedActivity(NovelInfoActivity.this, novel,"");
                    break;
                case R.id.tvBookIntro:
                    //展开或收起简介
                    if (tvBookIntro.getLineCount() >= 3) {
                        if (tvBookIntro.getMaxLines() != 3) {
                            tvBookIntro.setMaxLines(3); //限定行数
                            tvBookIntro.setEllipsize(TextUtils.TruncateAt.END);
                            tvNext.setVisibility(View.VISIBLE);
                        } else {
                            tvBookIntro.setMaxLines(Integer.MAX_VALUE);
                            tvBookIntro.setEllipsize(null);
                            tvNext.setVisibility(View.GONE);
                        }
                    } else {
                        tvNext.setVisibility(View.GONE);
                    }
                    break;

                // All three views open the chapter list with request code 1002, which
                // onActivityResult checks.
                case R.id.imgChapter:
                case R.id.tvChapter:
                case R.id.tvLastChapter:
                    Intent intent2 = new Intent(NovelInfoActivity.this, ChapterActivity.class);
                    intent2.putExtra("novelChap", novel);
                    startActivityForResult(intent2,1002);

                    break;


                case R.id.imgShelf: //将书本添加到书架中
                    // The same "articleId" condition serves both the duplicate check and
                    // createOrUpdateByKeys.
                    Map<String, Object> wheres = new HashMap<>();
                    wheres.put("articleId", articleid);
                    List<?> list = CommDao.query(wheres, NovLibModel.class);
                    String toast = "";
                    if (list != null && list.size() > 0) {
                        toast = "书架已存在本书籍！";
                    } else {
                        long time = System.currentTimeMillis();
                        novLibModel = new NovLibModel(novel, time);
                        // The first shelf add by a logged-in user is reported to the server.
                        // "first_add_lib" is stored only when the reply is "success!", so after a
                        // failed report it is sent again on a later add.
                        if (UserCenter.isLogin() && TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getString("first_add_lib"))) {
                            MyHuoUrlUtils.firstBookshelf(UserCenter.getCurrentUser().userName, new IHttpCallback() {
                                @Override
                                public void onResponse(Object o) {
                                    if (o.toString().equals("success!")) {
                                        SharedPreferencesUtil.getInstance().putString("first_add_lib", "0");
                                    }
                                }
                            });
                        }
                        // The local save does not wait for or depend on the firstBookshelf reply.
                        CommDao.createOrUpdateByKeys(novLibModel, wheres);
                        toast = "书架收藏成功！";
                    }

                    ToastUtils.showSingleToast(toast);
                    break;


                case R.id.img_info_ban_nov://banner
                    //打开横幅对应的小说
                    KouActionUtils.getNovelsByZip("search",1,5,"",banAdvertMod.novelId,new IOrmHttpCallback(){
                        @Override
                        public void onResponselist(List<? extends BaseOrmModel> list) {
                            // With no hits, nothing happens and this page stays open.
                            if (list.size() > 0) {
                                List<NovelModel> novels = new ArrayList<>();
                                novels.addAll((List<NovelModel>)list);
                                NovelModel novel = novels.get(0);

                                Intent intent = new Intent(NovelInfoActivity.this, NovelInfoActivity.class);
                                intent.putExtra("article", novel);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });

                    break;
                case R.id.imgDownload:
                    break;
            }
        }
    }

    /**
     * Passes a RESULT_OK from the chapter screen (request 1002) up to whoever started this page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            NovelInfoActivity.this.setResult(Activity.RESULT_OK);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be set before initData, because the adapter and Glide calls use it.
        mContext = this;
        setContentView(getLayoutId());
        initViews();
        initData();
        setListeners();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume for Umeng session tracking.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
