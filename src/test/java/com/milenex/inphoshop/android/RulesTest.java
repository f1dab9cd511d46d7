/*
 * Plain JUnit tests that need no Android: the DateTime checks used by the forms, and the
 * DataParser handlers, each fed an XML answer written to a temp file.
 */
package com.milenex.inphoshop.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.parser.GenericHandler;
import com.milenex.inphoshop.android.parser.LoyaltyDetailHandler;
import com.milenex.inphoshop.android.utils.DateTime;

/** The date and answer rules that the forms and the server calls rest on. */
public class RulesTest {

	@Test
	public void formDatesAreRealDaysWrittenDayMonthYear() {
		// Day/month/year is accepted with or without leading zeros. The 31st of February is not a
		// real day, and both year-first order and the empty string are refused.
		assertTrue(DateTime.dateFormatCheck("5/3/2001"));
		assertTrue(DateTime.dateFormatCheck("05/03/2001"));
		assertFalse(DateTime.dateFormatCheck("31/2/2001"));
		assertFalse(DateTime.dateFormatCheck("2001-03-05"));
		assertFalse(DateTime.dateFormatCheck(""));
		// Single digits are padded: 7 gives "07".
		assertEquals("07", DateTime.to2CharFormat(7));
		assertEquals("", DateTime.loyaltyDateFormat(null));
	}

	/**
	 * DataParser.parse takes a file path, so the XML is written to a temp file and its path is
	 * returned.
	 */
	private static String answer(String xml) throws Exception {
		File file = File.createTempFile("answer", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
		return file.getPath();
	}

	@Test
	public void answersAreReadByElementNameAndAnEmptyAnswerFails() throws Exception {
		GenericHandler generic = new GenericHandler();
		DataParser.parse(generic, answer("<response><header><errorCd>22</errorCd></header><data /></response>"));
		assertEquals("22", generic.getErrorCode());
		try {
			// An empty path must make parse throw an IOException.
			DataParser.parse(new GenericHandler(), "");
			throw new AssertionError("an empty answer must fail");
		} catch (java.io.IOException expected) {
			// the callers report the service as unavailable
		}
	}

	@Test
	public void loyaltyAnswerWithoutACardHasNoCardAndNoPoints() throws Exception {
		LoyaltyDetailHandler handler = new LoyaltyDetailHandler();
		// Error code 140 with empty data leaves no loyalty card and an empty, non-null points
		// list.
		DataParser.parse(handler, answer("<response><header><errorCd>140</errorCd></header><data /></response>"));
		assertNull(handler.getLoyalty());
		assertTrue(handler.getPoints().isEmpty());
	}
}
