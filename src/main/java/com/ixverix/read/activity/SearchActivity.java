/*
 * Searches novels, switching between a hot-word mode (tag flow visible, result layout gone, close
 * icon invisible) and a results mode (the reverse). Hot words are fetched remotely and turned into
 * clickable tags. A search starts two requests: one for keyword matches and one for a small
 * popularity list, each filling its own backing list and adapter. The close button, the Search
 * text and tag clicks toggle the modes, and so does clearing the text field. Item clicks index the
 * backing lists by position and open NovelInfoActivity with the chosen model under the "article"
 * extra.
 */
package com.ixverix.read.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.quavatra.base.listener.MyHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.adapter.SearchNovAdapter;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.utils.ChangViewHeightUtils;
import com.ixverix.read.utils.KouActionUtils;
import com.ixverix.read.utils.MyHuoUrlUtils;
import com.ixverix.read.view.FlowLayoutView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 功能描述：搜索
 */

public class SearchActivity extends BaseNoSwipActivity {

    private ImageView imgBack;
    private ImageView imgclos;
    private FlowLayoutView flowLayoutView;
    private EditText searchEditText;
    private MyClickListener listener = new MyClickListener();
    private TextView txtGetHot;
    private TextView txtGoSea;
    private ListView listGetSea;
    /**
     * novelModelLists backs the keyword results and novOtherLists backs the popularity list; the
     * network callbacks refill them, and the item-click handlers read them by position.
     */
    private List<NovelModel> novelModelLists, novOtherLists;
    private ListView listOther;
    private SearchNovAdapter searchNovAdapter, seaOtherAdapter;
    /**
     * Holds only the most recently inflated tag; initEvents captures each tag view itself, so
     * overwriting this field does not rebind earlier tags.
     */
    private TextView textItemView;
    private LinearLayout laySearch;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_yuemin_search;
    }

    @Override
    protected void initHolder() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        flowLayoutView = (FlowLayoutView) findViewById(R.id.flow_view);
        searchEditText = (EditText) findViewById(R.id.search_edit);
        imgclos = (ImageView) findViewById(R.id.search_close);
        txtGoSea = (TextView) findViewById(R.id.txt_sea);
        txtGetHot = (TextView) findViewById(R.id.txt_sea_get);
        listGetSea = (ListView) findViewById(R.id.sea_get_list);
        listOther = (ListView) findViewById(R.id.sea_other_list);
        laySearch = (LinearLayout) findViewById(R.id.lay_search);
        // INVISIBLE keeps the icon's space in the layout while no search has run; visible() shows
        // it again after a search.
        imgclos.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        // Both lists are created before the adapters wrap them.
        novOtherLists=new ArrayList<>();
        novelModelLists = new ArrayList<>();
        setTwoFlowLayout();
        searchNovAdapter = new SearchNovAdapter(mContext,novelModelLists,R.layout.view_novel_list_item);
        listGetSea.setAdapter(searchNovAdapter);

        seaOtherAdapter = new SearchNovAdapter(mContext,novOtherLists,R.layout.view_novel_list_item);
        listOther.setAdapter(seaOtherAdapter);
    }

    @Override
    protected void bindListener() {
        imgBack.setOnClickListener(listener);
        imgclos.setOnClickListener(listener);
        txtGoSea.setOnClickListener(listener);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only emptying the field returns to hot-word mode; typing alone never starts a
                // search, and earlier results stay until Search or a tag is tapped.
                if (searchEditText.getText().toString().equals("")) {
                    flowLayoutView.setVisibility(View.VISIBLE);
                    laySearch.setVisibility(View.GONE);
                    txtGetHot.setText("热门搜索");
                }
            }
        });
        listGetSea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped novel's articlename and the current query text are passed to
                // saveHotWord before the detail screen opens; the popularity list below skips this
                // step.
                NovelModel novelModel = novelModelLists.get(i);
                MyHuoUrlUtils.saveHotWord(novelModel.articlename,searchEditText.getText().toString());
                Intent listvie = new Intent(SearchActivity.this, NovelInfoActivity.class);
                listvie.putExtra("article", novelModel);
                startActivity(listvie);
            }
        });
        listOther.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NovelModel novelModel = novOtherLists.get(i);
                Intent listvie = new Intent(SearchActivity.this, NovelInfoActivity.class);
                listvie.putExtra("article", novelModel);
                startActivity(listvie);
            }
        });
    }

    /**
     * Each returned element becomes one tag through toString(); inflate gets attachToRoot false so
     * that addView adds the tag exactly once. A null or empty response adds no tags.
     */
    private void setTwoFlowLayout() {
        MyHuoUrlUtils.getHotWords(new MyHttpCallback() {
            @Override
            public void onResponselist(List<Object> data) {
                if(data!=null&&data.size()>0){
                    for (int i=0;i<data.size();i++) {
                        textItemView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.lay_txt, flowLayoutView, false);
                        textItemView.setText(data.get(i).toString());
                        initEvents(textItemView);
                        flowLayoutView.addView(textItemView);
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
            } else if (v == imgclos) {
                flowLayoutView.setVisibility(View.VISIBLE);
                laySearch.setVisibility(View.GONE);
                txtGetHot.setText("热门搜索");
                searchEditText.setText("");
                imgclos.setVisibility(View.INVISIBLE);
            } else if (v == txtGoSea) {
                String searchStr = searchEditText.getText().toString();
                // Only the exact empty string is rejected, so a query of " " is still sent.
                if (!"".equals(searchStr)) {
                    kotSearch(searchStr);
                    flowLayoutView.setVisibility(View.GONE);
                    laySearch.setVisibility(View.VISIBLE);
                    txtGetHot.setText("搜索结果");
                    visible(imgclos);
                }

            }
        }
    }

    private void initEvents(final TextView textItem) {
        textItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is non-empty, so the afterTextChanged reset does not fire; setSelection
                // then moves the cursor to the end, so a tag "abc" leaves it at index 3.
                searchEditText.setText(textItem.getText().toString());
                kotSearch(textItem.getText().toString());
                searchEditText.setSelection(searchEditText.length());
                flowLayoutView.setVisibility(View.GONE);
                laySearch.setVisibility(View.VISIBLE);
                txtGetHot.setText("搜索结果");
                visible(imgclos);

            }
        });
    }

    /**
     * The popularity request (page 1, 5 items, no keyword) and the keyword request (page 1, 20
     * items) run independently and may return in either order; each callback touches only its own
     * list, adapter and ListView.
     */
    private void kotSearch(String keyWord) {
        requKouOtherData();
        KouActionUtils.getNovelsByZip("search", 1, 20, "",keyWord, new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> data) {
                // With zero matches the header text "搜索结果" is replaced by the not-found message
                // and the list is emptied, so the adapter is refilled with nothing and the
                // ListView height is recomputed for no rows.
                if (data.size() > 0) {
                    novelModelLists.clear();
                    novelModelLists.addAll((Collection<? extends NovelModel>) data);
                } else {
                    txtGetHot.setText("没有搜索到相关书籍，请确认搜索内容！");
                    novelModelLists.clear();
                }
                // The backing list is updated before this check, so once the activity is finishing
                // only the adapter and view updates are skipped.
                if (isFinishing())
                    return;
                searchNovAdapter.clearNotNotify();
                searchNovAdapter.addAll(novelModelLists);
                // After the adapter is refilled, the ListView's height is set from its rows.
                new ChangViewHeightUtils().setListViewHeightBasedOnChildren(listGetSea);
            }
        });
    }

    private void requKouOtherData() {
        KouActionUtils.getNovelsByZip("popularity", 1, 5, "","", new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> data) {
                // An empty popularity response returns early and leaves the previous list and
                // adapter as they were, whereas an empty keyword search clears its results.
                if (data.size() > 0) {
                    novOtherLists.clear();
                    novOtherLists.addAll((Collection<? extends NovelModel>) data);
                }else{
                    return;
                }
                if (isFinishing())
                    return;
                seaOtherAdapter.clearNotNotify();
                seaOtherAdapter.addAll(novOtherLists);
                new ChangViewHeightUtils().setListViewHeightBasedOnChildren(listOther);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng's resume and pause calls bracket this screen's visible period and must stay
        // paired.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
