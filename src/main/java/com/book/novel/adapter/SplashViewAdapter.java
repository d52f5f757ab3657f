/*
 * Pager adapter with one page per drawable resource id. instantiateItem inflates lay_view_splash,
 * sets the image, adds the page to the container and returns the page view itself as the key.
 * isViewFromObject compares that key by identity, and destroyItem removes it.
 */
package com.book.novel.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.book.novel.R;

import java.util.List;

public class SplashViewAdapter extends PagerAdapter {

  List<Integer> imageIds;
  Context context;
  private LayoutInflater inflater;

  public SplashViewAdapter(Context context) {
    this.context = context;
    inflater = LayoutInflater.from(this.context);
  }

  /**
   * The list is kept by reference, and the pager is not notified of the change.
   */
  public void bindData(List<Integer> imageIds) {
    this.imageIds = imageIds;
  }

  @Override
  public int getCount() {
    if (this.imageIds != null) {
      return this.imageIds.size();
    } else {
      return 0;
    }
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // Inflated with attachToRoot false because the page is added to the container explicitly on
    // the next lines. Attaching it in both places would add it twice.
    View convertView = inflater.inflate(R.layout.lay_view_splash, container, false);
    ImageView imageView = (ImageView) convertView.findViewById(R.id.view_splash);
    imageView.setImageResource(imageIds.get(position));
    container.addView(convertView);
    return convertView;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }
}
