package in.garritra;

/**
 * Attribute arrays of the app's custom views, read with obtainStyledAttributes.
 */
public final class StyleableAttrs {

    public static final class CircleViewStyleable {
        /**
         * Index 0 is the circle colour, index 1 its radius.
         */
        public static final int[] CircleView = R.styleable.CircleView;
    }
}
