/*
 * Runs the console application and is its single shared facade. It owns the MainFrame, the menus,
 * and name-keyed maps of docked views and flexdock perspectives. Construction builds the frame and
 * menus, then adds the terminal view and registers the shell commands. main configures the
 * look-and-feel and fonts before the instance exists, then calls startUp to point flexdock's
 * perspective and dockable factories at the two maps, and finally shows the window. Adding or
 * removing a view or perspective keeps the map, the docking system and the matching menu item in
 * step.
 */
package com.mibenia.sharp.console;

import com.mibenia.sharp.console.shell.ShellManager;
import com.mibenia.sharp.console.shell.TerminalView;
import com.mibenia.sharp.console.shell.command.ConnectionCommand;
import com.mibenia.sharp.console.shell.command.DisConnectionCommand;
import com.mibenia.sharp.console.shell.command.EchoCommand;
import com.mibenia.sharp.console.shell.command.ExitCommand;
import com.mibenia.sharp.console.shell.command.GuessCommand;
import com.mibenia.sharp.console.shell.command.ViewCommand;
import com.mibenia.sharp.console.view.AbstractView;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.flexdock.docking.DockableFactory;
import org.flexdock.docking.DockingManager;
import org.flexdock.docking.drag.effects.EffectsManager;
import org.flexdock.docking.drag.preview.GhostPreview;
import org.flexdock.perspective.PerspectiveFactory;
import org.flexdock.perspective.PerspectiveManager;
import org.flexdock.plaf.PlafManager;

/**
 * SharpConsole
 */
public class SharpConsole
{
	private static Logger logger = LoggerFactory.get(SharpConsole.class);

	static class InstanceHolder
	{
		static SharpConsole instance = new SharpConsole();
	}

	private MainFrame mainFrame;

	private JMenu fileMenu;

	private JMenu perspectiveMenu;

	private JMenu viewMenu;

	private JMenu helpMenu;

	/**
	 * Holds the menu items for both views and perspectives in one map. A view and a perspective
	 * with the same name would therefore overwrite each other's entry.
	 */
	private Map<String, JMenuItem> menuItemMap;

	private Map<String, SharpView> viewMap = new HashMap<String, SharpView>();

	private Map<String, org.flexdock.perspective.Perspective> perspectiveMap = new HashMap<String, org.flexdock.perspective.Perspective>();

	private TerminalView terminalView;

	private SharpConsole()
	{
		mainFrame = new MainFrame();
		menuItemMap = new HashMap<String, JMenuItem>();
		initMenu();
		initView();
	}

	public static SharpConsole get()
	{
		return InstanceHolder.instance;
	}

	public TerminalView getTerminalView()
	{
		return terminalView;
	}

	public void setTerminalView(TerminalView terminalView)
	{
		this.terminalView = terminalView;
	}

	public void startUp()
	{
		// Persistence and floating are switched off before the main docking port is registered.
		DockingManager.setAutoPersist(false);
		DockingManager.setFloatingEnabled(false);
		EffectsManager.setPreview(new GhostPreview());

		DockingManager.setMainDockingPort(mainFrame.getSharpViewport(), "main");

		//set perspective factory
		PerspectiveManager.setFactory(new PerspectiveFactory()
		{
			@Override
			public org.flexdock.perspective.Perspective getPerspective(String name)
			{
				// flexdock resolves perspectives by name through this map, so only perspectives
				// added via addPerspective can be found.
				return perspectiveMap.get(name);
			}
		});

		DockingManager.setDockableFactory(new DockableFactory.Stub()
		{
			@Override
			public Component getDockableComponent(String dockableId)
			{
				// Dockable ids are the view names, because addView passes the name as the
				// SharpView id. This is what lets showView call DockingManager.display(name).
				return viewMap.get(dockableId);
			}
		});

	}

	public void showMainFrame()
	{
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension screenSize = kit.getScreenSize();
		int width = (int) screenSize.getWidth();
		int height = (int) screenSize.getHeight();
		// The frame is packed again here, and the centring uses that packed size. For example, a
		// 1000x700 frame on a 1920x1080 screen is placed at (460, 190), where it returns when it
		// is un-maximised.
		mainFrame.pack();
		int w = mainFrame.getWidth();
		int h = mainFrame.getHeight();
		mainFrame.setLocation((width - w) / 2, (height - h) / 2);
		mainFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
		mainFrame.setVisible(true);
	}

	private void initMenu()
	{
		fileMenu = new JMenu("File");
		viewMenu = new JMenu("View");
		perspectiveMenu = new JMenu("Perspective");
		helpMenu = new JMenu("Help");
		mainFrame.addMenu(fileMenu);
		mainFrame.addMenu(viewMenu);
		mainFrame.addMenu(perspectiveMenu);
		mainFrame.addMenu(helpMenu);

		JMenuItem exitItem = new JMenuItem("Exit");
		exitItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				System.exit(0);
			}
		});
		fileMenu.add(exitItem);
	}

	public void addView(final String name, Container panel)
	{
		// The name serves as both the id and the key, so it is the lookup key for viewMap, the
		// menu and flexdock.
		final SharpView view = new SharpView(name, name);
		view.addAction("close");
		view.addAction("pin");
		view.setContentPane(panel);

		viewMap.put(name, view);

		mainFrame.addView(view);
		JMenuItem viewItem = new JMenuItem(name);
		viewItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showView(name);
			}
		});
		viewMenu.add(viewItem);
		menuItemMap.put(name, viewItem);
		// The view is registered and then closed at once, so it starts hidden until it is chosen
		// from the View menu or showView is called.
		DockingManager.close(view);
	}

	public void removeView(String name)
	{
		// The view is removed from the map first, then undocked, then taken out of the viewport,
		// and its menu item is dropped last.
		SharpView view = viewMap.remove(name);
		DockingManager.close(view);
		mainFrame.removeView(view);
		viewMenu.remove(menuItemMap.remove(name));
	}

	public List<String> getViewNames()
	{
		// Returns a copy, so callers can remove views while looping over the result.
		return new ArrayList<String>(viewMap.keySet());
	}

	public void addView(AbstractView view)
	{
		addView(view.getName(), view);
	}

	public void addPerspective(final org.flexdock.perspective.Perspective p)
	{
		// The perspective goes into both the local map, which the PerspectiveFactory reads, and
		// flexdock's PerspectiveManager.
		perspectiveMap.put(p.getName(), p);
		PerspectiveManager.getInstance().add(p);
		JMenuItem perspectiveItem = new JMenuItem(p.getName());
		perspectiveItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showPerspective(p.getName());
			}
		});
		perspectiveMenu.add(perspectiveItem);
		menuItemMap.put(p.getName(), perspectiveItem);
	}

	public void removePerspective(String name)
	{
		perspectiveMap.remove(name);
		PerspectiveManager.getInstance().remove(name);
		if (name.equals(PerspectiveManager.getInstance().getCurrentPerspectiveName()))
		{
			// back to the default (empty) perspective, the removed one can't be restored
			PerspectiveManager.getInstance().setCurrentPerspective(null);
		}
		perspectiveMenu.remove(menuItemMap.remove(name));
	}

	public List<String> getPerspectiveNames()
	{
		return new ArrayList<String>(perspectiveMap.keySet());
	}

	public void showPerspective(String name)
	{
		// Switches to the named perspective, and restoreLayout then applies its layout to the
		// docked views.
		PerspectiveManager.getInstance().setCurrentPerspective(name, true);
		DockingManager.restoreLayout();
	}

	public void showStatusMessage(String msg)
	{
		mainFrame.setStatusMessage("SharpConsole " + msg);
	}

	public void showModelMask(String message)
	{
		mainFrame.showMaskPanel(message);
	}

	public void hideModelMask()
	{
		mainFrame.hideMaskPanel();
	}

	public void showView(String name)
	{
		if (!viewMap.containsKey(name)) return;
		DockingManager.display(name);
		mainFrame.getSharpViewport().repaint();
	}

	public void pinView(String name)
	{
		SharpView view = viewMap.get(name);
		DockingManager.setMinimized(view, true);
		mainFrame.getSharpViewport().repaint();
	}

	public void setFrameTitle(String title)
	{
		// For example, setFrameTitle("disconnected") gives the title "SharpConcole-disconnected".
		mainFrame.setTitle("SharpConcole-" + title);
	}

	public void close(String name)
	{
		SharpView view = viewMap.get(name);
		DockingManager.close(view);
		mainFrame.getSharpViewport().repaint();
	}

	private static void initGlobalFontSetting(Font fnt)
	{
		// One shared FontUIResource replaces every UIManager default whose value is a
		// FontUIResource. Keys holding other kinds of value are left untouched. It only affects
		// components created afterwards.
		FontUIResource fontRes = new FontUIResource(fnt);
		for (Enumeration<Object> keys = UIManager.getDefaults().keys(); keys.hasMoreElements(); )
		{
			Object key = keys.nextElement();
			Object value = UIManager.get(key);
			if (value instanceof FontUIResource)
			{
				UIManager.put(key, fontRes);
			}
		}
	}

	private void initView()
	{
		ShellManager commandManager = ShellManager.get();
		// The terminal is added through addView(AbstractView), so its getName() becomes its view
		// id and menu label.
		TerminalView terminalView = new TerminalView(commandManager);
		setTerminalView(terminalView);
		addView(terminalView);

		// Each shell keyword is mapped to its command class through ShellManager.
		commandManager.registerCommand("echo", EchoCommand.class);
		commandManager.registerCommand("conn", ConnectionCommand.class);
		commandManager.registerCommand("view", ViewCommand.class);
		commandManager.registerCommand("disconn", DisConnectionCommand.class);
		commandManager.registerCommand("exit", ExitCommand.class);
		commandManager.registerCommand("guess", GuessCommand.class);
	}

	public static void main(String[] args) throws InterruptedException
	{
		Splash splash = new Splash();
		splash.startSplash();
		// Keeps the splash on screen for 2000 ms before any setup starts.
		Thread.sleep(2000);
		splash.setText("Setting UIManager...");
		splash.setComplete(0.3);
		try
		{
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (Exception e)
		{
			// A failure to set the look-and-feel is only logged, and start-up continues with
			// whatever look-and-feel is active.
			logger.error(e.getMessage(), e);
		}
		PlafManager.setPreferredTheme("win32");
		Font vFont = new Font("Tahoma", Font.PLAIN, 11);
		splash.setComplete(0.5);
		splash.setText("Setting Font...");
		initGlobalFontSetting(vFont);
		splash.setComplete(0.6);
		splash.setText("Setting Console...");
		// This is the first call to get(), so the frame and all its components are created only
		// now, after the look-and-feel and global font have been set.
		final SharpConsole console = SharpConsole.get();
		console.startUp();
		splash.setComplete(0.8);
		splash.setComplete(0.9);
		splash.stopSplash();
		console.showMainFrame();
	}
}
