package com.minenia.premiummalpha;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityDashTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void mostraCategoriasECanais() throws Exception {
        ActivityDash activity = Robolectric.buildActivity(ActivityDash.class).setup().get();
        RecyclerView categorias = activity.findViewById(R.id.recyclerViewCanais);
        Backend.esperar(() -> categorias.getAdapter() != null);
        assertEquals(3, categorias.getAdapter().getItemCount());
    }
}
