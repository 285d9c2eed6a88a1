// Stand-in for Firebase Storage's UploadTask, as far as the app calls it: success and failure
// listeners, called on the main thread once the (local) upload has finished.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Unlike the SDK's UploadTask, this is not a Task: it offers no progress, pause or cancel, and it
 * is already finished when built.
 */
public class UploadTask {
    private final TaskSnapshot snapshot;
    private final Exception error;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UploadTask(TaskSnapshot snapshot, Exception error) {
        this.snapshot = snapshot;
        this.error = error;
    }

    static UploadTask succeeded(TaskSnapshot snapshot) {
        return new UploadTask(snapshot, null);
    }

    static UploadTask failed(Exception error) {
        return new UploadTask(null, error);
    }

    public UploadTask addOnSuccessListener(final OnSuccessListener<? super TaskSnapshot> listener) {
        if (error == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(snapshot);
                }
            });
        }
        return this;
    }

    public UploadTask addOnFailureListener(final OnFailureListener listener) {
        if (error != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(error);
                }
            });
        }
        return this;
    }

    /**
     * The SDK's snapshot also gives getBytesTransferred and getTotalByteCount; here only
     * getMetadata can be read.
     */
    public static class TaskSnapshot {
        private final StorageReference reference;
        private final long bytesTransferred;
        private final StorageMetadata metadata;

        TaskSnapshot(StorageReference reference, long bytesTransferred, StorageMetadata metadata) {
            this.reference = reference;
            this.bytesTransferred = bytesTransferred;
            this.metadata = metadata;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }
    }
}
