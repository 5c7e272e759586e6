/*
 * A mutable holder for one form component's object ID, name, position and size, with a plain
 * getter and setter per field. Nothing is checked, so zero or negative sizes are kept as given.
 */
package com.norlabex.pk.bpd.grasp;

import com.norlabex.common.channel.IComponentDescriptor;

/**
 * The place and size of a component of a form as a client lays it out.
 */
public class ComponentDescriptor implements IComponentDescriptor {

	/**
	 * Every field starts at 0 or null until its setter runs.
	 */
	private int objectID;

	private String name;

	private int x;

	private int y;

	private int width;

	private int height;

	public int getObjectID() {
		return objectID;
	}

	public void setObjectID(int objectID) {
		this.objectID = objectID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
