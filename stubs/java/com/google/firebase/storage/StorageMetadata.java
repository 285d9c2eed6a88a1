// Stand-in for Firebase Storage's StorageMetadata (firebase-storage is not served here): the
// content type and custom key/value pairs stored with an uploaded object.
package com.google.firebase.storage;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only the content type and custom keys are held; the SDK's metadata also reports fields the
 * server sets, such as name, path and size.
 */
public class StorageMetadata {
    private final String contentType;
    private final Map<String, String> customMetadata;

    StorageMetadata(String contentType, Map<String, String> customMetadata) {
        this.contentType = contentType;
        this.customMetadata = Collections.unmodifiableMap(new LinkedHashMap<>(customMetadata));
    }

    public String getContentType() {
        return contentType;
    }

    public String getCustomMetadata(String key) {
        return customMetadata.get(key);
    }

    public static class Builder {
        private String contentType;
        private final Map<String, String> customMetadata = new LinkedHashMap<>();

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setCustomMetadata(String key, String value) {
            customMetadata.put(key, value);
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(contentType, customMetadata);
        }
    }
}
