/*
 * Builds a looping AnimationDrawable from a GIF file. When Movie decodes the file with a size and
 * a duration, it is rendered at fixed time steps into bitmap frames, each shown for one step.
 * Otherwise BitmapFactory decodes the file as a still picture shown as a single frame. A file that
 * neither can decode throws IOException.
 */
package ir.eltevan.app.chidane.custom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;

import ir.eltevan.app.chidane.library.G;

/**
 * A looping AnimationDrawable made from the frames of a GIF file. Where the GIF can't be played
 * frame by frame, its first picture is shown still.
 */
public class GifAnimationDrawable extends AnimationDrawable {

    public GifAnimationDrawable(File file) throws IOException {
        Movie movie = Movie.decodeFile(file.getPath());
        if (movie != null && movie.width() > 0 && movie.height() > 0 && movie.duration() > 0) {
            // The step is a thirtieth of the duration, but at least 100 ms. Example: a 6000 ms GIF
            // gives 200 ms steps and 30 frames, while a 1200 ms GIF gives 100 ms steps and 12
            // frames.
            int step = Math.max(100, movie.duration() / 30);
            for (int t = 0; t < movie.duration(); t += step) {
                // Each frame gets its own full-size bitmap, so memory grows with the frame count
                // times width times height.
                Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                movie.setTime(t);
                movie.draw(new Canvas(frame), 0, 0);
                addFrame(new BitmapDrawable(G.context.getResources(), frame), step);
            }
        } else {
            Bitmap first = BitmapFactory.decodeFile(file.getPath());
            if (first == null)
                throw new IOException("Not an image: " + file);
            addFrame(new BitmapDrawable(G.context.getResources(), first), 1000);
        }
        setOneShot(false);
    }
}
