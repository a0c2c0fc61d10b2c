/*
 * Fetches the brand list for a menu and arranges it two ways: per-type groups from the Korean and
 * English lists, and the Korean brands alone, sorted and split into numbered blocks of 50.
 * parseBrands fills keys, mapBrands and arrBrands, which parseJSONContents creates fresh before
 * the two calls; the sort and chunking then read the filled arrBrands.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;

import com.norvatia.shop29cm.data.Brand;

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

public class ProductBrandListLoader extends HttpLoader {
	public Map<String,List<Brand>> mapBrands;
	public List<String> keys;
	public List<Brand> arrBrands;
	public List<String> heartKeys;
	public Map<String,List<Brand>> mapHeartBrands;
	
	public String mMenu;

	public ProductBrandListLoader(Context context, String menu, LoadFinishListener loadingFinishListener) {
		super(context, loadingFinishListener);
		
		mMenu = menu;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("menu", menu));
		setRequestInfo("shop/productbrandlist.asp", HttpRequest.HttpMethod.POST, params);
	}
	
	@Override
	public boolean parseJSONContents(HttpResult result, APIStatus apiStatus) throws JSONException {
		if (result.isResult() && apiStatus.getResultType() == ResultType.OK) {
			String contents = result.getContents();
			JSONObject object = new JSONObject(contents);
			
			keys = new ArrayList<String>();
			arrBrands = new ArrayList<Brand>();
			mapBrands = new HashMap<String,List<Brand>>();

			// Both arrays must be present, since getJSONArray throws on a missing key; "listkr"
			// marks its brands as Korean-titled.
			parseBrands("listkr", object);
			parseBrands("listen", object);
			
			Collections.sort(arrBrands, new Brand.BrandComparator());
			
			heartKeys = new ArrayList<String>();
			mapHeartBrands = new HashMap<String,List<Brand>>();
			// An empty arrBrands leaves heartKeys and mapHeartBrands empty, because the loop never
			// runs.
			int i = 0;
			int j = 0;
			int rangeStep = 50;
			List<Brand> brands = new ArrayList<Brand>();
			int size = arrBrands.size();
			String mapKey;
			for (i = 0; i < size; i++) {
				// A chunk is closed every 50 brands: 120 brands give chunks of 50 (i 0–49), 50
				// (i 50–99) and 20 (i 100–119), keyed "1-50", "51-100", "101-150".
				if (i % rangeStep == 0 && i > 0) {
					mapKey = j + 1 + "-" + (j + rangeStep);
					heartKeys.add(mapKey);
					mapHeartBrands.put(mapKey, brands);

					brands = new ArrayList<Brand>();

					j += rangeStep;
				}

				brands.add(arrBrands.get(i));

				// Closes the last, possibly short, chunk; its key still spans a full 50, and a
				// size of exactly 50 gives the single chunk "1-50".
				if (i == size - 1) {
					mapKey = j + 1 + "-" + (j + rangeStep);
					heartKeys.add(mapKey);
					mapHeartBrands.put(mapKey, brands);
				}
			}
			
		}
		return true;
	}
	
	private void parseBrands(String key, JSONObject object) throws JSONException {
		JSONArray array = object.getJSONArray(key);
		
		Brand brand;
		JSONObject jsonTemp;
		List<Brand> arrBrand;
		String keyName;
		
		int count = array.length();
		JSONArray list;
		int countList;
		boolean isKkr = false;
		
		if ("listkr".equals(key)) {
			isKkr = true;
		}
		
		for (int i = 0; i < count; i++) {
			jsonTemp = array.getJSONObject(i);
			arrBrand = new ArrayList<Brand>();
			list = jsonTemp.getJSONArray("list");
			countList = list.length();
			// A type whose list is empty gets no key and no map entry; a type repeated in the data
			// adds its key twice and the later list replaces the earlier one in mapBrands.
			if (countList != 0) {
				for (int j = 0; j < countList; j++) {
					brand = new Brand(list.getJSONObject(j));
					brand.isBrandTitleKR = isKkr;
					arrBrand.add(brand);
					
					// Only brands from "listkr" enter the sorted list used for the 50-brand
					// chunks; English-titled ones stay in mapBrands only.
					if (brand.isBrandTitleKR) arrBrands.add(brand);
				}
				
				keyName = jsonTemp.getString("type");
				keys.add(keyName);
				mapBrands.put(keyName, arrBrand);
			}
		}
	}
	
}
