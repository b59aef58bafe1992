package com.evralix.qianghongbao.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One goods round of the one-yuan mall; portions are the shares on sale.
 */
public class YyscProductBean implements Parcelable {

	private int mGoodsId;
	private String mGoodsName;
	private String mUrlImg;
	private String mUrlDetail;
	private int mRoundId;
	private int mRound;
	private int mStatus;
	private int mPortionTotal;
	private int mPortionMin;
	private int mPortionDefault;
	private int mPortionSteps;
	private int mPortionSold;

	public YyscProductBean(int goodsId, String name, String img, String detail, int roundId, int round, int status) {
		mGoodsId = goodsId;
		mGoodsName = name;
		mUrlImg = img;
		mUrlDetail = detail;
		mRoundId = roundId;
		mRound = round;
		mStatus = status;
	}

	public void setSellingInfor(int total, int min, int defaultPortion, int steps, int sold) {
		mPortionTotal = total;
		mPortionMin = min;
		mPortionDefault = defaultPortion;
		mPortionSteps = steps;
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
		dest.writeInt(mGoodsId);
		dest.writeString(mGoodsName);
		dest.writeString(mUrlImg);
		dest.writeString(mUrlDetail);
		dest.writeInt(mRoundId);
		dest.writeInt(mRound);
		dest.writeInt(mStatus);
		dest.writeInt(mPortionTotal);
		dest.writeInt(mPortionMin);
		dest.writeInt(mPortionDefault);
		dest.writeInt(mPortionSteps);
		dest.writeInt(mPortionSold);
	}

	public static final Parcelable.Creator<YyscProductBean> CREATOR = new Parcelable.Creator<YyscProductBean>() {
		@Override
		public YyscProductBean createFromParcel(Parcel in) {
			YyscProductBean bean = new YyscProductBean(in.readInt(), in.readString(), in.readString(),
					in.readString(), in.readInt(), in.readInt(), in.readInt());
			bean.setSellingInfor(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
			return bean;
		}

		@Override
		public YyscProductBean[] newArray(int size) {
			return new YyscProductBean[size];
		}
	};
}
