package d.l.a;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

/** Obfuscated name of {@link DocumentFile}: a = fromSingleUri, b = getName. */
public final class a {
    private final DocumentFile file;

    private a(DocumentFile file) {
        this.file = file;
    }

    public static a a(Context context, Uri uri) {
        DocumentFile file = DocumentFile.fromSingleUri(context, uri);
        return file == null ? null : new a(file);
    }

    public String b() {
        return file.getName();
    }
}
