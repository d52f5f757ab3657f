package com.quavatra.base.answer.adapter;

import com.quavatra.base.forum.adapter.ForumListAdapter;

/**
 * Rows of answers: drawn like question rows (author, text, views, likes, date, first picture).
 */
public class AnswerListAdapter extends ForumListAdapter {
}
