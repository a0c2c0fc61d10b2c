/*
 * Parses the home-list paging response into homeItems and nextIdx, for a load started through the
 * HttpLoader base with the given listener. parseJSONContents reads the JSON body only when both
 * the result and the status report success. It appends an optional slide entry first and then each
 * list entry, each one wrapped in its own single-item ItemSet.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.data.ItemSet;
import com.norvatia.shop29cm.data.Popup;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeListMoreLoader extends HttpLoader {
    public ArrayList<ItemSet> homeItems;
    public String nextIdx;
    public List<Item> galleryItems;
    public int galleryHeight;
    public Popup popup;

    public HomeListMoreLoader(Context context, String nextIdx, LoadFinishListener listener) {
        super(context, listener);

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("nextidx", nextIdx));
        // Starts empty so parseJSONContents can append to it; entries accumulate across calls
        // rather than being replaced.
        homeItems = new ArrayList<ItemSet>();
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status) throws JSONException {

        // When the request or status is not OK nothing is parsed and the method still returns
        // true; false comes only from a NullPointerException while reading the body, and a
        // malformed body throws JSONException to the caller.
        if (result.isResult() && status.getResultType() == ResultType.OK) {

            String contents = result.getContents();
            try {
                JSONObject jsonObject = new JSONObject(contents);
                if (jsonObject.has("nextidx")) {
                    nextIdx = jsonObject.getString("nextidx");
                }

                if (jsonObject.has("slide")) {
                    JSONObject jsonItem = jsonObject.getJSONObject("slide");
                    // The slide object is tagged with type "slide" before it becomes an Item,
                    // while list entries keep whatever type the server sent.
                    jsonItem.put("type", "slide");
                    List<Item> items = new ArrayList<Item>();
                    items.add(new Item(jsonItem));
                    homeItems.add(new ItemSet(items));
                }

                if (jsonObject.has("list")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    int length = jsonArray.length();
                    for(int i = 0; i < length; i++) {
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        List<Item> items = new ArrayList<Item>();
                        items.add(new Item(jsonItem));
                        homeItems.add(new ItemSet(items));
                    }
                }

            } catch (NullPointerException e) {
                return false;
            }
        }

        return true;
    }
}
