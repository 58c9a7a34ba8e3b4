package ixnevel.rezepte;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pizza.rezepte.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecipeListActivityTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void categoryTileOpensItsRecipesInThePager() throws Exception {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        final RecyclerView grid = (RecyclerView) home.findViewById(R.id.categoriesRV);
        Backend.waitFor(() -> grid.getAdapter().getItemCount() > 1);
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(0).performClick();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final RecipeListActivity list = Robolectric.buildActivity(RecipeListActivity.class, started).setup().get();
        final ViewPager pager = (ViewPager) list.findViewById(R.id.pager);
        Backend.waitFor(() -> pager.getAdapter().getCount() > 0);
        System.out.println(list.getSupportActionBar().getTitle() + " " + pager.getAdapter().getCount() + " " + ((TextView) list.findViewById(R.id.pageIndicatorTxt)).getText());
    }
}
