package com.norlabex.common.channel.clean;

public interface IMarkupScroll
{
	void sort(int arg0);

	void viewExplicit(int arg0);

	void viewNext();

	void viewPrevious();
}

