/*
 * Base for Robolectric tests of the app's screens. Before each test, Backend is asked to start
 * from the stubs directory, the shared tab request is reset, and the main looper is settled. The
 * UI helpers act and then call settle, which keeps idling the main looper until no LoadDialog
 * shows. Replies from OkHttp's threads that are posted back to the main thread have therefore run
 * before assertions. Other helpers post to the backend directly, log a member in by saving the
 * reply as the app does, and feed results to activities that started screens for a result.
 */
package com.eldaria.carwash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldaria.utils.MD5Manager;
import com.eldaria.utils.SPUtils;
import com.eldaria.utils.StringUtil;
import com.eldaria.utils.views.LoadDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stub.backend.Backend;

/** Runs the app under Robolectric against the backend replacement of stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	/**
	 * Matches the app's server base plus the api path, so relative paths given to post reach the
	 * endpoints that the app calls.
	 */
	static final String API = "http://api.carwash.example:8080/xc/api/";

	@Before
	public void startBackend() throws IOException {
		Backend.ensureStarted(new File("stubs"));
		StringUtil.fragment = 0; // a tab request left by an earlier test's order

		settle();
	}

	/** Idles the main looper until no loading dialog shows, i.e. every request has answered. */
	static void settle() {
		// Only the most recently shown dialog is inspected. Any other dialog, or none, counts as
		// done.
		waitUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return !(d instanceof LoadDialog && d.isShowing());
		});
	}

	static void waitUntil(BooleanSupplier condition) {
		// Polls for up to 15 seconds of wall time, running main-looper tasks, then sleeps 20 ms so
		// that background threads can finish and post their results. Reaching the limit fails the
		// test.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				// One more idle runs anything queued by the work that made the condition true.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting");
	}

	/** A POST to the backend as the app makes it, for checking what the backend holds. */
	static JsonObject post(String path, String... keyValues) throws IOException {
		StringBuilder body = new StringBuilder();
		// keyValues alternate between key and value. For example, ("a","1","b","x y") gives
		// a=1&b=x+y. Only the values are encoded, and an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		// Paths starting with http are used as given, and all others are appended to API.
		HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : API + path).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The reply must be a JSON object. An error status makes getInputStream throw IOException.
		return JsonParser.parseString(read(c)).getAsJsonObject();
	}

	static String get(String url) throws IOException {
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	private static String read(HttpURLConnection c) throws IOException {
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Logs a seed member in (password 123456) and saves the answer as the login screen does. */
	static void login(String phone) throws IOException {
		// The data member is saved as JSON text under "userinfo", the key that LocalDateManager
		// parses, so later screens see the member as logged in.
		JsonObject answer = post("memberLogin.shtml", "m_phone", phone, "m_password", MD5Manager.getMd5Code("123456"));
		SPUtils.put(RuntimeEnvironment.getApplication(), "userinfo", answer.get("data").toString());
	}

	static <T extends Activity> T start(Class<T> activity, Intent intent) {
		// setup drives create, start, resume and visible. settle then waits for any request that
		// the screen sends on start.
		T a = Robolectric.buildActivity(activity, intent).setup().get();
		settle();
		return a;
	}

	static <T extends Activity> T start(Class<T> activity) {
		return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
	}

	/**
	 * Removes the next started intent from the queue it returns, so each call consumes one intent.
	 */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * performClick runs the listener synchronously, and settle then lets any request it started
	 * answer.
	 */
	static void click(View view) {
		view.performClick();
		settle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/**
	 * Casts the latest dialog, so this throws ClassCastException when that dialog is a LoadDialog
	 * or another kind that is not an AlertDialog.
	 */
	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * which is a DialogInterface button constant such as BUTTON_POSITIVE.
	 */
	static void clickDialogButton(int which) {
		dialog().getButton(which).performClick();
		settle();
	}

	/**
	 * Clicks an item of the latest AlertDialog's list by position, then waits for any request it
	 * starts.
	 */
	static void chooseItem(int position) {
		shadowOf(dialog()).clickOnItem(position);
		settle();
	}

	static View row(ListView list, int position) {
		// Builds a fresh row from the adapter without a recycled view, regardless of what the
		// ListView has laid out.
		return list.getAdapter().getView(position, null, list);
	}

	static void clickRow(ListView list, int position) {
		// The row's position is also passed as its id.
		list.performItemClick(row(list, position), position, position);
		settle();
	}

	/** Pulls the view down by 600 px, as a finger would, then waits for the reload. */
	static void pullDown(View view) {
		pull(view);
		// Moves the main looper clock ahead by one second, so work that the pull scheduled with a
		// delay runs before settling.
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		settle();
	}

	static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		// All events are at x=100: down at y=10, moves to 300 and then 610, and up at 610. That is
		// a 600 px downward drag over 150 ms of event time.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 610, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 610, 0));
	}

	/** Answers the screen the activity last started for a result, as that screen would. */
	static void answer(Activity caller, int resultCode, Intent data) {
		// Takes the next activity started for a result, consuming it, and delivers resultCode and
		// data as that activity's answer.
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent, resultCode, data);
		settle();
	}

	/** Hands the result of a finished screen back to the activity that started it with the intent. */
	static void returnResult(Activity caller, Intent started, Activity finished) {
		// Uses the result code and intent that the finished activity set, for flows in which the
		// test ran the second screen itself.
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		settle();
	}

	/**
	 * The content view of the latest popup window, where pickPhoto finds the gallery button.
	 */
	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Picks a picture from the gallery and crops it, as the popup of the given view offers. */
	static void pickPhoto(Activity a, int view) {
		click(a.findViewById(view));
		click(popup().findViewById(R.id.btn_select_photos));
		// Each step consumes one started-for-result intent. This checks the gallery pick first,
		// then the crop request that follows for the picked Uri.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The CROP_PHOTO branch saves and reports the 30x30 bitmap sent in the "data" extra.
		Bitmap picture = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		settle();
	}
}
