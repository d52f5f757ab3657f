package com.quavatra.forum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quavatra.forum.R;

/**
 * The reply bar: an edit box and a send button (id "send").
 */
public class EmojiEditText extends LinearLayout {
    private final EditText input;

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_emoji_edit_text, this);
        input = (EditText) findViewById(R.id.emoji_input);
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
        input.requestFocus();
        imm().showSoftInput(input, 0);
    }

    /** Back closes the keyboard; false, so the caller may go on. */
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            imm().hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        return false;
    }

    private InputMethodManager imm() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
