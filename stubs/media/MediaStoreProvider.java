/*
 * Stand-in for Android's media store (authority "media"), which Robolectric lacks: it answers a
 * query with the files of one folder, each row holding the columns asked (_data and orientation),
 * newest first when the sort order asks DESC.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.example.dslrcamera.activity.TestActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class MediaStoreProvider extends ContentProvider {

    public File folder;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File[] files = folder.listFiles();
        Comparator<File> byDate = Comparator.comparingLong(File::lastModified);
        Arrays.sort(files, sortOrder != null && sortOrder.endsWith(" DESC") ? byDate.reversed() : byDate);
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File file : files) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = projection[i].equals(MediaStore.Images.Media.DATA) ? file.getPath() : TestActivity.getCameraPhotoOrientation(file.getPath());
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
