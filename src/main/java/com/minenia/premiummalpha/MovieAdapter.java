/*
 * Binds a list of Movie items to rows showing a poster, name, rating and favorite star.
 * onCreateViewHolder inflates a row and captures the parent's Context. onBindViewHolder then uses
 * that Context to read two preference stores: "favorites" for the star and "video_prefs" for the
 * saved playback position. The poster is loaded through Glide as a bitmap and redrawn with a dark
 * band whose height follows the watched fraction. Each holder keeps the adapter's list to resolve
 * taps: a tap opens MovieDetailActivity with the stream id, and a long press goes to the supplied
 * listener.
 */
package com.minenia.premiummalpha;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MovieViewHolder> {

    private static final String TAG = "MovieAdapter";
    /**
     * The caller's list is kept by reference, not copied, and the same object is handed to every
     * holder, so the adapter and the click handlers resolve positions against one list.
     */
    private List<Movie> movieList;
    private OnMovieLongClickListener onMovieLongClickListener;
    /**
     * Set from the parent view in onCreateViewHolder; RecyclerView creates a holder before binding
     * it, so binding and getWatchedPercentage find it set.
     */
    private Context context;

    public interface OnMovieLongClickListener {
        void onMovieLongClicked(Movie movie);
    }

    public MovieAdapter(List<Movie> movieList, OnMovieLongClickListener onMovieLongClickListener) {
        this.movieList = movieList;
        this.onMovieLongClickListener = onMovieLongClickListener;
    }

    @Override
    public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        View view = LayoutInflater.from(context).inflate(R.layout.movie_item, parent, false);
        return new MovieViewHolder(view, onMovieLongClickListener, movieList);
    }

    @Override
    public void onBindViewHolder(MovieViewHolder holder, int position) {
        Movie movie = movieList.get(position);

        holder.movieName.setText(movie.getName());
        holder.movieRating.setText(String.valueOf(movie.getRating()));

        // Verificar se o filme está na lista de favoritos
        SharedPreferences sharedPreferences = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
        // Only the presence of the stream id, as a string key, marks a favorite; the stored value
        // is never read.
        boolean isFavorite = sharedPreferences.contains(String.valueOf(movie.getStreamId()));

        if (isFavorite) {
            holder.favoriteStar.setVisibility(View.VISIBLE);
        } else {
            holder.favoriteStar.setVisibility(View.GONE);
        }

        // Defina a altura do ImageView
        final int movieImageHeight = 205;

        // Calcule a porcentagem assistida
        float watchedPercentage = getWatchedPercentage(movie.getStreamId(), movie.getEpisodeRunTime());

        // Log para verificar a porcentagem de progresso
        Log.d(TAG, "Stream ID: " + movie.getName() + " Watched Percentage: " + watchedPercentage);

        // Carregar a imagem usando Glide com customização para escurecer a área não assistida;
        // a carga anterior desta linha é limpa antes, para não pôr o pôster de outro filme aqui
        Glide.with(context).clear(holder.capa);
        // The poster is requested at 130 by 205, and the returned target is kept in the holder so
        // the next bind of this recycled row can cancel it.
        holder.capa = Glide.with(context)
                .asBitmap()
                .load(movie.getStreamIcon())
                .into(new CustomTarget<Bitmap>(130, movieImageHeight) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The callback captures this bind's watchedPercentage, so the shade
                        // matches the movie the load was started for.
                        Bitmap drawnBitmap = drawWatchedPercentageOnBitmap(resource, watchedPercentage);
                        holder.movieImage.setImageBitmap(drawnBitmap);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        holder.movieImage.setImageDrawable(placeholder);
                    }
                });
    }

    /**
     * Paints over a mutable ARGB_8888 copy, because Canvas needs a mutable bitmap; Glide's bitmap
     * is left untouched. The dark rectangle runs from shadeTop to the bottom, so its height is the
     * watched fraction: at 205 px and 0.25, shadeTop is 153.75 and the bottom 51.25 px are
     * darkened. A fraction of 0 draws nothing and 1 covers everything.
     */
    private Bitmap drawWatchedPercentageOnBitmap(Bitmap bitmap, float watchedPercentage) {
        // Cria um novo Bitmap mutável
        Bitmap drawnBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(drawnBitmap);
        Paint paint = new Paint();
        int color = 0xD4000000; // Preto semitransparente
        paint.setColor(color);

        // Calcule a altura da área a ser desenhada
        float shadeTop = bitmap.getHeight() * (1 - watchedPercentage);
        canvas.drawRect(0, shadeTop, bitmap.getWidth(), bitmap.getHeight(), paint);

        return drawnBitmap;
    }

    @Override
    public int getItemCount() {
        return movieList.size();
    }

    /**
     * Reads the same "position_<id>" key as the detail screen, in milliseconds, and divides it by
     * the run time converted from minutes. For example, 120 minutes gives 7,200,000 ms, so a saved
     * 1,800,000 yields 0.25. A missing position gives 0, and a zero run time returns 0 before the
     * division.
     */
    private float getWatchedPercentage(int streamId, int episodeRunTime) {
        SharedPreferences prefs = context.getSharedPreferences("video_prefs", Context.MODE_PRIVATE);
        long savedPosition = prefs.getLong("position_" + streamId, 0);
        long totalDuration = episodeRunTime * 60 * 1000;

        if (totalDuration == 0) {
            return 0;
        }

        return (float) savedPosition / totalDuration;
    }

    /**
     * Sizes a view to the watched fraction of 205 px, so 0.5 gives 102 px after truncation. The
     * view's layout params must be FrameLayout.LayoutParams or the cast throws.
     */
    private void setMovieProgress(View movieProgressView, float watchedPercentage) {
        // Ajustar a altura do View que representa a região assistida
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) movieProgressView.getLayoutParams();
        params.height = (int) (watchedPercentage * 205); // 205 é a altura total do ImageView
        movieProgressView.setLayoutParams(params);
    }

    /**
     * Caches the row's views once per inflation and installs both click handlers. The handlers
     * look up the adapter position at click time rather than at bind time, so they follow moves
     * and removals.
     */
    public static class MovieViewHolder extends RecyclerView.ViewHolder {
        ImageView movieImage;
        ImageView favoriteStar;
        TextView movieName;
        TextView movieRating;
        View movieProgressView; // View para a parte assistida
        CustomTarget<Bitmap> capa; // Carga do pôster em andamento para esta linha
        List<Movie> innerMovieList;

        public MovieViewHolder(View itemView, OnMovieLongClickListener onMovieLongClickListener, List<Movie> movieList) {
            super(itemView);
            movieImage = itemView.findViewById(R.id.movieImage);
            favoriteStar = itemView.findViewById(R.id.favoriteStar);
            movieName = itemView.findViewById(R.id.movieName);
            movieRating = itemView.findViewById(R.id.movieRating);

            this.innerMovieList = movieList; // Salve a referência da lista interna

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onMovieLongClickListener != null) {
                        // NO_POSITION appears while the row is being removed or the adapter has
                        // pending changes, and no movie can be resolved then.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            Movie movie = innerMovieList.get(position);
                            onMovieLongClickListener.onMovieLongClicked(movie);
                            return true;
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
                        Movie movie = movieList.get(position);
                        Intent intent = new Intent(v.getContext(), MovieDetailActivity.class);
                        // MovieDetailActivity reads this key as an int, with -1 as its absent
                        // default.
                        intent.putExtra("stream_id", movie.getStreamId());
                        v.getContext().startActivity(intent);
                    }
                }
            });
        }
    }
}
