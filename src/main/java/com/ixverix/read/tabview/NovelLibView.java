/*
 * Shows the user's saved books from the local database, either as a three-column cover grid or as
 * a one-column list, with an extra placeholder cell at the end for adding books. The constructor
 * inflates the layout and then runs initView, initData and bindListener in that order.
 * refreshShelf does the main work: it reloads the rows, picks between the shelf and the empty
 * state, and marks which books have newer chapters. Those marks come from a cached map if the last
 * request was under 30 seconds ago, or else from a network call whose callback binds the adapter
 * again. The flag field is shared by the adapter, the column count, the popup menu and the stored
 * "layoutStyle" preference.
 */
package com.ixverix.read.tabview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.base.listener.MyHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.ixverix.read.R;
import com.ixverix.read.activity.LibUpdaActivity;
import com.ixverix.read.activity.NovelPopularityActivity;
import com.ixverix.read.activity.ReadActivity;
import com.ixverix.read.activity.SearchActivity;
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

public class NovelLibView extends AbsRelativeLayout {
	private TextView laytxtView;
	private ImageView layImgView;
	private TextView layToorBar;
	private NovLibCardAdapter novLibGridAd;
	private GridView mgridView;
	private ImageView searchView;
	private ImageView imgBackgroud;
	private Button btnAddnovel;
	/**
	 * Holds the database rows, plus one blank NovLibModel added at the end whenever at least one
	 * book exists, so size() > 1 means there is at least one real book.
	 */
	private List<NovLibModel> novLibModels = new ArrayList<NovLibModel>();
	private LinearLayout moreViewLay;
	private LinearLayout updateLibLay;
	private RelativeLayout moreLay;
	/**
	 * True means the three-column cover grid and false means the one-column list; it is read from
	 * and written back to "layoutStyle".
	 */
	private boolean flag;
	private MyClickListener listener = new MyClickListener();
	private CustomPopWindow popupWindow;

	private ImageView moreMenuView;
	private TextView textNone;
	private boolean isTime;
	/**
	 * Maps an article id to 1 when the server reports a later chapter than the stored one, and to
	 * 0 otherwise; it is passed to the adapter together with the rows.
	 */
	private Map<String, Integer> isTopUps = new HashMap<String, Integer>();

	/**
	 * initView must run before initData, because refreshShelf needs the grid view and the adapter
	 * it creates.
	 */
	public NovelLibView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(getLayoutId(), this);
		initView();
		initData();
		bindListener();
	}

	@Override
	public int getLayoutId() {
		return R.layout.frag_nov_lib_list;
	}

	@Override
	public void initView() {
		flag = SharedPreferencesUtil.getInstance().getBoolean("layoutStyle",
				true);
		layToorBar = (TextView) findViewById(R.id.toobar_tit);
		imgBackgroud = (ImageView) findViewById(R.id.img_lib_back);
		textNone = (TextView) findViewById(R.id.text_none_lib);
		btnAddnovel = (Button) findViewById(R.id.btn_add_novel);
		searchView = (ImageView) findViewById(R.id.search_bar_lib);
		moreMenuView = (ImageView) findViewById(R.id.menu_more);
		mgridView = (GridView) findViewById(R.id.lib_table);

		// The adapter is built before initData, so the non-null adapter check in refreshShelf
		// passes on the first load.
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

			// Positions below size()-1 are real books. With two books the size is 3, so positions
			// 0 and 1 open the reader and position 2 opens the popularity list.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the last item is the "add book" placeholder
				if (position < novLibModels.size() - 1) {
					ReadActivity.toRaedActivity(mContext,
							novLibModels.get(position), "");
				} else {
					mContext.startActivity(new Intent(mContext,
							NovelPopularityActivity.class));
				}

			}
		});
		// A long press on any cell, the placeholder included, opens the update screen in the
		// current layout mode with no transition animation.
		mgridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				mContext.startActivity(new Intent(mContext,
						LibUpdaActivity.class).putExtra("isList", flag));
				((Activity) mContext).overridePendingTransition(0, 0);
				return true;
			}
		});

	}

	public void refreshShelf() {
		// "libOreder" picks the sort column: lastTime when true, which is the default, and
		// articleName when false.
		isTime = SharedPreferencesUtil.getInstance().getBoolean("libOreder",
				true);
		try {
			if (isTime) {
				novLibModels = CommDao.queryWhere(NovLibModel.class)
						.orderBy("lastTime", false).query();
			} else {
				novLibModels = CommDao.queryWhere(NovLibModel.class)
						.orderBy("articleName", false).query();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (novLibModels != null && novLibGridAd != null
				&& novLibModels.size() > 0) {
			visible(mgridView);
			gone(imgBackgroud, btnAddnovel, textNone);
			// The placeholder is added only after the non-empty check, so an empty database shows
			// the empty state and not a lone add cell.
			novLibModels.add(new NovLibModel());
			if (flag) {
				mgridView.setNumColumns(3);
			} else {
				mgridView.setNumColumns(1);
			}
			novLibGridAd.setIslist(flag);
			long now = System.currentTimeMillis();
			// Elapsed time since the last chapter request. For example, a request at 100000 ms and
			// now at 120000 ms gives dd = 20000, which is under 30000, so the cached map is used
			// and no request is sent.
			long dd = now
					- SharedPreferencesUtil.getInstance().getLong(
							"last_request_time2");
			// requested less than 30 seconds ago: use the cached update flags
			if (dd < 30000L) {
				isTopUps = SharedPreferencesUtil.getInstance().getObject(
						"isTopUpsSp1", Map.class);
				novLibGridAd.bindData(novLibModels, isTopUps);
				mgridView.setAdapter(novLibGridAd);
				return;
			}

			// The time is saved before the request is sent, so refreshes within the next 30
			// seconds use the cache even if this request never answers.
			SharedPreferencesUtil.getInstance().putLong("last_request_time2",
					now);
			KouActionUtils.getNewChapterArray(novLibModels,
					new MyHttpCallback() {
						@Override
						public void onResponselist(List<Object> response) {
							if (response.size() > 0) {
								// The map loaded from the cache can be null, so it is recreated
								// before any entry is written.
								if (isTopUps == null) {
									isTopUps = new HashMap<String, Integer>();
								}
								for (int i = 0; i < response.size(); i++) {
									NovelModel novelModel = (NovelModel) response
											.get(i);
									Map<String, Object> maps = new HashMap<String, Object>();
									maps.put("articleid",
											novelModel.articleid);
									// Finds the stored row with the same article id, because the
									// local chapter marker is compared with the server's.
									List<NovLibModel> novLibModelList = CommDao
											.query(maps, NovLibModel.class);
									if (novLibModelList != null
											&& novLibModelList.size() > 0) {
										NovLibModel novLibModel = novLibModelList
												.get(0);
										if (!TextUtils
												.isEmpty(novelModel.lastupdateChapter)
												&& !TextUtils
														.isEmpty(novLibModel.lastupadtechap)) {
											// Both chapter strings must have more than two
											// '|'-separated fields, and the second field of each
											// is parsed as an integer. For example, "x|120|y"
											// against "x|118|y" gives 120 > 118, so the entry is
											// set to 1. If either string has fewer fields, the map
											// is left unchanged for that id.
											if (novelModel.lastupdateChapter
													.split("\\|").length > 2
													&& novLibModel.lastupadtechap
															.split("\\|").length > 2) {
												int updateSite = Integer
														.parseInt(novelModel.lastupdateChapter
																.split("\\|")[1]);
												int holeSite = Integer
														.parseInt(novLibModel.lastupadtechap
																.split("\\|")[1]);
												if (updateSite > holeSite) {
													isTopUps.put(
															novelModel.articleid,
															1);
												} else {
													isTopUps.put(
															novelModel.articleid,
															0);
												}
											}
										} else {
											// If either chapter string is empty, the book is
											// marked as having no update.
											isTopUps.put(
													novelModel.articleid, 0);
										}
									}
								}
								// The map is stored so that refreshes within 30 seconds can reuse
								// it without a request.
								SharedPreferencesUtil.getInstance()
										.putObject("isTopUpsSp1", isTopUps);
								novLibGridAd.bindData(novLibModels, isTopUps);
								mgridView.setAdapter(novLibGridAd);
							}
						}
					});
			// The shelf is bound at once with the current map, so it shows before the response
			// arrives; the callback binds it again with the new marks.
			novLibGridAd.bindData(novLibModels, isTopUps);
			mgridView.setAdapter(novLibGridAd);
		} else {
			gone(mgridView);
			visible(imgBackgroud, btnAddnovel, textNone);
			if (layToorBar != null) {
				// Resets the toolbar position and raises it with the icons so they stay visible
				// above the empty-state views.
				layToorBar.setTranslationY(0);
				layToorBar.bringToFront();
				searchView.bringToFront();
				moreMenuView.bringToFront();
			}
		}
	}

	/**
	 * Clicks pass through the NoDoubleViewClickListener base first, and this class then chooses
	 * the action by comparing the clicked view with the fields.
	 */
	private class MyClickListener extends NoDoubleViewClickListener {
		@Override
		public void onNoDoubleClick(View v) {
			if (v == moreMenuView) {
				View contentView = LayoutInflater.from(mContext).inflate(
						R.layout.popwindow, null);
				// The popup rows are wired before the window is created, and the window is kept in
				// popupWindow so the row handlers can dismiss it.
				handleLogic(contentView);

				// 创建并显示popWindow
				popupWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
						.setView(contentView)
						.size(LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT).create()
						.showAtLocation(mgridView, Gravity.CENTER, 0, 0);
			} else if (v == searchView) {
				mContext.startActivity(new Intent(mContext, SearchActivity.class));
			} else if (v == btnAddnovel) {
				mContext.startActivity(new Intent(mContext,
						NovelPopularityActivity.class));
			}
		}
	}

	/**
	 * Binds one click handler to the popup's background, layout-toggle row and update row. The
	 * toggle icon shows the mode that a tap would switch to.
	 */
	private void handleLogic(View view) {

		moreLay = (RelativeLayout) view.findViewById(R.id.lay_menu_more);
		moreViewLay = (LinearLayout) view.findViewById(R.id.lay_lib_view);
		layImgView = (ImageView) view.findViewById(R.id.img_lib_more_view);
		laytxtView = (TextView) view.findViewById(R.id.txt_lib_more_view);
		updateLibLay = (LinearLayout) view.findViewById(R.id.lay_lib_update);
		if (!flag) {
			layImgView.setImageResource(R.drawable.ic_more_coverview);
		} else {
			layImgView.setImageResource(R.drawable.ic_more_listview);
		}
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.lay_lib_view) {
					if (flag) {
						flag = false;
						mgridView.setNumColumns(1);
					} else {
						flag = true;
						mgridView.setNumColumns(3);
					}
					// refreshShelf reloads the rows and sets the column count and adapter mode
					// again from the new flag, and only then is the choice saved.
					refreshShelf();
					SharedPreferencesUtil.getInstance().putBoolean(
							"layoutStyle", flag);
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				} else if (v.getId() == R.id.lay_lib_update) {

					// The limit is above 1 because the placeholder cell is counted in the size.
					if (novLibModels != null && novLibModels.size() > 1) {
						mContext.startActivity(new Intent(mContext,
								LibUpdaActivity.class).putExtra("isList", flag));
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
								AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
						builder.setTitle("提示");
						builder.setMessage("书架里还没有书籍哦！");
						builder.setPositiveButton("去添加书籍",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										mContext.startActivity(new Intent(
												mContext,
												NovelPopularityActivity.class));
									}
								});
						builder.setNegativeButton("不了",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								});
						builder.setCancelable(true);
						builder.create().show();
					}
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				} else if (v.getId() == R.id.lay_menu_more) {
					// Tapping the popup's background only closes the menu.
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
			}
		};
		moreLay.setOnClickListener(clickListener);
		moreViewLay.setOnClickListener(clickListener);
		updateLibLay.setOnClickListener(clickListener);
	}
}
