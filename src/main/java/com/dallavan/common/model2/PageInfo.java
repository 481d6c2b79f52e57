/*
 * Plain data holder for page display fields; maxRetries defaults to 3.
 */
package com.dallavan.common.model2;

public class PageInfo {

    public String iconUrl;
    public String title;
    public int priority;
    public String hint;
    public int maxRetries=3;
}
