/*
 * Charts GameServer call timing as three lines (average, minimum and last call time) read from the
 * performance monitor of the GameServer MXBean. The Start and Stop buttons turn tracing on and off
 * in the chart panel and swap which button is enabled. Each sample the panel asks the data
 * provider once per series name. Refresh clears the plotted history.
 */
package com.mibenia.sharp.console.view.gameserver;

import com.mibenia.sharp.console.MBeanManager;
import com.mibenia.sharp.console.chart.AbstractTimeSeriesDataProvider;
import com.mibenia.sharp.console.chart.TimeSeriesChartPanel;
import com.mibenia.sharp.console.view.AbstractView;
import com.mibenia.sharp.util.PerformanceMonitorInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * GameServer性能监控视图
 * 
 */
public class GameServerPerformanceView extends AbstractView {

	public static final String NAME = "GameServer-Performance";

	private static final long serialVersionUID = 4418372052152364937L;

	private TimeSeriesChartPanel chartPanel;
	
	private JButton startBtn = new JButton("Start");
	private JButton stopBtn  = new JButton("Stop");
	
	public GameServerPerformanceView() {
		setName(NAME);
		init();
	}

	protected void init() {
		toolbar.add(startBtn);
		toolbar.add(stopBtn);
		
		// The listeners read chartPanel when clicked, not when added, so it is fine that init
		// assigns it further down.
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
		
		// 构造调用耗时的数据提供者
		AbstractTimeSeriesDataProvider dataProvider =
			new AbstractTimeSeriesDataProvider() {
			@Override
			public double getData(String series) {
				// Fetches a fresh snapshot through MBeanManager on every call, so each series
				// reads a separate snapshot.
				PerformanceMonitorInfo info = MBeanManager.get().getGameServerMXBean().getPerformanceMonitor();
				// The names tested here must match the names passed to setSeries below; any other
				// name is plotted as 0.
				if (series.equals("AvgTime")) {
					return info.getAvgInvokeTime();
				} else if (series.equals("MinTime")) {
					return info.getMinInvokeTime();
				} else if (series.equals("LastTime")) {
					return info.getLastInvokeTime();
				}
				return 0;
			}
		};
		
		dataProvider.setTitle(getName());
		dataProvider.setTimeLabel("time");
		dataProvider.setValueLabel("size");
		dataProvider.setUpdatePeriod(2);
		// Splitting "AvgTime,MinTime,LastTime" on commas gives the three series names, in legend
		// order.
		dataProvider.setSeries("AvgTime,MinTime,LastTime".split(","));

		// 构造图表面板
		chartPanel = new TimeSeriesChartPanel(dataProvider);
		add(chartPanel);
	}

	@Override
	protected void handleRefresh() {
		chartPanel.clearChart();
	}
}
