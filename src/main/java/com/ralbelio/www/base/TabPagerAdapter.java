/*
 * Pager adapter over a fixed array of fragments with a parallel titles array; a null or empty
 * fragments array gives zero pages.
 */
package com.ralbelio.www.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabPagerAdapter extends FragmentPagerAdapter {
	protected Fragment[] fragments;
	protected String[] titles;

	public TabPagerAdapter(FragmentManager fm) {
		this(fm, null, null);
	}

	public TabPagerAdapter(FragmentManager fm, Fragment[] fragments, String[] titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return isEmpty() ? null : fragments[position];
	}

	@Override
	public int getCount() {
		return isEmpty() ? 0 : fragments.length;
	}

	public boolean isEmpty() {
		return fragments == null || fragments.length <= 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// titles must be non-null and at least as long as fragments.
		return titles[position];
	}

	/**
	 * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
	 * replaced fragments array is shown.
	 */
	@Override
	public int getItemPosition(Object object) {
		// 即POSITION_NONE，数据变化时重新创建页面
		return POSITION_NONE;
	}
}
