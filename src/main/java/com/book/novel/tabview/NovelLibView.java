/*
 * Shows the user's saved book shelf as a tab: a header card for the first saved book, a grid or
 * list of the rest, and an empty state with an add button when nothing is saved. refreshShelf
 * first asks AdHelpers for one native ad; the callback turns it into a placeholder shelf entry and
 * then calls refreshInner. refreshInner reloads the shelf from CommDao, binds NovLibCardAdapter,
 * and at most once per 30 seconds asks KouActionUtils for newer chapters to set per-book update
 * flags. The list holds the header book at index 0, the books shown in the grid, an optional ad
 * entry at index 2, and a blank entry at the end. A popup menu switches between grid and list
 * layout and opens batch editing. The scroll listener slides the toolbar title into view as the
 * page scrolls.
 */
package com.book.novel.tabview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jy.JImage;
import com.android.jy.NativeAdItem;
import com.book.novel.R;
import com.book.novel.activity.ActionVipActivity;
import com.book.novel.activity.LibUpdaActivity;
import com.book.novel.activity.LoginActivity;
import com.book.novel.activity.NovelPopularityActivity;
import com.book.novel.activity.ReadActivity;
import com.book.novel.activity.SearchActivity;
import com.book.novel.adapter.NovLibCardAdapter;
import com.book.novel.common.UserCenter;
import com.book.novel.db.CommDao;
import com.book.novel.model.NovLibModel;
import com.book.novel.model.NovelModel;
import com.book.novel.utils.AdHelpers;
import com.book.novel.utils.ChangViewHeightUtils;
import com.book.novel.utils.KouActionUtils;
import com.book.novel.view.AdWebView;
import com.book.novel.view.CustomPopWindow;
import com.book.novel.view.MyScrollView;
import com.book.novel.welfare.WelfActivity;
import com.quavatra.base.listener.MyHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.util.BookUtil;
import com.quavatra.base.util.DisplayUtil;
import com.quavatra.base.util.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NovelLibView extends AbsRelativeLayout
{
    /**
     * Shelf rows from the database, plus the ad entry and the blank trailing entry added in
     * refreshInner; index 0 also feeds the header card.
     */
    private List<NovLibModel> novLibModels = new ArrayList<NovLibModel>();
    private GridView mgridView;
    private TextView txtNoneLib, layToorBar, tvAdExit;
    private ImageLoader imageLoader;
    private LinearLayout layBroad;
    private DisplayImageOptions options;
    private NovLibCardAdapter novLibGridAd;
    private RelativeLayout fristReadLay, moreLay;
    private View layHeadGrid;
    private ImageView imgBackgroud, imgIcon, searchView, moreMenuView, layImgView;
    private Button btnAddnovel;
    private LinearLayout updateLibLay, moreViewLay;
    private MyScrollView mScroll;
    private MyClickListener listener = new MyClickListener();
    /**
     * Read from the "libOreder" preference on every refresh; true orders by lastTime, false by
     * articleName.
     */
    private boolean isTime;
    /**
     * True means cover grid with 3 columns, false means a single-column list; persisted under
     * "layoutStyle".
     */
    private boolean flag;
    private AdWebView adWeb;
    /**
     * articleid to 1 when the server reports more chapters than stored locally, otherwise 0;
     * passed to the adapter with the list.
     */
    private Map<String, Integer> isTopUps = new HashMap<>();

    private com.book.novel.view.CustomPopWindow popupWindow;
    private TextView tVHeadtit, tVRead, laytxtView;
    private int time;
    private NativeAdItem nativeAdItem;
    /**
     * Shelf entry built from the last native ad, kept between refreshes so each rebuild of the
     * list can insert it again.
     */
    private NovLibModel adItemLib;
    /**
     * Scroll distance in pixels that drives the toolbar slide; stays 0 until initData sets it to
     * 70dp.
     */
    private int topHeight = 0;

    /**
     * The layout must be inflated before initView looks up views. initData needs the adapter and
     * the views from initView. bindListener runs last, after every view field is assigned.
     */
    public NovelLibView(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        initView();
        initData();
        bindListener();
    }


    /**
     * Requests one native ad. Whether or not an ad comes back, the callback calls refreshInner, so
     * the shelf is only redrawn once this request answers.
     */
    private void addNativeAd()
    {
        AdHelpers.getInstance().showSYNativeAd((Activity) mContext, "23693", 1, new AdHelpers.INativeAdCallback()
        {
            @Override
            public void onNativeAdCallback(List<NativeAdItem> items)
            {
                // With a null or empty result adItemLib keeps any earlier ad, and refreshInner can
                // still insert it.
                if (items != null && items.size() > 0)
                {
                    nativeAdItem = items.get(0);
                    String title = items.get(0).getTitle();
                    String description = items.get(0).getDescription();
                    String interactionType = String.valueOf(items.get(0).getInteractionType());
                    String iconPath = "";
                    if (items.get(0).getIcon() != null)
                        iconPath = items.get(0).getIcon().getUrl();
                    Bitmap adLogo = items.get(0).getAdLogo();
                    String coverUrl = "";
                    if (items.get(0).getImageList().size() > 0)
                        coverUrl = ((JImage) items.get(0).getImageList().get(0)).getUrl();
                    // The articleId "-10000" marks the ad entry, so the grid click handler skips
                    // it instead of opening it as a book.
                    adItemLib = new NovLibModel();
                    adItemLib.articleId = "-10000";
                    adItemLib.articleName = title;
                    adItemLib.cover = coverUrl;
                    if (adLogo != null)
                    {
                        // The ad logo bitmap is stored in field2 as a string, because the shelf
                        // model holds only string fields for it here.
                        adItemLib.field2 = ImageUtils.bitmapToString(adLogo);
                    }
                }
                // Called from inside the ad callback, so the shelf redraw waits on the ad SDK's
                // response.
                refreshInner();
            }
        });
    }


    @Override
    public void bindListener()
    {
        btnAddnovel.setOnClickListener(listener);
        searchView.setOnClickListener(listener);
        moreMenuView.setOnClickListener(listener);
        fristReadLay.setOnClickListener(listener);
        findViewById(R.id.lay_broad).setOnClickListener(new NoDoubleViewClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                Intent intent;
                if (UserCenter.isLogin())
                {
                    intent = new Intent(mContext, WelfActivity.class);
                } else
                {
                    intent = new Intent(mContext, LoginActivity.class);
                }
                mContext.startActivity(intent);
            }
        });


        // Only onScrolledOutTop moves the toolbar title; it uses offset t and topHeight (70dp).
        mScroll.setScanScrollChangedListener(new MyScrollView.ISmartScrollChangedListener()
        {
            @Override
            public void onScrolledToBottom()
            {
            }

            @Override
            public void onScrolledToTop()
            {
            }

            @Override
            public void onScrolledOutTop(int t, boolean isScrollTop)
            {

                // With topHeight = 210 px, a scroll of t >= 420 shows the title fully (translation
                // 0).
                if (t - topHeight >= topHeight)
                {
                    layToorBar.setTranslationY(0);
                    layToorBar.bringToFront();
                } else if (t - topHeight < 0 || t - topHeight >= topHeight)
                {
                    if (t <= 0)
                        layToorBar.setTranslationY(-topHeight);
                } else
                {
                    // Between topHeight and 2*topHeight the title follows the scroll. With
                    // topHeight = 210 and t = 315 the translation is 315 - 420 = -105, so half of
                    // it is visible.
                    layToorBar.setTranslationY(t - topHeight - topHeight);
                    layToorBar.bringToFront();
                }

                {
                    // Run on every scroll event so the search and menu icons stay above the title
                    // after bringToFront.
                    searchView.bringToFront();
                    moreMenuView.bringToFront();
                }
            }
        });

        fristReadLay.setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // Long-pressing the header card always opens batch editing in list mode, while a
                // long press on the grid passes the current layout flag.
                mContext.startActivity(new Intent(mContext, LibUpdaActivity.class).putExtra("isList", true));
                ((Activity) mContext).overridePendingTransition(0, 0);
                return true;
            }
        });

        mgridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Grid position p opens list index p + 1, since index 0 is the header book. With 4
                // books plus the blank entry (size 5), positions 0–2 open books 1–3 and position 3
                // opens the popularity screen. Once the ad entry is inserted it takes one of these
                // positions and is skipped by its "-10000" id.
                if (position < novLibModels.size() - 2)
                {
                    if (!"-10000".equals(novLibModels.get(position + 1).articleId))
                    {
                        ReadActivity.toRaedActivity(mContext, novLibModels.get(position + 1), "");
                    }
                } else
                {
                    mContext.startActivity(new Intent(mContext, NovelPopularityActivity.class));
                }
            }
        });

        mgridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                mContext.startActivity(new Intent(mContext, LibUpdaActivity.class).putExtra("isList", flag));
                ((Activity) mContext).overridePendingTransition(0, 0);
                return true;
            }
        });
    }

    @Override
    public int getLayoutId() { return R.layout.frag_nov_lib_crad; }

    @Override
    public void initData()
    {
        // The web ad shows only when a channel id is stored and a user is signed in who is not
        // marked VIP; otherwise both the ad view and its close label are hidden.
        String id = SharedPreferencesUtil.getInstance().getString("hb_channel");
        if (!TextUtils.isEmpty(id) && UserCenter.getCurrentUser() != null && !"1".equals(UserCenter.getCurrentUser().isVip))
        {
            int h = DisplayUtil.dip2px(70);
            adWeb.setVisibility(View.VISIBLE);
            // The close label stays hidden until a page load finishes with an error flagged by
            // AdWebView.
            hideViews(tvAdExit);
            String url = "http://www.channel-ads.example" + "/channel11" + ".html?w=" + h + "&h=" + h;
            adWeb.loadUrl(url);
            adWeb.setWebChromeClient(new WebChromeClient()
            {
                @Override
                public void onProgressChanged(WebView view, int newProgress)
                {
                    if (newProgress == 100 && adWeb.isError)
                    {
                        tvAdExit.setVisibility(View.VISIBLE);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });

            tvAdExit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Closing the ad goes through a dialog. Only its callback hides the ad, then
                    // opens the VIP page for a signed-in user or the login page otherwise.
                    BookUtil.showPraiseDialog1(mContext, new MyHttpCallback()
                    {
                        @Override
                        public void onResponselist(List<Object> list)
                        {
                            adWeb.setVisibility(View.GONE);
                            tvAdExit.setVisibility(View.GONE);
                            Intent intent;
                            if (UserCenter.isLogin())
                            {
                                intent = new Intent(mContext, ActionVipActivity.class);
                            } else
                            {
                                intent = new Intent(mContext, LoginActivity.class);
                            }
                            mContext.startActivity(intent);
                        }
                    });
                }
            });

        } else
        {
            hideViews(adWeb, tvAdExit);
        }
        hideViews(layBroad);
        // The same 70dp value sets the scroll distance the toolbar animation uses.
        topHeight = DisplayUtil.dip2px(70);
        SimpleDateFormat formatter = new SimpleDateFormat("HH");
        Date curDate = new Date();
        String dateNow = formatter.format(curDate);
        // Hour of day, 0–23. Hours 6 through 18 pick the day background: 18:45 gives 18 and day,
        // 19:05 gives 19 and night.
        time = Integer.parseInt(dateNow);
        if (time >= 6 && time <= 18) { layHeadGrid.setBackgroundResource(R.drawable.bag_3); } else { layHeadGrid.setBackgroundResource(R.drawable.bag_2); }
        // Starts the first load; the shelf itself fills in later from the ad callback.
        refreshShelf();
    }


    @Override
    public void initView()
    {
        // Read before the adapter is built, because the adapter takes the layout mode at
        // construction.
        flag = SharedPreferencesUtil.getInstance().getBoolean("layoutStyle", true);
        layToorBar = (TextView) findViewById(R.id.toobar_tit);
        imgBackgroud = (ImageView) findViewById(R.id.img_lib_back);
        txtNoneLib = (TextView) findViewById(R.id.text_none_lib);
        btnAddnovel = (Button) findViewById(R.id.btn_add_novel);
        layBroad = (LinearLayout) findViewById(R.id.lay_broad);
        searchView = (ImageView) findViewById(R.id.search_bar_lib);
        moreMenuView = (ImageView) findViewById(R.id.menu_more);
        layHeadGrid = findViewById(R.id.lay_grid_head);
        fristReadLay = (RelativeLayout) findViewById(R.id.rel_read_first);
        imgIcon = (ImageView) findViewById(R.id.imgBookIcon);
        tVHeadtit = (TextView) findViewById(R.id.tvName);
        tVRead = (TextView) findViewById(R.id.tv_read);
        mgridView = (GridView) findViewById(R.id.lib_table);
        mScroll = (MyScrollView) findViewById(R.id.scroll);
        novLibGridAd = new NovLibCardAdapter(mContext, flag);
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.cover_default).cacheInMemory(true).cacheOnDisk(true).build();
        imageLoader = ImageLoader.getInstance();
        // Keeps the grid inside the scroll view from taking focus, so it does not pull the scroll
        // position when its height changes.
        mgridView.setFocusable(false);
        searchView.bringToFront();
        moreMenuView.bringToFront();

        adWeb = (AdWebView) findViewById(R.id.adWeb);
        tvAdExit = (TextView) findViewById(R.id.tvExitAd);


    }

    private void refreshInner()
    {
        // Clears the adapter's existing views before the list is replaced.
        novLibGridAd.clearView();
        isTime = SharedPreferencesUtil.getInstance().getBoolean("libOreder", true);
        try
        {
            // If the query throws, novLibModels keeps whatever list it held before, including any
            // entries added by an earlier refresh.
            novLibModels = isTime ? CommDao.queryWhere(NovLibModel.class).orderBy("lastTime", false).query() : CommDao.queryWhere(NovLibModel.class).orderBy("articleName", false).query();
        } catch (Exception e) {e.printStackTrace();}
        if (novLibModels != null && novLibModels.size() > 0)
        {
            showViews(mScroll, layHeadGrid, mgridView, imgIcon, tVHeadtit, tVRead);
            hideViews(imgBackgroud, btnAddnovel, txtNoneLib);
            //Todo 进过首次判断 此处必不为空
            NovLibModel novLibModel = novLibModels.get(0);
            imageLoader.displayImage(novLibModel.cover, imgIcon, options);
            tVHeadtit.setText(novLibModel.articleName);
            if (novLibModel.lastReadChapterId != null)
            {
                // lastupadtechap is expected as three "|"-separated fields, the middle one being
                // the chapter total; any other shape leaves the progress text unchanged.
                if (novLibModel.lastupadtechap != null && novLibModel.lastupadtechap.split("\\|").length == 3)
                {
                    int zong = Integer.parseInt(novLibModel.lastupadtechap.split("\\|")[1]);
                    if (zong > 0 && zong > novLibModel.bookMarks)
                    {
                        // bookMarks is treated as chapters read: 45 of 300 gives 15.00%. When
                        // bookMarks reaches or passes the total, 100% is shown.
                        float f = novLibModel.bookMarks * 100f / zong;
                        DecimalFormat f1 = new DecimalFormat("#0.00");
                        tVRead.setText("读到" + f1.format(f) + "%");
                    } else if (zong <= novLibModel.bookMarks) { tVRead.setText("读到100%"); }
                }
            } else
            {
                tVRead.setText("未读");
            }
            // Blank entry appended as the last grid cell; the click handler maps the final
            // positions to the popularity screen.
            NovLibModel model2 = new NovLibModel();
            novLibModels.add(model2);
            if (flag) { mgridView.setNumColumns(3); } else { mgridView.setNumColumns(1); }
            novLibGridAd.setIslist(flag);
            long currentTime = System.currentTimeMillis();
            long lastRequestTime = SharedPreferencesUtil.getInstance().getLong("last_request_time2");
            // A refresh within 30 seconds of the last chapter request reuses the update flags
            // saved in preferences and makes no network call.
            if (currentTime - lastRequestTime < 1000 * 30)
            {
                isTopUps = SharedPreferencesUtil.getInstance().getObject("isTopUpsSp1", Map.class);
                // The ad goes in at index 2 only when the list, counting the blank entry, already
                // has more than two items; it becomes the second grid cell.
                if (adItemLib != null && novLibModels.size() > 2)
                {
                    novLibModels.add(2, adItemLib);
                    novLibGridAd.bindAdItem(nativeAdItem);
                }
                novLibGridAd.bindData(novLibModels, isTopUps);
                mgridView.setAdapter(novLibGridAd);
                ChangViewHeightUtils changViewHeightUtils = new ChangViewHeightUtils();
                // Sizes the grid to its full content height, so the outer scroll view scrolls the
                // whole shelf; 134 is passed as the row height.
                changViewHeightUtils.setGridViewHeightBasedOnChildren(mgridView, 134);
            } else
            {
                // The timestamp is written before the request starts, so refreshes in the next 30
                // seconds skip the network even if this request fails.
                SharedPreferencesUtil.getInstance().putLong("last_request_time2", currentTime);
                // Network callback. It recomputes flags for each returned book against its stored
                // row and rebinds the grid, unless the activity is finishing.
                KouActionUtils.getNewChapterArray(novLibModels, new MyHttpCallback()
                {
                    @Override
                    public void onResponselist(List<Object> list)
                    {
                        if (list.size() > 0)
                        {
                            if (isTopUps == null)
                                isTopUps = new HashMap<>();
                            for (int i = 0; i < list.size(); i++)
                            {
                                NovelModel novelModel = (NovelModel) list.get(i);
                                Map<String, Object> parMap = new HashMap<>();
                                parMap.put("articleid", novelModel.articleid);
                                List<NovLibModel> ms = CommDao.query(parMap, NovLibModel.class);
                                if (ms != null && ms.size() > 0)
                                {
                                    NovLibModel novLibModel = ms.get(0);
                                    // Compares the middle "|" field of the server's and the stored
                                    // chapter strings. For example, "x|120|y" against "x|118|y"
                                    // marks the book 1; empty or single-field strings mark it 0.
                                    if (!TextUtils.isEmpty(novelModel.lastupdateChapter) && !TextUtils.isEmpty(novLibModel.lastupadtechap) &&
                                            novelModel.lastupdateChapter.split("\\|").length > 1 && novLibModel.lastupadtechap.split("\\|").length > 1 &&
                                            Integer.parseInt(novelModel.lastupdateChapter.split("\\|")[1]) > Integer.parseInt(novLibModel.lastupadtechap.split("\\|")[1]))
                                    {
                                        isTopUps.put(novelModel.articleid, 1);
                                    } else { isTopUps.put(novelModel.articleid, 0); }
                                }
                            }
                            if (!((Activity) mContext).isFinishing())
                            {
                                novLibGridAd.bindData(novLibModels, isTopUps);
                                mgridView.setAdapter(novLibGridAd);
                                ChangViewHeightUtils changViewHeightUtils = new ChangViewHeightUtils();
                                changViewHeightUtils.setGridViewHeightBasedOnChildren(mgridView, 134);
                            }
                        }
                    }
                });
                // Binds at once with the current flags, without waiting for the request; the
                // callback above binds again when the new flags arrive.
                if (!((Activity) mContext).isFinishing())
                {
                    if (adItemLib != null && novLibModels.size() > 2)
                    {
                        novLibModels.add(2, adItemLib);
                        novLibGridAd.bindAdItem(nativeAdItem);
                    }
                    novLibGridAd.bindData(novLibModels, isTopUps);
                    mgridView.setAdapter(novLibGridAd);
                    ChangViewHeightUtils changViewHeightUtils = new ChangViewHeightUtils();
                    changViewHeightUtils.setGridViewHeightBasedOnChildren(mgridView, 134);
                }
            }

        } else
        {
            // Empty-shelf state. The toolbar is pinned visible because the scroll view that would
            // reveal it is hidden.
            hideViews(mScroll, layHeadGrid, mgridView, imgIcon, tVHeadtit, tVRead);
            showViews(imgBackgroud, btnAddnovel, txtNoneLib);
            if (layToorBar != null)
            {
                layToorBar.setTranslationY(0);
                layToorBar.bringToFront();
                searchView.bringToFront();
                moreMenuView.bringToFront();
            }
        }
    }

    //Toobar 菜单
    private void handleLogic(View contentView)
    {
        moreLay = (RelativeLayout) contentView.findViewById(R.id.lay_menu_more);
        moreViewLay = (LinearLayout) contentView.findViewById(R.id.lay_lib_view);
        layImgView = (ImageView) contentView.findViewById(R.id.img_lib_more_view);
        laytxtView = (TextView) contentView.findViewById(R.id.txt_lib_more_view);
        updateLibLay = (LinearLayout) contentView.findViewById(R.id.lay_lib_update);
        // The icon shows the layout that the item switches to, not the current one.
        if (!flag)
        {
            layImgView.setImageResource(R.drawable.ic_more_coverview);
        } else
        {
            layImgView.setImageResource(R.drawable.ic_more_listview);
        }
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggles the layout, persists it, and runs the full ad-then-refresh path so the
                // adapter gets the new mode through setIslist.
                if (v.getId() == R.id.lay_lib_view)
                {
                    if (flag)
                    {
                        flag = false;
                        mgridView.setNumColumns(1);
                    } else
                    {
                        flag = true;
                        mgridView.setNumColumns(3);
                    }
                    refreshShelf();
                    SharedPreferencesUtil.getInstance().putBoolean("layoutStyle", flag);
                    if(popupWindow == null)
                        return;
                } else if (v.getId() == R.id.lay_lib_update)
                {
                    // Counting the appended blank entry, more than one item means at least one
                    // saved book; otherwise a dialog offers to open the popularity screen.
                    if (novLibModels !=null && novLibModels.size()>1)
                    {
                        mContext.startActivity(new Intent(mContext, LibUpdaActivity.class).putExtra("isList", flag));
                    } else
                    {
                        // The second argument is a dialog theme id passed straight to
                        // AlertDialog.Builder.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, 5);
                        builder.setTitle("提示");
                        builder.setMessage("书架里还没有书籍哦！");
                        builder.setPositiveButton("去添加书籍", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                mContext.startActivity(new Intent(mContext, NovelPopularityActivity.class));
                            }
                        });
                        builder.setNegativeButton("不了", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        });
                        builder.setCancelable(true);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    if(popupWindow == null)
                        return;
                } else if (v.getId() != R.id.lay_menu_more || popupWindow == null)
                {
                    return;
                }
                popupWindow.dismiss();
            }
        };
        moreLay.setOnClickListener(listener);
        moreViewLay.setOnClickListener(listener);
        updateLibLay.setOnClickListener(listener);
    }


    /**
     * Public entry point for redrawing the shelf; it goes through the ad request, which then calls
     * refreshInner.
     */
    public void refreshShelf()
    {
        addNativeAd();
    }


    /**
     * Extends NoDoubleViewClickListener so that rapid repeated taps on these views are filtered
     * out; it dispatches on which view was tapped.
     */
    private class MyClickListener extends NoDoubleViewClickListener
    {
        @Override
        public void onNoDoubleClick(View v)
        {
            if (v == moreMenuView)
            {
                // handleLogic wires the menu items before the popup exists. Their handlers read
                // popupWindow only when clicked, by which time it is assigned.
                View contentView = LayoutInflater.from(mContext).inflate(R.layout.popwindow, null);
                handleLogic(contentView);
                popupWindow = new CustomPopWindow.PopupWindowBuilder(mContext).setView(contentView)
                        .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).create()
                        .showAtLocation(mScroll, Gravity.CENTER, 0, 0);
            } else if (v == searchView)
            {
                mContext.startActivity(new Intent(mContext, SearchActivity.class));
            } else if (v == btnAddnovel)
            {
                mContext.startActivity(new Intent(mContext, NovelPopularityActivity.class));
            } else if (v == fristReadLay)
            {
                // Opens index 0, the same book shown in the header card.
                if (novLibModels.size() > 0)
                    ReadActivity.toRaedActivity(mContext, novLibModels.get(0), "");
            }
        }
    }
}
