/*
 * Requests one page of up to 20 questions and answers for the given idx by POST with the member
 * cookie. It parses the reply into a QNA array plus the next skip offset and a last-page flag. The
 * returned skip can be passed to the second constructor to ask for the following page.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.QNA;
import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QNAListLoader extends HttpLoader {

    /**
     * Stays null until an OK reply containing "list" is parsed.
     */
    public QNA[] qnas;
    public int skip;
    public boolean isLast;

    public String orderNumber;
    public String optionCode;
    public String deliveryDate;
    public String userSellPrice;
    public int reviewer;

    public QNAListLoader(Context context, String idx, LoadFinishListener listener) {
        // An offset of 0 means the first page, and no "skip" parameter is sent.
        this(context, idx, 0, listener);
    }

    public QNAListLoader(Context context, String idx, int skip, LoadFinishListener listener) {
        super(context, listener);

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("idx", idx));

        // Only positive offsets are sent, so 0 and negative values both start from the beginning.
        if (skip > 0) {
            nameValuePairs.add(new BasicNameValuePair("skip", String.valueOf(skip)));
        }

        // The page size is fixed at 20 for every request this loader makes.
        nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(20)));

        setRequestInfo("shop/qnalist.asp", HttpRequest.HttpMethod.POST, nameValuePairs);
        setRequestInfoCookie(getUserCookie(context));
    }

    @Override
    public String getUserCookie(Context context) {
        return UserSetting.getUserSetting(context, "MemberCookie");
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status) throws JSONException  {
        if (result.isResult() && status.getResultType() == ResultType.OK) {
            String contents = result.getContents();

            JSONObject jsonObject = new JSONObject(contents);
            // optInt returns 0 when "skip" is absent, so a reply without it resets the offset to
            // the start.
            this.skip = jsonObject.optInt("skip");
            this.isLast = JsonParseUtil.parseIsLast(jsonObject);

            // Without a "list" key, qnas keeps its previous value, which is null for a new loader.
            if(jsonObject.has("list")){
                JSONArray itemArray = jsonObject.getJSONArray("list");
                int count = itemArray.length();
                qnas = new QNA[count];

                for (int i=0 ; i<count ; i++){
                    qnas[i] = new QNA(itemArray.getJSONObject(i));
                }
            }
        }
        return true;
    }
}
