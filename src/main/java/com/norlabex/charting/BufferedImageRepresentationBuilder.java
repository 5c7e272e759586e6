package com.norlabex.charting;

import java.awt.image.BufferedImage;

import org.jfree.chart.JFreeChart;

/**
 * Draws a chart into an image. JPEG has no alpha, so the image is RGB.
 */
public class BufferedImageRepresentationBuilder
{
	public BufferedImage createImageFromChart(Object chart, int width, int height)
	{
		return ((JFreeChart) chart).createBufferedImage(width, height, BufferedImage.TYPE_INT_RGB, null);
	}
}
