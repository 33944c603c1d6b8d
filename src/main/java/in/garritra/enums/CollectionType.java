/*
 * Maps each collection type to a fixed numeric id, which other code reads through the public value
 * field.
 */
package in.garritra.enums;

/**
 * Collection types with their numeric ids.
 */
public enum CollectionType {

    ECards(1),
    Status(2),
    Wallpaper(3),
    SMS(4),
    Jokes(5),
    Stickers(6),
    Home(7),
    Explore(8),
    Notification(9);

    public final int value;

    CollectionType(int value) {
        this.value = value;
    }
}
