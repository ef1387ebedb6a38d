package com.garmetro.android.weatherforecast.weather;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParserFactory;

/**
 * Fetches a city's weather from the weather host and the newest version name from the update
 * host. The weather answer is
 * {@code <weather><day date="2026-12-12" week="星期六" status1= status2= figure1= figure2=
 * temperature1= temperature2= direction= power= wind1= wind2= humidity= cold= .../>...</weather>},
 * today first, then the forecast days.
 */
public class WeatherParser {

	/**
	 * The city name is appended URL-encoded as UTF-8.
	 */
	private static final String WEATHER_URL = "http://php.weather.sina.com.cn/xml.php?city=";
	private static final String VERSION_URL = "http://203.0.113.10:8080/cusv/version.txt";
	private static final String ICON_URL = "http://php.weather.sina.com.cn/images/yb3/";

	/**
	 * The weather of city, or null when it can't be had. queryString asks by the city's code, and
	 * every saved city's code is the same, so the city is asked by its name.
	 */
	public static WeatherSet parse(String queryString, String city) {
		// Final so the anonymous handler can fill it.
		final WeatherSet ws = new WeatherSet();
		try {
			InputStream is = open(WEATHER_URL + URLEncoder.encode(city, "UTF-8"));
			try {
				SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(is), new DefaultHandler() {
					public void startElement(String uri, String localName, String qName, Attributes a) {
						// Only day elements carry weather; the weather root is skipped.
						if (!qName.equals("day")) {
							return;
						}
						// The first day is today and every later one a forecast day, which relies
						// on the answer listing today first.
						if (ws.getWeatherCurrentCondition() == null) {
							ws.setWeatherCurrentCondition(currentCondition(a));
						} else {
							ws.addWeatherForecastCondition(forecastCondition(a));
						}
					}
				});
			} finally {
				is.close();
			}
		} catch (Exception e) {
			// Any network or parse failure, a day without a date or a temperature that is not a
			// number among them, gives null.
			return null;
		}
		// An answer with no day element gives null as well.
		if (ws.getWeatherCurrentCondition() == null) {
			return null;
		}
		ws.getWeatherCurrentCondition().setCity(city);
		return ws;
	}

	/** The newest version name on the update host, or "" when it can't be had. */
	public static String getVersionName() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(open(VERSION_URL), "UTF-8"));
			try {
				String line = reader.readLine();
				// Only the first line counts; an empty file gives "".
				return line == null ? "" : line.trim();
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return "";
		}
	}

	private static InputStream open(String address) throws Exception {
		URLConnection conn = new URL(address).openConnection();
		// Five seconds each, so a host that stalls can't block the caller longer than that per
		// step.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		return conn.getInputStream();
	}

	private static WeatherCurrentCondition currentCondition(Attributes a) {
		WeatherCurrentCondition c = new WeatherCurrentCondition();
		String[] date = a.getValue("date").split("-");
		// "2026-12-12" with week "星期六" becomes "2026年12月12日 星期六", the parts kept as written.
		c.setToday(date[0] + "年" + date[1] + "月" + date[2] + "日 " + a.getValue("week"));
		c.setDay1("白天");
		c.setIconURL1(ICON_URL + "180_180/" + a.getValue("figure1") + ".png");
		c.setCondition1(a.getValue("status1"));
		c.setTemp1(a.getValue("temperature1") + "℃");
		c.setDay2("夜间");
		c.setIconURL2(ICON_URL + "180_180/" + a.getValue("figure2") + ".png");
		c.setCondition2(a.getValue("status2"));
		c.setTemp2(a.getValue("temperature2") + "℃");
		// Integer division truncates toward zero: 12 and 3 give 7, -3 and -8 give -5.
		int average = (Integer.parseInt(a.getValue("temperature1")) + Integer.parseInt(a.getValue("temperature2"))) / 2;
		c.setTemp_average(average + "℃");
		c.setWind_direction(a.getValue("direction"));
		c.setWind_power(a.getValue("power"));
		c.setHumidity(a.getValue("humidity"));
		c.setCold(index(a, "cold"));
		c.setDress(index(a, "dress"));
		c.setPollute(index(a, "pollute"));
		c.setAir_condition(index(a, "air_condition"));
		c.setMove(index(a, "move"));
		c.setDrink(index(a, "drink"));
		c.setWashcar(index(a, "washcar"));
		c.setUltraviolet(index(a, "ultraviolet"));
		c.setBodyfeel(index(a, "bodyfeel"));
		c.setIcecream(index(a, "icecream"));
		return c;
	}

	/** An index the answer lacks is "", as WeatherCurrentCondition keeps an unknown one. */
	private static String index(Attributes a, String name) {
		// getValue returns null for an attribute the element lacks.
		return a.getValue(name) == null ? "" : a.getValue(name);
	}

	private static WeatherForecastCondition forecastCondition(Attributes a) {
		WeatherForecastCondition f = new WeatherForecastCondition();
		String[] date = a.getValue("date").split("-");
		// parseInt drops leading zeros: "2026-01-05" gives "1月5日".
		f.setDayofWeek(Integer.parseInt(date[1]) + "月" + Integer.parseInt(date[2]) + "日 " + a.getValue("week"));
		// Forecast days use the 78_78 icons, today the 180_180 ones.
		f.setIconURL1(ICON_URL + "78_78/" + a.getValue("figure1") + ".png");
		f.setIconURL2(ICON_URL + "78_78/" + a.getValue("figure2") + ".png");
		f.setCondition1(a.getValue("status1"));
		f.setCondition2(a.getValue("status2"));
		int t1 = Integer.parseInt(a.getValue("temperature1"));
		int t2 = Integer.parseInt(a.getValue("temperature2"));
		// max and min, so the order of temperature1 and temperature2 doesn't matter.
		f.setTempMaxC(Math.max(t1, t2) + "℃");
		f.setTempMinC(Math.min(t1, t2) + "℃");
		f.setWind1(a.getValue("wind1"));
		f.setWind2(a.getValue("wind2"));
		return f;
	}
}
