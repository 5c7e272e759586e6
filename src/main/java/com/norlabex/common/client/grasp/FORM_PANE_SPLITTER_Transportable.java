/*
 * A splitter between two panes, each given by ID and name, with a thickness, a colour and the name
 * of an associated pane. Position and size come from FormItemTransportable. Every field declared
 * here has a plain getter and setter over its public field, and code() is always 207.
 */
package com.norlabex.common.client.grasp;

public class FORM_PANE_SPLITTER_Transportable extends FormItemTransportable
{
	public String AssociatedPaneName;
	public int Pane1ID;
	public String Pane1Name;
	public int Pane2ID;
	public String Pane2Name;
	public int Thickness;
	/**
	 * This is the only field starting in lower case, and its accessors keep that case:
	 * getstaticColour and setstaticColour.
	 */
	public String staticColour;

	public int code()
	{
		return 207;
	}

	public String getAssociatedPaneName()
	{
		return AssociatedPaneName;
	}

	public int getPane1ID()
	{
		return Pane1ID;
	}

	public String getPane1Name()
	{
		return Pane1Name;
	}

	public int getPane2ID()
	{
		return Pane2ID;
	}

	public String getPane2Name()
	{
		return Pane2Name;
	}

	public int getThickness()
	{
		return Thickness;
	}

	public String getstaticColour()
	{
		return staticColour;
	}

	public void setAssociatedPaneName(String associatedPaneName)
	{
		AssociatedPaneName = associatedPaneName;
	}

	public void setPane1ID(int pane1ID)
	{
		Pane1ID = pane1ID;
	}

	public void setPane1Name(String pane1Name)
	{
		Pane1Name = pane1Name;
	}

	public void setPane2ID(int pane2ID)
	{
		Pane2ID = pane2ID;
	}

	public void setPane2Name(String pane2Name)
	{
		Pane2Name = pane2Name;
	}

	public void setThickness(int thickness)
	{
		Thickness = thickness;
	}

	public void setstaticColour(String staticColour)
	{
		this.staticColour = staticColour;
	}
}

