/*
 * Fetches data for the search screen with a POST that sends no parameters, then parses a keyword,
 * a title and a list of keyword entries. Each field is set only when its key is present.
 * keywordIdxs and keywordTitles are parallel arrays, so index i of one belongs to index i of the
 * other.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLoader extends HttpLoader {

    /**
     * Same length as keywordTitles; both are null until an OK reply with "list" is parsed.
     */
    public String[] keywordIdxs;
    public String[] keywordTitles;
    public String title;
    public String keyword;

    public SearchLoader(Context context, LoadFinishListener listener) {
        super(context, listener);

        setRequestInfo("search/search.asp", HttpRequest.HttpMethod.POST, null);
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status) throws JSONException  {
        if (result.isResult() && status.getResultType() == ResultType.OK) {
            String contents = result.getContents();

            JSONObject jsonObject = new JSONObject(contents);

            if(jsonObject.has("keyword")){
                this.keyword = jsonObject.getString("keyword");
            }

            if(jsonObject.has("title")){
                this.title = jsonObject.getString("title");
            }

            if(jsonObject.has("list")){

                JSONArray listArray = jsonObject.getJSONArray("list");
                int count = listArray.length();
                // Both arrays are sized from the same count, so they always have equal length.
                keywordIdxs = new String[count];
                keywordTitles = new String[count];

                for (int i = 0; i < count; i++) {
                    JSONObject obj = listArray.getJSONObject(i);
                    // Each entry must carry both "idx" and "title"; getString throws otherwise,
                    // leaving the remaining slots of both arrays null.
                    keywordIdxs[i] = obj.getString("idx");
                    keywordTitles[i] = obj.getString("title");
                }
            }
        }
        return true;
    }
}
