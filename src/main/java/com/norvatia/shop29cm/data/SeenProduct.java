package com.norvatia.shop29cm.data;

/**
 * 
 *  @description 최근 본 상품
 */
public class SeenProduct {
	public String title;
	public String idx;
	public String imgUrl;
	public String date;
}
