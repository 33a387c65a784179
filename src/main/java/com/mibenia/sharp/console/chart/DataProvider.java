/*
 * A chart source's title and refresh period, which charts read in seconds.
 */
package com.mibenia.sharp.console.chart;

public interface DataProvider {

	String getTitle();

	int getUpdatePeriod();

}
