/*
 * Base of the form components. The form and object IDs locate a component, X, Y, Width and Height
 * place it, Name names it, and Flags is a plain int. Each field has a plain getter and setter.
 * Concrete subclasses in this package define code() and their own fields, and
 * EventComponentTransportable adds the event bits.
 */
package com.norlabex.common.client.grasp;

/**
 * A transportable describing one component of a form: where it sits and what it is called.
 */
public abstract class FormItemTransportable extends Transportable
{
	public int FormID;
	public int ObjectID;
	public String Name;
	public int X;
	public int Y;
	public int Width;
	public int Height;
	/**
	 * Nothing here reads or checks the bits of this value; it is stored and returned as given.
	 */
	public int Flags;

	public int getFormID()
	{
		return FormID;
	}

	public void setFormID(int formID)
	{
		FormID = formID;
	}

	public int getObjectID()
	{
		return ObjectID;
	}

	public void setObjectID(int objectID)
	{
		ObjectID = objectID;
	}

	public String getName()
	{
		return Name;
	}

	public void setName(String name)
	{
		Name = name;
	}

	public int getX()
	{
		return X;
	}

	public void setX(int x)
	{
		X = x;
	}

	public int getY()
	{
		return Y;
	}

	public void setY(int y)
	{
		Y = y;
	}

	public int getWidth()
	{
		return Width;
	}

	public void setWidth(int width)
	{
		Width = width;
	}

	public int getHeight()
	{
		return Height;
	}

	public void setHeight(int height)
	{
		Height = height;
	}

	public int getFlags()
	{
		return Flags;
	}

	public void setFlags(int flags)
	{
		Flags = flags;
	}
}
