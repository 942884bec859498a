/*
 * Shows a fixed list of ready-made page views in a ViewPager. Each page's key object is the view
 * itself, which is added to the pager when it is needed and removed when it is destroyed. The list
 * is kept by reference, so callers change pages by editing it and then calling
 * notifyDataSetChanged.
 */
package com.branolor.woxiao_teacher.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MyPagerAdapter extends PagerAdapter {

	private List<View> mListViews;

	public MyPagerAdapter(ArrayList<View> mListViews) {
		this.mListViews = mListViews;
	}

	public MyPagerAdapter(List<View> mListViews) {
		this.mListViews = mListViews;// 构造方法，参数是我们的页卡
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {	
		// Returning POSITION_NONE makes the pager drop and re-create every page on each
		// notifyDataSetChanged, so edits to the shared list show up.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);// 删除页卡
	}
	
	@Override
	public void finishUpdate(View view) {
	}


	@Override
	public int getCount() {
		return mListViews.size();// 返回页卡的数量
	}
	
	@Override
	public Object instantiateItem(View view, int position) {
		((ViewPager) view).addView(mListViews.get(position), 0);// 添加页卡
		return mListViews.get(position);
	}


	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View view) {

	}
}
