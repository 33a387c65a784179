/*
 * Builds the console's main window. A menu bar sits on top, a flexdock viewport wrapped in a
 * drop-shadow border fills the centre, and a one-line status label sits at the bottom. The window
 * also owns a modal message dialog. SharpConsole drives it through thin delegating methods that
 * add menus and views, set the status text and show or hide the mask.
 */
package com.mibenia.sharp.console;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * 主框架
 */
public class MainFrame extends JFrame
{
	private static final long serialVersionUID = 9120706946634760644L;

	private JMenuBar menubar;

	private JPanel statusPanel;

	private JLabel statusLabel;

	private JPanel viewPortContainer;

	private SharpViewport sharpViewport;

	private ModelDialog modelDialog;

	public MainFrame()
	{
		// Closing the window ends the whole JVM.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setTitle("SharpConsole");
		initGUI();
		// The icon is read from the classpath next to this class.
		URL iconURL = MainFrame.class.getClassLoader().getResource("com/mibenia/sharp/console/icon_32_32.png");
		ImageIcon ic = new ImageIcon(iconURL);
		setIconImage(ic.getImage());
	}

	private void initGUI()
	{
		menubar = new JMenuBar();
		setJMenuBar(menubar);
		setLayout(new BorderLayout());
		viewPortContainer = new JPanel();
		sharpViewport = new SharpViewport();

		DropShadowBorder shadowBorder = new DropShadowBorder(
				Color.black,
				5,
				0.3f,
				5,
				true,
				true,
				true,
				true
		);

		viewPortContainer.setLayout(new BorderLayout());
		viewPortContainer.setBorder(shadowBorder);
		viewPortContainer.add(sharpViewport);
		getContentPane().add(viewPortContainer, BorderLayout.CENTER);

		statusPanel = new JPanel();
		statusLabel = new JLabel("SharpConcole");
		statusLabel.setFont(new Font("Thomas", Font.PLAIN, 10));
		statusPanel.setLayout(new BorderLayout());
		statusPanel.add(statusLabel);
		getContentPane().add(statusPanel, BorderLayout.SOUTH);

		modelDialog = new ModelDialog(this);

		// pack computes the preferred sizes, and setSize then overrides them with a fixed 1024x768
		// starting size.
		pack();
		setSize(1024, 768);
	}

	/**
	 * ModelDialog is modal, so setVisible(true) blocks the calling thread until the dialog is
	 * hidden again, either by its OK button or by hideMaskPanel.
	 */
	public void showMaskPanel(String message)
	{
		modelDialog.setMessage(message);
		modelDialog.setVisible(true);
	}

	public void hideMaskPanel()
	{
		modelDialog.setVisible(false);
	}

	public void setStatusMessage(String msg)
	{
		statusLabel.setText(msg);
	}

	public void addMenu(JMenu menu)
	{
		menubar.add(menu);
	}

	public void addView(SharpView view)
	{
		// The view is only placed in the viewport here. SharpConsole.addView closes it straight
		// afterwards, so it stays hidden until it is shown.
		sharpViewport.add(view);
	}

	public void removeView(SharpView view)
	{
		sharpViewport.remove(view);
	}

	public SharpViewport getSharpViewport()
	{
		return sharpViewport;
	}
}
