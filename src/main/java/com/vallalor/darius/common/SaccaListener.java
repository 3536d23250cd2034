package com.vallalor.darius.common;

import org.andengine.entity.scene.Scene;

/**
 * A level as SceneManager and the bag (SaccaSingleton) see it: load builds it, run gives the
 * scene to show, unload tears it down (sensors, update handlers, the scene itself).
 */
public interface SaccaListener {

	public void load();

	public Scene run();

	public void unload();
}
