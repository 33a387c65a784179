/*
 * Shows a JFreeChart time-series chart in a Swing panel, with one series for each name the
 * provider lists when the panel is built. startTrace schedules a repeating task on the shared
 * ScheduleManager pool that appends each series' current value under the current second; stopTrace
 * cancels that task and clearChart empties the series. The per-name lookups in the task and in
 * clearChart expect the provider to keep returning those same names.
 */
package com.mibenia.sharp.console.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTitleAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.Range;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleEdge;

public class TimeSeriesChartPanel extends JPanel {

	private static final long serialVersionUID = -4032690956941812801L;

	private TimeSeriesDataProvider dataProvider;
	private TimeSeriesCollection timeSeriesCollection;
	private JFreeChart chart;

	private ScheduledFuture<?> updateTimer;

	public TimeSeriesChartPanel(TimeSeriesDataProvider dataProvider) {
		this.dataProvider = dataProvider;
		timeSeriesCollection = new TimeSeriesCollection();
		initGUI();
	}

	private void initGUI() {
		this.setLayout(new BorderLayout());

		chart = ChartFactory.createTimeSeriesChart(dataProvider.getTitle(),
				dataProvider.getTimeLabel(), dataProvider.getValueLabel() , timeSeriesCollection,
				false, false, false);

		chart.getTitle().setFont(new Font("Tahoma", Font.BOLD, 13));

		XYPlot plot = chart.getXYPlot();
		ValueAxis axis = plot.getDomainAxis();
		axis.setAutoRange(true);
		// The domain axis is in milliseconds, so the chart scrolls to show the latest 600000 ms,
		// which is ten minutes.
		axis.setFixedAutoRange(600000D);

		NumberAxis numberAxis = (NumberAxis) plot.getRangeAxis();
		numberAxis.setNumberFormatOverride(new DecimalFormat("0"));
		numberAxis.setAutoRange(true);
		// The value axis spans at least 100 units and shows 0 to 100 while there is no data.
		numberAxis.setAutoRangeMinimumSize(100.0D);
		numberAxis.setDefaultAutoRange(new Range(0.0D, 100.0D));

		plot.setDomainPannable(true);
		plot.setRangePannable(true);
		plot.setDomainCrosshairVisible(true);
		plot.setRangeCrosshairVisible(true);

		LegendTitle legendTitle = new LegendTitle(plot);
		legendTitle.setItemFont(new Font("Tahoma", Font.PLAIN, 9));
		legendTitle.setBackgroundPaint(new Color(100, 200, 255, 50));
		legendTitle.setFrame(new BlockBorder(Color.white));
		legendTitle.setPosition(RectangleEdge.BOTTOM);

		// The legend sits inside the plot, with its bottom-left corner 10% across and 2% up the
		// data area, and takes at most 80% of its width.
		XYTitleAnnotation titleAnnotation = new XYTitleAnnotation(0.1D, 0.02D,
				legendTitle, RectangleAnchor.BOTTOM_LEFT);
		titleAnnotation.setMaxWidth(0.8D);
		plot.addAnnotation(titleAnnotation);

		for (String ser : dataProvider.getSeries()) {
			TimeSeries ts = new TimeSeries(ser);
			timeSeriesCollection.addSeries(ts);
		}

		add(new ChartPanel(chart), BorderLayout.CENTER);
	}

	public void stopTrace() {
		if (updateTimer != null) // Stop is enabled before the first Start
			updateTimer.cancel(true);
	}

	/**
	 * Each call schedules a new task and overwrites updateTimer, so stopTrace reaches only the
	 * most recent one. The first sample comes one second after the call, on a pool thread.
	 */
	public void startTrace() {
		updateTimer = ScheduleManager.get().scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				for (String ser : dataProvider.getSeries()) {
					TimeSeries ts = timeSeriesCollection.getSeries(ser);
					ts.add(new Second(), dataProvider.getData(ser));
				}
			}
		}, 1, dataProvider.getUpdatePeriod(), TimeUnit.SECONDS);
	}

	public void clearChart() {
		for (String ser : dataProvider.getSeries()) {
			TimeSeries ts = timeSeriesCollection.getSeries(ser);
			ts.clear();
		}
	}
}
