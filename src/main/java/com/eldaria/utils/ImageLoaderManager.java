/*
 * On first use, initializes the given loader with the default configuration built from the
 * application context. It returns options that show one placeholder while loading, for an empty
 * address and on failure, and that cache images both in memory and on disk.
 */
package com.eldaria.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderManager {
	/**
	 * 显示选项：加载中、无地址、失败时都显示 placeholder
	 */
	public static DisplayImageOptions setImageLoder(ImageLoader imageLoader, Context context, int placeholder) {
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}
}
