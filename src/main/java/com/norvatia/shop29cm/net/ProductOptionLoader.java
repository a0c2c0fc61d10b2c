/*
 * Requests the sale options of one product by POST and parses the reply's "option" object into
 * flags, a default message, option entries and column titles. Each of the three flags is true only
 * when its field equals the lowercase string "y"; any other value leaves it false. options and
 * optionTitles stay null unless the reply has "list" or "layout" arrays inside "option".
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.ProductOption;
import com.norvatia.shop29cm.util.ParsingUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductOptionLoader extends HttpLoader {

    public boolean isOptionMessage;
    public boolean isOptionCheckMessage;
    public String defaultMessage;
    public boolean isOptionLimitDisplay;
    public ProductOption[] options;
    /**
     * One title per entry of the reply's "layout" array, kept in the server's order.
     */
    public String[] optionTitles;

    public ProductOptionLoader(Context context, String productId, LoadFinishListener listener) {
        super(context, listener);

        // idx 상품 판매 인덱스

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("idx", productId));

        setRequestInfo("shop/productOption.asp", HttpRequest.HttpMethod.POST, nameValuePairs);
        setRequestInfoCookie(getUserCookie(context));
    }

    @Override
    public boolean parseJSONContents(HttpResult result, APIStatus status) throws JSONException  {
        if (result.isResult() && status.getResultType() == ResultType.OK) {
            String contents = result.getContents();

            JSONObject jsonObject = new JSONObject(contents);
            // When "option" is absent, every field keeps its default: the flags stay false and the
            // arrays and message stay null.
            if (jsonObject.has("option")) {
                JSONObject optionObject = jsonObject.optJSONObject("option");

                // The literal comes first in equals, so a null from parseString gives false
                // instead of throwing; "Y" or "yes" also give false.
                this.isOptionMessage = "y".equals(ParsingUtil.parseString(optionObject, "ismessage"));
                this.isOptionCheckMessage = "y".equals(ParsingUtil.parseString(optionObject, "checkmessage"));
                this.defaultMessage = ParsingUtil.parseString(optionObject, "defaultmessage");
                this.isOptionLimitDisplay = "y".equals(ParsingUtil.parseString(optionObject, "islimitdisplay"));

                // options and optionTitles are filled independently, so a reply may set one and
                // leave the other null.
                if (optionObject.has("list")) {
                    JSONArray optionArray = optionObject.optJSONArray("list");
                    int count = optionArray.length();
                    options = new ProductOption[count];
                    for (int i = 0; i < count; i++) {
                        options[i] = new ProductOption(optionArray.getJSONObject(i));
                    }
                }
                if (optionObject.has("layout")) {
                    JSONArray layoutArray = optionObject.optJSONArray("layout");
                    int count = layoutArray.length();
                    optionTitles = new String[count];
                    for (int i = 0; i < count; i++) {
                        // getString throws JSONException for an entry it cannot read, which aborts
                        // the parse with later slots still null.
                        optionTitles[i] = layoutArray.getString(i);
                    }
                }
            }
        }

        // Returns true whether or not the reply was OK; the fields show what was actually parsed.
        return true;
    }
}
