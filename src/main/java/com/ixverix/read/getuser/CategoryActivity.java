/*
 * Shows one checkbox-and-label tile for each CommData.sortsMap entry that has a matching
 * cb_category_<key> drawable, lets the user tick between one and five of them, and then moves to
 * HomeActivity. Ticking and unticking keep selectCount and the pipe-joined selectCatrgory string
 * in step. On btnGo, the joined keys without the final "|" become the user's like value. That
 * value is sent through MyHuoUrlUtils.editUserInfo, stored through UserCenter and
 * SharedPreferences, and used to request novels, which are written into CommDao as NovLibModel
 * rows. tvJump skips the choice: it requests novels with an empty category and goes home at once.
 */
package com.ixverix.read.getuser;

import android.content.Intent;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.shopping.ui.WarpLinearLayout;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.DisplayUtil;
import com.quavatra.base.util.ToastTool;
import com.ixverix.read.R;
import com.ixverix.read.activity.HomeActivity;
import com.ixverix.read.common.CommData;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.db.CommDao;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.utils.KouActionUtils;
import com.ixverix.read.utils.MyHuoUrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryActivity extends BaseNoSwipActivity {
    private ImageView imgBack;
    private TextView tvJump;
    private WarpLinearLayout layoutCategory;
    private Button btnGo;


    /**
     * Number of boxes currently ticked; the checked-change listener keeps it between 0 and 5, and
     * btnGo reads it to require at least one.
     */
    private int selectCount = 0;
    // Selected category keys, each followed by "|"
    private String selectCatrgory = "";

    /**
     * Shared by imgBack, tvJump and btnGo; onNoDoubleClick tells them apart by comparing the
     * clicked view with each field.
     */
    private MyClickListener listener = new MyClickListener();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_category;
    }

    @Override
    protected void initHolder() {
        imgBack = (ImageView) findViewById(R.id.imgCategoryBack);
        tvJump = (TextView) findViewById(R.id.tvCategoryJump);
        layoutCategory = (WarpLinearLayout) findViewById(R.id.layoutCategorys);
        btnGo = (Button) findViewById(R.id.btnCategoryGo);

    }

    @Override
    protected void initData() {
        // setFlags replaces the paint's whole flag set with only the underline flag.
        tvJump.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Tiles are added in the map's key iteration order; an exception while building one tile
        // is printed, and only that tile is skipped.
        for (final String key : CommData.sortsMap.keySet()) {
            try {
                LinearLayout lly = new LinearLayout(mContext);
                lly.setOrientation(LinearLayout.VERTICAL);
                final CheckBox box = new CheckBox(mContext);
                box.setTag(key);
                // getIdentifier returns 0 when no drawable has this name, and that key then gets
                // no tile, so a category can be selected only if its drawable is packaged.
                int rid = mContext.getResources().getIdentifier("cb_category_" + key, "drawable", mContext.getPackageName());
                if (rid == 0) {
                    continue;
                }
                box.setBackgroundResource(rid);
                // The drawable is set as the background and the default check mark is removed, so
                // the background alone draws the box.
                box.setButtonDrawable(null);
                box.setGravity(Gravity.CENTER_HORIZONTAL);
                box.setPadding(DisplayUtil.dip2px(10), DisplayUtil.dip2px(10), DisplayUtil.dip2px(10),
                        DisplayUtil.dip2px(10));
                lly.addView(box);
                // Square side that fits four tiles per row after reserving 115 dp; e.g. a 1080 px
                // screen with dip2px(115) = 345 gives (1080 - 345) / 4 = 183 px.
                int wi = (CommonData.screenWidth - DisplayUtil.dip2px(115)) / 4;
                LayoutParams elp = new LayoutParams(wi, wi);
                box.setLayoutParams(elp);

                TextView tvBt = new TextView(mContext);
                tvBt.setText(CommData.sortsMap.get(key));
                tvBt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tvBt.setTextColor(mContext.getResources().getColor(R.color.msfont_color));
                tvBt.setGravity(Gravity.CENTER_HORIZONTAL);

                lly.addView(tvBt);

                layoutCategory.addView(lly);

                // The listener captures box, so its tag, the category key, is what gets appended
                // to or removed from selectCatrgory.
                box.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            // A sixth tick is undone. The listener is detached while unchecking so
                            // that this callback does not run its uncheck branch and decrement
                            // selectCount for a tick that was never counted; it is then
                            // reattached.
                            if (selectCount >= 5) {
                                ToastTool.showToast("最多只能选择5个类别！");
                                buttonView.setOnCheckedChangeListener(null);
                                buttonView.setChecked(false);
                                buttonView.setOnCheckedChangeListener(this);
                                return;
                            }else {
                                selectCount++;
                                selectCatrgory += box.getTag().toString() + "|";
                            }
                        } else {
                            // Removes the key together with its trailing "|"; e.g. "3|7|" with key
                            // 7 unticked becomes "3|".
                            selectCount--;
                            selectCatrgory = selectCatrgory.replace(box.getTag().toString() + "|", "");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    protected void bindListener() {
        imgBack.setOnClickListener(listener);
        tvJump.setOnClickListener(listener);
        btnGo.setOnClickListener(listener);

    }

    private class MyClickListener extends NoDoubleViewClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            // Skip path: fetches novels with an empty category filter and goes home without
            // waiting for the response.
            if (v == tvJump) {
                KouActionUtils.getNovelsByZip("", "shelves", 1, 10, "",
                        "", new IOrmHttpCallback() {

                            @Override
                            public void onResponselist(
                                    List<? extends BaseOrmModel> ovl) {
                                // Each returned novel is written as a NovLibModel stamped with the
                                // current time. whereMap is reused, and its articleId entry is
                                // overwritten for each novel, so each createOrUpdateByKeys call
                                // receives only the current novel's id as its key.
                                if (ovl.size() > 0) {
                                    List<NovelModel> novs = new ArrayList<NovelModel>();
                                    novs.addAll((List<? extends NovelModel>) ovl);
                                    final Map<String, Object> whereMap = new HashMap<String, Object>();
                                    for (int i = 0; i < novs.size(); i++) {
                                        NovelModel novel = novs.get(i);
                                        whereMap.put("articleId", novel.articleid);
                                        long time = System.currentTimeMillis();
                                        CommDao.createOrUpdateByKeys(
                                                new NovLibModel(novel, time), whereMap);
                                    }

                                }
                            }
                        });

                goHome();
            } else if (v == btnGo) {
                // selectCount > 0 means selectCatrgory holds at least one "key|", so the substring
                // below always has a character to drop.
                if (selectCount <= 0) {
                    ToastTool.showToast("请至少选择一个类别");
                } else {
                    System.out.println("category :" + selectCatrgory);
                    MissUser user = UserCenter.getCurrentUser();
                    // Drops the trailing "|": "3|7|" becomes "3|7".
                    user.like = selectCatrgory.substring(0, selectCatrgory.length() - 1);
                    MyHuoUrlUtils.editUserInfo(user.like, user.userName, user.nickName,
                            Integer.parseInt(user.sex), user.birthday, user.city, new IHttpCallback() {

                                @Override
                                public void onResponse(Object rs) {
                                }
                            });

                    // The edit request's callback does nothing, so the local user and the stored
                    // preference are updated whatever the server answers.
                    UserCenter.changeUser(user);

                    SharedPreferencesUtil.getInstance().putString("SELECT_CATEGORY", user.like);

                    // Same fetch and store as the skip path, but filtered by the chosen category
                    // keys.
                    KouActionUtils.getNovelsByZip(user.like, "shelves", 1, 10, "",
                            "", new IOrmHttpCallback() {

                                @Override
                                public void onResponselist(
                                        List<? extends BaseOrmModel> ovl) {
                                    if (ovl.size() > 0) {
                                        List<NovelModel> novs = new ArrayList<NovelModel>();
                                        novs.addAll((List<? extends NovelModel>) ovl);
                                        final Map<String, Object> whereMap = new HashMap<String, Object>();
                                        for (int i = 0; i < novs.size(); i++) {
                                            NovelModel novel = novs.get(i);
                                            whereMap.put("articleId", novel.articleid);
                                            long time = System.currentTimeMillis();
                                            CommDao.createOrUpdateByKeys(
                                                    new NovLibModel(novel, time), whereMap);
                                        }

                                    }
                                }
                            });

                    // As on the skip path, navigation does not wait for the fetch callback.
                    goHome();
                }
            } else if (v == imgBack) {
                // UserGetActivity does not finish itself when it starts this screen, so finishing
                // here shows it again.
                finish();
            }
        }

    }

    private void goHome() {
        // Stops HomeActivity from being launched again once this activity is already finishing.
        if (!isFinishing()) {
            Intent in = new Intent(this, HomeActivity.class);
            // NEW_TASK together with CLEAR_TASK empties the task, so Back from HomeActivity does
            // not return to these setup screens.
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(in);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            this.finish();
        }
    }
}
