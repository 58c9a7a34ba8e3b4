/*
 * Models one recipe entry, filled either by Gson from the annotated field names or by the
 * JSONObject constructor from a stored entry. updateJson and toJsonString write it back using the
 * keys that constructor reads. The type string sorts entries into recipe, store app, website,
 * native or other. Display helpers turn the raw text into screen strings: ingredients are
 * localized for Swiss German, then optionally rescaled to another serving count through
 * parseAmount and formatFraction. Instructions become numbered HTML, and labels come from string
 * resources with German fallbacks. The json field holds the last object read or built, and
 * setBookmarked writes into it.
 */
package ixnevel.model;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pizza.rezepte.R;
import ixnevel.rezepte.utils.AppUtils;

public class Recipe {

    @SerializedName("recipe_id")
    @Expose
    private String recipeId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    @SerializedName("image_url_webp")
    @Expose
    private String imageUrlWebp;
    @SerializedName("promo_text")
    @Expose
    private String promoText;
    @SerializedName("share_url")
    @Expose
    private String shareUrl;

    @SerializedName("image_credits")
    @Expose
    private String imageCredits;
    @SerializedName("ingredients")
    @Expose
    private String ingredients;
    @SerializedName("instructions")
    @Expose
    private String instructions;
    @SerializedName("num_persons")
    @Expose
    private String numPersons;
    @SerializedName("num_servings")
    @Expose
    private String numServings;
    @SerializedName("prep_time")
    @Expose
    private String prepTime;
    
    @SerializedName("disable_bookmark")
    @Expose
    private boolean disableBookmark;

    @SerializedName("type")
    @Expose
    private String type;

    public boolean isPlaystoreApp() {
        return "playstore_app".equals(type);
    }

    public boolean isWebsite() {
        return "website".equals(type);
    }

    /**
     * A missing type counts as a recipe, so isOtherType is true only for a non-null string other
     * than the four known values.
     */
    public boolean isRecipeType() {
        return type == null || "recipe_type".equals(type);
    }

    public boolean isNative() {
        return "native".equals(type);
    }

    public boolean isOtherType() {
        return !isPlaystoreApp() && !isWebsite() && !isRecipeType() && !isNative();
    }

    @SerializedName("optional_var")
    @Expose
    private String optionalVar;

    private String tip;

    /**
     * Null for a Gson-built recipe until updateJson runs; setBookmarked writes into it when
     * present.
     */
    public JSONObject json;
    private boolean bookmarked;

    public Recipe() {
    }

    /**
     * getString throws on a missing ingredients or instructions, and the other keys fall back to
     * empty strings, so a stored entry without those two fails to load. A missing type stays null,
     * as Gson leaves it, so the entry still counts as a recipe.
     */
    public Recipe(JSONObject json, boolean bookmarked) throws Exception {
        recipeId = json.optString("recipe_id");
        name = json.optString("name");
        // Reads imageUrl and imageUrlWebp, the keys updateJson writes, not the Gson names
        // image_url and image_url_webp.
        imageUrl = json.optString("imageUrl");
        imageUrlWebp = json.optString("imageUrlWebp");
        promoText = json.optString("promo_text");
        shareUrl = json.optString("share_url");
        tip = json.optString("tip");
        imageCredits = json.optString("image_credits");
        ingredients = json.getString("ingredients");
        instructions = json.getString("instructions");
        this.bookmarked = bookmarked;
        numPersons = json.optString("num_persons");
        numServings = json.optString("num_servings");
        prepTime = json.optString("prep_time");
        disableBookmark = json.optBoolean("disable_bookmark");
        type = json.optString("type", null);
        optionalVar = json.optString("optional_var");
        // Keeps the caller's object, so setBookmarked later edits that same object.
        this.json = json;
    }

    /**
     * Rebuilds json from the fields first, so the string shows current values and drops any keys
     * updateJson does not write.
     */
    public String toJsonString() {
        updateJson();
        return json.toString();
    }

    private long localId;

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getName() {
        return name;
    }
    
    @Override
    public String toString() {
        return name;
    }

    public String getTip() {
        return tip;
    }

    public String getImageCredits() {
        return imageCredits;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    /**
     * Also writes into json, so the flag is kept even when json is serialized without updateJson.
     */
    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
        try {
            if (json != null) {
                json.put("bookmarked", bookmarked);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getIngredients() {
        return localizeIngredients(ingredients);
    }


    private String localizeIngredients(String ingredients) {
        // Replaces plain substrings in this order, so words containing these stems change too; for
        // example, Paprikapulver becomes Peperonipulver.
        if (AppUtils.isSwissGerman() && ingredients != null) {
            return ingredients
                    .replace("Paprika", "Peperoni")
                    .replace("Hähnchen", "Poulet")
                    .replace("Sahne", "Rahm")
                    .replace("Feldsalat", "Nüsslisalat")
                    .replace("Zuccini", "Zucchetti")
                    .replace("Weisskohl", "Weisskabis")
                    .replace("Schnitzel", "Plätzli");
        } else {
            return ingredients;
        }
    }

    public String formatIngredients(int servings) {
        // The base count comes from num_servings when it is set, otherwise from num_persons; a
        // missing or non-numeric value gives 0.
        int originalServings;
        try{
            if (!TextUtils.isEmpty(numServings)) {
                originalServings = Integer.parseInt(numServings);
            } else {
                originalServings = Integer.parseInt(numPersons);
            }
        } catch (NumberFormatException ex) { originalServings = 0; }

        // Zero on either side or an equal count skips scaling: each non-blank line gets a " - "
        // prefix and the lines are joined by newlines, e.g. "2 Eier\n\n1 Ei" gives " - 2 Eier\n -
        // 1 Ei".
        if(originalServings == 0 || servings == 0 || servings == originalServings) {  // No conversion wanted, return clean string
            StringBuilder sb = new StringBuilder();
            int i = 0;
            for(String arg: getIngredients().trim().split("\n")) {
                if(!TextUtils.isEmpty(arg) && !arg.equals("\n")){
                    if(i != 0){ sb.append("\n");}
                    sb.append(" - " + arg);
                    i++;
                }
            }
            return sb.toString();
        }

        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (String arg : getIngredients().trim().split("\n")) {
            if (!TextUtils.isEmpty(arg) && !arg.equals("\n")) {
                if(i != 0){ sb.append("\n");}

                try {
                    // Leading quantity such as '1 1/2', '1/2' or '2'
                    Pattern pattern = Pattern.compile("^((:?-?\\d+ )?-?\\d+/-?\\d+|\\d+)");
                    Matcher matcher = pattern.matcher(arg.trim());
                    String quantity = null;
                    // Without a leading number, quantity stays null; parseAmount then throws and
                    // the catch keeps the line unchanged.
                    if(matcher.find()) {
                        quantity = matcher.group(0);
                    }
                    // The unit is the first word after the quantity
                    String unit = arg.trim().replace(quantity + " ", "").split(" ")[0].trim().toLowerCase();
                    float quantityFloat = parseAmount(quantity);
                    // originalServings is non-zero here. Example: "1 1/2 EL Öl" scaled from 4 to 6
                    // servings gives 1.5 * 6 / 4 = 2.25.
                    float result = quantityFloat * servings / originalServings;
                    String newIngredientString;
                    // Whole results print as integers: "200 g Mehl" scaled from 4 to 2 gives 100.
                    if(result == Math.floor(result) && !Double.isInfinite(result)) {
                        newIngredientString = "" + (int) result;
                    } else if ("g".equals(unit) || "ml".equals(unit)) {
                        // no fractions for grams and millilitres
                        newIngredientString = "" + (int) result;
                    } else {
                        // 2.25 becomes "2 1/4"; a g or ml amount such as 112.5 is instead cut to
                        // 112 by the branch above.
                        newIngredientString = formatFraction(result, 1000).trim();
                    }
                    // Replaces only the leading quantity, so later numbers in the line stay.
                    String newIngredient = arg.replaceFirst(Pattern.quote(quantity), newIngredientString);
                    sb.append(" - " + newIngredient);
                } catch(Exception ex) {
                    // If something goes wrong, just add the ingredient as it is
                    sb.append(" - " + arg);
                }
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * Reads a mixed number: "1 1/2" gives 1 + 0.5 = 1.5, "3/4" gives 0.75 and "2" gives 2; a null
     * input throws.
     */
    private static float parseAmount(String amountStr) {
        float result = 0;
        if(amountStr.contains("/") && amountStr.contains(" ")) {
            String[] split = amountStr.split(" ");
            result += Float.parseFloat(split[0]);
            amountStr = split[1];
        }
        if(amountStr.contains("/")) {
            String[] split = amountStr.split("/");
            result += Float.parseFloat(split[0]) /  Float.parseFloat(split[1]);
        } else {
            result += Float.parseFloat(amountStr);
        }
        return result;
    }

    /**
     * Writes the whole part, then the fraction with denominator up to maxDenom nearest the
     * remainder. A zero whole part is left out, so 0.5 yields " 1/2" with a leading space, which
     * the caller trims.
     */
    private static String formatFraction(double number, int maxDenom) {
        StringBuilder sb = new StringBuilder();
        // The sign is taken off first so truncation and rounding work on the absolute value: -2.25
        // gives "-2 1/4".
        if (number < 0) {
            sb.append('-');
            number = -number;
        }
        long integer = (long) number;
        if (integer != 0) {
            sb.append(integer);
        }
        number -= integer;
        // Starting from the remainder itself makes 0 the baseline. A denominator wins only when
        // strictly closer, so the smallest one wins ties: for 0.25, d = 4 hits exactly and 8 does
        // not replace it.
        double minDelta = Math.abs(number);
        int bestN = 1;
        for (int d = 2; d <= maxDenom; d++) {
            double delta = Math.abs(number - (double) Math.round(d * number) / d);
            if (delta < minDelta) {
                minDelta = delta;
                bestN = d;
            }
        }
        // bestN stays 1 when no fraction beats 0, so an exact whole number prints without a
        // fraction part.
        if (bestN > 1) {
            sb.append(" ").append(Math.round(bestN * number)).append('/').append(bestN);
        }
        return sb.toString();
    }

    public String getInstructions() {
        return instructions;
    }

    /**
     * Numbers each non-blank line as a bold step, separated by a blank line, and parses the result
     * as HTML: "Teig kneten\nBacken" gives "<b>1</b>. Teig kneten<br><br><b>2</b>. Backen".
     */
    public Spanned getInstructionsHtml() {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for(String arg: instructions.trim().split("\n")) {
            if(!TextUtils.isEmpty(arg) && !arg.equals("\n")){
                if(i != 0){ sb.append("<br><br>");}
                sb.append("<b>" + (i+1) + "</b>" + ". " + arg);
                i++;
            }
        }
        return Html.fromHtml(sb.toString());
    }

    public String getNumPersons() {
        return numPersons;
    }

    public String getNumServings() {
        return numServings;
    }

    public String getPrepTime() {
        return prepTime;
    }

    public String getImageUrl() {
        // The WebP address is preferred whenever it is non-empty.
        if (!TextUtils.isEmpty(imageUrlWebp)) {
            return imageUrlWebp;
        }
        return imageUrl;
    }

    public String getPromoText() {
        return promoText;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getRecipeId() {
        return recipeId;
    }

    public String getOptionalVar() {
        return optionalVar;
    }

    /**
     * Joins the name and the share URL with a blank line and a fixed label.
     */
    public String getShareText(Context context, int numPersons) {
        return name + "\n\nRezept-Link: " + shareUrl;
    }

    public String getIngredientsLabel(Context context, int numPersons) {
        String label = "Zutaten:";
        // Zero means use the recipe's own num_persons; a missing or non-numeric value stays 0.
        if (numPersons == 0) {
            try {
                numPersons = Integer.parseInt(getNumPersons());
            } catch (Exception ex) {
                numPersons = 0;
            }
        }
        // 0 picks the generic label, 1 the singular one, and larger counts the formatted one; if a
        // lookup throws, the default "Zutaten:" stays.
        try {
            if (numPersons == 0) {
                label = context.getString(R.string.recipe_ingredients_label);
            } else if (numPersons == 1) {
                label = context.getString(R.string.recipe_ingredients_label_1_person);
            } else {
                label = context.getString(R.string.recipe_ingredients_label_x_persons, numPersons);
            }
        } catch (Exception e) {
            // Keep the default label
        }
        return label;
    }
    
    public String getServingsLabel(Context context, int numServings) {
        String label = "Zutaten:";
        // Follows the same steps as getIngredientsLabel, based on num_servings and the serving
        // strings.
        if (numServings == 0) {
            try {
                numServings = Integer.parseInt(getNumServings());
            } catch (Exception ex) {
                numServings = 0;
            }
        }
        try {
            if (numServings == 0) {
                label = context.getString(R.string.recipe_ingredients_label);
            } else if (numServings == 1) {
                label = context.getString(R.string.recipe_ingredients_label_1_serving);
            } else {
                label = context.getString(R.string.recipe_ingredients_label_x_servings, numServings);
            }
        } catch (Exception e) {
            // Keep the default label
        }
        return label;
    }

    public String getInstructionsLabel(Context context) {
        // A non-empty prep time such as "30 Min." is inserted as " (30 Min.)"; otherwise an empty
        // string fills the format argument.
        return context.getString(R.string.recipe_instructions_label, !TextUtils.isEmpty(getPrepTime()) ? " (" + getPrepTime() + ")" : "");
    }

    /**
     * Replaces json with a new object with the keys the JSON constructor reads; a null field
     * leaves its key out.
     */
    public void updateJson() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("name", name);
            jObject.put("imageUrl", imageUrl);
            jObject.put("imageUrlWebp", imageUrlWebp);
            jObject.put("promo_text", promoText);
            jObject.put("share_url", shareUrl);
            jObject.put("tip", tip);
            jObject.put("image_credits", imageCredits);
            jObject.put("recipe_id", recipeId);
            jObject.put("ingredients", ingredients);
            jObject.put("instructions", instructions);
            // Written for users of json; the JSON constructor does not read this key and takes
            // bookmarked as a parameter instead.
            jObject.put("bookmarked", bookmarked);
            jObject.put("disable_bookmark", disableBookmark);
            jObject.put("num_persons", numPersons);
            jObject.put("num_servings", numServings);
            jObject.put("prep_time", prepTime);
            jObject.put("type", type);
            jObject.put("optional_var", optionalVar);
            // json changes only after every put succeeds; on an exception the previous object
            // stays.
            json = jObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
