package com.sellelor.app.tabs;

/**
 * Gives the tab strip the title of each page.
 */
public interface ViewPagerTabProvider {

	String getTitle(int position);
}
