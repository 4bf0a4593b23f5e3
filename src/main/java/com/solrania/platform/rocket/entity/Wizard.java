/*
 * Base of sprites such as Star: logic() advances state, and draw() renders it.
 */
package com.solrania.platform.rocket.entity;

public abstract class Wizard {
	public float x, y, w, h;
	public abstract void logic();
	public abstract void draw();
}
