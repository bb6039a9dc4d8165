// A stand-in for the TVBus engine's SOP certificate step (SopCert), which can't be had here.
package com.minenia.premiummalpha;

import android.content.Context;

/**
 * Nada diz o que a certificação faz: apenas guarda o contexto.
 */
public class SopCert {
    private final Context context;

    public SopCert(Context context) {
        this.context = context;
    }
}
