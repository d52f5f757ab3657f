/*
 * Shows the bookshelf by making a NovelLibView the whole content. It refreshes that shelf on every
 * resume, so books added on other pages appear on return.
 */
package com.ixverix.read.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ixverix.read.tabview.NovelLibView;

/**
 * 展示书架的页面
 */

public class NovelLibActivity extends AppCompatActivity {
    private NovelLibView novelLibView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        novelLibView = new NovelLibView(this);
        setContentView(novelLibView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(novelLibView!=null) novelLibView.refreshShelf();
    }
}
