/*
 * Runs the shop search screen, where keywords come from a text field, from fixed hot-keyword chips
 * or from stored history chips. Every path ends in doSearch, which trims and checks the keyword,
 * hides the keyboard, records it in history, redraws the history chips and opens
 * SearchDetailActivity with the URL-encoded keyword. History is one comma-joined string kept
 * through BookUtil under "search_history". initData must run before bindListener, because the
 * listeners use the InputMethodManager it fetches.
 */
package com.quavatra.base.shopping.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.base.R;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.shopping.ui.WarpLinearLayout;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.BookUtil;
import com.quavatra.base.util.ToastTool;

public class ShopSearchActivity extends BaseSwipeBackActivity {

    private Context mContext;
    private ImageView imgSearchBack;
    private EditText etSearch;
    private RelativeLayout layoutSearch;
    private WarpLinearLayout layoutHot;
    private TextView tvSearch;
    private WarpLinearLayout layoutHistorySearch;
    private LinearLayout layoutHistory;
    private LinearLayout layoutHistoryDelete;
    private InputMethodManager imm;
    /**
     * Fixed keywords that initData turns into tappable chips in layoutHot.
     */
    private String[] hotSearch = new String[]{"女装", "电热毯", "面膜", "棉拖鞋", "取暖器", "护手霜", "小白鞋",
            "睡衣", "冬被", "保暖内衣", "羽绒服", "袜子", "保温杯", "毛衣"};
    private MyClickListener listener = new MyClickListener();

    private void doSearch() {
        // Trimmed, so input of only spaces counts as empty and shows a toast instead of searching.
        String key = etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            ToastTool.showToast("请输入搜索关键词");
        } else {
            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
            // History is saved and redrawn before the detail screen opens, so the new keyword is
            // already listed when the user returns.
            addIntoSearchHistory(key);
            showHistory();
            Intent in = new Intent(mContext, SearchDetailActivity.class);
            // Uri.encode escapes spaces and non-ASCII text before the keyword is appended to the
            // query string.
            in.putExtra("search_detail_url", "http://www.5xing.shop/index.php?r=index/search&kw=" + Uri.encode(key));
            mContext.startActivity(in);
        }
    }

    /**
     * Puts the keyword at the front of the stored history, keeping at most 10 entries.
     */
    private void addIntoSearchHistory(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Entries are stored newest first; with no stored history, the key alone is saved below.
        String str = BookUtil.getValue("search_history");
        if (!TextUtils.isEmpty(str)) {
            String str2 = "";
            String[] temp = str.split(",");
            // Under ten entries, a keyword already stored returns with no change; otherwise it is
            // prepended, so "a,b" plus "c" gives "c,a,b".
            if (temp.length < 10) {
                for (int i = 0; i < temp.length; i++) {
                    if (temp[i].equals(key)) {
                        return;
                    }
                }
                str2 = "," + str;
                key = key + str2;
            } else {
                // With ten or more entries, the loop walks from the second-to-last entry back to
                // the first and rebuilds ",t0,...,t8", dropping the oldest; ten entries t0..t9
                // plus k give "k,t0,...,t8". The dropped entry is never compared with the key.
                for (int i = temp.length - 2; i >= 0; i--) {
                    if (temp[i].equals(key)) {
                        return;
                    }
                    str2 = temp[i] + str2;
                    str2 = "," + str2;
                }
                key = key + str2;
            }
        }
        BookUtil.saveValue("search_history", key);
    }

    private void bindListener() {
        imgSearchBack.setOnClickListener(listener);
        tvSearch.setOnClickListener(listener);
        layoutHistoryDelete.setOnClickListener(listener);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden on any editor action, while a hardware Enter searches
                // only on key-up, so one press runs one search.
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                // a soft keyboard action key delivers no key event
                if (event == null || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP)) {
                    doSearch();
                }
                // Always returns true, so the field's default editor-action handling never runs.
                return true;
            }
        });
    }

    private class MyClickListener extends NoDoubleViewClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            if (v == imgSearchBack) {
                onBackPressed();
            } else if (v == tvSearch) {
                doSearch();
            } else if (v == layoutHistoryDelete) {
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                // Clearing stores an empty string, and showHistory then hides the whole history
                // section.
                BookUtil.saveValue("search_history", "");
                showHistory();
            }
        }
    }

    private void initData() {
        // imm is fetched here, before bindListener attaches the listeners that use it to hide the
        // keyboard.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        for (int i = 0; i < hotSearch.length; i++) {
            final String key = hotSearch[i];
            // Inflated without a parent; addView attaches the chip to layoutHot.
            TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.view_search_item,
                    null);
            tv.setText(key);
            layoutHot.addView(tv);
            tv.setOnClickListener(new NoDoubleViewClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Tapping a chip fills the field, puts the cursor at the end and runs the same
                    // doSearch path as the search button.
                    etSearch.setText(key);
                    etSearch.setSelection(key.length());
                    doSearch();
                }
            });
        }
        showHistory();
    }

    private void initHolder() {
        imgSearchBack = (ImageView) findViewById(R.id.imgSearchBack);
        layoutSearch = (RelativeLayout) findViewById(R.id.layoutSearch);
        layoutHot = (WarpLinearLayout) findViewById(R.id.layoutHot);
        layoutHistorySearch = (WarpLinearLayout) findViewById(R.id.layoutHistorySearch);
        layoutHistory = (LinearLayout) findViewById(R.id.layoutHistory);
        layoutHistoryDelete = (LinearLayout) findViewById(R.id.layoutHistoryDelete);
        tvSearch = (TextView) findViewById(R.id.tvSearch);
        etSearch = (EditText) findViewById(R.id.etSearch);
    }

    private void showHistory() {
        String str = BookUtil.getValue("search_history");
        // Cleared first, so each call redraws the chips from storage instead of adding duplicates.
        layoutHistorySearch.removeAllViews();
        if (!TextUtils.isEmpty(str)) {
            layoutHistory.setVisibility(View.VISIBLE);
            layoutHistoryDelete.setVisibility(View.VISIBLE);
            // Chips follow the stored order, newest keyword first.
            String[] temp = str.split(",");
            for (int i = 0; i < temp.length; i++) {
                final String key = temp[i];
                TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.view_search_item,
                        null);
                tv.setText(temp[i]);
                layoutHistorySearch.addView(tv);
                tv.setOnClickListener(new NoDoubleViewClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        etSearch.setText(key);
                        etSearch.setSelection(key.length());
                        doSearch();
                    }
                });
            }
        } else {
            layoutHistory.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_search);
        // The views must be found before initData inflates chips into them and before bindListener
        // attaches listeners to them.
        initHolder();
        initData();
        bindListener();
    }
}
