package com.galvitia.function;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * The Picasso instance that image loading uses: the singleton that the application sets up.
 */
public class PicassoCache {
    public static Picasso getPicassoInstance(Context context) {
        // Picasso.with returns the same instance every time, so the memory cache is shared.
        return Picasso.with(context);
    }
}
