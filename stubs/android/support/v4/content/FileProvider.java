// Stand-in for the support library's FileProvider, which the served r7 lacks: builds the content
// URI that stands for a file under the given authority.
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        // Any file gives files/<name>; the library checks it against configured roots.
        return new Uri.Builder().scheme("content").authority(authority)
                .appendPath("files").appendPath(file.getName()).build();
    }
}
