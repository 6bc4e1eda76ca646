// Stand-in for the device's media store (authority media), which Robolectric lacks: answers
// MediaStore.Images.Media.EXTERNAL_CONTENT_URI and MediaStore.Video.Media.EXTERNAL_CONTENT_URI
// with the _data (path) and bucket_display_name (folder name) of the image or video files found
// under the external storage directory at query time.
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

public class MediaProvider extends ContentProvider {

	private static final String[] IMAGE_ENDINGS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
	private static final String[] VIDEO_ENDINGS = {".3gp", ".mp4", ".wmv", ".mkv", ".webm"};

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] endings = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? IMAGE_ENDINGS
				: uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) ? VIDEO_ENDINGS : null;
		if (endings == null) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (projection == null) {
			projection = new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		addFiles(Environment.getExternalStorageDirectory(), endings, cursor, projection);
		return cursor;
	}

	private static void addFiles(File folder, String[] endings, MatrixCursor cursor, String[] projection) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				addFiles(file, endings, cursor, projection);
			} else if (endsWithOneOf(file.getName(), endings)) {
				MatrixCursor.RowBuilder row = cursor.newRow();
				for (String column : projection) {
					row.add(column.equals(MediaStore.Images.Media.DATA) ? file.getAbsolutePath()
							: column.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? folder.getName() : null);
				}
			}
		}
	}

	private static boolean endsWithOneOf(String name, String[] endings) {
		String lower = name.toLowerCase(Locale.US);
		for (String ending : endings) {
			if (lower.endsWith(ending)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("The app adds no media");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app deletes no media");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app updates no media");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
