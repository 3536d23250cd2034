// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.util;

public enum HorizontalAlign {
	CENTER
}
