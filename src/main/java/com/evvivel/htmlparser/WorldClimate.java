/*
 * Looks up average monthly Celsius temperatures on a climate website from a city's coordinate
 * strings, with all the work done in the constructor. It turns the coordinates into a grid code,
 * fetches the grid page, and finds the link labelled 24-hr Average Temperature. It then fetches
 * that data page and parses its Celsius row, storing the array for getTemperature. Each step
 * consumes the previous step's output, and a missing row leaves temperature null.
 */
package com.evvivel.htmlparser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorldClimate {

	private static final String navigateUrl = "http://www.worldclimate.com/cgi-bin/grid.pl?gr=";
	private static final String	url					= "http://www.worldclimate.com/cgi-bin/";
	private float[]				temperature;

	public WorldClimate(String latitude, String longitude) {
		String page = navigateUrl + createUrl(latitude, longitude);
		String pageHtml = getFrom(page);
		String link = getLink(pageHtml);
		setTemperature(parseTemperature(getFrom(url + link)));
	}

	/**
	 * Builds the grid code from the hemisphere letters and zero-padded degrees, for example
	 * "40°42′46″N" and "74°00′22″W" give "N40" plus "W074", that is "N40W074"; a one-digit
	 * longitude gets two zeros, as in "E005".
	 */
	private String createUrl(String latitude, String longitude){
		if(longitude == null || latitude == null) return null;
		String[] splitLong = longitude.split("\u00b0|\u2032|\u2033");
		String[] splitLat = latitude.split("\u00b0|\u2032|\u2033");
		// TODO :check equals last letter
		String result;
		if(splitLat[0].length() == 2){
			result = splitLat[splitLat.length-1] + splitLat[0];
		}else{
			result = splitLat[splitLat.length-1] + "0" + splitLat[0];
		}
		if(splitLong[0].length() == 3){
			result = result.concat(splitLong[splitLong.length-1] + splitLong[0]);
		}else if(splitLong[0].length() == 2){
			result = result.concat(splitLong[splitLong.length-1] + "0" + splitLong[0]);
		}else{
			result = result.concat(splitLong[splitLong.length-1] + "00" + splitLong[0]);
		}
		return result;
	}
	private String getFrom(String urlSrc) {
		String res = "";
		try {
			URL url = new URL(urlSrc);
			URLConnection conn = url.openConnection();

			try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
				for(String s; (s=reader.readLine())!=null; res+=s+"\r\n");
			}
		} catch (Exception e) {
			res = "URLRequester error:\n" + e;
		}
		return res;
	}

	private String getLink(String page) {
		Pattern sPattern = Pattern.compile("<a href=\"data\\.pl\\?ref=.{17,23}\">24-hr Average Temperature</a>", Pattern.DOTALL);
		Matcher match = sPattern.matcher(page);
		if(!match.find()){
			return null;
		}
		return match.group(0).replace("<a href=\"", "").replace("\">24-hr Average Temperature</a>", "");
	}

	private float[] parseTemperature(String page) {
		Pattern sPattern = Pattern.compile("<tr><td>&#176;C.*?<tr><td>&#176;F", Pattern.DOTALL);
		Matcher match = sPattern.matcher(page);
		if(!match.find()){
			return null;
		}
		// Cuts the text between the Celsius and Fahrenheit rows, removes the row prefixes and
		// splits on the cell tags; every piece but the last is parsed as a float.
		String[] temperatureSplit = match.group().replaceAll("<tr><td>&#176;C  <td align=right>", "").replaceAll("<tr><td>&#176;F", "").split("<td align=right>");
		float[] floatTempArr = new float[temperatureSplit.length-1];
		for(int i = 0; i<temperatureSplit.length-1;i++){
			floatTempArr[i] = Float.parseFloat(temperatureSplit[i]);
			System.out.print(floatTempArr[i]+" ");
		}
		return floatTempArr;
	}
	 public float[] getTemperature() {
		 return temperature;
	}

	 public void setTemperature(float[] temperature) {
	 		this.temperature = temperature;
	 }
	 
}
