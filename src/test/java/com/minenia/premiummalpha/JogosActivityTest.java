/*
 * Checks the matches screen, a list of championships where each row holds its own nested list of
 * matches filled from the Backend rule's data. It reads both championship names, goes into the
 * second championship's inner list to its second match, and checks the team names there. Its watch
 * button must start the full-screen player with that match's address in the "address" extra.
 */
package com.minenia.premiummalpha;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JogosActivityTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void mostraCampeonatosEJogosEAbreOJogo() throws Exception {
        JogosActivity activity = Robolectric.buildActivity(JogosActivity.class).setup().get();
        RecyclerView campeonatos = activity.findViewById(R.id.campeonatosRecyclerView);
        // The second championship row is kept because its nested match list is read from it below.
        View copa = ActivityDashTest.item(campeonatos, 1);
        assertEquals(2, campeonatos.getAdapter().getItemCount());
        assertEquals("Taça das Serras", ActivityDashTest.texto(ActivityDashTest.item(campeonatos, 0), R.id.nomeCampeonato));
        assertEquals("Copa do Litoral", ActivityDashTest.texto(copa, R.id.nomeCampeonato));

        // The inner list is looked up from the row view and not from the activity, since every
        // championship row carries its own jogosRecyclerView.
        RecyclerView jogos = copa.findViewById(R.id.jogosRecyclerView);
        View jogo = ActivityDashTest.item(jogos, 1);
        assertEquals(2, jogos.getAdapter().getItemCount());
        assertEquals("Recreio Praiano", ActivityDashTest.texto(jogo, R.id.time1TextView));
        assertEquals("Operário Costeiro", ActivityDashTest.texto(jogo, R.id.time2TextView));

        jogo.findViewById(R.id.watchButton).performClick();
        // Robolectric records the started intent instead of launching the screen, so the target
        // class and extras can be read directly.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityFullScreenPlayer.class.getName(), intent.getComponent().getClassName());
        assertEquals("tvbus://127.0.0.1:8089/stream/jogo4", intent.getStringExtra("address"));
    }
}
