/*
 * Maps the home payload JSON so that each top-level key becomes one field. Most are Category lists
 * (Wallpaper, Jokes, SMS, Stickers, ECards, Status); the rest are Features, the Home collection
 * groups and one Explore CardCollection. The getters return the deserialized objects directly and
 * give null when a key was absent.
 */
package in.garritra.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HomeResponse implements Serializable {


    @SerializedName("Wallpaper")
    public List<Category> wallpapers;

    @SerializedName("Jokes")
    public List<Category> jokes;

    @SerializedName("SMS")
    public List<Category> sms;

    @SerializedName("Stickers")
    public List<Category> stickers;

    @SerializedName("ECards")
    public List<Category> ecards;

    @SerializedName("Features")
    public List<Feature> features;

    /**
     * The JSON key is "Status" while the field and getter say statuses; it is a Category list like
     * the others.
     */
    @SerializedName("Status")
    public List<Category> statuses;

    @SerializedName("Home")
    public List<CollectionGroup> home;

    /**
     * Explore is a single CardCollection object, not a list, so its cards sit one level deeper
     * under "Data".
     */
    @SerializedName("Explore")
    public CardCollection explore;

    public List<Category> getWallpapers() {
        return wallpapers;
    }

    public List<Category> getJokes() {
        return jokes;
    }

    public List<Category> getSms() {
        return sms;
    }

    public List<Category> getStickers() {
        return stickers;
    }

    public List<Category> getEcards() {
        return ecards;
    }

    public List<Feature> getFeatures() {
        return features;
    }

    public List<Category> getStatuses() {
        return statuses;
    }

    public List<CollectionGroup> getHome() {
        return home;
    }

    public CardCollection getExplore() {
        return explore;
    }
}
