/*
 * Holds one lazily created OkHttp client that sends POSTs asynchronously. postAsyn sends Param
 * pairs as a URL-encoded form, and _postAsyn sends them as multipart together with file parts.
 * Both requests go through deliver. On OkHttp's thread, deliver reads the body and turns it into
 * the callback's type argument with Gson, or keeps the plain text when that type is String. It
 * then posts onResponse or onError to the main looper, so callbacks may touch views.
 */
package com.eldaria.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

/**
 * 表单 POST（带文件时为 multipart），回调在主线程执行
 */
public class OkHttpClientManager {
	private static OkHttpClientManager mInstance;
	private final OkHttpClient mOkHttpClient = new OkHttpClient();
	private final Handler mDelivery = new Handler(Looper.getMainLooper());
	private final Gson mGson = new Gson();

	private OkHttpClientManager() {
		// Ten seconds to connect and thirty to read apply to every request, because all requests
		// share this client.
		mOkHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
		mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
	}

	/**
	 * Synchronized, so threads that call this at the same moment on first use still share one
	 * instance.
	 */
	public static synchronized OkHttpClientManager getInstance() {
		if (mInstance == null) {
			mInstance = new OkHttpClientManager();
		}
		return mInstance;
	}

	public static void postAsyn(String url, ResultCallback<?> callback, Param... params) {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		for (Param param : params) {
			builder.add(param.key, param.value);
		}
		getInstance().deliver(new Request.Builder().url(url).post(builder.build()).build(), callback);
	}

	public void _postAsyn(String url, ResultCallback<?> callback, File[] files, String[] fileKeys,
			Param... params) throws IOException {
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		for (Param param : params) {
			builder.addFormDataPart(param.key, param.value);
		}
		// fileKeys is indexed along with files, so it needs at least as many entries as there are
		// files. Each part carries the file's name and a generic binary media type.
		for (int i = 0; i < files.length; i++) {
			builder.addFormDataPart(fileKeys[i], files[i].getName(),
					RequestBody.create(MediaType.parse("application/octet-stream"), files[i]));
		}
		deliver(new Request.Builder().url(url).post(builder.build()).build(), callback);
	}

	private void deliver(final Request request, final ResultCallback<?> callback) {
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request req, final IOException e) {
				sendFailure(request, e, callback);
			}

			@Override
			public void onResponse(Response response) {
				try {
					// The body is read here, off the main thread. A read error or a Gson failure
					// is reported through onError instead of onResponse.
					String body = response.body().string();
					final Object result = callback.mType == String.class ? body
							: mGson.fromJson(body, callback.mType);
					mDelivery.post(new Runnable() {
						@Override
						public void run() {
							callback.deliver(result);
						}
					});
				} catch (IOException | RuntimeException e) {
					sendFailure(request, e, callback);
				}
			}
		});
	}

	private void sendFailure(final Request request, final Exception e, final ResultCallback<?> callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(request, e);
			}
		});
	}

	/**
	 * Callback whose type argument picks the decoding. Its two methods always run on the main
	 * thread.
	 */
	public static abstract class ResultCallback<T> {
		final Type mType;

		public ResultCallback() {
			// The type is read from the direct generic superclass. For example, new
			// ResultCallback<String>(){...} gives String, while a model class makes Gson build
			// that model. A subclass without a type argument falls back to String.
			Type superclass = getClass().getGenericSuperclass();
			mType = superclass instanceof ParameterizedType
					? ((ParameterizedType) superclass).getActualTypeArguments()[0] : String.class;
		}

		/**
		 * The unchecked cast holds because the result was built for mType.
		 */
		@SuppressWarnings("unchecked")
		void deliver(Object result) {
			onResponse((T) result);
		}

		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}

	public static class Param {
		String key;
		String value;

		public Param(String key, String value) {
			this.key = key;
			// A null value is sent as an empty string, so the form builders always get a string.
			this.value = value == null ? "" : value;
		}
	}
}
