package in.garritra.listeners;

import in.garritra.enums.CollectionType;

/**
 * onLoadStarted comes before each load begins.
 */
public interface ContentCallback {
    /**
     * content is untyped; type tells what kind of collection it is.
     */
    void onContentLoaded(Object content, CollectionType type);

    void onLoadStarted();
}
