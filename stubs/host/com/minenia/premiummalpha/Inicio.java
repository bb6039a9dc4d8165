package com.minenia.premiummalpha;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Substituto do aparelho: o Robolectric faz o papel do Android. Abre a tela inicial (ActivityDash,
 * o launcher) com as configurações de stubs/settings.json, espera as listas carregarem do backend
 * substituto e grava a imagem da tela em target/inicio.png. Não faz parte dos testes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {
    @Test
    public void iniciar() throws Exception {
        // O som page_change toca como num aparelho
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.minenia.premiummalpha/" + R.raw.page_change),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        ActivityDash activity = Robolectric.buildActivity(ActivityDash.class).setup().get();
        RecyclerView categorias = activity.findViewById(R.id.recyclerViewCanais);
        RecyclerView canais = activity.findViewById(R.id.recyclerViewDetalhesCanais);
        // Espera as categorias; a primeira é escolhida para mostrar os seus canais
        for (int i = 0; i < 200 && (canais.getAdapter() == null || canais.getChildCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (categorias.getChildCount() > 0 && canais.getAdapter() == null) {
                categorias.getChildAt(0).performClick();
            }
        }
        // Tempo para as imagens dos canais chegarem
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View tela = activity.getWindow().getDecorView();
        Bitmap imagem = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(imagem));
        File arquivo = new File("target/inicio.png").getAbsoluteFile();
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("Tela inicial: " + arquivo);
    }
}
