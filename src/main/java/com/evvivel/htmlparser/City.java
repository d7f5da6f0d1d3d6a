/*
 * Builds a record for one city by downloading its English Wikipedia article in the constructor and
 * pulling out the title, the area in square kilometres, the coordinate strings, the population and
 * the monthly temperatures with regular expressions. Each field is read in its own try block, so a
 * failed area, coordinate or population step sets isValid to false and overwrites message without
 * stopping the later steps. Coordinates are read before temperatures because the WorldClimate
 * fallback needs them. After construction, the getters expose the results and ResultWriter appends
 * them to a text file.
 */
package com.evvivel.htmlparser;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class City {

	private String	city;
	private float	area;
	private String	latitude;
	private String	longitude;
	private int		population;
	/**
	 * Holds thirteen values, and the month getters read indexes 0 to 11; when the weather box
	 * cannot be read, it is replaced by the WorldClimate array, which may be null or of another
	 * length.
	 */
	private float[]	temperature	= new float[13];
	/**
	 * The constructor only ever sets this to false, so one failed field marks the whole record
	 * invalid.
	 */
	private Boolean	isValid		= true;
	/**
	 * Holds only the latest error, because each failing step overwrites it.
	 */
	private String	message;

	public City(String cityName) {
		// cityName is appended as is, with no URL encoding.
		String wikiUrl = "http://en.wikipedia.org/wiki/" + cityName;

		long connectionTime = System.currentTimeMillis();
		// GetFrom does not throw; on failure wikiPage holds error text, so the heading match below
		// fails and the record is marked invalid.
		String wikiPage = GetFrom(wikiUrl);
		connectionTime = System.currentTimeMillis() - connectionTime;
		System.err.println("--------------------");
		System.err.println("Connection time:" + connectionTime);
		System.err.println("--------------------");

		// CITY NAME
		Pattern sPattern = Pattern.compile("<h1 id=\"firstHeading\" class=\"firstHeading\">.*?</h1>", Pattern.DOTALL);
		Matcher nameMatch = sPattern.matcher(wikiPage);

		if (nameMatch.find()) {
			city = nameMatch.group().replaceAll("<.*?>", "");
			setCityName(city);
		} else {
			city = null;
			setMessage("Error in name. Probably missing site:" + cityName);
			setIsValid(false);
		}

		// AREA
		try {
			// Example: "1,234.5&#160;km<sup>2</sup>" is narrowed to "1,234.5&#160;km", cleaned to
			// "1,234.5 km", and parsed as 1234.5.
			area = areaStringToFloat(Parse("[\\d\\.,]*?(</a>)?&#160;km<sup>2</sup>", "[\\d\\.,]*?(</a>)?&#160;km", wikiPage));
			setArea(area);
			// areaStringToFloat returns 0 when Parse finds nothing, so 0 means not found; a
			// malformed number throws instead and lands in the catch.
			if (area == 0) {
				setIsValid(false);
				setMessage("Error in area. City:" + cityName);
			}
		} catch (Exception e) {
			setIsValid(false);
			setMessage("Error in area. City:" + cityName);
		}

		// COORDINATES
		try {
			// The head pattern captures the whole span and ".*" keeps all of it, then Parse strips
			// the tags, leaving text such as 40°42′46″N for coordsTransform and WorldClimate.
			latitude = Parse("<span class=\"latitude\">.*?</span>", ".*", wikiPage);
			setLatitude(latitude);

			longitude = Parse("<span class=\"longitude\">.*?</span>", ".*", wikiPage);
			setLongitude(longitude);

			if (latitude == null || longitude == null) {
				setIsValid(false);
				setMessage("Error in coordinates. City:" + cityName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			setIsValid(false);
			setMessage("Error in coordinates. City:" + cityName);
		}
		// POPULATION
		try {
			// populationStringToInt returns 0 for a null string, so 0 here means no population was
			// found.
			population = populationStringToInt(GetPopulation(wikiPage));
			setPopulation(population);
			if (population == 0) {
				setIsValid(false);
				setMessage("Error in population. City:" + cityName);
			}
		} catch (Exception e) {
			setIsValid(false);
			setMessage("Error in population. City:" + cityName);
		}

		// TEMPERATURE
		try {
			// GO to the wikipedia WEATHER BOX parser
			float[] averageHighTemperature = GetTemperature("<th height=\"16\">Average high.*?</th>.*?</tr>", "<td.*?</td>", wikiPage);
			float[] averageLowTemperature = GetTemperature("<th height=\"16\">Average low.*?</th>.*?</tr>", "<td.*?</td>", wikiPage);
			// Each month is the mean of its high and low, for example high 3.0 and low -3.0 give
			// 0.0; a null row from GetTemperature throws NullPointerException here, which moves
			// control to the fallback.
			for (int i = 0; i < 13; i++) {
				System.out.print(averageHighTemperature[i] + ", ");
				temperature[i] = (averageHighTemperature[i] + averageLowTemperature[i]) / 2;
			}
		} catch (Exception e) {
			// if the weather box can't be parsed GO to the parser WORLD CLIMATE
			try {
				// Relies on the latitude and longitude strings read above; temperature failures
				// only set message and leave isValid unchanged.
				WorldClimate worldClimateParser = new WorldClimate(latitude, longitude);
				this.temperature = worldClimateParser.getTemperature();
				if (temperature == null) {
					message = "Error in temperature.Temperature absence. City:" + cityName;
				}
			} catch (Exception ex) {
				message = "Error in temperature. City:" + cityName;
			}

		}
		System.out.println("\n" + area);
		System.out.println(coordsTransform(latitude));
		System.out.println(coordsTransform(longitude));
		System.out.println(population);
		System.out.println(isValid);
	}

	/**
	 * Splits on degree, minute and second signs, so "40°42′46″N" gives ["40","42","46","N"] and 40
	 * + 42/60 + 46/3600 ≈ 40.7128; null input returns 0.
	 */
	public float coordsTransform(String coordsStr) {
		if (coordsStr == null) {
			return 0;
		}
		String[] split = coordsStr.split("\u00b0|\u2032|\u2033");
		float[] splitFloat = new float[3];
		for (int i = 0; i < split.length - 1; i++) {
			splitFloat[i] = Float.parseFloat(split[i]);
			System.err.println(splitFloat[i]);
		}
		// The last piece is the hemisphere letter; N and E keep the sign, and any other letter
		// negates the result.
		if (split[split.length - 1].equals("N") || split[split.length - 1].equals("E")) {
			return splitFloat[0] + (splitFloat[1] / 60) + (splitFloat[2] / 3600);
		} else {
			return -(splitFloat[0] + (splitFloat[1] / 60) + (splitFloat[2] / 3600));
		}
	}

	/**
	 * Joins the lines with CRLF; on any exception it returns an error text instead of throwing, so
	 * callers' patterns simply fail to match.
	 */
	private String GetFrom(String urlSrc) {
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

	/**
	 * Finds the first regexpHead match across lines (DOTALL), then searches only inside that match
	 * for regexpExact, turns &#160; into a space and strips tags; it returns null if either search
	 * fails.
	 */
	private String Parse(String regexpHead, String regexpExact, String wikiPage) {
		Pattern sPattern = Pattern.compile(regexpHead, Pattern.DOTALL);
		Matcher headMatch = sPattern.matcher(wikiPage);

		if (headMatch.find()) {
			Pattern selectPattern = Pattern.compile(regexpExact);
			Matcher selectMatcher = selectPattern.matcher(headMatch.group(0));
			if (selectMatcher.find()) {
				return selectMatcher.group(0).replaceAll("&#160;", " ").replaceAll("<.*?>", "");
			}
		} else {
			System.out.println("NOT FOUND PATTERN");
		}
		return null;

	}

	/**
	 * Tries three ways in turn: a number cell in the infobox Population block, then any number of
	 * at least 10,000 in that block, then the first such number anywhere on the page; it returns
	 * null if none is found.
	 */
	private String GetPopulation(String wikiPage) {

		// SEEK PATTERN FOR "<td colspan="2"><b>Population</b>.*?<tr class="mergedtoprow">"
		// thats pattern contains population quantities
		// FIRST CASE
		Pattern frequntlyPattern = Pattern.compile("<td colspan=\"2\"><b>Population</b>.*?<tr class=\"mergedtoprow\">", Pattern.DOTALL);
		Matcher populationMatch = frequntlyPattern.matcher(wikiPage);
		// IF first pattern is founded we might try extract population
		if (populationMatch.find()) {
			// SEEK values marked like <td>number</td>
			Pattern selectPattern = Pattern.compile("<td>(\\d|,)*(\\(.*?\\))?</td>");
			Matcher selectMatcher = selectPattern.matcher(populationMatch.group(0));
			if (selectMatcher.find()) {
				return selectMatcher.group(0).replaceAll("&#160;", " ").replaceAll("<.*?>", "").replaceAll("\\(.*?\\)", "");
			} else {
				// use OTHER PATTERN
				Pattern selectPattern1 = Pattern.compile("(\\d|,)*\\d{2,3},\\d{3}");
				Matcher selectMatcher1 = selectPattern1.matcher(populationMatch.group(0));
				if (selectMatcher1.find()) {
					return selectMatcher1.group(0);
				} else {
					System.out.println("Cant find a regexp in frequently part");
					return null;
				}
			}
		} else {
			// IF first pattern(Population) is not found
			// try to find all 10,000+ quantities and select first
			Pattern sPattern = Pattern.compile("(\\d|,)*\\d{2,3},\\d{3}", Pattern.DOTALL);
			Matcher numberMatch = sPattern.matcher(wikiPage);

			if (numberMatch.find()) {
				Pattern selectPattern = Pattern.compile("(\\d|,)*");
				Matcher selectMatcher = selectPattern.matcher(numberMatch.group(0));
				if (selectMatcher.find()) {
					return selectMatcher.group(0).replaceAll("&#160;", " ").replaceAll("<.*?>", "");
				} else {
					System.out.println("cant find selector in others part");
					return null;
				}
			} else {
				System.out.println("\u041d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u043e \u0431\u043e\u043b\u044c\u0448\u0435 100\u043a");
				return null;
			}
		}
	}

	private float areaStringToFloat(String area) {
		if (area == null) {
			return 0;
		}
		return Float.parseFloat(area.replace(" km", "").replace(",", ""));
	}

	private int populationStringToInt(String population) {
		if (population == null) {
			return 0;
		}
		return Integer.parseInt(population.replaceAll(",", ""));
	}

	/**
	 * Opens the file in append mode, so each call adds a block; temperatures are printed to one
	 * decimal and skipped when the array is null.
	 */
	public void ResultWriter(String filename) {
		PrintStream out = null;
		try {
			out = new PrintStream(new BufferedOutputStream(new FileOutputStream(filename, true)));
			out.println("\ncity->" + city);
			out.println("area->" + area);
			out.println("latitude->" + latitude);
			out.println("longitude->" + longitude);
			out.println("population->" + population);
			out.println("temperature->");

			for (int i = 0; temperature != null && i < Math.min(13, temperature.length); i++) {
				out.print(String.format("%.1f", temperature[i]) + " ");
			}
			out.println("\n");

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Fills result[0] with the row's header label, used by GetScale to detect units, and result[1]
	 * onward with each cell's text with tags removed.
	 */
	private float[] GetTemperature(String regexpHead, String regexpExact, String wikiPage) {
		Pattern sPattern = Pattern.compile(regexpHead, Pattern.DOTALL);
		Matcher headMatch = sPattern.matcher(wikiPage);
		int i = 1;
		if (headMatch.find()) {
			Pattern selectPattern = Pattern.compile(regexpExact, Pattern.DOTALL);
			Matcher selectMatcher = selectPattern.matcher(headMatch.group(0));
			String result[] = new String[14];
			// Takes the Average high label if it is present, or else the Average low label.
			if (Parse(regexpHead, "<th height=\"16\">Average high.*?</th>", wikiPage) != null) {
				result[0] = Parse(regexpHead, "<th height=\"16\">Average high.*?</th>", wikiPage);
			} else {
				result[0] = Parse(regexpHead, "<th height=\"16\">Average low.*?</th>", wikiPage);
			}
			while (selectMatcher.find()) {
				result[i] = selectMatcher.group().replaceAll("<.*?>", "");
				i++;
			}
			return GetScale(result);
		} else {
			System.out.println("NOT FOUND PATTERN");
			return null;
		}
	}

	/**
	 * Always returns Celsius and reads cells 1 to 13; with a "°C (°F)" header, a cell "−2.3
	 * (27.9)" loses its brackets, the Unicode minus becomes '-', and it parses as -2.3.
	 */
	private float[] GetScale(String[] temperatureMas) {
		String scale = temperatureMas[0].replaceAll("\\(.*?\\)", "");
		float[] temperature = new float[13];
		if (scale.contains("\u00b0C")) {
			for (int i = 1; i < 14; i++) {
				temperature[i - 1] = Float.parseFloat(temperatureMas[i].replaceAll("\\(.*?\\)", "").replaceAll("\u2212", "-").replaceAll("[^\\d.-]*", ""));
			}
			return temperature;
		}
		// For a Fahrenheit header, it takes the value inside the brackets, so "27.9 (−2.3)" gives
		// -2.3; a cell with no brackets stays 0.
		for (int i = 1; i < 14; i++) {
			Pattern selectBrackets = Pattern.compile("\\(.*?\\)", Pattern.DOTALL);
			Matcher matchBrackets = selectBrackets.matcher(temperatureMas[i]);
			if (matchBrackets.find()) {
				temperature[i - 1] = Float.parseFloat(matchBrackets.group(0).replace(")", "").replace("(", "").replaceAll("\u2212", "-").replaceAll("[^\\d.-]*", ""));
			}
		}

		return temperature;
	}

	public void setCityName(String name) {
		this.city = name;
	}

	public String getCityName() {
		return this.city;
	}

	public void setArea(float area) {
		this.area = area;
	}

	public float getArea() {
		return this.area;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLatitude() {
		return this.latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLongitude() {
		return this.longitude;
	}

	public void setPopulation(int population) {
		this.population = population;
	}

	public int getPopulation() {
		return this.population;
	}

	public float[] getTemperature() {
		return temperature;
	}

	/**
	 * The month getters read indexes 0 to 11 of temperature, and they throw if the fallback left
	 * it null or shorter than twelve.
	 */
	public float getJanTemperature() {
		return this.temperature[0];
	}

	public float getFebTemperature() {
		return this.temperature[1];
	}

	public float getMarchTemperature() {
		return this.temperature[2];
	}

	public float getAprilTemperature() {
		return this.temperature[3];
	}

	public float getMayTemperature() {
		return this.temperature[4];
	}

	public float getJuneTemperature() {
		return this.temperature[5];
	}

	public float getJulyTemperature() {
		return this.temperature[6];
	}

	public float getAugTemperature() {
		return this.temperature[7];
	}

	public float getSeptTemperature() {
		return this.temperature[8];
	}

	public float getOctTemperature() {
		return this.temperature[9];
	}

	public float getNovTemperature() {
		return this.temperature[10];
	}

	public float getDecTemperature() {
		return this.temperature[11];
	}

	public void setIsValid(Boolean isValid) {
		this.isValid = isValid;
	}

	public Boolean getIsValid() {
		return this.isValid;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return this.message;
	}
}
