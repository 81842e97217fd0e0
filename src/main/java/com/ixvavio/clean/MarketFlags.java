/*
 * Global switch that getMarketUrlPrefix reads to choose the store link form.
 */
package com.ixvavio.clean;

public class MarketFlags {
	public static boolean useAmazonMarket = false;
}
