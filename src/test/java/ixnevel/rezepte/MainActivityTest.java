package ixnevel.rezepte;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pizza.rezepte.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void startShowsTheBackendsCategoryTiles() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.categoriesRV);
        Backend.waitFor(() -> grid.getAdapter().getItemCount() > 1);
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        assertEquals("Pizza", ((TextView) grid.getChildAt(0).findViewById(R.id.categoryTitleTxt)).getText().toString());
    }
}
