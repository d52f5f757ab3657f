package com.quavatra.base.forum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatra.base.R;

/**
 * The reply bar: an edit box, a send button (id "send") and a row of emoji that the toggle
 * button opens in place of the keyboard.
 */
public class EmojiEditText extends LinearLayout implements View.OnClickListener {
    private static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE18",
            "\uD83D\uDE2D", "\uD83D\uDE21", "\uD83D\uDC4D", "\uD83C\uDF39"};
    private final EditText input;
    private final View panel;

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_emoji_edit_text, this);
        input = (EditText) findViewById(R.id.emoji_input);
        panel = findViewById(R.id.emoji_panel);
        findViewById(R.id.emoji_toggle).setOnClickListener(this);
        for (String emoji : EMOJI) {
            TextView tv = new TextView(context);
            tv.setText(emoji);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            tv.setOnClickListener(this);
            ((LinearLayout) panel).addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /** Comment mode (reply to a comment) or plain mode; only the hint differs. */
    public void setIsComment(boolean isComment) {
        input.setHint(isComment ? "写评论..." : "说点什么...");
    }

    public EditText getEditText() {
        return input;
    }

    public CharSequence getText() {
        return input.getText();
    }

    public void setText(CharSequence text) {
        input.setText(text);
    }

    /** Focuses the edit box and opens the keyboard. */
    public void showEdit() {
        panel.setVisibility(GONE);
        input.requestFocus();
        imm().showSoftInput(input, 0);
    }

    /**
     * Back folds the emoji row if it is open (true), else closes the keyboard (false: the
     * caller may go on).
     */
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (panel.getVisibility() == VISIBLE) {
            panel.setVisibility(GONE);
            return true;
        }
        imm().hideSoftInputFromWindow(input.getWindowToken(), 0);
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.emoji_toggle) {
            if (panel.getVisibility() == VISIBLE) {
                showEdit();
            } else {
                imm().hideSoftInputFromWindow(input.getWindowToken(), 0);
                panel.setVisibility(VISIBLE);
            }
        } else {
            int start = Math.max(input.getSelectionStart(), 0);
            input.getText().insert(start, ((TextView) v).getText());
        }
    }

    private InputMethodManager imm() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
