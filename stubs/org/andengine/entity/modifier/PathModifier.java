// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.modifier;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

/** Moves the entity's top-left along the path's points, at even speed over its whole length. */
public class PathModifier extends EntityModifier {
	private final Path mPath;

	public PathModifier(float pDuration, Path pPath) {
		this(pDuration, pPath, null, null, null);
	}

	/**
	 * The path listener is dropped and never called here, while AndEngine's PathModifier reports
	 * to it when the path starts, at each waypoint and when the path ends.
	 */
	public PathModifier(float pDuration, Path pPath, IEntityModifierListener pEntityModifierListener, IPathModifierListener pPathModifierListener, IEaseFunction pEaseFunction) {
		super(pDuration, pEntityModifierListener, pEaseFunction);
		mPath = pPath;
	}

	@Override
	protected void onApply(IEntity pItem, float pPercentage) {
		List<float[]> points = mPath.mPoints;
		float total = 0;
		for (int i = 1; i < points.size(); i++) {
			total += distance(points.get(i - 1), points.get(i));
		}
		float left = total * pPercentage;
		for (int i = 1; i < points.size(); i++) {
			float[] from = points.get(i - 1);
			float[] to = points.get(i);
			float length = distance(from, to);
			if (left <= length && length > 0) {
				pItem.setPosition(lerp(from[0], to[0], left / length), lerp(from[1], to[1], left / length));
				return;
			}
			left -= length;
		}
		float[] last = points.get(points.size() - 1);
		pItem.setPosition(last[0], last[1]);
	}

	private static float distance(float[] pFrom, float[] pTo) {
		return (float) Math.hypot(pTo[0] - pFrom[0], pTo[1] - pFrom[1]);
	}

	/** Told about the path's waypoints; no calls are made on it here. */
	public interface IPathModifierListener {
	}

	public static class Path {
		private final List<float[]> mPoints;

		public Path(int pCount) {
			mPoints = new ArrayList<float[]>(pCount);
		}

		public Path(float[] pCoordinatesX, float[] pCoordinatesY) {
			this(pCoordinatesX.length);
			for (int i = 0; i < pCoordinatesX.length; i++) {
				to(pCoordinatesX[i], pCoordinatesY[i]);
			}
		}

		public Path to(float pX, float pY) {
			mPoints.add(new float[] { pX, pY });
			return this;
		}
	}
}
