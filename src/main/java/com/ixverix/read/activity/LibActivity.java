/*
 * Shows the user's bookshelf, read from CommDao as NovLibModel rows, in a GridView laid out as a
 * 3-column cover grid or a 1-column list depending on the stored "layoutStyle". refreshShelf runs
 * from initData and on each resume. It reloads the rows sorted by lastTime or articleName and
 * appends an empty NovLibModel as a trailing cell that opens NovelPopularityActivity. It then
 * binds them with a per-article map flagging books that have newer chapters. That map comes from
 * KouActionUtils at most once per 30 seconds and is read back from preferences otherwise. A popup
 * from the menu button toggles the layout or opens LibUpdaActivity.
 */
package com.ixverix.read.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.MyHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.ixverix.read.R;
import com.ixverix.read.adapter.NovLibCardAdapter;
import com.ixverix.read.db.CommDao;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.utils.KouActionUtils;
import com.ixverix.read.view.CustomPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibActivity extends BaseNoSwipActivity {
    private List<NovLibModel> novLibModels = new ArrayList<>();
    private NovLibCardAdapter novLibGridAd;
    private GridView mgridView;


    private ImageView imgBackgroud, moreMenuView, searchView;

    private Button btnAddnovel;
    private TextView textNone, layToorBar;
    private MyClickListener listener = new MyClickListener();
    private RelativeLayout moreLay;
    private LinearLayout updateLibLay;
    private LinearLayout moreViewLay;
    private ImageView layImgView;
    private TextView laytxtView;
    private boolean isTime;
    /**
     * true means a 3-column cover grid, false a 1-column list. It is read from and written back to
     * "layoutStyle" and passed to the adapter.
     */
    private boolean flag;//图片显示的类型
    private CustomPopWindow popupWindow;
    /**
     * Maps articleid to 1 when the server's latest chapter number is greater than the stored one,
     * else 0. It is persisted under "isTopUpsSp1".
     */
    private Map<String, Integer> isTopUps = new HashMap<String, Integer>();//是否置顶

    @Override
    public int getLayoutId() {
        return R.layout.frag_nov_lib_list;
    }

    @Override
    public void initHolder() {
        // Read before the adapter is built, because NovLibCardAdapter takes the layout flag in its
        // constructor.
        flag = SharedPreferencesUtil.getInstance().getBoolean("layoutStyle", true);
        layToorBar = (TextView) findViewById(R.id.toobar_tit);
        imgBackgroud = (ImageView) findViewById(R.id.img_lib_back);
        textNone = (TextView) findViewById(R.id.text_none_lib);
        btnAddnovel = (Button) findViewById(R.id.btn_add_novel);
        searchView = (ImageView) findViewById(R.id.search_bar_lib);
        moreMenuView = (ImageView) findViewById(R.id.menu_more);
        mgridView = (GridView) findViewById(R.id.lib_table);
        novLibGridAd = new NovLibCardAdapter(mContext, flag);
        mgridView.setFocusable(false);
        searchView.bringToFront();
        moreMenuView.bringToFront();
    }

    @Override
    public void initData() {
        refreshShelf();

    }

    @Override
    public void bindListener() {
        btnAddnovel.setOnClickListener(listener);
        searchView.setOnClickListener(listener);
        moreMenuView.setOnClickListener(listener);

        mgridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list holds the books plus one appended placeholder, so the last position
                // opens NovelPopularityActivity. Example: 3 books give size 4, positions 0 to 2
                // open ReadActivity and position 3 opens the popularity screen.
                if (position < (novLibModels.size() - 1)) {
                    ReadActivity.toRaedActivity(mContext, (BaseOrmModel) novLibModels.get(position), "");
                } else {
                    mContext.startActivity(new Intent(mContext, NovelPopularityActivity.class));
                }
            }

        });
        mgridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on any cell, the placeholder included, opens LibUpdaActivity in the
                // current layout with no transition animation.
                mContext.startActivity(new Intent(mContext, LibUpdaActivity.class).putExtra("isList", flag));
                ((Activity) mContext).overridePendingTransition(0, 0);
                return true;
            }
        });
    }


    public void refreshShelf() {
        // "libOreder" defaults to true, which sorts by lastTime; false sorts by articleName. If
        // the query throws, novLibModels keeps whatever list it held before.
        isTime = SharedPreferencesUtil.getInstance().getBoolean("libOreder", true);
        try {
            if (isTime) {
                novLibModels = CommDao.queryWhere(NovLibModel.class)
                        .orderBy("lastTime", false)
                        .query();
            } else {
                novLibModels = CommDao.queryWhere(NovLibModel.class)
                        .orderBy("articleName", false)
                        .query();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The empty state shows when there are no rows or no adapter. The toolbar is reset to its
        // untranslated position and the toolbar, search and menu views are brought in front of the
        // empty background.
        if (novLibModels == null || novLibGridAd == null || novLibModels.size() <= 0) {
            gone(mgridView);
            visible(imgBackgroud, btnAddnovel, textNone);
            if (layToorBar != null) {
                layToorBar.setTranslationY(0);
                layToorBar.bringToFront();
                searchView.bringToFront();
                moreMenuView.bringToFront();
            }
        } else {
            visible(mgridView);
            gone(imgBackgroud, btnAddnovel, textNone);
            // The placeholder is appended after the query, so the checks position < size - 1 and
            // size <= 1 elsewhere rely on size being books plus one.
            novLibModels.add(new NovLibModel());

            if (flag) {
                mgridView.setNumColumns(3);
            } else {
                mgridView.setNumColumns(1);
            }
            novLibGridAd.setIslist(flag);
            //更新
            long currentTime = System.currentTimeMillis();
            long last_time = SharedPreferencesUtil.getInstance().getLong("last_request_time2");
            // Within 30000 ms of the last request the cached map is reused; otherwise the time is
            // stored before requesting. Example: a request at t, then a refresh at t + 20 s reads
            // the cache, while one at t + 31 s requests again.
            if (currentTime - last_time < 1000 * 30) {
                isTopUps = SharedPreferencesUtil.getInstance().getObject("isTopUpsSp1", Map.class);
                novLibGridAd.bindData(novLibModels, isTopUps);
                mgridView.setAdapter(novLibGridAd);
            } else {
                SharedPreferencesUtil.getInstance().putLong("last_request_time2", currentTime);
                // While the request is pending, the lines after this call bind the adapter at once
                // with the current isTopUps. The callback binds it again once fresh flags arrive.
                KouActionUtils.getNewChapterArray(novLibModels, new MyHttpCallback() {
                    @Override
                    public void onResponselist(List<Object> objects) {
                        // An empty response leaves the grid as bound by the immediate binding
                        // below.
                        if (objects.size() > 0) {
                            //保存isTopUps
                            if (isTopUps == null)
                                isTopUps = new HashMap<String, Integer>();

                            for (int i = 0, size = objects.size(); i < size; i++) {
                                final NovelModel m = (NovelModel) objects.get(i);
                                Map<String, Object> map = new HashMap<>();
                                map.put("articleid", m.articleid);
                                // Each returned NovelModel is matched to its local row by
                                // articleid, and only matched books get a flag.
                                List n = CommDao.query(map, NovLibModel.class);
                                if (n != null && n.size() > 0) {
                                    NovLibModel novLibDb = (NovLibModel) n.get(0);
                                    // Both chapter strings are split on "|", and their second
                                    // parts must parse as ints. For example, server "a|120"
                                    // against local "a|118" gives 1. A null field or a string with
                                    // no "|" gives 0.
                                    if (m.lastupdateChapter != null && novLibDb.lastupadtechap != null
                                            && m.lastupdateChapter.split("\\|").length > 1 && novLibDb.lastupadtechap.split("\\|").length > 1) {
                                        int t = Integer.parseInt(m.lastupdateChapter.split("\\|")[1]);
                                        int t2 = Integer.parseInt(novLibDb.lastupadtechap.split("\\|")[1]);
                                        if (t > t2) {
                                            isTopUps.put(m.articleid, 1);
                                        } else {
                                            isTopUps.put(m.articleid, 0);
                                        }
                                    } else {
                                        isTopUps.put(m.articleid, 0);
                                    }
                                }
                            }
                            // Persisted so that refreshes within the next 30 s show the same flags
                            // without a request.
                            SharedPreferencesUtil.getInstance().putObject("isTopUpsSp1", isTopUps);
                            novLibGridAd.bindData(novLibModels, isTopUps);
                            mgridView.setAdapter(novLibGridAd);
                        }
                    }
                });
                novLibGridAd.bindData(novLibModels, isTopUps);
                mgridView.setAdapter(novLibGridAd);
            }

        }


    }


    private class MyClickListener extends NoDoubleViewClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            // The menu button opens the layout/update popup, the search button closes this screen
            // and the add button opens NovelPopularityActivity.
            if (v == moreMenuView) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View popView = inflater.inflate(R.layout.popwindow, null);

                handleLogic(popView);

                popupWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                        .setView(popView)
                        .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        .create()
                        .showAtLocation(mgridView, Gravity.CENTER, 0, 0);
            } else if (v == searchView) {
                finish();
            } else if (v == btnAddnovel) {
                mContext.startActivity(new Intent(mContext, NovelPopularityActivity.class));
            }

        }
    }

    private void handleLogic(View contentView) {
        moreLay = (RelativeLayout) contentView.findViewById(R.id.lay_menu_more);
        moreViewLay = (LinearLayout) contentView.findViewById(R.id.lay_lib_view);
        layImgView = (ImageView) contentView.findViewById(R.id.img_lib_more_view);
        laytxtView = (TextView) contentView.findViewById(R.id.txt_lib_more_view);
        updateLibLay = (LinearLayout) contentView.findViewById(R.id.lay_lib_update);
        // The icon shows the layout the toggle will switch to: the list layout shows the cover
        // icon and the cover grid shows the list icon.
        if (!flag) {
            layImgView.setImageResource(R.drawable.ic_more_coverview);
        } else {
            layImgView.setImageResource(R.drawable.ic_more_listview);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.lay_lib_view) {
                    // After flipping flag and the column count, refreshShelf rebinds the adapter
                    // so it picks up the new islist value. The choice is then saved under
                    // "layoutStyle".
                    if (flag) {
                        flag = false;
                        mgridView.setNumColumns(1);
                    } else {
                        flag = true;
                        mgridView.setNumColumns(3);
                    }


                    refreshShelf();
                    SharedPreferencesUtil.getInstance().putBoolean("layoutStyle", flag);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                } else if (view.getId() == R.id.lay_lib_update) {
                    // A size of 1 or less means only the placeholder or nothing, so a prompt to
                    // add books appears instead of LibUpdaActivity. The popup is dismissed in both
                    // cases.
                    if (novLibModels == null || novLibModels.size() <= 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, 5);
                        builder.setTitle("提示");
                        builder.setMessage("书架里还没有书籍哦！");
                        builder.setPositiveButton("去添加书籍", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mContext.startActivity(new Intent(mContext, NovelPopularityActivity.class));
                            }
                        });
                        builder.setNegativeButton("不了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                    } else {
                        mContext.startActivity(new Intent(mContext, LibUpdaActivity.class).putExtra("isList", flag));
                    }

                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                } else if (view.getId() == R.id.lay_menu_more) {
                    // Tapping lay_menu_more only dismisses the popup.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            }
        };
        moreLay.setOnClickListener(listener);
        moreViewLay.setOnClickListener(listener);
        updateLibLay.setOnClickListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so books added, removed or read on other screens show here.
        refreshShelf();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish on every finish call, including the one from the search
        // button.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }
}
