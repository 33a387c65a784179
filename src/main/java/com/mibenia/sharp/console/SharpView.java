/*
 * Extends flexdock's View with a right-click popup on the title bar. The popup offers pin and
 * close actions bound to this view's id, mirroring the "pin" and "close" buttons that
 * SharpConsole.addView adds.
 */
package com.mibenia.sharp.console;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.flexdock.view.View;
import org.flexdock.view.actions.DefaultCloseAction;
import org.flexdock.view.actions.DefaultPinAction;

public class SharpView extends View
{
	private static final long serialVersionUID = 1L;

	private JPopupMenu popup;
	
	private JMenuItem pinAcMenuItem;
	
	private JMenuItem closeAcMenuItem;

	public SharpView(String id, String key)
	{
		super(id, key);
		
		popup = new JPopupMenu();
		
		DefaultCloseAction closeAc = new DefaultCloseAction();
		closeAc.putValue(Action.NAME, "close");
		// Binding the action to the view id makes it act on this view rather than on whichever
		// view has focus.
		closeAc.setViewId(id);
		
		DefaultPinAction pinAc = new DefaultPinAction();
		pinAc.putValue(Action.NAME, "pin");
		pinAc.setViewId(id);
		
		pinAcMenuItem = new JMenuItem(pinAc);
		pinAcMenuItem.setMnemonic('P');
		closeAcMenuItem = new JMenuItem(closeAc);
		closeAcMenuItem.setMnemonic('C');
		popup.add(pinAcMenuItem);
		popup.add(closeAcMenuItem);
		// right-click on the title bar opens the pin/close menu
		getTitlebar().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only BUTTON3, usually the right mouse button, opens the menu. The popup is
				// placed at the click position relative to the title pane.
				if(e.getButton() == MouseEvent.BUTTON3)
					popup.show(getTitlePane(), e.getX(), e.getY());
			}
		});
	}

}
