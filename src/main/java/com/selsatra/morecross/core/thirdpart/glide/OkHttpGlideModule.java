/*
 * Makes Glide fetch URL-based images through an OkHttp client instead of its default network
 * stack.
 */
package com.selsatra.morecross.core.thirdpart.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class OkHttpGlideModule implements GlideModule {

	@Override
	public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {

	}

	@Override
	public void registerComponents(Context context, Glide glide, Registry registry) {
		// Built with no options, so OkHttp's default timeouts and connection handling apply to
		// every image request.
		OkHttpClient client = new OkHttpClient.Builder()
				.build();

		// replace removes the existing GlideUrl-to-stream loaders, so this loader handles all such
		// loads.
		registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
	}
}
