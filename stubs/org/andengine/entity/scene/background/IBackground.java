// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.scene.background;

/** What Scene.setBackground accepts. */
public interface IBackground {
}
