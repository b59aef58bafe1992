/*
 * Holds one flash-sale round as parsed values. The id, price in NB, time window, required VIP
 * level, status and display strings are fixed at construction. Only the winner's name and area are
 * filled in later, through setWinnerInfo. Everything else is read-only.
 */
package com.evralix.qianghongbao.util;

/**
 * One flash-sale round. Status: 0 not started, 1 running, 2 ended (-2 / -1: the header's pads).
 * nb is the price in NB; times are in ms.
 */
public class MiaoShaGoodBean {

	private int mId;
	private int mRoundId;
	private int mNb;
	private long mStartTime;
	private long mEndTime;
	private int mVipLevel;
	private int mStatus;
	private String mName;
	private String mImg;
	private String mDetail;
	private String mPriceOld;
	private String mPriceNew;
	/**
	 * Both start as "", so a round without a winner reads as empty text rather than null.
	 */
	private String mWinnerName = "";
	private String mWinnerArea = "";

	/**
	 * The old and new prices stay the strings passed in; nothing here parses or checks them.
	 */
	public MiaoShaGoodBean(int id, int roundId, int nb, long startTime, long endTime, int vipLevel,
			int status, String name, String img, String detail, String priceOld, String priceNew) {
		mId = id;
		mRoundId = roundId;
		mNb = nb;
		mStartTime = startTime;
		mEndTime = endTime;
		mVipLevel = vipLevel;
		mStatus = status;
		mName = name;
		mImg = img;
		mDetail = detail;
		mPriceOld = priceOld;
		mPriceNew = priceNew;
	}

	/** The head image is not shown. */
	public void setWinnerInfo(String name, String head, String area) {
		mWinnerName = name;
		mWinnerArea = area;
	}

	public int getmId() {
		return mId;
	}

	public int getmRoundId() {
		return mRoundId;
	}

	public int getmNb() {
		return mNb;
	}

	public long getmStartTime() {
		return mStartTime;
	}

	public long getmEndTime() {
		return mEndTime;
	}

	public int getmVipLevel() {
		return mVipLevel;
	}

	public int getmStatus() {
		return mStatus;
	}

	public String getmName() {
		return mName;
	}

	public String getmImg() {
		return mImg;
	}

	public String getmDetail() {
		return mDetail;
	}

	public String getmPriceOld() {
		return mPriceOld;
	}

	public String getmPriceNew() {
		return mPriceNew;
	}

	public String getmWinnerName() {
		return mWinnerName;
	}

	public String getmWinnerArea() {
		return mWinnerArea;
	}
}
