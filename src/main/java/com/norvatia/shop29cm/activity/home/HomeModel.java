/*
 * Data for one home tab, built either from a server JSON object or from a Parcel. The JSON
 * constructor maps the type string to HOME_TYPE, reads the title, cover, paging values and item
 * list, and takes the footer arrays from the caller. It also records the first known tab type in
 * the static firstType. writeToParcel and the Parcel constructor must keep the same field order:
 * type, title, cover, items, skip, limit, isLast, then the two footer arrays.
 */
package com.norvatia.shop29cm.activity.home;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norvatia.shop29cm.data.DataCell;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.net.JsonParseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 홈 탭 JSON 데이터 모델.
 */
public class HomeModel implements Parcelable {

	/**
	 * 최초 {@link HOME_TYPE} 유형 확인
	 */
	public static HOME_TYPE firstType = null;

	/**
	 * 최초 사이드 마진 값
	 */
	public static int sideMargin = 0;

	/**
	 * 최초 서브 푸터 정렬 값. (left, center, right)
	 */
	public static String setFooterAlign = "center";

	/**
	 * Each constant holds the string the server sends in the type field, and getType maps that
	 * string back to the constant.
	 */
	public enum HOME_TYPE {
		CHANNEL("homechannel"), SHOP("homeshop"), ISSUE("homeissue");

		private final String serverValue;

		private HOME_TYPE(String value) {
			this.serverValue = value;
		}

		/**
		 * Returns null for a null, empty or unmatched value. Matching is exact and case-sensitive.
		 */
		public static @Nullable
		HOME_TYPE getType(@Nullable String value) {
			if (!TextUtils.isEmpty(value)) {
				HOME_TYPE[] typeArray = HOME_TYPE.values();
				for (HOME_TYPE type : typeArray) {
					if (type.serverValue.equals(value)) { return type; }
				}
			}
			return null;
		}
	}

	public final HOME_TYPE type;

	public final String title;
	public final DataCell cover;
	public final List<Item> contentList = new ArrayList<Item>();

	public final int skip;
	public final int limit;
	public final boolean isLast;
	public final String[] footerTitleList;
	public final String[] footerContentList;

	public HomeModel(@NonNull JSONObject obj, @Nullable String[] footerTitleList, @Nullable String[] footerContents) {
		// An unknown or empty server type leaves type null, and writeToParcel then writes a null
		// string for it.
		this.type = HOME_TYPE.getType(obj.optString("type"));
		// firstType is set by the first JSON-built model whose type is known. A null type leaves
		// it unset for the next model, and nothing in this class resets it.
		if(firstType == null) firstType = type;

		this.title = obj.optString("title");
		// A missing cover object passes null to the DataCell constructor.
		this.cover = new DataCell(obj.optJSONObject("cover"));
		this.skip = obj.optInt("skip");
		this.limit = obj.optInt("limit");
		this.isLast = JsonParseUtil.parseIsLast(obj);
		final JSONArray contentJSONArray = obj.optJSONArray("list");
		if (contentJSONArray != null) {
			for (int i = 0; i < contentJSONArray.length(); i++) {
				final JSONObject itemJSONObject = contentJSONArray.optJSONObject(i);
				// Entries that are not objects are skipped, and items that throw JSONException are
				// logged and dropped.
				if (itemJSONObject != null) {
					try {
						final Item item = new Item(itemJSONObject);
						contentList.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		this.footerTitleList = footerTitleList;
		this.footerContentList = footerContents;

	}

	public HomeModel(Parcel in) {
		this.type = HOME_TYPE.getType(in.readString());

		this.title = in.readString();
		this.cover = in.readParcelable(DataCell.class.getClassLoader());
		in.readTypedList(contentList, Item.CREATOR);

		this.skip = in.readInt();
		this.limit = in.readInt();
		// isLast is stored as an int, with 1 meaning true.
		this.isLast = in.readInt() == 1;

		this.footerTitleList = in.createStringArray();
		this.footerContentList = in.createStringArray();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The enum is written as its server string so the Parcel constructor can map it back with
		// getType.
		dest.writeString(this.type != null ? this.type.serverValue : null);

		dest.writeString(this.title);
		dest.writeParcelable(this.cover, 0);
		dest.writeTypedList(contentList);
		dest.writeInt(this.skip);
		dest.writeInt(this.limit);
		dest.writeInt(this.isLast ? 1 : 0);
		dest.writeStringArray(this.footerTitleList);
		dest.writeStringArray(this.footerContentList);
	}

	public static final Parcelable.Creator<HomeModel> CREATOR = new Creator<HomeModel>() {

		@Override
		public HomeModel createFromParcel(Parcel source) {
			return new HomeModel(source);
		}

		@Override
		public HomeModel[] newArray(int size) {
			return new HomeModel[size];
		}

	};

	@Override
	public String toString() {
		return "[HomeModel type=" + type + " /title=" + title + " /items=" + contentList + " /skip=" + skip + " /limit=" + limit + " /isLast=" + isLast + " ]";
	}

}
