package com.igaworks.commerce;

import android.content.Context;

/**
 * Stand-in for the IGAWorks SDK's IgawCommerce: not served here; purchases are not reported.
 */
public class IgawCommerce {

    public static void purchase(Context context, String purchaseDataJsonArray) {
    }
}
