/*
 * Shows one answer under its question, with the author's avatar and nickname and a like row.
 * onCreate reads both BaseModels from the intent, reports a view of the answer to AnswerServer,
 * and renders both texts through WriteDiaryPicHelper. It then disables the like row when
 * AnswerTool already holds a value for this answer. setLikeClickable switches that row between its
 * normal and liked look, and a like click reports to AnswerServer before disabling the row.
 */
package com.quavatra.base.answer;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.Tool.ForumUserCenter;
import com.quavatra.Tool.ImageOption;
import com.quavatra.Tool.WriteDiaryPicHelper;
import com.quavatra.base.R;
import com.quavatra.base.answer.model.BaseModel;
import com.quavatra.base.answer.network.AnswerServer;
import com.quavatra.base.answer.tool.AnswerTool;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.DisplayUtil;
import com.quavatra.base.util.SelectorHelp;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AnswerDetailActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    private BaseModel answerModel, questionModel;
    private ImageView imgBack;
    private TextView title_question, content, like;
    private ImageView userIcon;
    private TextView userName;
    private RelativeLayout likeLayout, answerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are required: a missing bundle throws here, and a missing answer leaves a
        // null model that throws on objectId just below.
        answerModel = getIntent().getExtras().getParcelable("answer");
        questionModel = getIntent().getExtras().getParcelable("question");
        // Runs on every onCreate, so a recreated activity reports another view.
        AnswerServer.addAnswerViewerCount(answerModel.objectId);
        setContentView(R.layout.activity_answer_detail);
        imgBack = (ImageView)findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);
        userIcon = (ImageView)findViewById(R.id.user_icon);
        userName = (TextView)findViewById(R.id.username);
        likeLayout = (RelativeLayout)findViewById(R.id.likeLayout);
        answerLayout = (RelativeLayout)findViewById(R.id.answerLayout);
        likeLayout.setBackgroundDrawable(SelectorHelp.newSeletor(new ColorDrawable(0xFFFFFFFF), new ColorDrawable(0xFFE0E0E0)));
        answerLayout.setBackgroundDrawable(SelectorHelp.newSeletor(new ColorDrawable(0xFFFFFFFF), new ColorDrawable(0xFFE0E0E0)));
        // The answer row is hidden from the start, so on this screen only the back and like clicks
        // reach onClick.
        answerLayout.setVisibility(View.GONE);
        likeLayout.setOnClickListener(this);
        answerLayout.setOnClickListener(this);
        like = (TextView)findViewById(R.id.like);
        TextView answerher = (TextView)findViewById(R.id.answerher);

        Drawable drawableLeft1 = getResources().getDrawable(R.drawable.discuss_zan_normal);
        // setCompoundDrawables draws nothing unless the bounds are set first. Here each icon is a
        // 25 dp square, with a 5 dp gap before the text.
        drawableLeft1.setBounds(0, 0, DisplayUtil.dip2px(25), DisplayUtil.dip2px(25));
        like.setCompoundDrawablePadding(DisplayUtil.dip2px(5));
        like.setCompoundDrawables(drawableLeft1, null, null, null);

        Drawable drawableLeft2 = getResources().getDrawable(R.drawable.discuss_gegntie);
        drawableLeft2.setBounds(0, 0, DisplayUtil.dip2px(25), DisplayUtil.dip2px(25));
        answerher.setCompoundDrawablePadding(DisplayUtil.dip2px(5));
        answerher.setCompoundDrawables(drawableLeft2, null, null, null);

        title_question = (TextView)findViewById(R.id.title_question);
        WriteDiaryPicHelper.parseText(title_question, questionModel.content, true, null);
        content = (TextView)findViewById(R.id.content);
        WriteDiaryPicHelper.parseText(content, answerModel.content, true, null);

        // Needs the views found above and answerModel, so it must stay after both.
        setUserInfo();

        // A non-empty stored value under answer_like_ plus the answer id marks the answer as
        // already liked; for id abc, the key read is answer_like_abc.
        if (!TextUtils.isEmpty(AnswerTool.getValue("answer_like_" + answerModel.objectId))) {
            setLikeClickable(false);
        }
     }

    public void setUserInfo(){
        ImageLoader.getInstance().displayImage(ForumUserCenter.getUserIconUrl(answerModel.user), userIcon, ImageOption.getRoundOptions());
        userName.setText(ForumUserCenter.getUserNickName(answerModel.user));
    }

    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            onBackPressed();
        } else if (view == likeLayout) {
            // The like is reported first, then the row is locked so another tap cannot send a
            // second like while this screen is open. This method does not write the answer_like_
            // key itself.
            AnswerServer.addAnswerLikeCount(answerModel.objectId);
            setLikeClickable(false);
        } else if (view == answerLayout) {

        }
    }

    public void setLikeClickable(boolean clickable){
        // Setting clickable to false stops further like clicks. Both branches fetch a fresh
        // drawable and give it the same 25 dp bounds, since each getDrawable result needs its own
        // bounds before setCompoundDrawables.
        likeLayout.setClickable(clickable);
        if (clickable) {
            Drawable drawableLeft1 = getResources().getDrawable(R.drawable.discuss_zan_normal);
            drawableLeft1.setBounds(0, 0, DisplayUtil.dip2px(25), DisplayUtil.dip2px(25));
            like.setCompoundDrawablePadding(DisplayUtil.dip2px(5));
            like.setCompoundDrawables(drawableLeft1, null, null, null);
            like.setText("赞一个");
        } else {
            Drawable drawableLeft1 = getResources().getDrawable(R.drawable.discuss_zan_click);
            drawableLeft1.setBounds(0, 0, DisplayUtil.dip2px(25), DisplayUtil.dip2px(25));
            like.setCompoundDrawablePadding(DisplayUtil.dip2px(5));
            like.setCompoundDrawables(drawableLeft1, null, null, null);
            like.setText("已赞过");
        }

    }
}
