/*
 * Builds request URLs for the recipe API: a search URL from the configured search endpoint, and
 * recipe and web-hook URLs from a list of ids. All three end with the same package-name,
 * version-code and webp parameters.
 */
package ixnevel.rezepte;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import pizza.rezepte.R;

import ixnevel.rezepte.utils.AppUtils;

public class ApiUrls {
    public static String buildSearchUrl(String query, Context context) {
        // Stays null, and is returned as null, if encoding the query throws.
        String url = null;
        try {
            url = context.getString(R.string.search_endpoint) + "?q=" + URLEncoder.encode(query, "utf-8")
                    + "&" + commonParams(context);
        } catch (UnsupportedEncodingException e) {
            // nothing to be done
        }

        return url;
    }

    public static String buildRecipesUrl(List<String> ids, Context context) {
        return "https://api.recipe-service.example/get_recipes?"
                + buildIdsQuery(ids)
                + "&" + commonParams(context);
    }

    public static String buildWebHookUrl(List<String> ids, Context context) {
        return "https://api.recipe-service.example/get_recipes_web_hook?"
                + buildIdsQuery(ids)
                + "&" + commonParams(context);
    }

    private static String commonParams(Context context) {
        String params = "";
        params += "pn=" + AppUtils.getAppPackageName(context) + "&vcode="
                + AppUtils.getVersionCode(context) + "&webp=true";
        return params;
    }

    /**
     * Joins the ids as repeated ids[] parameters separated by '&', appended as given. Example:
     * [12, 40] gives ids[]=12&ids[]=40, and an empty list gives an empty string.
     */
    private static String buildIdsQuery(List<String> ids) {
        String idsQuery = "";
        boolean isFirst = true;
        for (String id : ids) {
            if (isFirst) {
                isFirst = false;
            } else {
                idsQuery += "&";
            }
            idsQuery += "ids[]=" + id;
        }
        return idsQuery;
    }
}
