/*
 * Shows one of two history lists for the current user in a single ListView: ticket records when
 * the launching intent's "isTask" extra is true, and payment records otherwise. initData reads the
 * flag, installs an adapter that checks the flag on every call to pick its backing list, and then
 * starts the matching request. The request's callback refills that list and notifies the adapter.
 * The adapter must be set before the request starts, because the callback reaches it through
 * hislist.getAdapter(). Both modes use TaskModel rows; only the heading and the unit suffix
 * differ.
 */
package com.ixverix.read.acthis;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.listener.MyHttpCallback;
import com.ixverix.read.R;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.utils.MyHuoUrlUtils;
import com.ixverix.read.welfare.TaskModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :书券记录 / 充值记录
 */
public class ActHistoryActivity extends BaseNoSwipActivity {

    private ListView hislist;
    /**
     * Backing list for ticket mode; it stays null in payment mode.
     */
    private List<TaskModel> taskhisList;
    /**
     * Backing list for payment mode; it stays null in ticket mode.
     */
    private List<TaskModel> actList;
    /**
     * Mode flag read once from the intent; every adapter method and the request branch read it, so
     * it must be set before the adapter is attached.
     */
    private Boolean task;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_novel_popularity;
    }

    @Override
    protected void initHolder() {
        hislist = (ListView) findViewById(R.id.novel_popularity_listview);
    }

    @Override
    protected void initData() {
        // Defaults to false, so a launch without the extra shows payment records.
        task = getIntent().getBooleanExtra("isTask",false);
        MissUser currentUser = UserCenter.getCurrentUser();
        hislist.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                if (task){
                    // The null check covers the window before the list is created further down,
                    // and the unused list in the other mode.
                    return taskhisList != null ? taskhisList.size() : 0;
                }else {
                    return actList != null ? actList.size() : 0;
                }
            }

            @Override
            public Object getItem(int i) {
                if (task){
                    // No null check is needed here, since positions are only requested below
                    // getCount, which is 0 while the list is null.
                    return taskhisList.get(i);
                }else
                    return actList.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup viewGroup) {

                ViewHolder viewHolder = null;
                View view = convertView;
                // Rows are recycled: a row is inflated and its three TextViews are cached in its
                // tag only when convertView is null; otherwise the cached holder is reused.
                if (view == null) {
                    viewHolder = new ViewHolder();
                    view = LayoutInflater.from(mContext).inflate(R.layout.his_task_item, null);
                    viewHolder.taskName = (TextView) view.findViewById(R.id.task_name);
                    viewHolder.taskDes = (TextView) view.findViewById(R.id.task_des);
                    viewHolder.getTickets = (TextView) view.findViewById(R.id.get_tickets);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                if (task){
                    viewHolder.taskName.setText(taskhisList.get(i).taskname);
                    viewHolder.taskDes.setText(taskhisList.get(i).taskdes);
                    // For example, tickets 5 gives "+5书券" of length 4, so the span covers 0..2 and
                    // colours "+5" while the two-character unit keeps the default colour.
                    SpannableString spannableString = new SpannableString("+" +taskhisList.get(i).tickets + "书券");
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#e56157")), 0, spannableString.length() - 2, 33);
                    viewHolder.getTickets.setText(spannableString);
                }else {
                    viewHolder.taskName.setText(actList.get(i).taskname);
                    viewHolder.taskDes.setText(actList.get(i).taskdes);
                    SpannableString spannableString = new SpannableString("+" +actList.get(i).tickets + "元");
                    // For example, "+12元" has length 4, so the span covers 0..3 and colours "+12",
                    // leaving only the one-character unit uncoloured.
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#e56157")), 0, spannableString.length() - 1, 33);
                    viewHolder.getTickets.setText(spannableString);
                }
                return view;
            }

            class ViewHolder {
                TextView taskName;
                TextView taskDes;
                TextView getTickets;
            }
        });

         if (task){
             ((TextView) findViewById(R.id.tvTitNovel)).setText("书券记录");
             // The list is created before the request so that the callback has a list to fill.
             taskhisList = new ArrayList<>();
             MyHuoUrlUtils.getUserTasks(currentUser.userName, new MyHttpCallback() {
                 @Override
                 public void onResponselist(List<Object> obj) {
                     // An empty response leaves the current rows as they are; otherwise the list
                     // is cleared before the refill so that repeated responses do not duplicate
                     // rows.
                     if (obj.size() > 0) {
                         if (taskhisList != null) {
                             taskhisList.clear();
                         }
                         for (int i = 0; i < obj.size(); i++) {
                             // Each element is cast to TaskModel; an element of another type would
                             // throw ClassCastException.
                             TaskModel item = (TaskModel) obj.get(i);
                             taskhisList.add(item);
                         }
                         ((BaseAdapter) hislist.getAdapter()).notifyDataSetChanged();
                     }
                 }
             });
         }else {
             ((TextView) findViewById(R.id.tvTitNovel)).setText("充值记录");
             actList = new ArrayList<>();
             MyHuoUrlUtils.payRecords(currentUser.userName, new MyHttpCallback() {
                 @Override
                 public void onResponselist(List<Object> obj) {
                     // Same handling as the ticket branch: an empty response keeps the rows, and
                     // otherwise the list is cleared, refilled and the adapter notified.
                     if (obj.size() > 0) {
                         if (actList != null) {
                             actList.clear();
                         }
                         for (int i = 0; i < obj.size(); i++) {
                             TaskModel item = (TaskModel) obj.get(i);
                             actList.add(item);
                         }
                         ((BaseAdapter) hislist.getAdapter()).notifyDataSetChanged();
                     }
                 }
             });
         }

    }

    @Override
    protected void bindListener() {
        // The back arrow closes this screen.
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout)).setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    // Pull-to-refresh only clears the spinner; neither list is requested again
                    // here.
                    @Override
                    public void onRefresh() {
                        ((SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout)).setRefreshing(false);

                    }
                }
        );
    }

}
