/*
 * Holds one retry row as read from the ConversionRestore table, with a getter and setter for each
 * field. The five-argument constructor takes its values in the table's column order: key is the
 * row _id and retryCnt comes last.
 */
package com.igaworks.commerce.model;

public class ConversionItem {
	private int retryCnt;	
	private int key, conversionKey;
	private String commerceClickID, linkParams;
	
	public ConversionItem(){}
	
	/**
	 * No argument is checked, and null strings are stored as given.
	 */
	public ConversionItem(int key, int conversionKey, String commerceClickID,String linkParams, int retryCnt){
		this.key = key;
		this.conversionKey = conversionKey;
		this.commerceClickID = commerceClickID;
		this.linkParams = linkParams;
		this.retryCnt = retryCnt;
	}
	
	public int getRetryCnt() {
		return retryCnt;
	}

	public void setRetryCnt(int retryCnt) {
		this.retryCnt = retryCnt;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public int getConversionKey() {
		return conversionKey;
	}

	public void setConversionKey(int conversionKey) {
		this.conversionKey = conversionKey;
	}

	public String getCommerceClickID() {
		return commerceClickID;
	}

	public void setCommerceClickID(String commerceClickID) {
		this.commerceClickID = commerceClickID;
	}

	public String getLinkParams() {
		return linkParams;
	}

	public void setLinkParams(String linkParams) {
		this.linkParams = linkParams;
	}	
}
