/*
 * Marks the app-level Glide module so Glide's annotation processor picks it up; no defaults are
 * changed.
 */
package com.minenia.premiummalpha;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyGlideModule extends AppGlideModule {}
