/*
 * Fetches one page of BWL entries by POST, with no cookie, and turns the reply into an array plus
 * paging state. The nextIdx and isLast read from each reply tell where the list continues.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.BWL;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BWL 리스트
 */
public class BWLListLoader extends HttpLoader {

    public int nextIdx;
    public boolean isLast;
    public BWL[] bwls;


    public BWLListLoader(Context context, LoadFinishListener listener) {
        this(context, 0, listener);
    }

    public BWLListLoader(Context context, int idx, LoadFinishListener listener) {
        super(context, listener);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // An idx of 0, which the shorter constructor uses, or any negative value sends no skip at
        // all; idx 20 sends skip=20.
        if (idx > 0) {
            params.add(new BasicNameValuePair(ApiConst.SKIP, String.valueOf(idx)));
        }

        setRequestInfo("bwl/bwllist.asp", HttpRequest.HttpMethod.POST, params);
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus resultStates) throws JSONException {
        if (result.isResult() && resultStates.getResultType() == ResultType.OK) {
            String responseText = result.getContents();
            JSONObject jsonObject = new JSONObject(responseText);

            // optInt gives 0 when skip is missing or is not a number.
            nextIdx = jsonObject.optInt(ApiConst.SKIP);
            isLast = JsonParseUtil.parseIsLast(jsonObject);

            // Without a list key, bwls stays null rather than empty; an empty list gives a
            // zero-length array.
            if (jsonObject.has(ApiConst.LIST)) {
                JSONArray bwlsArray = jsonObject.getJSONArray(ApiConst.LIST);
                int size = bwlsArray.length();
                bwls = new BWL[size];
                for (int i = 0; i < size; ++i) {
                    // getJSONObject throws JSONException when an element is not an object, which
                    // ends the parse with bwls only partly filled.
                    JSONObject obj = bwlsArray.getJSONObject(i);
                    BWL item = new BWL(obj);
                    bwls[i] = item;
                }
            }
        }
        return true;
    }
}
