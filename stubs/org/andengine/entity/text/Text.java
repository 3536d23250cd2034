// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.text;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** A text shape: 0.6 x font size wide per character of its longest line, font size high per line. */
public class Text extends Shape {
	private final Font mFont;
	private final TextOptions mTextOptions;
	private CharSequence mText;

	public Text(float pX, float pY, Font pFont, CharSequence pText, TextOptions pTextOptions, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, 0, 0);
		mFont = pFont;
		mTextOptions = pTextOptions;
		setText(pText);
	}

	public void setText(CharSequence pText) {
		mText = pText;
		String[] lines = pText.toString().split("\n", -1);
		int longest = 0;
		for (String line : lines) {
			longest = Math.max(longest, line.length());
		}
		setSize(0.6f * mFont.getSize() * longest, mFont.getSize() * lines.length);
	}
}
