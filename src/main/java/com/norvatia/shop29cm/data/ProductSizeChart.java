/*
 * Holds a product's size chart: a table of size rows, extra size notes and care notes, read from
 * the JSON sections list, info and care, each of which is optional. sizeTitles and sizeRecords are
 * parallel, so row i is sizeTitles[i] with the numbers in sizeRecords.get(i). The info and care
 * arrays are paired by index in the same way. The Parcel constructor and writeToParcel must keep
 * the same field order.
 */
package com.norvatia.shop29cm.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *  @description 상품 사이즈차트 DATA
 */
public class ProductSizeChart implements Parcelable {
	
	public int type;
	public String[] sizeTitles;
	public List<int[]> sizeRecords;
	public String[] sizeInfoTitles, sizeInfoTexts;
	public String[] sizeCareTitles, sizeCareTexts;
	
	public ProductSizeChart() {}
	
	public ProductSizeChart(JSONObject obj) throws JSONException {
		// type stays 0 when the key is absent.
		if(obj.has("type")) type = obj.getInt("type");
		
		if(obj.has("list")) { // 사이즈 본문
			JSONArray listArray = obj.getJSONArray("list");
			int length = listArray.length();
			sizeTitles = new String[length];
			sizeRecords = new ArrayList<int[]>();
			
			// For list [{title:"S", record:[44,66]}, {title:"M", record:[46,68]}], this loop gives
			// sizeTitles ["S","M"] and sizeRecords [[44,66],[46,68]]. Every entry needs both title
			// and record, and getInt throws on a record value it cannot read as an int.
			for (int i = 0; i < length; i++) {
				JSONObject listObj = listArray.getJSONObject(i);
				sizeTitles[i] = listObj.getString("title");
				
				JSONArray recordArray = listObj.getJSONArray("record");
				int recordLength = recordArray.length();
				int[] recordIntArray = new int[recordLength];
				
				for (int j = 0; j < recordLength; j++) {
					recordIntArray[j] = recordArray.getInt(j);
				}
				
				sizeRecords.add(recordIntArray);
			}
		}
		
		if(obj.has("info")) { // 사이즈 상세
			JSONArray infoArray = obj.getJSONArray("info");
			int length = infoArray.length();
			sizeInfoTitles = new String[length];
			sizeInfoTexts = new String[length];
			
			for (int i = 0; i < length; i++) {
				JSONObject listObj = infoArray.getJSONObject(i);
				sizeInfoTitles[i] = listObj.getString("title");
				sizeInfoTexts[i] = listObj.getString("text");
			}
		}
		
		// Care text comes from the key value, not from text as in the info section.
		if(obj.has("care")) { // 세탁정보
			JSONArray careArray = obj.getJSONArray("care");
			int length = careArray.length();
			sizeCareTitles = new String[length];
			sizeCareTexts = new String[length];
			
			for (int i = 0; i < length; i++) {
				JSONObject listObj = careArray.getJSONObject(i);
				sizeCareTitles[i] = listObj.getString("title");
				sizeCareTexts[i] = listObj.getString("value");
			}
		}
	}

	 /**
     * 내부 Parcel로 변환되는 생성자
     * @param in data
     */
    @SuppressWarnings("unchecked")
	public ProductSizeChart(Parcel in) {
    	type = in.readInt();
    	// createStringArray returns null when a null array was written, so absent sections stay
    	// null after a round trip.
    	sizeTitles = in.createStringArray();
    	
    	// readList adds into an existing list, so the list is created first; each element was
    	// written as an int array by writeList.
    	sizeRecords = new ArrayList<int[]>();
    	in.readList(sizeRecords, int[].class.getClassLoader());
    	
    	sizeInfoTitles = in.createStringArray();
    	sizeInfoTexts = in.createStringArray();
    	sizeCareTitles = in.createStringArray();
    	sizeCareTexts = in.createStringArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel로 변환되는 메소드
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(type);
    	dest.writeStringArray(sizeTitles);
    	
    	dest.writeList(sizeRecords);
    	
    	dest.writeStringArray(sizeInfoTitles);
    	dest.writeStringArray(sizeInfoTexts);
    	dest.writeStringArray(sizeCareTitles);
    	dest.writeStringArray(sizeCareTexts);
    }

    public static final Parcelable.Creator<ProductSizeChart> CREATOR = new Parcelable.Creator<ProductSizeChart>() {

        @Override
        public ProductSizeChart createFromParcel(Parcel in) {
            return new ProductSizeChart(in);
        }

        @Override
        public ProductSizeChart[] newArray(int size) {
            return new ProductSizeChart[size];
        }
    };

}
