package com.milenex.inphoshop.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.milenex.inphoshop.android.activity.InphoshopApplication;
import com.milenex.inphoshop.android.constants.Config;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

	@Test
	public void manifestApplicationFillsConfigFromStrings() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof InphoshopApplication);
		assertEquals("http://localhost:8089", Config.URL_ROOT);
		assertEquals("InphoMall", Config.APP_TYPE);
		assertEquals("MALL1", Config.MALL_ID);
		assertTrue(Config.PATH_UNZIPPED.endsWith("/inphoshop/unzip/"));
	}
}
