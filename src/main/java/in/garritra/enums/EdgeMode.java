package in.garritra.enums;

/**
 * Enum describing the Option of Spacing required in views.
 * <p>
 *   Used in {@link in.garritra.utils.EdgeSpacingDecoration} to create spacing easily around the views
 * </p>
 */
public enum EdgeMode {

    /**
     * Spacing at the start of the view
     */
    START,
    /**
     * Spacing in all directions
     */
    ALL,
    /**
     * Spacing at the end of the view
     */
    END
}
