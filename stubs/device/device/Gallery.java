// Stand-in for the phone's media store (content://media): the images and videos of the gallery
// folder that the setting device.gallery names. Pickers answer with its files, newest first; the
// camera and the cropper write into the files it makes for them.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Gallery extends ContentProvider {

    private final List<File> mFiles = new ArrayList<>();

    static File dir() {
        File dir = new File(System.getProperty("device.gallery", "target/gallery"));
        dir.mkdirs();
        return dir;
    }

    static boolean isVideo(String name) {
        return name.matches("(?i).*\\.(mp4|3gp|mkv|webm)$");
    }

    /** The gallery's images or videos, newest first. */
    static List<File> list(boolean video) {
        List<File> files = new ArrayList<>();
        File[] all = dir().listFiles();
        for (File f : all == null ? new File[0] : all) {
            if (f.isFile() && isVideo(f.getName()) == video
                    && (video || f.getName().matches("(?i).*\\.(jpe?g|png|gif|bmp|webp)$"))) {
                files.add(f);
            }
        }
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return files;
    }

    Uri uriOf(File file) {
        int id = mFiles.indexOf(file);
        Uri base = isVideo(file.getName()) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (id >= 0) {
            return Uri.withAppendedPath(base, String.valueOf(id + 1));
        }
        mFiles.add(file);
        Uri uri = Uri.withAppendedPath(base, String.valueOf(mFiles.size()));
        // The content is the file's: opening the URI opens the file.
        ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
        resolver.registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        resolver.registerOutputStreamSupplier(uri, () -> {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    File fileOf(Uri uri) {
        try {
            return mFiles.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        File one = fileOf(uri);
        List<File> files = one != null ? Arrays.asList(one)
                : list(uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()));
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File f : files) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case MediaStore.MediaColumns._ID: row[i] = uriOf(f).getLastPathSegment(); break;
                    case MediaStore.MediaColumns.DATA: row[i] = f.getAbsolutePath(); break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = f.getName(); break;
                    case MediaStore.MediaColumns.SIZE: row[i] = f.length(); break;
                    case MediaStore.MediaColumns.MIME_TYPE: row[i] = getType(uriOf(f)); break;
                    default: break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /** A new empty file in the gallery, for a camera to write. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        boolean video = uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());
        File file = new File(dir(), (video ? "VID_" : "IMG_") + System.currentTimeMillis() + "_" + mFiles.size()
                + (video ? ".mp4" : ".jpg"));
        try {
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        return uriOf(file);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        File file = fileOf(uri);
        return file != null && file.delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        File file = fileOf(uri);
        return file == null ? null : isVideo(file.getName()) ? "video/mp4" : "image/jpeg";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
