/*
 * Feeds a fixed grid of seven daily sign-in cells. bindData replaces the int array that getItem
 * and getView read. A zero entry draws the unsigned image; any other value draws the signed image
 * with horizontal padding. Each cell also shows its reward label and a day label counted from one.
 */
package com.ixverix.read.welfare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixverix.read.R;
import com.ixverix.read.utils.ScreenUtils;

public class GridSignAdapter extends BaseAdapter{
	
	
	/**
	 * Reward labels by day index. There must be seven entries to match getCount.
	 */
	private String[] signStrArr = {"1书券","1书券", "4书券", "2书券", "2书券", "2书券", "6书券"};
	/**
	 * Sign state per day, all zero until bindData. A replacement array needs at least seven
	 * entries, or getView throws for the later positions.
	 */
	private int[] sign = new int[7];

	private LayoutInflater mInflater;

	public GridSignAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return 7;
	}

	@Override
	public Object getItem(int position) {
		return sign[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ItemViewTag
   {
	   protected ImageView imgSign;
	   protected TextView signNum;
	   protected TextView signDay;
	   protected LinearLayout SignLay;
   }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;

		// Only new views are inflated and get their child lookups cached in the tag; recycled
		// views reuse that tag.
		if (convertView == null)
		{
			// 为view句话new出来的
			convertView = mInflater.inflate(R.layout.sign_gird_item, null);

			viewTag = new ItemViewTag();

			viewTag.imgSign = (ImageView) convertView.findViewById(R.id.sgin_img);
			viewTag.signNum = (TextView) convertView.findViewById(R.id.sgin_txt);
			viewTag.signDay = (TextView) convertView.findViewById(R.id.day_sgin);
			viewTag.SignLay = (LinearLayout) convertView.findViewById(R.id.lay_sign);

			// 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
			convertView.setTag(viewTag);
		}
		else
		{
			viewTag = (ItemViewTag) convertView.getTag();
		}
		
		if(sign[position]==0){
			viewTag.imgSign.setImageResource(R.drawable.sign_no);
			viewTag.signNum.setText(""+signStrArr[position]);
		}else{
			viewTag.imgSign.setPadding(ScreenUtils.dpToPxInt(10f), 0, ScreenUtils.dpToPxInt(10f), 0);
			viewTag.imgSign.setImageResource(R.drawable.sign_yes);
			viewTag.signNum.setText(""+signStrArr[position]);
		}
		
		// Position 0 shows "1天" and position 6 shows "7天".
		viewTag.signDay.setText((position+1)+"天");
		
		
		return convertView;
	}
	
	 /**
     * 将签到数据绑定到Adapter
     */
    public void bindData(int[] map)
    {
    	sign = map;
    	}
}
