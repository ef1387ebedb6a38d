/*
 * Collects one parse result: WeatherParser stores the first day element as the current condition
 * and appends each later one to the forecast list.
 */
package com.garmetro.android.weatherforecast.weather;

import java.util.ArrayList;

/**
 * The weather of one city: the current condition and the forecast days after today.
 */
public class WeatherSet {

	/**
	 * While this is null, the parser treats the next day element as today.
	 */
	private WeatherCurrentCondition myCurrentCondition = null;
	private ArrayList<WeatherForecastCondition> myForecastConditions = new ArrayList<WeatherForecastCondition>();

	public WeatherCurrentCondition getWeatherCurrentCondition() {
		return myCurrentCondition;
	}

	public void setWeatherCurrentCondition(WeatherCurrentCondition myCurrentCondition) {
		this.myCurrentCondition = myCurrentCondition;
	}

	/**
	 * Returns the live list, in answer order.
	 */
	public ArrayList<WeatherForecastCondition> getWeatherForecastConditions() {
		return myForecastConditions;
	}

	public void addWeatherForecastCondition(WeatherForecastCondition condition) {
		myForecastConditions.add(condition);
	}
}
