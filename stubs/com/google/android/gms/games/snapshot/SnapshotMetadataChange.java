// Stand-in for Play Games v2's SnapshotMetadataChange (not served here): the cover image and description a commit sets.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadataChange {
    private final Bitmap coverImage;
    private final String description;

    private SnapshotMetadataChange(Bitmap coverImage, String description) {
        this.coverImage = coverImage;
        this.description = description;
    }

    public Bitmap getCoverImage() {
        return coverImage;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Only cover image and description are set here; the Play Games builder also sets played time
     * and progress.
     */
    public static final class Builder {
        private Bitmap coverImage;
        private String description;

        public Builder setCoverImage(Bitmap coverImage) {
            this.coverImage = coverImage;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(coverImage, description);
        }
    }
}
