/*
 * Holds the views of one background tile, looked up once when the row is created. It also holds
 * two mutable fields that BackgroundAdapter rewrites on every bind: the position the row was bound
 * at and the Glide target of its image load.
 */
package com.welsaro.flashlight;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.Target;

public class BackgroundViewHolder extends RecyclerView.ViewHolder {
    //region Fields
    public final ImageView backgroundImage;
    public final ImageView frameImage;
    public final TextView badgeText;
    /**
     * Stays NO_POSITION until the first bind; click handlers test it to ignore rows that were
     * never bound.
     */
    public int adapterPosition = RecyclerView.NO_POSITION;
    public final ImageView loadingImage;
    public final View brightnessCover;
    public final View addButton;
    public final View deleteButton;
    /** The image load of the last bind, cancelled when the holder is bound again. */
    public Target<Drawable> imageTarget;
    //endregion

    //region Constructor
    public BackgroundViewHolder(@NonNull ViewGroup itemView,
                                ImageView backgroundImage,
                                ImageView frameImage,
                                TextView badgeText,
                                ImageView loadingImage,
                                View brightnessCover, View addButton, View deleteButton) {
        // The root is typed as ViewGroup, so the adapter must pass the inflated RelativeLayout and
        // not a child view.
        super(itemView);
        this.backgroundImage = backgroundImage;
        this.frameImage = frameImage;
        this.badgeText = badgeText;
        this.loadingImage = loadingImage;
        this.brightnessCover = brightnessCover;
        this.addButton = addButton;
        this.deleteButton = deleteButton;
    }
    //endregion
}
