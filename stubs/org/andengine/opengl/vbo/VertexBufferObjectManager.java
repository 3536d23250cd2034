// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.opengl.vbo;

/** Nothing is drawn, so it holds nothing. */
public class VertexBufferObjectManager {
}
