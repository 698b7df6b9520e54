/*
 * Groups media items under one named bucket.
 */
package com.selsatra.morecross.core.entity.media;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public String firstPic;
    public long modifiedDate;
    public List<MediaInfo> mediaList;

    /**
     * Overloads Object.equals rather than overriding it. Buckets match on name and first media
     * path, so both mediaLists must be non-empty.
     */
    public boolean equals(ImageBucket other) {
        if (other == null) {
            return false;
        }

        if (bucketName.equals(other.bucketName)
                && mediaList.get(0).getPath().equals(other.mediaList.get(0).getPath())) {
            return true;
        } else {
            return false;
        }
    }
}
