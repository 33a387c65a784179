/*
 * Base for views that plot a single value over time. Subclasses set their name, then call init.
 * init builds the Start/Stop toolbar and a chart panel whose single series is named after the
 * view, and getData supplies each sample. Refresh clears the chart.
 */
package com.mibenia.sharp.console.view.gameserver;

import com.mibenia.sharp.console.chart.AbstractTimeSeriesDataProvider;
import com.mibenia.sharp.console.chart.TimeSeriesChartPanel;
import com.mibenia.sharp.console.view.AbstractView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * 单一数值曲线监控视图的基类，子类提供数值
 * 
 */
public abstract class QueueView extends AbstractView {

	private static final long serialVersionUID = 4418372052152364937L;

	private TimeSeriesChartPanel chartPanel;
	
	private JButton startBtn = new JButton("Start");
	private JButton stopBtn  = new JButton("Stop");
	
	public QueueView() {
		// This default name is replaced when subclasses call setName before init.
		setName("GameServer-Queue");
	}

	public abstract double getData();
	
	protected String getValueLabel() {
		return "value";
	}
	
	/**
	 * Must be called only once, after setName; calling it again would add more buttons and another
	 * chart panel.
	 */
	protected void init() {
		toolbar.add(startBtn);
		toolbar.add(stopBtn);
		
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
		
		// 构造数据提供者，数值由子类的getData提供
		AbstractTimeSeriesDataProvider dataProvider =
			new AbstractTimeSeriesDataProvider() {
			@Override
			public double getData(String series) {
				// The series argument is ignored, since there is only one series.
				return QueueView.this.getData();
			}
		};
		
		dataProvider.setTitle(getName());
		dataProvider.setTimeLabel("time");
		dataProvider.setValueLabel(getValueLabel());
		dataProvider.setUpdatePeriod(2);
		// The view name becomes the only series, so it also appears as the legend entry.
		dataProvider.setSeries(new String[] {getName()});

		// 构造图表面板
		chartPanel = new TimeSeriesChartPanel(dataProvider);
		add(chartPanel);
	}

	@Override
	protected void handleRefresh() {
		chartPanel.clearChart();
	}
}
