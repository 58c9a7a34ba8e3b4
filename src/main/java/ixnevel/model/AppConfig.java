/*
 * Holds remote settings read from JSON, each field bound to the JSON key in its @SerializedName
 * annotation, with getters that supply defaults for unset values. Boolean flags are false when
 * their key is absent, while the two Integer fields and the provider string may be null and are
 * normalized only in their getters, so callers should read them through the getters rather than
 * the raw fields.
 */
package ixnevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {

    @Expose
    @SerializedName("int_chartboost_enabled")
    private boolean intChartboostEnabled;

    @Expose
    @SerializedName("int_home_enabled")
    private boolean intHomeEnabled;

    @Expose
    @SerializedName("int_list_enabled")
    private boolean intListEnabled;

    @Expose
    @SerializedName("int_list_back_enabled")
    private boolean intListBackEnabled;

    @Expose
    @SerializedName("nat_enabled")
    private boolean natEnabled;

    @Expose
    @SerializedName("promo_cards_enabled")
    private boolean promoCardsEnabled;

    @Expose
    @SerializedName("ban_home_enabled")
    private boolean banHomeEnabled;

    @Expose
    @SerializedName("ban_list_enabled")
    private boolean banListEnabled;

    @Expose
    @SerializedName("int_min_opened_time")
    private Integer intMinOpenedTime;

    @Expose
    @SerializedName("int_max_every_x_hours")
    private Integer intMaxEveryXHours;

    @Expose
    @SerializedName("int_provider")
    private String intProvider;

    @Expose
    @SerializedName("int_after_rate")
    private boolean intAfterRate;

    /**
     * Starts as an empty list so a document without this key yields an empty list instead of null.
     */
    @Expose
    @SerializedName("categories")
    private List<Category> categories = new ArrayList<Category>();

    public boolean isIntChartboostEnabled() {
        return intChartboostEnabled;
    }

    public boolean isIntHomeEnabled() {
        return intHomeEnabled;
    }

    public boolean isIntListEnabled() {
        return intListEnabled;
    }

    public boolean isIntListBackEnabled() {
        return intListBackEnabled;
    }

    public boolean isNatEnabled() {
        return natEnabled;
    }

    public boolean isPromoCardsEnabled() {
        return promoCardsEnabled;
    }

    public boolean isBanHomeEnabled() {
        return banHomeEnabled;
    }

    public boolean isBanListEnabled() {
        return banListEnabled;
    }

    /**
     * Replaces a missing value with 0 and stores it, so later calls skip the check.
     */
    public Integer getIntMinOpenedTime() {
        if (intMinOpenedTime == null) intMinOpenedTime = 0;
        return intMinOpenedTime;
    }

    /**
     * Negative values are returned unchanged, so a stored -3 gives -3 while 0 or null give 1.
     */
    public Integer getIntMaxEveryXHours() {
        // Unset or zero falls back to 1
        if (intMaxEveryXHours == null || intMaxEveryXHours == 0) return 1;
        return intMaxEveryXHours;
    }

    /**
     * Comparisons are case-sensitive and start from the literal, so a null provider or an
     * uppercase form of an accepted value both return the default.
     */
    public String getIntProvider() {
        // Only "admob" and "fb" are accepted; anything else means "admob"
        if (!"admob".equals(intProvider) && !"fb".equals(intProvider)) return "admob";
        return intProvider;
    }

    public boolean isIntAfterRate() {
        return intAfterRate;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
