// Stand-in for the Muzei API (com.google.android.apps.muzei:muzei-api), which Maven Central does
// not serve: reads the current artwork from Muzei's content provider, when Muzei is installed.
package com.google.android.apps.muzei.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MuzeiContract {
	public static class Artwork {
		public static final Uri CONTENT_URI = Uri.parse("content://com.google.android.apps.muzei/artwork");

		/** The current artwork, or null if it cannot be decoded; throws if Muzei does not answer. */
		public static Bitmap getCurrentArtworkBitmap(Context context) throws FileNotFoundException {
			InputStream in = context.getContentResolver().openInputStream(CONTENT_URI);
			if (in == null) throw new FileNotFoundException(CONTENT_URI.toString());
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				try { in.close(); } catch (IOException ignored) { }
			}
		}
	}
}
