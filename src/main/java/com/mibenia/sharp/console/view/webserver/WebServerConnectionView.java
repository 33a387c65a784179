/*
 * Shows a live time-series chart of the web server's total and open connection counts, polled from
 * its MXBean. The constructor names the view and then builds the toolbar buttons, a data provider
 * and the chart. The provider's title comes from getName(), so setName must run before init. Start
 * and Stop toggle chart tracing and swap which button is enabled, and a refresh clears the chart.
 */
package com.mibenia.sharp.console.view.webserver;

import com.mibenia.sharp.console.MBeanManager;
import com.mibenia.sharp.console.chart.AbstractTimeSeriesDataProvider;
import com.mibenia.sharp.console.chart.TimeSeriesChartPanel;
import com.mibenia.sharp.console.view.AbstractView;
import com.mibenia.sharp.webserver.mbean.WebServerMXBean;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class WebServerConnectionView extends AbstractView {

	public static final String NAME = "WebServer-Connection";

	private static final long serialVersionUID = 4418372052152364937L;

	private TimeSeriesChartPanel chartPanel;

	private JButton startBtn = new JButton("Start");
	private JButton stopBtn = new JButton("Stop");

	public WebServerConnectionView() {
		setName(NAME);
		init();
	}

	protected void init() {
		toolbar.add(startBtn);
		toolbar.add(stopBtn);

		// The listeners dereference chartPanel only when clicked, and by then init has already
		// assigned it further down.
		startBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chartPanel.startTrace();
				startBtn.setEnabled(false);
				stopBtn.setEnabled(true);
			}
		});

		stopBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				chartPanel.stopTrace();
				startBtn.setEnabled(true);
				stopBtn.setEnabled(false);
			}
		});

		AbstractTimeSeriesDataProvider dataProvider = new AbstractTimeSeriesDataProvider() {

			@Override
			public double getData(String series) {
				WebServerMXBean bean = MBeanManager.get().getWebServerMXBean();
				if (series.equals("Total")) {
					return bean.getConnections();
				} else if (series.equals("Open")) {
					return bean.getConnectionsOpen();
				} else {
					// Any series name other than Total and Open plots as zero; only those two are
					// registered below.
					return 0D;
				}
			}
		};
		dataProvider.setTitle(getName());
		dataProvider.setTimeLabel("time");
		dataProvider.setValueLabel("count");
		dataProvider.setUpdatePeriod(2);
		dataProvider.setSeries("Total,Open".split(","));
		chartPanel = new TimeSeriesChartPanel(dataProvider);
		add(chartPanel);
	}

	@Override
	protected void handleRefresh() {
		chartPanel.clearChart();
	}
}
