/*
 * Base Swing panel for console views: it uses a BorderLayout with a toolbar across the top that
 * holds a Refresh button, and routes that button to handleRefresh. Subclasses add their own
 * toolbar buttons and content after this constructor has run.
 */
package com.mibenia.sharp.console.view;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public abstract class AbstractView extends JPanel {

    private static final long serialVersionUID = -2857173304327763565L;

    private JButton refreshBtn = new JButton("Refresh");

    /**
     * Protected so that subclasses can append their own buttons after Refresh.
     */
    protected JToolBar toolbar;

    public AbstractView() {
        setLayout(new BorderLayout());
        toolbar = new JToolBar();
        add(toolbar, BorderLayout.NORTH);

        toolbar.add(refreshBtn);
        
        refreshBtn.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                handleRefresh();
            }
        });
    }
    
    /**
     * 处理刷新事件
     */
    protected abstract void handleRefresh();
}
