/*
 * Lists the stored books in a GridView for batch selection, re-sorting and deletion. initData
 * loads every NovLibModel row, ordered by lastTime or articleName according to the saved libOreder
 * preference, creates one false check per row and binds both to LibUpdateAdapter. isChecks, num
 * and the adapter's data share state: num should equal the number of true entries. Row taps toggle
 * one check, the select-all label toggles all of them, and the order label re-queries the rows,
 * carries the checks over by articleId and saves the new order. Delete asks for confirmation,
 * removes each checked book's progress, chapters, database row and text file, and then finishes.
 */
package com.book.novel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.novel.R;
import com.book.novel.adapter.LibUpdateAdapter;
import com.book.novel.db.CommDao;
import com.book.novel.model.NovLibModel;
import com.book.novel.utils.MiSettManager;
import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.manager.support.Constant;
import com.quavatra.base.manager.support.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibUpdaActivity extends BaseNoSwipActivity {

    private GridView mUpdateGrid;
    private TextView allGet, deleTxt, orederTxt, txtGood;
    private ImageView imgBack;
    private LibUpdateAdapter myLibUpAdapter;
    /**
     * isList chooses the adapter layout and the column count. isTime is true while rows are in
     * lastTime order and is written back to the libOreder preference.
     */
    private Boolean isList, isTime;
    private List<NovLibModel> novLibModels = new ArrayList<>();
    /**
     * Maps a row position in novLibModels to its checked state. The map is filled in initData,
     * one false entry per row, and rebuilt by book on every re-sort.
     */
    private Map<Integer, Boolean> isChecks = new HashMap<>();
    /**
     * Count of checked rows. It is compared with isChecks.size() to colour the select-all label
     * and is shown in the delete prompt.
     */
    private int num = 0;
    private MyClickListener myClickListener = new MyClickListener();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lib_upda;
    }

    @Override
    protected void initViews() {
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
        // Defaults to true, so without a saved preference the rows are ordered by lastTime and the
        // label offers the name order.
        isTime = SharedPreferencesUtil.getInstance().getBoolean("libOreder", true);
        if (isTime) {
            try {
                orederTxt.setText("名称排序");
                // If the query throws, novLibModels keeps its empty initial list and the grid
                // shows nothing.
                novLibModels = CommDao.queryWhere(NovLibModel.class).orderBy("lastTime", false).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            try {
                orederTxt.setText("时间排序");
                novLibModels = CommDao.queryWhere(NovLibModel.class).orderBy("articleName", false).query();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Keys 0 to size-1 match adapter positions. onItemClick and the delete loop unbox
        // isChecks.get(i), so every position needs an entry.
        for (int i = 0; i < novLibModels.size(); i++) {
            isChecks.put(i, false);
        }
        myLibUpAdapter = new LibUpdateAdapter(this, isList);
        myLibUpAdapter.bindData(novLibModels, isChecks);
        if (!isList) {
            // Without isList the grid becomes a single column.
            mUpdateGrid.setNumColumns(1);
        }
        mUpdateGrid.setAdapter(myLibUpAdapter);
    }

    @Override
    protected void bindListeners() {
        imgBack.setOnClickListener(myClickListener);
        txtGood.setOnClickListener(myClickListener);
        allGet.setOnClickListener(myClickListener);
        deleTxt.setOnClickListener(myClickListener);
        orederTxt.setOnClickListener(myClickListener);
        mUpdateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (isChecks.get(i)) {
                    isChecks.put(i, false);
                    myLibUpAdapter.notifyDataSetChanged();
                    // Each tap moves num by one. Example: with 3 rows all checked (num 3),
                    // unchecking one gives num 2, which differs from 3, so the label returns to
                    // bottomNormal.
                    num--;
                    if (num == isChecks.size()) {
                        return;
                    }
                    allGet.setTextColor(ContextCompat.getColor(context, R.color.bottomNormal));
                } else {
                    isChecks.put(i, true);
                    myLibUpAdapter.notifyDataSetChanged();
                    num++;
                    if (num != isChecks.size()) {
                        return;
                    }
                    // Reached only when this tap checked the last unchecked row, so num equals the
                    // row count.
                    allGet.setTextColor(ContextCompat.getColor(context, R.color.bottomClick));
                }
            }
        });
    }

    private void remapChecks(List<NovLibModel> newModels) {
        // Records each current check under its articleId, swaps in the new list, then rebuilds
        // isChecks by position and recounts num. Example: a checked book with articleId 7 that
        // moves from row 0 to row 2 gives {2=true} and num 1; books not in the old list come back
        // unchecked.
        Map<String, Boolean> byId = new HashMap<>();
        for (int i = 0; i < novLibModels.size(); i++) {
            // Boolean.TRUE.equals treats a missing or null entry as unchecked.
            byId.put(String.valueOf(novLibModels.get(i).articleId), Boolean.TRUE.equals(isChecks.get(i)));
        }
        novLibModels = newModels;
        isChecks.clear();
        num = 0;
        for (int i = 0; i < novLibModels.size(); i++) {
            boolean checked = Boolean.TRUE.equals(byId.get(String.valueOf(novLibModels.get(i).articleId)));
            isChecks.put(i, checked);
            if (checked) {
                num++;
            }
        }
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
            if (v == allGet) {
                // If not all rows are checked the tap checks all, otherwise it unchecks all. With
                // no books, num 0 equals size 0, so the uncheck branch runs.
                if (isChecks != null && num != isChecks.size()) {
                    for (int i = 0; i < isChecks.size(); i++) {
                        isChecks.put(i, true);
                        allGet.setTextColor(ContextCompat.getColor(context, R.color.bottomClick));
                    }
                    myLibUpAdapter.notifyDataSetChanged();
                    num = isChecks.size();
                } else if (isChecks != null && num == isChecks.size()) {
                    for (int i = 0; i < isChecks.size(); i++) {
                        isChecks.put(i, false);
                        allGet.setTextColor(ContextCompat.getColor(context, R.color.bottomNormal));
                    }
                    myLibUpAdapter.notifyDataSetChanged();
                    num = 0;
                }
            }
            if (v == deleTxt) {
                // Does nothing unless at least one book is checked.
                if (num != 0) {
                    AlertDialog.Builder m_Builder = new AlertDialog.Builder(context, 5);
                    m_Builder.setTitle("删除");
                    m_Builder.setMessage("是否将这" + num + "本书从书架删除？");
                    m_Builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Walks every row and, for each checked one, clears progress and
                            // chapters through MiSettManager, deletes the database row and deletes
                            // the file at Constant.PATH_TXT plus articleId, ignoring file errors.
                            // The activity then finishes without refreshing the grid.
                            for (int i = 0; i < novLibModels.size(); i++) {
                                if (isChecks.get(i)) {
                                    MiSettManager.getInstance().removeReadProgress(novLibModels.get(i).articleId);
                                    MiSettManager.getInstance().clearChapters(novLibModels.get(i).articleId);
                                    CommDao.deleteModel(novLibModels.get(i));
                                    try {
                                        FileUtils.deleteFile(new File(Constant.PATH_TXT + novLibModels.get(i).articleId));
                                    } catch (Exception e) {
                                    }

                                }
                            }
                            finish();
                        }
                    });
                    m_Builder.setNegativeButton("不了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    // Only the two buttons close the dialog.
                    m_Builder.setCancelable(false);
                    AlertDialog dialog = m_Builder.create();
                    dialog.show();
                }
            }
            if (v == orederTxt) {
                // isTime true means the rows are currently in lastTime order, so this branch
                // switches to articleName order.
                if (isTime) {
                    try {
                        // Checks follow their books to the new row positions after a re-sort. If
                        // the query fails, the old list stays, but the label and flag still flip.
                        remapChecks(CommDao.queryWhere(NovLibModel.class).orderBy("articleName", false).query());
                        // bindData runs again because remapChecks replaced novLibModels with a new
                        // list object.
                        myLibUpAdapter.bindData(novLibModels, isChecks);
                        myLibUpAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    orederTxt.setText("时间排序");
                    isTime = false;
                } else {
                    try {
                        remapChecks(CommDao.queryWhere(NovLibModel.class).orderBy("lastTime", false).query());
                        myLibUpAdapter.bindData(novLibModels, isChecks);
                        myLibUpAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    orederTxt.setText("名称排序");
                    isTime = true;
                }
                // Saved so that initData opens with this order next time.
                SharedPreferencesUtil.getInstance().putBoolean("libOreder", isTime);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);           // 友盟统计
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);           // 友盟统计
    }

}
