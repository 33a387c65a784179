/*
 * Charts GameServer session counts as two lines: all sessions, and disconnected idle sessions. The
 * Start and Stop buttons turn tracing on and off in the chart panel and swap which button is
 * enabled. The panel pulls each series from the data provider, which reads the GameServer MXBean.
 * Refresh clears the plotted history.
 */
package com.mibenia.sharp.console.view.gameserver;

import com.mibenia.sharp.console.MBeanManager;
import com.mibenia.sharp.console.chart.AbstractTimeSeriesDataProvider;
import com.mibenia.sharp.console.chart.TimeSeriesChartPanel;
import com.mibenia.sharp.console.view.AbstractView;
import com.mibenia.sharp.gameserver.mbean.GameServerMXBean;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * GameServer的Session数量监控视图
 * 
 */
public class GameServerSessionView extends AbstractView {

	public static final String NAME = "GameServer-Session";

	private static final long serialVersionUID = 4418372052152364937L;

	private TimeSeriesChartPanel chartPanel;
	
	private JButton startBtn = new JButton("Start");
	private JButton stopBtn  = new JButton("Stop");
	
	public GameServerSessionView() {
		setName(NAME);
		init();
	}

	protected void init() {
		toolbar.add(startBtn);
		toolbar.add(stopBtn);
		
		// The listeners read chartPanel when clicked, after init has assigned it below.
		startBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chartPanel.startTrace();
				
				startBtn.setEnabled(false);
				stopBtn.setEnabled(true);
			}
		});
		
		stopBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chartPanel.stopTrace();
				
				startBtn.setEnabled(true);
				stopBtn.setEnabled(false);
			}
		});
		
		// 构造Session数量的数据提供者
		AbstractTimeSeriesDataProvider dataProvider =
			new AbstractTimeSeriesDataProvider() {
			@Override
			public double getData(String series) {
				// Both counts are read straight from the MXBean, so a sample shows the server's
				// values at the time it is taken.
				GameServerMXBean bean = MBeanManager.get().getGameServerMXBean();
				if (series.equals("Total")) {
					return bean.getSessionCount();
				} else if (series.equals("DisConnIdle")) {
					return bean.getDisConnectedIdleSessionCount();
				} else {
					return 0;
				}
			}
		};
		
		dataProvider.setTitle(getName());
		dataProvider.setTimeLabel("time");
		dataProvider.setValueLabel("count");
		dataProvider.setUpdatePeriod(2);
		// These two names must match the strings tested in getData above.
		dataProvider.setSeries("Total,DisConnIdle".split(","));

		// 构造图表面板
		chartPanel = new TimeSeriesChartPanel(dataProvider);
		add(chartPanel);
	}

	@Override
	protected void handleRefresh() {
		chartPanel.clearChart();
	}
}
