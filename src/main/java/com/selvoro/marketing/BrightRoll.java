/*
 * Fixed category strings in three groups, app, section and page, each marking ads as suited to
 * children.
 */
package com.selvoro.marketing;

/**
 * Ad categories for BrightRoll's video ads, as AdCode hands them on.
 */
public class BrightRoll {
	public static final String[] KIDS_APPCATEGORIES = { "Games", "Entertainment" };
	public static final String[] KIDS_SECTIONCATEGORIES = { "Kids" };
	public static final String[] KIDS_PAGECATEGORIES = { "Family and Parenting" };
}
