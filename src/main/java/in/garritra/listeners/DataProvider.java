/*
 * Declares the content source for the home screen and its collections, cards and templates, looked
 * up by int ids or page numbers. Extending Serializable lets implementations be passed wherever a
 * Serializable is required.
 */
package in.garritra.listeners;

import in.garritra.models.CardCollection;
import in.garritra.models.Category;
import in.garritra.models.CollectionGroup;
import in.garritra.models.Feature;
import in.garritra.models.HomeResponse;
import in.garritra.models.Template;

import java.io.Serializable;
import java.util.List;

public interface DataProvider extends Serializable {

    /**
     * The flag asks for a fresh load of the home data.
     */
    HomeResponse loadHome(boolean refresh);

    List<Feature> getFeatures();

    List<Category> getCategories(int collectionType);

    List<CollectionGroup> getHomeGroups(int collectionId);

    CardCollection getCardPage(int page);

    List<Template> getTemplates(int categoryId);
}
