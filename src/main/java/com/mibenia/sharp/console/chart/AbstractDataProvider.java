/*
 * Holds the title and update period shared by chart data providers, with defaults (an empty title,
 * one second) so subclasses may leave them unset.
 */
package com.mibenia.sharp.console.chart;

public abstract class AbstractDataProvider implements DataProvider {

	private String title = "";
	// seconds between two updates
	private int updatePeriod = 1;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getUpdatePeriod() {
		return updatePeriod;
	}

	public void setUpdatePeriod(int updatePeriod) {
		this.updatePeriod = updatePeriod;
	}

}
