// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.text;

import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

/** Text meant to appear a few characters a second; here the whole text is kept at once. */
public class TickerText extends Text {
	public TickerText(float pX, float pY, Font pFont, String pText, TickerTextOptions pTickerTextOptions, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pFont, pText, pTickerTextOptions, pVertexBufferObjectManager);
	}

	public static class TickerTextOptions extends TextOptions {
		private final float mCharactersPerSecond;

		public TickerTextOptions(HorizontalAlign pHorizontalAlign, float pCharactersPerSecond) {
			super(pHorizontalAlign);
			mCharactersPerSecond = pCharactersPerSecond;
		}
	}
}
