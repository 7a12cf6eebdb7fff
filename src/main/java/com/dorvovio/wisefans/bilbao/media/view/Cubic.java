/*
 * Cubic ease-out: returns b at t=0, rising fast and settling at b+e when t=d.
 */
package com.dorvovio.wisefans.bilbao.media.view;

public class Cubic {
	public static float easeOut(float t, float b, float e, float d) {
		return e * ((t = t / d - 1) * t * t + 1) + b;
	}
}
