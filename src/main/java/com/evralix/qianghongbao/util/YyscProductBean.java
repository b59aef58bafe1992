/*
 * Carries a one-yuan mall round between screens. The constructor and setSellingInfor take the
 * parsed fields but keep only the name, image, round, status, and the total and sold portions.
 * Parcelable writes and reads exactly those six.
 */
package com.evralix.qianghongbao.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One goods round of the one-yuan mall; portions are the shares on sale. Only what the screens
 * show is kept (not the ids, the detail link, nor the minimum, default and step portions).
 */
public class YyscProductBean implements Parcelable {

	private String mGoodsName;
	private String mUrlImg;
	private int mRound;
	private int mStatus;
	private int mPortionTotal;
	private int mPortionSold;

	public YyscProductBean(int goodsId, String name, String img, String detail, int roundId, int round, int status) {
		mGoodsName = name;
		mUrlImg = img;
		mRound = round;
		mStatus = status;
	}

	public void setSellingInfor(int total, int min, int defaultPortion, int steps, int sold) {
		mPortionTotal = total;
		mPortionSold = sold;
	}

	public String getmGoodsName() {
		return mGoodsName;
	}

	public String getmUrlImg() {
		return mUrlImg;
	}

	public int getmRound() {
		return mRound;
	}

	public int getmStatus() {
		return mStatus;
	}

	public int getmPortionTotal() {
		return mPortionTotal;
	}

	public int getmPortionSold() {
		return mPortionSold;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match the read order in createFromParcel; changing one without the
		// other mixes the fields up.
		dest.writeString(mGoodsName);
		dest.writeString(mUrlImg);
		dest.writeInt(mRound);
		dest.writeInt(mStatus);
		dest.writeInt(mPortionTotal);
		dest.writeInt(mPortionSold);
	}

	public static final Parcelable.Creator<YyscProductBean> CREATOR = new Parcelable.Creator<YyscProductBean>() {
		@Override
		public YyscProductBean createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the first readString is the name, the
			// second is the image URL, and then come round and status, matching writeToParcel.
			YyscProductBean bean = new YyscProductBean(0, in.readString(), in.readString(), "", 0,
					in.readInt(), in.readInt());
			// total is read before sold, and the min, default and step portions, which are not
			// kept, are passed as 0.
			bean.setSellingInfor(in.readInt(), 0, 0, 0, in.readInt());
			return bean;
		}

		@Override
		public YyscProductBean[] newArray(int size) {
			return new YyscProductBean[size];
		}
	};
}
