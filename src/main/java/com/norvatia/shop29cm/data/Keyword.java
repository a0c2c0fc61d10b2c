/*
 * Holds two public strings, title and date, with no behavior.
 */
package com.norvatia.shop29cm.data;

public class Keyword {
    public String title;
    public String date;
}
