/*
 * Sorts a scrolled markup view by column and moves through it by page.
 */
package com.norlabex.common.channel.clean;

public interface IMarkupScroll
{
	void sort(int columnID);

	void viewExplicit(int pageNum);

	void viewNext();

	void viewPrevious();
}

