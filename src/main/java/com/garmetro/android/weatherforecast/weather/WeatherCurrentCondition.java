/*
 * A plain holder that WeatherParser fills from the answer's first day element. It takes the day
 * and night labels, icon addresses, conditions and temperatures, then the average, wind, humidity
 * and life indices, and the parser sets the city afterwards. The getters at the end give the
 * single-icon view the day half and the average.
 */
package com.garmetro.android.weatherforecast.weather;

/**
 * Today's weather of one city: the day and night halves, the average temperature, the wind and
 * the ten life indices. The indices are "" when unknown, every other field null, so that only
 * known values are saved and a restore gives the same weather back.
 */
public class WeatherCurrentCondition {
	/**
	 * Set by WeatherParser from the name it was asked for, not read from the answer.
	 */
	private String city = null;
	/**
	 * WeatherParser leaves this null.
	 */
	private String updateTime = null;
	/**
	 * Built from the answer's date, split on "-" into year, month and day, followed by the week
	 * attribute.
	 */
	private String today = null;
	private String day1 = null;
	/**
	 * The 180_180 icon address made from figure1; iconURL2 is made the same way from figure2.
	 */
	private String iconURL1 = null;
	private String condition1 = null;
	/**
	 * The raw temperature1 with ℃ appended; temp2 is made the same way from temperature2.
	 */
	private String temp1 = null;
	private String day2 = null;
	private String iconURL2 = null;
	private String condition2 = null;
	private String temp2 = null;
	/**
	 * The integer mean of the two temperatures, truncated toward zero: 8 and 3 give 11 / 2 = "5℃",
	 * and -3 and 0 give "-1℃".
	 */
	private String temp_average = null;
	private String wind_direction = null;
	private String wind_power = null;
	/**
	 * Taken from the answer as given, so it is null when the answer lacks it.
	 */
	private String humidity = null;
	/**
	 * WeatherParser stores "" for any index attribute the answer lacks, matching these defaults.
	 */
	private String cold = "";
	private String dress = "";
	private String pollute = "";
	private String air_condition = "";
	private String move = "";
	private String drink = "";
	private String washcar = "";
	private String ultraviolet = "";
	private String bodyfeel = "";
	private String icecream = "";

	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getUpdateTime() { return updateTime; }
	public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
	public String getToday() { return today; }
	public void setToday(String today) { this.today = today; }
	public String getDay1() { return day1; }
	public void setDay1(String day1) { this.day1 = day1; }
	public String getIconURL1() { return iconURL1; }
	public void setIconURL1(String iconURL1) { this.iconURL1 = iconURL1; }
	public String getCondition1() { return condition1; }
	public void setCondition1(String condition1) { this.condition1 = condition1; }
	public String getTemp1() { return temp1; }
	public void setTemp1(String temp1) { this.temp1 = temp1; }
	public String getDay2() { return day2; }
	public void setDay2(String day2) { this.day2 = day2; }
	public String getIconURL2() { return iconURL2; }
	public void setIconURL2(String iconURL2) { this.iconURL2 = iconURL2; }
	public String getCondition2() { return condition2; }
	public void setCondition2(String condition2) { this.condition2 = condition2; }
	public String getTemp2() { return temp2; }
	public void setTemp2(String temp2) { this.temp2 = temp2; }
	public String getTemp_average() { return temp_average; }
	public void setTemp_average(String temp_average) { this.temp_average = temp_average; }
	public String getWind_direction() { return wind_direction; }
	public void setWind_direction(String wind_direction) { this.wind_direction = wind_direction; }
	public String getWind_power() { return wind_power; }
	public void setWind_power(String wind_power) { this.wind_power = wind_power; }
	public String getHumidity() { return humidity; }
	public void setHumidity(String humidity) { this.humidity = humidity; }
	public String getCold() { return cold; }
	public void setCold(String cold) { this.cold = cold; }
	public String getDress() { return dress; }
	public void setDress(String dress) { this.dress = dress; }
	public String getPollute() { return pollute; }
	public void setPollute(String pollute) { this.pollute = pollute; }
	public String getAir_condition() { return air_condition; }
	public void setAir_condition(String air_condition) { this.air_condition = air_condition; }
	public String getMove() { return move; }
	public void setMove(String move) { this.move = move; }
	public String getDrink() { return drink; }
	public void setDrink(String drink) { this.drink = drink; }
	public String getWashcar() { return washcar; }
	public void setWashcar(String washcar) { this.washcar = washcar; }
	public String getUltraviolet() { return ultraviolet; }
	public void setUltraviolet(String ultraviolet) { this.ultraviolet = ultraviolet; }
	public String getBodyfeel() { return bodyfeel; }
	public void setBodyfeel(String bodyfeel) { this.bodyfeel = bodyfeel; }
	public String getIcecream() { return icecream; }
	public void setIcecream(String icecream) { this.icecream = icecream; }

	/** The day half, the average and the wind stand for the whole day in the single-icon view. */
	public String getIconURL() { return iconURL1; }
	public String getCondition() { return condition1; }
	/**
	 * Returns the average, not the day's temperature1.
	 */
	public String getTempCelcius() { return temp_average; }
	/**
	 * Direction and power joined by one space; for example, "N" and "3" give "N 3".
	 */
	public String getWindCondition() { return wind_direction + " " + wind_power; }
}
