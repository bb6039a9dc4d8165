/*
 * Binds a list of Serie objects into grid rows that show name, rating, a favourite star and a
 * cover with a dark bar rising from the bottom to show how much has been watched. The star depends
 * on whether the series id is a key in the "favorites_series" preferences. The watched fraction is
 * the "position_<id>" value in "video_prefs" divided by the episode run time. The context captured
 * in onCreateViewHolder is reused by every bind, and Glide's bitmap callback draws the bar onto a
 * copy before showing it. A click opens SerieDetailActivity with "series_id"; a long click hands
 * the Serie to the constructor's listener.
 */
package com.minenia.premiummalpha;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

public class SerieAdapter extends RecyclerView.Adapter<SerieAdapter.SerieViewHolder> {

    private static final String TAG = "SerieAdapter";
    /**
     * Held by reference and also handed to every view holder, so the click handlers index the same
     * list the adapter binds from.
     */
    private List<Serie> serieList;
    private OnSerieLongClickListener onSerieLongClickListener; // Listener para Long Click
    /**
     * RecyclerView creates a holder before it binds one, so onBindViewHolder and
     * getWatchedPercentage always find this set by onCreateViewHolder.
     */
    private Context context;

    // Interface para tratar o Long Click
    public interface OnSerieLongClickListener {
        void onSerieLongClicked(Serie serie);
    }

    public SerieAdapter(List<Serie> serieList, OnSerieLongClickListener onSerieLongClickListener) {
        this.serieList = serieList;
        this.onSerieLongClickListener = onSerieLongClickListener;
    }

    @Override
    public SerieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext(); // Define o contexto aqui
        View view = LayoutInflater.from(context).inflate(R.layout.serie_item, parent, false);

        return new SerieViewHolder(view, onSerieLongClickListener, serieList);
    }

    @Override
    public void onBindViewHolder(SerieViewHolder holder, int position) {
        Serie serie = serieList.get(position);
        holder.serieName.setText(serie.getName());
        holder.serieRating.setText(String.valueOf(serie.getRating()));

        // Only the presence of the series id as a key matters here; the stored value is the Serie
        // JSON that SeriesActivity writes when toggling a favourite.
        SharedPreferences sharedPreferences = context.getSharedPreferences("favorites_series", Context.MODE_PRIVATE);

        // Verificar se o serie_id está presente nos favoritos
        if (sharedPreferences.contains(String.valueOf(serie.getSeriesId()))) {
            holder.favoriteStar.setVisibility(View.VISIBLE);
        } else {
            holder.favoriteStar.setVisibility(View.GONE);
        }

        // Obter a porcentagem assistida
        float watchedPercentage = getWatchedPercentage(serie.getSeriesId(), serie.getEpisodeRunTime());

        // CustomTarget asks Glide for a 130x205 bitmap. onLoadCleared puts the placeholder back
        // when Glide clears the request, as it does here for the holder's previous load.
        Glide.with(context).clear(holder.capa);
        // The target returned by into() is kept on the holder so the next bind of this recycled
        // row can clear it first; otherwise an earlier, slower load could paint another series'
        // cover into this row.
        holder.capa = Glide.with(context)
                .asBitmap()
                .load(serie.getCover())
                .into(new CustomTarget<Bitmap>(130, 205) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Desenhar a porcentagem no bitmap
                        Bitmap bitmap = drawWatchedPercentageOnBitmap(resource, watchedPercentage);
                        // The watchedPercentage captured at bind time is used, so the bar reflects
                        // the stored position when the row was bound, not when the image arrived.
                        holder.serieImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        holder.serieImage.setImageDrawable(placeholder);
                    }
                });
    }

    private Bitmap drawWatchedPercentageOnBitmap(Bitmap originalBitmap, float watchedPercentage) {
        // Canvas needs a mutable bitmap, and drawing on a copy leaves the bitmap Glide delivered
        // untouched.
        Bitmap bitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        // Black with alpha 0xD4 of 0xFF. The rectangle spans the full width from top = height × (1
        // − fraction) down to the bottom: on a 205-pixel-tall bitmap with 0.25 watched it covers
        // rows 153.75 to 205.
        paint.setColor(0xD4000000); // Cor da barra (preta semi-transparente)

        // Aqui, 1.0f - watchedPercentage significa que a barra deve começar de baixo para cima
        canvas.drawRect(0, bitmap.getHeight() * (1.0f - watchedPercentage), bitmap.getWidth(), bitmap.getHeight(), paint);
        return bitmap;
    }




    @Override
    public int getItemCount() {
        return serieList.size();
    }

    /**
     * Divides the saved position stored under the series id by the run time in milliseconds: a
     * 45-minute run time (2,700,000 ms) with 900,000 ms saved gives about 0.333. A missing key
     * reads as 0, so no bar is drawn.
     */
    private float getWatchedPercentage(int serieId, int episodeRunTime) {
        SharedPreferences prefs = context.getSharedPreferences("video_prefs", Context.MODE_PRIVATE);
        long lastPosition = prefs.getLong("position_" + serieId, 0);
        long totalDuration = episodeRunTime * 60 * 1000; // convertendo para milissegundos

        if (totalDuration == 0) return 0; // Evita divisão por zero
        return (float) lastPosition / totalDuration;
    }


    /**
     * Looks up the row's views once and installs click handlers that resolve the series from the
     * adapter position at click time, not at bind time.
     */
    public static class SerieViewHolder extends RecyclerView.ViewHolder {
        ImageView serieImage;
        ImageView favoriteStar;
        TextView serieName;
        TextView serieRating;
        List<Serie> innerSerieList;
        View serieProgressView;
        CustomTarget<Bitmap> capa; // Carga da capa em andamento para esta linha


        public SerieViewHolder(View itemView, OnSerieLongClickListener onSerieLongClickListener, List<Serie> serieList) {
            super(itemView);
            serieImage = itemView.findViewById(R.id.serieImage);
            favoriteStar = itemView.findViewById(R.id.favoriteStar);
            serieName = itemView.findViewById(R.id.serieName);
            serieRating = itemView.findViewById(R.id.serieRating);


            this.innerSerieList = serieList;
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onSerieLongClickListener != null) {
                        // NO_POSITION is returned when the row no longer maps to an item, for
                        // example after a data change that has not been laid out yet; the long
                        // click is then reported as unhandled.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            // Chama o método onSerieLongClicked e passa a série long-clicada
                            onSerieLongClickListener.onSerieLongClicked(innerSerieList.get(position));
                            return true; // retornar verdadeiro indica que o evento foi tratado
                        }
                    }
                    return false;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // Same list as innerSerieList, reached here through the constructor
                        // parameter this listener captured.
                        Serie serie = serieList.get(position);

                        Intent intent = new Intent(v.getContext(), SerieDetailActivity.class);
                        // SerieDetailActivity reads this extra with -1 as its missing-value
                        // default.
                        intent.putExtra("series_id", serie.getSeriesId());
                        v.getContext().startActivity(intent);
                    }
                }
            });
        }
    }
}
