/*
 * Stand-in for android.support.v4.content.FileProvider (support-v4 is served only as an .aar, whose
 * FileProvider keeps the roots it first read for the whole JVM, while Robolectric gives each test new app folders): the
 * ContentProvider the manifest declares. getUriForFile turns a file under one of the roots named in the provider's
 * android.support.FILE_PROVIDER_PATHS meta-data into content://<authority>/<root name>/<path>, and the provider
 * opens that file again for the Uri. Written from the app's calls and manifest; not the vendor's code.
 */
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {

    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonical(file).getPath();
        Map.Entry<String, File> best = null;
        for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
            String rootPath = root.getValue().getPath();
            if (contains(rootPath, path)
                    && (best == null || rootPath.length() > best.getValue().getPath().length())) {
                best = root;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        String rootPath = best.getValue().getPath();
        String relative = path.substring(rootPath.endsWith("/") ? rootPath.length() : Math.min(path.length(), rootPath.length() + 1));
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(best.getKey()) + '/' + Uri.encode(relative, "/")).build();
    }

    /** The file a Uri of this provider names. */
    private File fileForUri(Uri uri) throws FileNotFoundException {
        String path = uri.getEncodedPath();
        int split = path.indexOf('/', 1);
        String name = Uri.decode(path.substring(1, split < 0 ? path.length() : split));
        File root = roots(getContext(), uri.getAuthority()).get(name);
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        File file = canonical(new File(root, split < 0 ? "" : Uri.decode(path.substring(split + 1))));
        if (!contains(root.getPath(), file.getPath())) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return file;
    }

    private static boolean contains(String rootPath, String path) {
        return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
    }

    private static File canonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
    }

    /** The roots (name to directory) that the provider's paths meta-data declares. */
    private static Map<String, File> roots(Context context, String authority) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        XmlResourceParser in = info == null ? null : info.loadXmlMetaData(pm, META_DATA_FILE_PROVIDER_PATHS);
        if (in == null) {
            throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data for " + authority);
        }
        Map<String, File> roots = new LinkedHashMap<String, File>();
        try {
            for (int type = in.next(); type != XmlPullParser.END_DOCUMENT; type = in.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = in.getName();
                File base = null;
                if ("root-path".equals(tag)) {
                    base = new File("/");
                } else if ("files-path".equals(tag)) {
                    base = context.getFilesDir();
                } else if ("cache-path".equals(tag)) {
                    base = context.getCacheDir();
                } else if ("external-path".equals(tag)) {
                    base = Environment.getExternalStorageDirectory();
                } else if ("external-files-path".equals(tag)) {
                    base = context.getExternalFilesDir(null);
                } else if ("external-cache-path".equals(tag)) {
                    base = context.getExternalCacheDir();
                }
                if (base != null) {
                    String sub = in.getAttributeValue(null, "path");
                    roots.put(in.getAttributeValue(null, "name"), canonical(sub != null ? new File(base, sub) : base));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS + " meta-data", e);
        } finally {
            in.close();
        }
        return roots;
    }

    /**
     * The support library's FileProvider also checks in attachInfo that the provider is not
     * exported and grants Uri permissions, and throws a SecurityException otherwise; this stub
     * makes no such check.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileForUri(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        if (projection == null) {
            projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        }
        // Columns other than the display name and size are kept here with a null value, while the
        // support library's query leaves unknown columns out of the cursor.
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(projection[i])) {
                row[i] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot >= 0) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            return fileForUri(uri).delete() ? 1 : 0;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }
}
