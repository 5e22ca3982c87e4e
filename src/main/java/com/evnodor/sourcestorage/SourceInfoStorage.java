/*
 * Stores and retrieves SourceInfo records by URL; release() frees the store.
 */
package com.evnodor.sourcestorage;

import com.evnodor.SourceInfo;

public interface SourceInfoStorage {
    SourceInfo get(String url);
    void put(String url, SourceInfo sourceInfo);
    void release();
}
