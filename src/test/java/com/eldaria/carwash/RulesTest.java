/*
 * Checks rules the app keeps, each test on its own under Robolectric. The ids compiled into R must
 * match the names the runtime resources report. ResultManager must read flag, msg and data out of
 * a server answer, including broken ones. LocalDateManager must answer when no one is logged in
 * and look city ids up. StringUtil must check phone numbers, plates and check codes.
 */
package com.eldaria.carwash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import com.eldaria.carwash.net.LocalDateManager;
import com.eldaria.utils.ResultManager;
import com.eldaria.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void everyResourceTheAppDefinesHasTheIdOfTheCommittedR() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int found = 0;
		for (Class<?> type : R.class.getClasses()) {
			// R.styleable holds int[] fields and attribute indices rather than resource ids, so
			// getInt on its array fields would throw.
			if (type == R.styleable.class) {
				continue;
			}
			for (Field f : type.getFields()) {
				String name;
				try {
					name = res.getResourceName(f.getInt(null));
				} catch (Resources.NotFoundException undefined) {
					// Ids the runtime cannot resolve are skipped, so only resources that really
					// exist are compared by name.
					continue;
				}
				assertEquals("com.eldaria.carwash:" + type.getSimpleName() + "/" + f.getName(), name);
				found++;
			}
		}
		// The lower bound stops the test from passing when the loop compares nothing, for example
		// when every lookup throws.
		assertTrue("resources found: " + found, found > 200);
	}

	@Test
	public void unreadableOrEmptyAnswersAreFlagMinusOneWithEmptyData() {
		ResultManager broken = new ResultManager("<html>502</html>");
		assertEquals(-1, broken.getFlag());
		assertEquals("{}", broken.getData());
		// An answer that parses as JSON but has no flag also gives -1.
		assertEquals(-1, new ResultManager("{\"msg\":\"no flag\"}").getFlag());
		ResultManager noData = new ResultManager("{\"flag\":0,\"msg\":\"暂无记录\"}");
		assertEquals(0, noData.getFlag());
		assertEquals("暂无记录", noData.getMsg());
		// A flag-0 answer without data still gives the text "{}" rather than null.
		assertEquals("{}", noData.getData());
		// data comes back as the JSON text of the object, not unwrapped.
		assertEquals("{\"list\":[1]}", new ResultManager("{\"flag\":1,\"data\":{\"list\":[1]}}").getData());
	}

	@Test
	public void loggedOutAnswersAreTheEmptyLiteralAndCitiesComeFromTheAsset() {
		Context context = RuntimeEnvironment.getApplication();
		assertSame("", LocalDateManager.getUserID(context));
		assertSame("", LocalDateManager.getUserCar(context));
		assertSame("", LocalDateManager.getIconNetPath(context));
		assertFalse(LocalDateManager.ifLogin(context));
		assertEquals("1", LocalDateManager.getCityID(context, "嘉兴"));
		// A blank name has no city and maps to "0".
		assertEquals("0", LocalDateManager.getCityID(context, " "));
	}

	@Test
	public void phoneAndPlateChecks() {
		assertTrue(StringUtil.isMobile("13912345678"));
		assertFalse(StringUtil.isMobile("1391234567"));
		// Eleven digits are needed, and a second digit of 2 is rejected.
		assertFalse(StringUtil.isMobile("12912345678"));
		assertTrue(StringUtil.isCarCode("浙F12345"));
		assertTrue(StringUtil.isCarCode("浙AD12345"));
		assertFalse(StringUtil.isCarCode("F12345"));
		// The letter after the province character must be upper case.
		assertFalse(StringUtil.isCarCode("浙f12345"));
		assertTrue(StringUtil.getCheckCode().matches("\\d{6}"));
	}
}
