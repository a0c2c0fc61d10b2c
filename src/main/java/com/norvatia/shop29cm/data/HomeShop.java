/*
 * Groups one home section: a title, a cover DataCell built from "cover", and a list of ProductCell
 * entries built in array order from "list". The list is always created, so when "list" is missing
 * it stays empty rather than null.
 */
package com.norvatia.shop29cm.data;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeShop {
    //"title" : 구좌 타이틀

    public final String title;

    //"cover" : { [dataCell객체]

    public final DataCell cover;

    //"list" : [ { [productCell객체] }, ...

    public final List<ProductCell> list;

    public HomeShop(@NonNull JSONObject jsonObject) {

        title = jsonObject.optString("title");

        cover = new DataCell(jsonObject.optJSONObject("cover"));

        list = new ArrayList<>();
        JSONArray listArr = jsonObject.optJSONArray("list");

        if (listArr != null) {

            for (int i = 0; i < listArr.length(); i++) {
                ProductCell productCell = new ProductCell(listArr.optJSONObject(i));
                list.add(productCell);
            }
        }
    }
}
