/*
 * Declares Retrofit calls that each take their full target URL per call and parse the reply into
 * app config, a recipe list or ingredient mappings.
 */
package ixnevel.api;

import com.squareup.okhttp.RequestBody;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Url;

import ixnevel.model.AppConfig;
import ixnevel.model.IngredientMappings;
import ixnevel.model.RecipeList;

public interface BackendService {

    @GET
    Call<AppConfig> getCategories(@Url String url);

    @GET
    Call<RecipeList> getRecipes(@Url String url);

    @POST
    Call<IngredientMappings> getIngredientsCategories(@Url String url, @Body RequestBody body);
}
