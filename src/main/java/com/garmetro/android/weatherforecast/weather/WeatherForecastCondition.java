/*
 * A holder that WeatherParser fills from each day element after the first, using the smaller 78_78
 * icons. The getters at the end give the single-icon view the day half.
 */
package com.garmetro.android.weatherforecast.weather;

/**
 * One forecast day: its day and night halves (icon and condition), the high and low and the wind.
 */
public class WeatherForecastCondition {

	/**
	 * Month and day as numbers without leading zeros, then the week attribute: "2026-01-05" yields
	 * month 1 and day 5.
	 */
	private String dayofWeek = null;
	private String iconURL1 = null;
	private String iconURL2 = null;
	private String condition1 = null;
	private String condition2 = null;
	/**
	 * temperature1 and temperature2 are compared, so their order in the answer doesn't matter: 3
	 * and 9 give a max of "9℃" and a min of "3℃".
	 */
	private String tempMaxC = null;
	private String tempMinC = null;
	/**
	 * The raw wind1 and wind2 attributes, unlike the current day's separate direction and power.
	 */
	private String wind1 = null;
	private String wind2 = null;

	public String getDayofWeek() { return dayofWeek; }
	public void setDayofWeek(String dayofWeek) { this.dayofWeek = dayofWeek; }
	public String getIconURL1() { return iconURL1; }
	public void setIconURL1(String iconURL1) { this.iconURL1 = iconURL1; }
	public String getIconURL2() { return iconURL2; }
	public void setIconURL2(String iconURL2) { this.iconURL2 = iconURL2; }
	public String getCondition1() { return condition1; }
	public void setCondition1(String condition1) { this.condition1 = condition1; }
	public String getCondition2() { return condition2; }
	public void setCondition2(String condition2) { this.condition2 = condition2; }
	public String getTempMaxC() { return tempMaxC; }
	public void setTempMaxC(String tempMaxC) { this.tempMaxC = tempMaxC; }
	public String getTempMinC() { return tempMinC; }
	public void setTempMinC(String tempMinC) { this.tempMinC = tempMinC; }
	public String getWind1() { return wind1; }
	public void setWind1(String wind1) { this.wind1 = wind1; }
	public String getWind2() { return wind2; }
	public void setWind2(String wind2) { this.wind2 = wind2; }

	/** The day half stands for the whole day in the single-icon view. */
	public String getIconURL() { return iconURL1; }
	public String getCondition() { return condition1; }
	public String getTempMinCelsius() { return tempMinC; }
	public String getTempMaxCelsius() { return tempMaxC; }
}
