/*
 * Holds one product question with its answer, author, date and two yes/no flags. It is filled
 * either from JSON through ParsingUtil or from a Parcel in a fixed field order. The Parcel
 * constructor and writeToParcel must list the five strings and then the two flags in the same
 * sequence.
 */
package com.norvatia.shop29cm.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvatia.shop29cm.util.ParsingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *  @description 상품  QNA DATA
 */
public class QNA implements Parcelable {
	
	public String idx, question, answer, date, user;
	public boolean isAnswer, isMine;
	
	public QNA() {}
	
	public QNA(JSONObject obj) throws JSONException {
		idx = ParsingUtil.parseString(obj, "idx");
		question = ParsingUtil.parseString(obj, "question");
		answer = ParsingUtil.parseString(obj, "answer");
		date = ParsingUtil.parseString(obj, "date");
		user = ParsingUtil.parseString(obj, "user");
		
		// Both flags accept "y" or "Y". Any other value reads as false, including whatever
		// ParsingUtil returns for a missing key.
		String tempAnswer = ParsingUtil.parseString(obj, "isanswer");
		isAnswer = "y".equals(tempAnswer) || "Y".equals(tempAnswer);
		
		String tempMine = ParsingUtil.parseString(obj, "ismine");
		isMine = "y".equals(tempMine) || "Y".equals(tempMine);
	}

	/**
     * 내부 Parcel로 변환되는 생성자
     * @param in data
     */
    public QNA(Parcel in) {
    	idx = in.readString();
    	question = in.readString();
    	answer = in.readString();
    	date = in.readString();
    	user = in.readString();
    	
    	// The flags are stored as ints with 1 for true, and they follow the five strings exactly
    	// as writeToParcel emits them.
    	isAnswer = in.readInt() == 1;
    	isMine = in.readInt() == 1;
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
    	dest.writeString(idx);
    	dest.writeString(question);
    	dest.writeString(answer);
    	dest.writeString(date);
    	dest.writeString(user);
    	
    	dest.writeInt(isAnswer ? 1 : 0);
    	dest.writeInt(isMine ? 1 : 0);
    }

    public static final Parcelable.Creator<QNA> CREATOR = new Parcelable.Creator<QNA>() {

        @Override
        public QNA createFromParcel(Parcel in) {
            return new QNA(in);
        }

        @Override
        public QNA[] newArray(int size) {
            return new QNA[size];
        }
    };
    
}
