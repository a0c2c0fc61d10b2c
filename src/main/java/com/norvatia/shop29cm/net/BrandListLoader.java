/*
 * Fetches the brand list for one group and reshapes it into several views for the UI. The
 * constructor builds a GET request with the group parameter and the member cookie.
 * parseJSONContents then reads the listkr and listen arrays through parseBrands, which fills keys
 * and mapBrands with every non-empty group and collects only the Korean-title brands into
 * arrBrands. Those brands are sorted and cut into blocks of 50, stored in heartKeys and
 * mapHeartBrands. The result fields are replaced only when the response succeeds; otherwise they
 * keep their earlier values, which are null before the first success.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.Shop29CMApplication;
import com.norvatia.shop29cm.data.Brand;
import com.norvatia.shop29cm.util.UserSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandListLoader extends HttpLoader {
    public String mGroupIdx;

    /**
     * Groups from both listkr and listen, keyed by each group's type string; keys keeps the order
     * in which those types were read.
     */
    public Map<String, List<Brand>> mapBrands;
    public Map<String, List<Brand>> mapHeartBrands;
    /**
     * Holds only brands that came from listkr; after parsing it is sorted with
     * Brand.BrandComparator and is the only source for the 50-brand blocks.
     */
    public List<Brand> arrBrands;
    /**
     * Labels such as "1-50" in ascending block order, each one a key into mapHeartBrands.
     */
    public List<String> heartKeys;
    public List<String> keys;

    public BrandListLoader(Context c, String idx, LoadFinishListener listener) {
        super(c, listener);

        mGroupIdx = idx;
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("group", idx));

        // Logged-in users always get false as the last request setting; guests get whatever the
        // application's getAPICacheUsing() returns.
        if(UserSetting.isLogged(c)) {
            setRequestInfo("brand/brandlist.asp",
                    HttpRequest.HttpMethod.GET, list, false);
        } else {
            setRequestInfo("brand/brandlist.asp",
                    HttpRequest.HttpMethod.GET, list, Shop29CMApplication.ApplicationKeeper.getApplication().getAPICacheUsing());
        }

        setRequestInfoCookie(getUserCookie(c));
    }

    @Override
    public String getUserCookie(Context context) {
        return UserSetting.getUserSetting(context, "MemberCookie");
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status)
            throws JSONException {
        boolean result_ = true;

        if (result.isResult() && status.getResultType() == ResultType.OK) {
            String jsonResult = result.getContents();
            JSONObject jsonObject = new JSONObject(jsonResult);

            keys = new ArrayList<String>();
            arrBrands = new ArrayList<Brand>();
            mapBrands = new HashMap<String, List<Brand>>();

            parseBrands("listkr", jsonObject);
            parseBrands("listen", jsonObject);

            // Sorting happens before the split, so each range label covers positions in comparator
            // order, not in server order.
            Collections.sort(arrBrands, new Brand.BrandComparator());
            heartKeys = new ArrayList<String>();
            mapHeartBrands = new HashMap<String, List<Brand>>();

            // Split the sorted brands into groups keyed by their range label
            int brandSize = arrBrands.size();
            int groupIdx = 0;
            List<Brand> tempBrand = new ArrayList<Brand>();
            for(int i=0;i<brandSize;i++) {
                // A group is closed on indices 50, 100, 150 and so on. With 120 brands, "1-50"
                // holds indices 0 to 49, "51-100" holds 50 to 99, and "101-150" holds the last 20.
                if(i % 50 == 0 && i>0) {
                    String key = (groupIdx+1) + "-" + (groupIdx+50);
                    heartKeys.add(key);
                    mapHeartBrands.put(key, tempBrand);
                    tempBrand = new ArrayList<Brand>();
                    groupIdx+=50;
                }
                tempBrand.add(arrBrands.get(i));

                // Closes the block that is still open after the last brand. With exactly 50 brands
                // this is the only block, "1-50"; with 51 brands a second block "51-100" holds one
                // brand. The upper bound is never trimmed to the real count. An empty list never
                // reaches this point, so heartKeys stays empty.
                if(i==brandSize - 1) {
                    String key = (groupIdx+1) + "-" + (groupIdx+50);
                    heartKeys.add(key);
                    mapHeartBrands.put(key, tempBrand);
                }
            }
        }

        return result_;
    }

    /**
     * Reads one top-level array, listkr or listen; getJSONArray throws JSONException if it is
     * absent, which aborts the whole parse. Each element must carry a list array and a type
     * string.
     */
    private void parseBrands(String key, JSONObject jObj) throws JSONException {
        JSONArray parentJsonArray = jObj.getJSONArray(key);
        boolean isBrandTitleKR = "listkr".equals(key);
        int parentJsonArrayCount = parentJsonArray.length();
        for (int i=0; i<parentJsonArrayCount; i++) {
            JSONObject childJobj = parentJsonArray.getJSONObject(i);
            List<Brand> arrBrand = new ArrayList<Brand>();
            JSONArray brandJsonArray = childJobj.getJSONArray("list");
            int brandJsonArrayCount = brandJsonArray.length();
            if(brandJsonArrayCount == 0) { //데이터 없을 때는 skip
                continue;
            }
            for (int j=0 ; j<brandJsonArrayCount; j++) {
                Brand brand = new Brand(brandJsonArray.getJSONObject(j));
                // Each brand is tagged with the language of the array it came from before the
                // check below reads that tag.
                brand.isBrandTitleKR = isBrandTitleKR;
                arrBrand.add(brand);

                if(brand.isBrandTitleKR) {
                    arrBrands.add(brand);
                }
            }

            // The type is read only for non-empty groups. If two groups share a type, keys lists
            // it twice while mapBrands keeps only the later group.
            String k = childJobj.getString("type");
            keys.add(k);
            mapBrands.put(k, arrBrand);
        }
    }
}
