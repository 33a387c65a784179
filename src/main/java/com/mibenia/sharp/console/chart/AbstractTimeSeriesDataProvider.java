/*
 * Holds the series names and axis labels that a time-series chart reads, defaulting to no series,
 * "time" and "value"; setSeries stores the caller's array itself, so later edits to that array
 * show through.
 */
package com.mibenia.sharp.console.chart;

public abstract class AbstractTimeSeriesDataProvider extends AbstractDataProvider implements TimeSeriesDataProvider {

	private String[] series = new String[0];
	private String timeLabel = "time";
	private String valueLabel = "value";

	public String[] getSeries() {
		return series;
	}

	public void setSeries(String[] series) {
		this.series = series;
	}

	public String getTimeLabel() {
		return timeLabel;
	}

	public void setTimeLabel(String timeLabel) {
		this.timeLabel = timeLabel;
	}

	public String getValueLabel() {
		return valueLabel;
	}

	public void setValueLabel(String valueLabel) {
		this.valueLabel = valueLabel;
	}

}
