package com.milenex.inphoshop.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.app.Activity;

import com.milenex.inphoshop.android.activity.InphoshopApplication;
import com.milenex.inphoshop.android.activity.view.LoginActivity;
import com.milenex.inphoshop.android.constants.Config;

public class StartTest extends AppTestCase {

	@Test
	public void applicationReadsConfigAndSplashLeadsToLoginWithoutLoginId() {
		assertTrue(app() instanceof InphoshopApplication);
		assertEquals("http://localhost:8089", Config.URL_ROOT);
		assertEquals("InphoMall", Config.APP_TYPE);
		Activity first = startApp();
		assertTrue(first instanceof LoginActivity);
	}
}
