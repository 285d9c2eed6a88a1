// Stand-in for Firebase Storage's StorageReference: a path in the bucket that can receive an
// upload of bytes or of a local file.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.startsWith("/") ? pathString.substring(1) : pathString;
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    public UploadTask putBytes(byte[] bytes, StorageMetadata metadata) {
        FirebaseStorage.record(new FirebaseStorage.Upload(storage.getBucket(), path, bytes.length, metadata));
        return UploadTask.succeeded(new UploadTask.TaskSnapshot(this, bytes.length, metadata));
    }

    /** Only local files can be read; any other uri, or a read error, fails the upload. */
    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        if (uri == null || uri.getPath() == null || !"file".equals(uri.getScheme())) {
            return UploadTask.failed(new IOException("cannot read " + uri));
        }
        long size = 0;
        try (InputStream in = new FileInputStream(new File(uri.getPath()))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                size += n;
            }
        } catch (IOException e) {
            return UploadTask.failed(e);
        }
        FirebaseStorage.record(new FirebaseStorage.Upload(storage.getBucket(), path, (int) size, metadata));
        return UploadTask.succeeded(new UploadTask.TaskSnapshot(this, size, metadata));
    }
}
