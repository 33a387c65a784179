/*
 * Extends flexdock's Viewport to paint a large faded "Sharp" logo in its centre whenever no
 * dockables are present.
 */
package com.mibenia.sharp.console;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import org.flexdock.view.Viewport;

public class SharpViewport extends Viewport
{
	private static final long serialVersionUID = 7207044707612484534L;

	private static final String SHARP = "Sharp";

	@Override
	public void paint(Graphics g)
	{
		// The normal contents are painted first, so the logo is drawn on top of the empty viewport
		// background.
		super.paint(g);

		// draw the centred "Sharp" logo when no view is docked
		if (getDockables() == null || getDockables().size() == 0)
		{
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setFont(new Font("Thomas", Font.ITALIC, 100));
			Color gradientColor1 = new Color(124, 157, 190);
			Color gradientColor2 = new Color(124, 157, 190, 20);
			// A horizontal gradient runs across the text's width, from opaque blue at its left
			// edge to alpha 20 at its right. For example, with a 800-pixel-wide viewport and
			// 260-pixel-wide text, it runs from x=270 to x=530.
			GradientPaint gp =
					new GradientPaint(getWidth() / 2 - g2d.getFontMetrics().stringWidth(SHARP) / 2,
							getHeight() / 2,
							gradientColor1,
							getWidth() / 2 + g2d.getFontMetrics().stringWidth(SHARP) / 2,
							getHeight() / 2,
							gradientColor2);
			g2d.setPaint(gp);
			g2d.drawString(SHARP, getWidth() / 2 - g2d.getFontMetrics().stringWidth(SHARP) / 2, getHeight() / 2);
		}
	}
}
