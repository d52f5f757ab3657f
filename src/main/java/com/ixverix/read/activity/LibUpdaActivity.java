/*
 * Shows the shelf's saved books as a multi-select grid where the user can check books, check or
 * clear all of them, delete the checked ones and switch between time order and name order.
 * initData loads the rows from CommDao in the order stored under the "libOreder" preference. It
 * hands the list and a position-keyed check map to LibUpdateAdapter. Both click handlers change
 * that shared map and the counter num, then ask the adapter to redraw. Deleting removes each
 * checked book's records and cached text and closes the screen, while re-sorting re-queries and
 * carries checks over by articleId.
 */
package com.ixverix.read.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.manager.support.Constant;
import com.quavatra.base.manager.support.FileUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.adapter.LibUpdateAdapter;
import com.ixverix.read.db.CommDao;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.utils.MiSettManager;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibUpdaActivity extends BaseNoSwipActivity {

    private ImageView imgBack;
    private TextView txtGood, allGet, deleTxt,orederTxt;
    private GridView mUpdateGrid;
    private LibUpdateAdapter myLibUpAdapter;
    private List<NovLibModel> novLibModels = new ArrayList<>();
    /**
     * Read from the "isList" intent extra with a default of false; false makes initData switch the
     * grid to a single column.
     */
    private Boolean isList;
    /**
     * True while the list is in lastTime order; written back to the "libOreder" preference after
     * each toggle so the next opening keeps the same order.
     */
    private Boolean isTime;
    /**
     * Check state is keyed by grid position from 0 to size-1, not by book; it is filled in
     * initData and rebuilt on a re-sort so each check follows its book.
     */
    private Map<Integer, Boolean> isChecks = new HashMap<>();
    /**
     * Count of true entries in isChecks, kept in step by every toggle, select-all and clear-all so
     * it can be compared with isChecks.size() without counting; the delete prompt also shows it.
     */
    private int num = 0;

    /**
     * One instance serves all five buttons, which onNoDoubleClick tells apart by comparing the
     * view reference.
     */
    private MyClickListener myClickListener = new MyClickListener();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lib_upda;
    }

    @Override
    protected void initHolder() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        txtGood = (TextView) findViewById(R.id.txt_good);
        allGet = (TextView) findViewById(R.id.txt_upd_all);
        deleTxt = (TextView) findViewById(R.id.txt_delete);
        orederTxt = (TextView) findViewById(R.id.txt_time_order);
        mUpdateGrid = (GridView) findViewById(R.id.list_update);
    }

    @Override
    protected void initData() {
        isList = getIntent().getBooleanExtra("isList", false);
        isTime=SharedPreferencesUtil.getInstance().getBoolean("libOreder", true);
        // The label names the order a tap switches to, so time order shows "名称排序" and name order
        // shows "时间排序". If the query throws, novLibModels keeps its empty initial list and the
        // grid stays empty.
        if(isTime){

            try {
                    orederTxt.setText("名称排序");
                novLibModels = CommDao.queryWhere(NovLibModel.class).orderBy("lastTime",false).query();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }else {

                try {
                    orederTxt.setText("时间排序");
                    novLibModels = CommDao.queryWhere(NovLibModel.class).orderBy("articleName",false).query();
                } catch (Exception e) {
                    e.printStackTrace();
                }

        }



        // Every book starts unchecked, which matches num starting at 0.
        for (int i = 0; i < novLibModels.size(); i++) {
            isChecks.put(i, false);
        }
        myLibUpAdapter = new LibUpdateAdapter(LibUpdaActivity.this, isList);
        myLibUpAdapter.bindData(novLibModels, isChecks);
        if (!isList) {
            mUpdateGrid.setNumColumns(1);
        }
        mUpdateGrid.setAdapter(myLibUpAdapter);
    }

    @Override
    protected void bindListener() {
        imgBack.setOnClickListener(myClickListener);
        txtGood.setOnClickListener(myClickListener);
        allGet.setOnClickListener(myClickListener);
        deleTxt.setOnClickListener(myClickListener);
        orederTxt.setOnClickListener(myClickListener);
        mUpdateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap flips that position's flag and moves num by one. Example: with 3 books
                // and 2 checked, checking the third makes num 3, equal to the map size, so the
                // select-all label takes the msbottomClick colour; unchecking any one drops it
                // back to msbottomNormal.
                if (isChecks.get(position)) {
                    isChecks.put(position, false);
                    myLibUpAdapter.notifyDataSetChanged();
                    num--;
                    if (num != isChecks.size()) {
                        allGet.setTextColor(ContextCompat.getColor(mContext,R.color.msbottomNormal));
                    }
                } else {
                    isChecks.put(position, true);
                    myLibUpAdapter.notifyDataSetChanged();
                    num++;
                    if (num == isChecks.size()) {
                        allGet.setTextColor(ContextCompat.getColor(mContext,R.color.msbottomClick));
                    }
                }
            }
        });
    }

    private class MyClickListener extends NoDoubleViewClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            if (v == imgBack) {
                finish();
            }
            if (v == txtGood) {
                finish();
            }
            // Works as a toggle: when not every book is checked it checks all and sets num to the
            // size, and when all are checked it clears all and sets num to 0. With an empty shelf
            // num and size are both 0, so the second branch runs but its loop does nothing.
            if (v == allGet) {
                if (isChecks != null && num != isChecks.size()) {
                    for (int i = 0; i < isChecks.size(); i++) {
                        isChecks.put(i, true);
                        allGet.setTextColor(ContextCompat.getColor(mContext,R.color.msbottomClick));
                    }
                    myLibUpAdapter.notifyDataSetChanged();
                    num = isChecks.size();
                } else if (isChecks != null && num == isChecks.size()) {
                    for (int i = 0; i < isChecks.size(); i++) {
                        isChecks.put(i, false);
                        allGet.setTextColor(ContextCompat.getColor(mContext,R.color.msbottomNormal));
                    }
                    myLibUpAdapter.notifyDataSetChanged();
                    num = 0;
                }
            }
            if (v == deleTxt) {
                // Nothing happens while no book is checked.
                if (num != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, 5);
                    //该方法设置标题的内容
                    builder.setTitle("删除");
                    //该方法设置提示信息
                    builder.setMessage("是否将这" + num + "本书从书架删除？");
                    //确定按钮
                    builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Walks positions in the current display order, so isChecks must line
                            // up with novLibModels here, which remapChecks keeps true after a
                            // re-sort.
                            for (int i = 0; i < novLibModels.size(); i++) {
                                if (isChecks.get(i)) {
                                    //删除进度管理类中的阅读记录
                                    MiSettManager.getInstance().removeReadProgress(novLibModels.get(i).articleId);
                                    //删除章节缓存记录
                                    MiSettManager.getInstance().clearChapters(novLibModels.get(i).articleId);

                                    CommDao.deleteModel(novLibModels.get(i));

                                    //删除缓存的文本
                                    try {
                                        FileUtils.deleteFile(new File(Constant.PATH_TXT + novLibModels.get(i).articleId));
                                    }catch (Exception e){

                                    }

                                }
                            }
                            // The grid is not rebound after deleting; closing the screen ends the
                            // selection.
                            finish();
                        }
                    });
                    //取消按钮，如果不需要直接不设置即可
                    builder.setNegativeButton("不了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    //参数都设置完成了，创建并显示出来
                    builder.setCancelable(false);
                    builder.create().show();
                }
            }
            if (v == orederTxt) {
               // remapChecks has to run before novLibModels is replaced, because it reads the old
               // order to learn which articleIds were checked.
               if(isTime){
                   try {
                       novLibModels = remapChecks(CommDao.queryWhere(NovLibModel.class).orderBy("articleName",false).query());
                       myLibUpAdapter.bindData(novLibModels, isChecks);
                       myLibUpAdapter.notifyDataSetChanged();
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
                   orederTxt.setText("时间排序");
                   isTime=false;
               }else {
                   try {
                       novLibModels = remapChecks(CommDao.queryWhere(NovLibModel.class).orderBy("lastTime",false).query());
                       myLibUpAdapter.bindData(novLibModels, isChecks);
                       myLibUpAdapter.notifyDataSetChanged();
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
                   orederTxt.setText("名称排序");
                   isTime=true;
               }
                // Saved after either branch so initData opens in the same order next time.
                SharedPreferencesUtil.getInstance().putBoolean("libOreder", isTime);
            }
        }
    }

    /**
     * Moves check flags from old positions to new ones by articleId. Example: old order [A, B, C]
     * with B checked gives checkedIds [B]; for new order [C, B, A], position 1 becomes true and
     * positions 0 and 2 false. num is left alone because the same books stay checked.
     */
    private List<NovLibModel> remapChecks(List<NovLibModel> sorted) {
        List<String> checkedIds = new ArrayList<>();
        for (int i = 0; i < novLibModels.size(); i++) {
            if (Boolean.TRUE.equals(isChecks.get(i))) {
                checkedIds.add(novLibModels.get(i).articleId);
            }
        }
        for (int i = 0; i < sorted.size(); i++) {
            isChecks.put(i, checkedIds.contains(sorted.get(i).articleId));
        }
        return sorted;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the analytics page session that onPause closes; the two calls must stay paired.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
