/*
 * Carries the ids and names of a post, channel and series as six strings. Parcel reads and writes
 * them in the same order: post, channel, series, each as id then name.
 */
package com.norvatia.shop29cm.activity.channel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 채널/시리즈/포스트 화면으로 넘기는 정보 (bundle key "channelInfo.bundle")
 */
public class ChannelInfo implements Parcelable
{
	public String postId;
	public String postName;
	public String channelId;
	public String channelName;
	public String seriesId;
	public String seriesName;

	public ChannelInfo()
	{
	}

	/**
	 * Must read in exactly the order writeToParcel writes; if that order changes, a value ends up
	 * in the wrong field.
	 */
	protected ChannelInfo(Parcel in)
	{
		postId = in.readString();
		postName = in.readString();
		channelId = in.readString();
		channelName = in.readString();
		seriesId = in.readString();
		seriesName = in.readString();
	}

	public static final Creator<ChannelInfo> CREATOR = new Creator<ChannelInfo>()
	{
		@Override
		public ChannelInfo createFromParcel(Parcel in)
		{
			return new ChannelInfo(in);
		}

		@Override
		public ChannelInfo[] newArray(int size)
		{
			return new ChannelInfo[size];
		}
	};

	@Override
	public int describeContents()
	{
		// 0 because no fields hold file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(postId);
		dest.writeString(postName);
		dest.writeString(channelId);
		dest.writeString(channelName);
		dest.writeString(seriesId);
		dest.writeString(seriesName);
	}
}
