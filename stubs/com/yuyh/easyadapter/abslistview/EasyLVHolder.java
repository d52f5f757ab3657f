// Small replacement for the EasyAdapter library's ListView view holder (chained setters; images
// through Glide).
package com.yuyh.easyadapter.abslistview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class EasyLVHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final Context mContext;
    private final View mConvertView;

    private EasyLVHolder(Context context, ViewGroup parent, int layoutId) {
        mContext = context;
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    static EasyLVHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView != null && convertView.getTag() instanceof EasyLVHolder) {
            return (EasyLVHolder) convertView.getTag();
        }
        return new EasyLVHolder(context, parent, layoutId);
    }

    public View getConvertView() {
        return mConvertView;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public EasyLVHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    /** Loads url into the ImageView; placeholder shows while loading and when the load fails. */
    public EasyLVHolder setImageUrl(int viewId, String url, int placeholder) {
        Glide.with(mContext).load(url).placeholder(placeholder).error(placeholder)
                .into((ImageView) getView(viewId));
        return this;
    }

    public EasyLVHolder setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }

    public EasyLVHolder setVisible(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public EasyLVHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
