/*
 * Adds named series, a current value for each through getData, and axis labels.
 */
package com.mibenia.sharp.console.chart;

public interface TimeSeriesDataProvider extends DataProvider {

	public String[] getSeries();

	public double getData(String series);

	public String getTimeLabel();

	public String getValueLabel();
}
