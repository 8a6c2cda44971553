/*
 * Holds one day's weather readings as strings and formats them into multi-line display text with
 * localized labels.
 */
package com.galravio.weather;

import android.content.Context;

import com.galravio.R;

public class WeatherBean {

	String day_of_week;
	String icon;
	String weather;
	String tem;
	String wind_condition;
	String humidity;

	public String toString(Context context) {
		// Only weather and temperature get resource labels; tem gets a Celsius sign appended,
		// while humidity and wind are printed as stored.
		return context.getString(R.string.weather) + "： " + weather + "\n" + context.getString(R.string.weather_tem) + "： " + tem + "℃" + "\n" + humidity + "\n"
				+ wind_condition;
	}

}
