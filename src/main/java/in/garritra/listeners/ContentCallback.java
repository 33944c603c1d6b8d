package in.garritra.listeners;

import in.garritra.enums.CollectionType;

/**
 * onCancel is the path for a purchase that did not complete.
 */
public interface ContentCallback {
    void onContentLoaded(Object content, CollectionType type);

    void onCancel();
}
