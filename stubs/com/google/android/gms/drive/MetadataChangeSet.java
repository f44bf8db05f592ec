// Stand-in for Google Play services (drive.MetadataChangeSet): the title, MIME type, description
// and star a new item gets.
package com.google.android.gms.drive;

/**
 * Unlike the library, no getters are public; only package code such as Drive reads the fields.
 */
public final class MetadataChangeSet {

    String title;
    String mimeType;
    String description;
    boolean starred;

    private MetadataChangeSet() {
    }

    public static class Builder {
        private final MetadataChangeSet changeSet = new MetadataChangeSet();

        public Builder setTitle(String title) {
            changeSet.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            changeSet.mimeType = mimeType;
            return this;
        }

        public Builder setDescription(String description) {
            changeSet.description = description;
            return this;
        }

        public Builder setStarred(boolean starred) {
            changeSet.starred = starred;
            return this;
        }

        public MetadataChangeSet build() {
            return changeSet;
        }
    }
}
