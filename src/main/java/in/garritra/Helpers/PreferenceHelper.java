/*
 * Stores and reads app settings, counters, user profile fields and tokens in one private
 * SharedPreferences file named by a string resource. The constructor opens that file through the
 * application instance and keeps a single editor. Each setter puts one value and commits it at
 * once, so the value is on disk when the call returns. Each getter reads straight from the
 * preferences and returns a fixed default when the key is absent.
 */
package in.garritra.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import in.garritra.Garritra;
import in.garritra.R;

public class PreferenceHelper {

    /**
     * These strings are the names values are stored under. Renaming one makes earlier saved values
     * unreachable, and the getters then return their defaults.
     */
    private final String logTag = "SharedPreferenceHelper";
    private final String prefsName = "Shared_Prefs";
    private final String languageKey = "Language";
    private final String countKey = "Count";
    private final String dateKey = "DATE";
    private final String rateLaunchDateKey = "RateLaunchDate";
    private final String popupKey = "Popup";
    private final String firstLaunchKey = "FirstLaunch";
    private final String userIdKey = "UserId";
    private final String userNameKey = "UserName";
    private final String profilePicKey = "ProfilePic";
    private final String tokenKey = "Token";
    private final String dontShowAgainKey = "DontShowAgain";
    private final String launchCountKey = "LaunchCount";
    private final String registerUserKey = "RegisterUser";
    /**
     * The key is matched exactly, leading space included, so it must stay as written for existing
     * counts to be found.
     */
    private final String notificationMessagesKey = " Notification_Messgages";
    private final String editorCountKey = "Editor_Count";
    private final String purchaseTokenKey = "PurchaseToken";

    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Uses the application instance rather than a caller's context, so the helper can be built
     * anywhere with no arguments. The one editor created here is reused by every setter.
     */
    public PreferenceHelper(){
        context = Garritra.getInstance();
        preferences = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs), Context.MODE_PRIVATE);
        editor = preferences.edit();

    }

    public int getLanguage(){

        // Returns -1 when no language has been stored yet, which keeps that case apart from a
        // stored 0.
        return preferences.getInt(languageKey,-1);

    }
    public void setLanguage(int _language){
        editor.putInt(languageKey,_language);
        // commit writes synchronously and returns whether it succeeded. That result is discarded
        // here and in the other setters.
        editor.commit();
    }

    public void setRateLaunchDate(long _date){
        editor.putLong(rateLaunchDateKey,_date);
        editor.commit();
    }

    public void setDate(String _date){

        editor.putString(dateKey, _date);
        editor.commit();

    }
    public void setPopup(boolean _value){

        editor.putBoolean(popupKey,_value);
        editor.commit();

    }
    public int getCount(){

        return preferences.getInt(countKey,0);

    }
    public void setCount(int _value){

        editor.putInt(countKey,_value);
        editor.commit();
    }

    public void setUserId(String _userId){
        editor.putString(userIdKey, _userId);
        editor.commit();
    }

    public void setDontShowAgain(boolean _value){
        editor.putBoolean(dontShowAgainKey, _value);
        editor.commit();
    }

    public String getDate(){
        // Returns null until setDate has been called.
        return preferences.getString(dateKey, null);
    }

    public void setLaunchCount(int _value){
        editor.putInt(launchCountKey, _value);
        editor.commit();
    }

    public void setUserName(String _userName){
        editor.putString(userNameKey, _userName);
        editor.commit();
    }

    public void setRegisterUser(boolean _value){
        editor.putBoolean(registerUserKey, _value);
        editor.commit();
    }

    public void setProfilePic(String _profilePic){
        editor.putString(profilePicKey, _profilePic);
        editor.commit();
    }

    public boolean isPopup(){
        return preferences.getBoolean(popupKey, false);
    }

    public String getToken(){
        return preferences.getString(tokenKey, null);
    }

    public void setToken(String _token){
        Log.i(logTag,"token updated");
        editor.putString(tokenKey, _token);
        editor.commit();
    }

    public void setPurchaseToken(String _token){
        editor.putString(purchaseTokenKey, _token);
        editor.commit();
    }

    public boolean isDontShowAgain(){
        return preferences.getBoolean(dontShowAgainKey, false);
    }

    public long getRateLaunchDate(){
        // Returns 0L until a rate launch date has been stored.
        return preferences.getLong(rateLaunchDateKey, 0L);
    }

    public int getLaunchCount(){
        return preferences.getInt(launchCountKey, 0);
    }


    public boolean isRegisterUser(){
        return preferences.getBoolean(registerUserKey, false);
    }

    /**
     * Reads the current count (0 when absent) and stores one more. A stored 4 becomes 5, and the
     * first call on an empty file stores 1.
     */
    public void incrementNotificationCount(){
        int count = getNotificationCount();
        count++;
        editor.putInt(notificationMessagesKey,count);
        editor.commit();

    }
    /**
     * Stores 0 explicitly, which getNotificationCount reads the same as an absent key.
     */
    public void resetNotificationCount(){
        editor.putInt(notificationMessagesKey,0);
        editor.commit();
    }

    public int getNotificationCount(){
        return  preferences.getInt(notificationMessagesKey,0);
    }

    /**
     * Same read-then-store pattern as incrementNotificationCount, under its own key.
     */
    public void incrementEditorCount(){

        int editorCount = getEditorCount();
        editorCount++;
        editor.putInt(editorCountKey,editorCount);
        editor.commit();

    }

    public int getEditorCount(){
        return preferences.getInt(editorCountKey,0);
    }

    public String getPurchaseToken(){
        return preferences.getString(purchaseTokenKey,null);

    }

}
