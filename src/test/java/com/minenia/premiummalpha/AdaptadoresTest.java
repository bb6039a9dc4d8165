/*
 * Tests three category adapters, the EPG day grouping and the expandable EPG adapter without any
 * activity. Each adapter goes into a RecyclerView built on a themed context and laid out at a
 * fixed size. Rows are clicked directly, and the ids that the click callbacks pass are collected
 * in abertas. The password cases write a settings file through Backend.senhaAdultos, click the
 * protected row and then drive the dialog returned by ShadowDialog.
 */
package com.minenia.premiummalpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdaptadoresTest {
    /**
     * The theme wrapper lets the row layouts resolve AppTheme attributes when they are inflated.
     */
    private final Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    /**
     * Holds each id an adapter hands to its open callback, in click order; it must stay unchanged
     * whenever a click is expected to be refused.
     */
    private final List<Integer> abertas = new ArrayList<>();

    private RecyclerView lista(RecyclerView.Adapter<?> a) {
        RecyclerView rv = new RecyclerView(ctx);
        rv.setLayoutManager(new LinearLayoutManager(ctx));
        rv.setAdapter(a);
        // Measuring and laying out at once creates the child views, so getChildAt works right
        // after this call.
        medir(rv);
        return rv;
    }

    private static void medir(RecyclerView rv) {
        // An exact 1000 by 3000 pixel area leaves room for every row in these short lists, so a
        // child index matches the adapter position.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
    }

    private Dialog tocar(RecyclerView rv, int pos) {
        rv.getChildAt(pos).performClick();
        // Idling the main looper runs whatever the click posted, such as showing the dialog;
        // getLatestDialog then gives null when no dialog was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private EditText senha(Dialog d, String s) {
        EditText campo = d.findViewById(R.id.passwordEditText);
        campo.setText(s);
        d.findViewById(R.id.submitPasswordButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return campo;
    }

    private static List<Categoria> categorias(String... nomes) {
        List<Categoria> l = new ArrayList<>();
        for (int i = 0; i < nomes.length; i++) {
            Categoria c = new Categoria();
            // Ids start at 1 in list order, so categorias("Filmes", "ADULTOS") gives ids 1 and 2.
            c.id = i + 1;
            c.name = nomes[i];
            l.add(c);
        }
        return l;
    }

    @Test
    public void categoriaAdapterPedeSenhaParaAdultos() throws Exception {
        Backend.senhaAdultos("4321");
        RecyclerView rv = lista(new CategoriaAdapter(ctx, categorias("Filmes", "ADULTOS"), abertas::add));
        // An ordinary category opens at once without any dialog.
        assertNull(tocar(rv, 0));
        assertEquals(Arrays.asList(1), abertas);

        Dialog d = tocar(rv, 1);
        assertTrue(d.isShowing());
        // A wrong password sets the field's error, keeps the dialog open and records nothing.
        assertEquals("Senha incorreta!", senha(d, "0000").getError().toString());
        assertTrue(d.isShowing());
        assertEquals(Arrays.asList(1), abertas);
        senha(d, "4321");
        assertFalse(d.isShowing());
        assertEquals(Arrays.asList(1, 2), abertas);
    }

    @Test
    public void categoriaShowAdapterPedeSenhaParaXxx() throws Exception {
        // Sem senha configurada nenhuma entrada abre, nem a vazia
        Backend.senhaAdultos(null);
        RecyclerView rv = lista(new CategoriaShowAdapter(ctx, categorias("Séries", "Xxx"), abertas::add));
        assertNull(tocar(rv, 0));
        assertEquals(Arrays.asList(1), abertas);

        Dialog d = tocar(rv, 1);
        assertEquals("Senha incorreta!", senha(d, "").getError().toString());
        d.findViewById(R.id.cancelButton).performClick();
        assertFalse(d.isShowing());
        assertEquals(Arrays.asList(1), abertas);
        // The password is set only after the adapter exists, and a fresh dialog still accepts it.
        Backend.senhaAdultos("4321");
        senha(tocar(rv, 1), "4321");
        assertEquals(Arrays.asList(1, 2), abertas);
    }

    /** Toque enquanto a lista se atualiza (posição desconhecida) não abre nada nem derruba o app. */
    @Test
    public void toqueComListaEmAtualizacaoEIgnorado() {
        ChannelCategory canal = new ChannelCategory();
        canal.setName("Esportes");
        List<RecyclerView> listas = Arrays.asList(lista(new CategoriaAdapter(ctx, categorias("Filmes"), abertas::add)),
                lista(new CategoriaShowAdapter(ctx, categorias("Séries"), abertas::add)),
                lista(new ChannelCategoryAdapter(Arrays.asList(canal), ctx, c -> abertas.add(c.getId()))));
        for (RecyclerView rv : listas) {
            // No layout pass runs between the notify and the click, so the adapter position is
            // unknown at click time.
            rv.getAdapter().notifyDataSetChanged();
            rv.getChildAt(0).performClick();
        }
        assertEquals(new ArrayList<Integer>(), abertas);
    }

    @Test
    public void epgAgrupadoPorDiaEExpansivel() {
        OutputJSON.ChannelData.EpgEvent[] ev = new Gson().fromJson("[{\"name\":\"A\",\"time\":\"2026-12-17T18:00:00Z\"},"
                + "{\"name\":\"B\",\"time\":\"2026-12-18T09:00:00Z\"},{\"name\":\"C\",\"time\":\"2026-12-17T20:00:00Z\"},"
                + "{\"name\":\"D\"}]", OutputJSON.ChannelData.EpgEvent[].class);
        List<EpgDay> dias = EpgHelper.groupEpgByDay(Arrays.asList(ev));
        // Sorting by the date string puts the undated group first, so the indexes below do not
        // depend on the order groupEpgByDay returns.
        dias.sort((a, b) -> a.getDate().compareTo(b.getDate()));
        assertEquals(3, dias.size());
        assertEquals("", dias.get(0).getDate());
        assertEquals("12-17", dias.get(1).getDate());
        // Within a day the events keep their input order, so A comes before C.
        assertEquals(Arrays.asList(ev[0], ev[2]), dias.get(1).getEvents());
        assertEquals(Arrays.asList(ev[1]), dias.get(2).getEvents());

        RecyclerView rv = lista(new ExpandableEpgAdapter(dias, ctx));
        View dia = rv.getChildAt(1), outro = rv.getChildAt(2);
        TextView cabecalho = dia.findViewById(R.id.day_header);
        RecyclerView eventos = dia.findViewById(R.id.events_recycler_view);
        assertEquals("12-17", cabecalho.getText().toString());
        // Days start collapsed, though the inner adapter already holds both events.
        assertEquals(View.GONE, eventos.getVisibility());
        assertEquals(2, eventos.getAdapter().getItemCount());
        cabecalho.performClick();
        // Opening a second day leaves the first one open, because each header toggles only its own
        // list.
        outro.findViewById(R.id.day_header).performClick();
        assertEquals(View.VISIBLE, eventos.getVisibility());
        assertEquals(View.VISIBLE, outro.findViewById(R.id.events_recycler_view).getVisibility());
        cabecalho.performClick();
        assertEquals(View.GONE, eventos.getVisibility());

        View semHora = rv.getChildAt(0);
        semHora.findViewById(R.id.day_header).performClick();
        // The inner list was only just made visible, so another layout pass is needed before its
        // rows exist.
        medir(rv);
        View linha = ((RecyclerView) semHora.findViewById(R.id.events_recycler_view)).getChildAt(0);
        assertEquals("D", ((TextView) linha.findViewById(R.id.epg_event_name)).getText().toString());
        // An event without a time shows an empty time text.
        assertEquals("", ((TextView) linha.findViewById(R.id.epg_event_time)).getText().toString());
    }
}
