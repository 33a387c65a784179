/*
 * Modal, borderless 300x200 message box with a bold centred label and an OK button that hides it.
 * MainFrame uses it as a blocking mask.
 */
package com.mibenia.sharp.console;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ModelDialog extends JDialog
{
	private static final long serialVersionUID = 5363439760966677476L;

	private JButton okBtn;

	private JLabel infoLabel;

	public ModelDialog(JFrame parent)
	{
		super(parent);
		// Because the dialog is modal, showing it blocks the caller until setVisible(false).
		setModal(true);
		// 不显示标题
		setUndecorated(true);
		// 设置布局
		setLayout(new BorderLayout());
		// 设置大小
		setSize(300, 200);
		// 设置居中
		setLocationRelativeTo(parent);
		// 初始化组件
		okBtn = new JButton("OK");
		infoLabel = new JLabel("");
		infoLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
		infoLabel.setHorizontalAlignment(JLabel.CENTER);
		add(infoLabel);
		JPanel panel = new JPanel();
		panel.add(okBtn);
		add(panel, BorderLayout.SOUTH);
		okBtn.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Hiding the dialog releases the blocked setVisible(true) call in
				// MainFrame.showMaskPanel.
				ModelDialog.this.setVisible(false);
			}
		});
	}

	public void setMessage(String message)
	{
		infoLabel.setText(message);
	}
}
