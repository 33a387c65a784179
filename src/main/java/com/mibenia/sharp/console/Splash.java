/*
 * Shows a borderless window centred on screen with a bundled splash image, a status message and a
 * yellow progress line; startSplash shows it, setText and setComplete update it, and stopSplash
 * closes it.
 */
package com.mibenia.sharp.console;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JWindow;

public class Splash extends JWindow {
	private static final long serialVersionUID = 1L;

	private Image image;
	private String text = "waiting";
	private Image bufferedImage;
	private Graphics2D bufferedGraphics;
	private int imageW, imageH;
	private double complete = 0.0;

	public Splash() {
		prepareSplash();
	}

	private void prepareSplash() {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		URL url = MainFrame.class.getClassLoader().getResource("com/mibenia/sharp/console/splash.jpg");
		image = new ImageIcon(url).getImage();
		this.setLayout(new BorderLayout());

		Dimension screenSize = toolkit.getScreenSize();
		imageW = image.getWidth(this);
		imageH = image.getHeight(this);
		// Centres the window by subtracting half the image size from half the screen size: a
		// 1920x1080 screen and a 400x300 image put the corner at (760, 390).
		this.setLocation(screenSize.width / 2 - imageW / 2, screenSize.height / 2 - imageH / 2);

		this.setSize(image.getWidth(this), image.getHeight(this));
	}

	public void paint(Graphics g) {
		// The off-screen image is made once, on the first paint, at the splash size. Each paint
		// redraws the picture into it before copying it out.
		if (bufferedImage == null) {
			bufferedImage = this.createImage(imageW, imageH);
			bufferedGraphics = (Graphics2D) bufferedImage.getGraphics();
		}
		bufferedGraphics.drawImage(image, 0, 0, this);
		Graphics2D g2d = (Graphics2D) g;
		g2d.drawImage(bufferedImage, 0, 0, this);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setFont(new Font("Thomas", Font.ITALIC, 11));
		g2d.setPaint(Color.YELLOW);
		// complete is a fraction of the width: with imageW 400 and complete 0.25, the line ends at
		// x 100.
		g2d.drawLine(0, 220, (int) (imageW * complete), 220);
		g2d.setPaint(Color.WHITE);
		g2d.drawString(text, 10, 216);
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void startSplash() {
		setVisible(true);
		toFront();
	}

	public void stopSplash() {
		dispose();
	}

	public void setText(String text) {
		this.text = text;
		repaint();
	}

	public void setComplete(double complete) {
		this.complete = complete;
		repaint();
	}
}
