package in.garritra.enums;

/**
 * Access tier of an item: regular or premium.
 */
public enum AccessTier {
    /**
     * REGULAR comes before PREMIUM, so ordinal comparisons rank premium higher.
     */
    REGULAR,
    PREMIUM
}
