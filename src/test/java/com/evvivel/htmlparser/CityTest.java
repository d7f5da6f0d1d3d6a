/*
 * Tests City against pages stored under stubs/pages, which WebStandIn serves as a local HTTP
 * proxy, so each City constructor loads its article from this machine. The proxy is started once
 * before all tests. Each test then builds City objects by article name and checks the parsed
 * fields, the temperature arrays, coordinate conversion, the appended result blocks and the
 * invalid case.
 */
package com.evvivel.htmlparser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.WebStandIn;

public class CityTest {

	/**
	 * Gives each test fresh files, which are deleted after the test.
	 */
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	@BeforeClass
	public static void startStandIn() throws Exception {
		System.setProperty("http.proxyHost", "localhost");
		// Port 0 lets the system pick a free port. The proxy properties must be set before any
		// City opens a connection.
		System.setProperty("http.proxyPort", "" + WebStandIn.start(0, "stubs/pages").getAddress().getPort());
	}

	@Test
	public void readsCityArticle() {
		City city = new City("Moscow");
		assertEquals("Moscow", city.getCityName());
		assertEquals(2561.5f, city.getArea(), 0.001f);
		assertEquals("55\u00b045\u2032N", city.getLatitude());
		assertEquals("37\u00b037\u2032E", city.getLongitude());
		assertEquals(11503501, city.getPopulation());
		assertTrue(city.getIsValid());
		assertNull(city.getMessage());
	}

	@Test
	public void readsWeatherBoxMeansInCelsiusAndFromBracketedCelsius() {
		float[] celsius = { -6.55f, -6.75f, -0.9f, 6.75f, 13.15f, 17.05f, 19.35f, 17.2f, 11.55f, 5.7f, -1.2f, -5.3f, 6.0f };
		assertArrayEquals(celsius, new City("Moscow").getTemperature(), 0.001f);
		float[] fahrenheit = { 5.45f, 6.1f, 8.1f, 10.3f, 13.7f, 16.4f, 19.25f, 19.35f, 16.4f, 11.85f, 7.75f, 3.75f, 11.6f };
		assertArrayEquals(fahrenheit, new City("Seattle").getTemperature(), 0.001f);
	}

	@Test
	public void fallsBackToWorldClimateWithoutWeatherBox() {
		float[] means = { 1.3f, 1.5f, 3.3f, 5.9f, 10.5f, 13.4f, 14.3f, 14.2f, 11.7f, 8.9f, 5.3f, 2.7f, 7.8f };
		assertArrayEquals(means, new City("Bergen").getTemperature(), 0.001f);
	}

	@Test
	public void coordsTransformGivesDecimalDegrees() {
		City city = new City("Bergen");
		// 40 + 26/60 + 46/3600 = 40.446. A southern latitude gives a negative value.
		assertEquals(40.446f, city.coordsTransform("40\u00b026\u203246\u2033N"), 0.001f);
		assertEquals(-33.867f, city.coordsTransform("33\u00b052\u2032S"), 0.001f);
	}

	@Test
	public void resultWriterAppendsOneBlockPerCall() throws Exception {
		File results = folder.newFile();
		City city = new City("Bergen");
		city.ResultWriter(results.getPath());
		city.ResultWriter(results.getPath());
		String block = "\ncity->Bergen\narea->464.7\nlatitude->60\u00b023\u2032N\nlongitude->5\u00b019\u2032E\npopulation->271949\n"
				+ "temperature->\n1.3 1.5 3.3 5.9 10.5 13.4 14.3 14.2 11.7 8.9 5.3 2.7 7.8 \n\n";
		// Matching two copies of the block shows that ResultWriter appends to the file rather than
		// overwriting it.
		assertEquals(block + block, Files.readString(results.toPath()));
		File noTemperatures = folder.newFile();
		new City("Reykjavik").ResultWriter(noTemperatures.getPath());
		// With no temperatures, only blank lines follow the temperature line.
		assertTrue(Files.readString(noTemperatures.toPath()).endsWith("population->118918\ntemperature->\n\n\n"));
	}

	@Test
	public void missingArticleIsInvalidWithMessage() {
		City city = new City("Atlantis");
		assertFalse(city.getIsValid());
		assertTrue(city.getMessage().contains("Atlantis"));
	}
}
