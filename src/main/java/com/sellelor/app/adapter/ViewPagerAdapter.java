/*
 * Gives a ViewPager one center-cropped ImageView per drawable id, created when a page is needed
 * and removed when it is destroyed.
 */
package com.sellelor.app.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pages of a ViewPager, one ImageView per drawable id.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private Activity activity;
	private int[] imageIds;

	public ViewPagerAdapter(Activity activity, int[] imageIds) {
		this.activity = activity;
		this.imageIds = imageIds;
	}

	@Override
	public int getCount() {
		return imageIds.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so identity is enough
		// here.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(imageIds[position]);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key is the view added in instantiateItem, so removing it drops the page; nothing is
		// cached.
		container.removeView((View) object);
	}
}
