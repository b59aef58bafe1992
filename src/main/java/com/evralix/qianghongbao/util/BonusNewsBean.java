/*
 * An immutable pair of a shareable news item's title and its link (mDetail), both set once in the
 * constructor.
 */
package com.evralix.qianghongbao.util;

/**
 * A news item that earns NB when shared: its title and its link.
 */
public class BonusNewsBean {

	private String mTitle;
	private String mDetail;

	public BonusNewsBean(String title, String detail) {
		mTitle = title;
		mDetail = detail;
	}

	public String getmTitle() {
		return mTitle;
	}

	public String getmDetail() {
		return mDetail;
	}
}
