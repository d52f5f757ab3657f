/*
 * Searches novels and shows the results. Hot words from MyHuoUrlUtils fill a flow layout of
 * tappable tags. A tag tap or the search button runs kotSearch, which asks for up to 20 matches
 * and also refreshes a five-item popularity list. Each callback copies its response into
 * novelModelLists or novOtherLists, refills the matching SearchNovAdapter built in initData, and
 * resizes its ListView to fit every row. The screen switches between a hot-words state and a
 * results state by changing visibilities and the text of txtGetHot and txtGoSea. That button text
 * also decides what the next click does. When a search finds nothing, an advertisement stored as
 * JSON in shared preferences is shown instead.
 */
package com.book.novel.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.book.novel.R;
import com.book.novel.adapter.SearchNovAdapter;
import com.book.novel.model.NovelModel;
import com.book.novel.utils.ChangViewHeightUtils;
import com.book.novel.utils.KouActionUtils;
import com.book.novel.utils.MyHuoUrlUtils;
import com.book.novel.view.FlowLayoutView;
import com.bumptech.glide.Glide;
import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.quavatra.base.listener.MyHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.util.ToastTool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class SearchActivity extends BaseNoSwipActivity{

    private EditText searchEditText;
    private TextView txtGoSea;
    /**
     * Reassigned for every inflated hot-word tag, so it only ever holds the last one.
     */
    private TextView textItemView;
    private ListView listOther;
    private TextView txtGetHot;
    private ListView listGetSea;
    private ImageView imgBack;
    private FlowLayoutView flowLayoutView;
    private LinearLayout laySearch;
    private MyClickListener listener = new MyClickListener();
    /**
     * Backs searchNovAdapter and is indexed by the result click handler. The two must stay in the
     * same order.
     */
    private List<NovelModel> novelModelLists;
    private List<NovelModel> novOtherLists;
    private SearchNovAdapter searchNovAdapter;
    private SearchNovAdapter seaOtherAdapter;
    private RelativeLayout layoutAd;
    private ImageView imgAd;
    private TextView tvAdTitle;
    private TextView tvAdContent;

    /**
     * Turns a hot-word tag into a submitted search. It fills the box, runs kotSearch and switches
     * to the results state. The button text becomes "取消" (cancel), so the next click on it clears
     * the box.
     */
    private void initEvents(final TextView  textView) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The word is read from the final parameter rather than the textItemView field, so
                // each tag searches its own word.
                searchEditText.setText(textView.getText().toString());
                kotSearch(textView.getText().toString());
                // Places the cursor after the inserted word.
                searchEditText.setSelection(searchEditText.length());
                flowLayoutView.setVisibility(View.GONE);
                laySearch.setVisibility(View.VISIBLE);
                txtGetHot.setText("搜索结果");
                txtGoSea.setText("取消");
            }
        });
    }

    /**
     * Starts two separate requests. Their callbacks can finish in either order. Only this one
     * changes the ad and txtGetHot.
     */
    private void kotSearch(String searchKey) {
        requKouOtherData();
        // Asks for the "search" list, page 1, up to 20 items, filtered by searchKey.
        KouActionUtils.getNovelsByZip("search", 1, 20, "", searchKey, new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> list) {
                // On a hit the ad is hidden and the old results are replaced. txtGetHot keeps the
                // text the caller already set.
                if (list.size()> 0){
                    layoutAd.setVisibility(View.GONE);
                    novelModelLists.clear();
                    // This unchecked cast assumes the response holds NovelModel items.
                    novelModelLists.addAll((Collection<? extends NovelModel>) list);
                }
                else{
                    // No matches: the header shows a not-found message and the old results are
                    // cleared, so stale books don't stay listed.
                    txtGetHot.setText("没有搜索到相关书籍，请确认搜索内容！");
                    novelModelLists.clear();
                    // Expects a JSON object with icon, name, des and package keys. A missing key
                    // or bad JSON throws, the catch below handles it, and the lines up to
                    // setVisibility are skipped.
                    String searchAd = SharedPreferencesUtil.getInstance().getString("search_ad");
                    if (!TextUtils.isEmpty(searchAd)){
                        try {
                            final JSONObject jsonObject = new JSONObject(searchAd);
                            Glide.with((Context) context).load(jsonObject.getString("icon")).into(imgAd);
                            tvAdTitle.setText(Html.fromHtml(jsonObject.getString("name")));
                            tvAdContent.setText(Html.fromHtml(jsonObject.getString("des")));
                            layoutAd.setOnClickListener(new NoDoubleViewClickListener() {
                                @Override
                                public void onNoDoubleClick(View v) {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // Opens the store page of the advertised package through a
                                        // market: URI. If no activity can handle it, a toast says
                                        // no app market is installed.
                                        intent.setData(Uri.parse("market://details?id="+jsonObject.getString("package")));
                                        context.startActivity(intent);
                                    }catch (Exception e){
                                        ToastTool.showToast("您的手机上没有安装Android应用市场");
                                        e.printStackTrace();
                                    }
                                }
                            });
                            layoutAd.setVisibility(View.VISIBLE);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                // The network reply can arrive after the activity has started finishing. In that
                // case the lists are still updated but the views are left alone.
                if (!isFinishing()){
                    searchNovAdapter.clearNotNotify();
                    searchNovAdapter.addAll(novelModelLists);
                    // The ListView is given the summed height of its rows, so every row is laid
                    // out at once.
                    ChangViewHeightUtils changViewHeightUtils = new ChangViewHeightUtils();
                    changViewHeightUtils.setListViewHeightBasedOnChildren(listGetSea);
                }
            }
        });
    }

    /**
     * Fetches the "popularity" list, page 1, at most 5 items, with no keyword. An empty reply
     * keeps the previous entries, unlike kotSearch.
     */
    private void requKouOtherData() {
        KouActionUtils.getNovelsByZip("popularity", 1, 5, "", "", new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> list) {
                if (list.size()> 0){
                    novOtherLists.clear();
                    novOtherLists.addAll((Collection<? extends NovelModel>) list);
                }
                if (!isFinishing()){
                    seaOtherAdapter.clearNotNotify();
                    seaOtherAdapter.addAll(novOtherLists);
                    ChangViewHeightUtils changViewHeightUtils = new ChangViewHeightUtils();
                    changViewHeightUtils.setListViewHeightBasedOnChildren(listOther);
                }
            }
        });
    }

    /**
     * Runs once from initData. It inflates one lay_txt TextView per hot word and adds it to the
     * flow layout. A null or empty reply adds no tags.
     */
    private void setTwoFlowLayout() {
        MyHuoUrlUtils.getHotWords(new MyHttpCallback() {
            @Override
            public void onResponselist(List<Object> list) {
                if (list!= null && list.size()> 0){
                    for (int i = 0; i< list.size(); i++) {
                        // The flow layout is passed as parent but not attached to, so the tag gets
                        // its layout params. addView below then attaches it.
                        textItemView = (TextView) LayoutInflater.from(context).inflate(R.layout.lay_txt, flowLayoutView, false);
                        textItemView.setText(list.get(i).toString());

                        initEvents(textItemView);

                        flowLayoutView.addView(textItemView);
                    }
                }

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        flowLayoutView = (FlowLayoutView) findViewById(R.id.flow_view);
        searchEditText = (EditText) findViewById(R.id.search_edit);
        txtGoSea = (TextView) findViewById(R.id.txt_sea);
        txtGetHot = (TextView) findViewById(R.id.txt_sea_get);
        listGetSea = (ListView) findViewById(R.id.sea_get_list);
        listOther = (ListView) findViewById(R.id.sea_other_list);
        laySearch = (LinearLayout) findViewById(R.id.lay_search);
        layoutAd = (RelativeLayout) findViewById(R.id.layoutAd);
        imgAd = (ImageView) findViewById(R.id.imgAd);
        tvAdTitle = (TextView) findViewById(R.id.tvAdTitle);
        tvAdContent = (TextView) findViewById(R.id.tvAdContent);
    }

    @Override
    protected void initData() {
        // Both lists must exist before the adapters are built over them and before any callback
        // adds to them.
        novOtherLists = new ArrayList<>();
        novelModelLists = new ArrayList<>();
        setTwoFlowLayout();
        searchNovAdapter = new SearchNovAdapter(context,novelModelLists,R.layout.view_novel_list_item);
        listGetSea.setAdapter(searchNovAdapter);
        seaOtherAdapter = new SearchNovAdapter(context,novOtherLists,R.layout.view_novel_list_item);
        listOther.setAdapter(seaOtherAdapter);
    }

    @Override
    protected void bindListener() {
        imgBack.setOnClickListener(listener);
        txtGoSea.setOnClickListener(listener);
        // Only afterTextChanged acts. Non-empty edits never start a search. Once the box is empty,
        // whether typed away or cleared by cancel, the screen returns to the hot-words state and
        // the ad is hidden.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(searchEditText.getText().toString())){
                    flowLayoutView.setVisibility(View.VISIBLE);
                    layoutAd.setVisibility(View.GONE);
                    laySearch.setVisibility(View.GONE);
                    txtGetHot.setText("热门搜索");
                    txtGoSea.setText("搜索");
                }
            }
        });
        listGetSea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into novelModelLists. This relies on the adapter showing
                // that list in the same order.
                NovelModel model = novelModelLists.get(position);
                // Records the chosen book's name together with the query typed for it.
                MyHuoUrlUtils.saveHotWord(model.articlename,searchEditText.getText().toString());
                Intent intent = new Intent(SearchActivity.this,NovelInfoActivity.class);
                // The model travels as an intent extra under the key "article", which
                // NovelInfoActivity is expected to read.
                intent.putExtra("article",model);
                startActivity(intent);
            }
        });
        listOther.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NovelModel model = novOtherLists.get(position);
                Intent intent = new Intent(SearchActivity.this,NovelInfoActivity.class);
                intent.putExtra("article",model);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private class MyClickListener extends NoDoubleViewClickListener{

        @Override
        public void onNoDoubleClick(View v) {
            // The txtGoSea branches below also require v to be txtGoSea, so a back click runs
            // nothing after finish.
            if (v == imgBack){
                finish();
            }
            // "取消" means results are showing. Clearing the text fires the TextWatcher, which
            // restores the hot-words state.
            if (v == txtGoSea && txtGoSea.getText().equals("取消")){
                searchEditText.setText("");
                txtGoSea.setText("搜索");
            }
            else if (v == txtGoSea && txtGoSea.getText().equals("搜索")){
                String searchKey = searchEditText.getText().toString();
                // An empty query returns to the hot-words state instead of sending a request.
                if (!TextUtils.isEmpty(searchKey)){
                    kotSearch(searchKey);
                    flowLayoutView.setVisibility(View.GONE);
                    laySearch.setVisibility(View.VISIBLE);
                    txtGetHot.setText("搜索结果");
                    txtGoSea.setText("取消");
                }
                else{
                    flowLayoutView.setVisibility(View.VISIBLE);
                    laySearch.setVisibility(View.GONE);
                    txtGetHot.setText("热门搜索");
                    txtGoSea.setText("搜索");
                }
            }
        }
    }
}
