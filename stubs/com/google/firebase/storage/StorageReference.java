// Stand-in for StorageReference of Firebase Storage (not served here): a path under the app's
// files directory; an upload copies the bytes there, and the download URL is that file's file:// Uri.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public UploadTask putBytes(byte[] bytes) {
        return upload(new ByteArrayInputStream(bytes));
    }

    /** Reads the Uri through the app's ContentResolver (file:// and content://). */
    public UploadTask putFile(Uri uri) {
        try {
            return upload(context().getContentResolver().openInputStream(uri));
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        // A missing file fails the task with FileNotFoundException, whereas the Firebase SDK fails
        // it with a StorageException.
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file))
                : Tasks.forException(new FileNotFoundException("Object does not exist at location " + path));
    }

    private UploadTask upload(InputStream in) {
        File file = file();
        file.getParentFile().mkdirs();
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (IOException e) {
            // Read or write errors fail the task with the IOException itself, not the SDK's
            // StorageException.
            return new UploadTask(Tasks.forException(e));
        }
    }

    private File file() {
        return new File(new File(context().getFilesDir(), "firebase-storage"), path);
    }

    private static Context context() {
        return FirebaseApp.getInstance().getApplicationContext();
    }
}
