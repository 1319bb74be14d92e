package com.melnorex.callrecorder;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Shows the photo of the contact a number belongs to in a row's ImageView, or the default avatar
 * where the number has no contact or the contact has no photo.
 */
public class ImageLoader {
	Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * Only a view still tagged with this number is set, so a recycled row never shows another
	 * row's photo.
	 */
	public void DisplayImage(String number, Activity act, ImageView imageView) {
		// A recycled row gets a new number tag. Returning early here keeps an earlier lookup from
		// painting the wrong photo.
		if (number == null || !number.equals(imageView.getTag())) {
			return;
		}
		try {
			ContentResolver cr = context.getContentResolver();
			Cursor contact = cr.query(Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
					new String[] { ContactsContract.PhoneLookup._ID }, null, null, null);
			InputStream input = null;
			if (contact != null) {
				// No row means the number belongs to no contact, and the input stays null.
				if (contact.moveToFirst()) {
					input = ContactsContract.Contacts.openContactPhotoInputStream(cr,
							ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
									contact.getLong(0)));
				}
				contact.close();
			}
			// The input is null when the contact has no photo. Both that case and any exception
			// fall through to the default avatar below.
			if (input != null) {
				imageView.setImageBitmap(BitmapFactory.decodeStream(input));
				input.close();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		imageView.setImageResource(R.drawable.defaultavatar);
	}
}
