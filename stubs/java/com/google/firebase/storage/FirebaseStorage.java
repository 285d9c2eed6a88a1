// Stand-in for Firebase Storage's FirebaseStorage (firebase-storage is not served here), as far
// as the app calls it. Nothing leaves the machine: each upload is kept in a local record
// (getUploads) with its path, size and metadata, and then reported as succeeded.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseStorage {
    private static final List<Upload> UPLOADS = Collections.synchronizedList(new ArrayList<Upload>());

    private final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance(FirebaseApp app, String url) {
        return new FirebaseStorage(url);
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public String getBucket() {
        return bucket;
    }

    /** The uploads made so far in this process, oldest first. */
    public static List<Upload> getUploads() {
        synchronized (UPLOADS) {
            return new ArrayList<>(UPLOADS);
        }
    }

    static void record(Upload upload) {
        UPLOADS.add(upload);
    }

    /** One stored object of the local record. */
    public static final class Upload {
        public final String bucket;
        public final String path;
        public final int size;
        public final StorageMetadata metadata;

        Upload(String bucket, String path, int size, StorageMetadata metadata) {
            this.bucket = bucket;
            this.path = path;
            this.size = size;
            this.metadata = metadata;
        }
    }
}
