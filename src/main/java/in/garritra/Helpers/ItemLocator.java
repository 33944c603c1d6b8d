/*
 * Gives static access to one shared DataRepository and looks up features in it by id.
 */
package in.garritra.Helpers;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;

import in.garritra.Services.DataRepository;
import in.garritra.listeners.DataProvider;
import in.garritra.models.Feature;

public class ItemLocator {

    private static DataProvider dataProvider = new DataRepository();

    /**
     * Returns the first feature whose id matches, or null when none does or the feature list is
     * null. Guava's tryFind scans in list order, so with duplicate ids the earliest one wins.
     */
    public static Feature findById(final int id) {

        if (getDataProvider().getFeatures() == null) {
            return null;
        }

        Optional<Feature> match = com.google.common.collect.Iterables.tryFind(getDataProvider().getFeatures(), new Predicate<Feature>() {
            public boolean matchesId(Feature feature) {
                return feature.id == id;
            }

            @Override
            public boolean apply(Feature feature) {
                return matchesId(feature);
            }
        });

        return match.orNull();

    }

    public static DataProvider getDataProvider() {
        return dataProvider;
    }
}
