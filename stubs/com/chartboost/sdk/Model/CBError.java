// Stand-in for Chartboost (com.chartboost.sdk.Model): plain replacement written from this project's calls.
// Only the two error kinds the delegate's failure callbacks name; the stand-in never fails.
package com.chartboost.sdk.Model;

public class CBError {

	public static class CBImpressionError {
	}

	public static class CBClickError {
	}
}
