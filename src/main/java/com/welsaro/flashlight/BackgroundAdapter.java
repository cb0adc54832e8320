/*
 * Shows the theme list from ThemeStore as selectable background tiles. Each bind loads the tile
 * image with Glide into a CustomTarget stored on the holder, and the next bind of that holder
 * clears it. The adapter keeps one selected entry by name, compared without regard to case, and
 * remembers the row view that shows its frame. Clicks move that frame and report to an
 * OnImageActionListener. The brightness value sets how dark a cover view over each tile is.
 */
package com.welsaro.flashlight;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welsaro.flashlight.provider.ThemeItem;
import com.welsaro.flashlight.provider.ThemeStore;
import com.welsaro.flashlight.util.AppInfo;

import java.io.File;
import java.util.ArrayList;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundViewHolder> {
    //region Fields
    private Activity activity;
    /**
     * Taken from the activity once and reused for every row in onCreateViewHolder.
     */
    private LayoutInflater inflater;
    /**
     * Fetched once in the constructor and never reassigned by this adapter.
     */
    private ArrayList<ThemeItem> items;
    /**
     * Matched against item names with equalsIgnoreCase, both when binding and when clicking.
     */
    private String selectedName;
    /**
     * Row whose frame is currently shown; a click hides the frame here before showing it on the
     * clicked row.
     */
    private View selectedView;
    private OnImageActionListener listener = null;
    /**
     * Turned into the cover's alpha in onBindViewHolder; the activity feeds it from its seek bar.
     */
    private int brightness;
    //endregion

    //region Constructor
    public BackgroundAdapter(Activity activity,
                             String selectedName, int brightness) {
        this.activity = activity;
        inflater = this.activity.getLayoutInflater();
        items = ThemeStore.getInstance().getThemes(activity);
        this.brightness = brightness;
        this.selectedName = selectedName;
    }
    //endregion

    //region Public Methods
    public void setBrightness(int brightness) {
        this.brightness = brightness;
        // Every row is rebound so each cover picks up the new alpha.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes when entries shift.
        return position;
    }

    /**
     * Linear scan that returns the first match, ignoring case, or -1 when nothing matches; a null
     * name matches nothing and gives -1.
     */
    public int indexOfName(String name) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).name
                    .equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder,
                                 int position) {
        ThemeItem item = items.get(position);

        // Recycled holders are cleared to black first, so an old image does not show while a new
        // load is running. The earlier load is cancelled so it cannot land in this row later.
        Glide.with(activity).clear(holder.imageTarget);
        holder.backgroundImage.setImageDrawable(null);
        holder.backgroundImage.setBackgroundColor(Color.BLACK);
        // Records the position at bind time for the click handlers below; a holder that was never
        // bound keeps NO_POSITION.
        holder.adapterPosition = position;
        holder.itemView.setTag(item.name);

        boolean isResName = item.isResName;
        String path = "";

        // No path in this method shows the badge, so it stays hidden on every row.
        holder.badgeText.setVisibility(View.GONE);

        // The row that matches the selection shows its frame and becomes selectedView, which the
        // click handler needs in order to hide it later.
        if (selectedName.equalsIgnoreCase(item.name)) {
            holder.frameImage.setVisibility(View.VISIBLE);
            selectedView = holder.itemView;
        } else {
            holder.frameImage.setVisibility(View.GONE);
        }

        boolean isUserImage = item.isUserImage;

        // -9999 is the entry that adds a user image
        if (isUserImage && String.valueOf(-9999).equalsIgnoreCase(item.name)) {
            // The add tile only reports its click; it loads no image, has no delete button and
            // leaves the selection and brightness cover as they are.
            holder.addButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemSelected(view, holder.adapterPosition, item.name);
                }
            });
        } else {
            holder.addButton.setVisibility(View.GONE);
            // The loading resource must be an animation-list, because it is cast to
            // AnimationDrawable; it runs until onResourceReady stops it.
            final AnimationDrawable loadingGif = (AnimationDrawable)ContextCompat.getDrawable(activity, R.drawable.loading);

            if (isUserImage) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                path = AppInfo.getBackgroundImagePath(item.name);
                // User images are read from the file that AppInfo gives for the entry's name; the
                // target is kept so the next bind's clear cancels this load.
                holder.imageTarget = Glide.with(activity).load(new File(path))
                        .into(new CustomTarget<Drawable>(){
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                holder.backgroundImage.setImageDrawable(placeholder);
                            }

                            @Override
                            public void onResourceReady(@NonNull Drawable resource,
                                          @Nullable Transition<? super Drawable> transition) {
                                holder.backgroundImage.setImageDrawable(resource);
                                loadingGif.stop();
                            }
                        });
                holder.loadingImage.setImageDrawable(loadingGif);
                loadingGif.start();
                // Deleting is only requested here; the listener decides whether and how the entry
                // goes away.
                holder.deleteButton.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onDeleteRequested(item.name);
                    }
                });
            } else {
                holder.deleteButton.setVisibility(View.GONE);

                // Built-in themes come from the resource ThemeStore gives for the name, loaded
                // through the application context.
                holder.imageTarget = Glide.with(activity.getApplicationContext()).load(ThemeStore.getThemeResource(item.name))
                        .into(new CustomTarget<Drawable>(){
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                holder.backgroundImage.setImageDrawable(placeholder);
                            }

                            @Override
                            public void onResourceReady(@NonNull Drawable resource,@Nullable Transition<? super Drawable> transition) {
                                holder.backgroundImage.setImageDrawable(resource);
                                loadingGif.stop();
                            }
                        });
                holder.loadingImage.setImageDrawable(loadingGif);
                loadingGif.start();
            }

            // Clicks on a row that was never bound, or on the current selection, do nothing;
            // otherwise the frame moves to this row and the new name is reported.
            holder.itemView.setOnClickListener(view -> {
                if (holder.adapterPosition == RecyclerView.NO_POSITION
                        || selectedName.equalsIgnoreCase(item.name)) {
                    return;
                }

                if (selectedView != null) {
                    // background_frame is the same view held as frameImage, looked up again
                    // because only the View is at hand here.
                    View background = selectedView.findViewById(R.id.background_frame);
                    background.setVisibility(View.GONE);
                }
                selectedName = item.name;
                selectedView = view;
                if (selectedView != null) {
                    View background = selectedView.findViewById(R.id.background_frame);
                    background.setVisibility(View.VISIBLE);
                }
                if (listener != null) {
                    listener.onItemSelected(view, holder.adapterPosition, selectedName);
                }
            });

            // A brightness of 100 gives alpha 0, a clear cover; 40 gives (100 - 40) / 100 = 0.6, a
            // mostly dark tile.
            float alpha = (100 - brightness) / 100f;
            holder.brightnessCover.setAlpha(alpha);
        }
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                   int viewType) {
        // Each row inflates background_item and looks up its parts once, so binding needs no
        // further view searches.
        RelativeLayout view =
                (RelativeLayout) inflater.inflate(R.layout.background_item, null);
        ImageView backgroundImage = view.findViewById(R.id.background_image);
        ImageView frameImage = view.findViewById(R.id.background_frame);
        ImageView loadingImage = view.findViewById(R.id.loading);
        TextView badgeText = view.findViewById(R.id.badge);
        View brightnessCover = view.findViewById(R.id.brightness_cover);
        View addButton = view.findViewById(R.id.add);
        View deleteButton = view.findViewById(R.id.delete);

        return new BackgroundViewHolder(view,
                backgroundImage,
                frameImage,
                badgeText, loadingImage, brightnessCover,
                addButton, deleteButton);
    }

    public void setOnImageActionListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    public void setSelectedName(String name) {
        this.selectedName = name;
    }
    //endregion

    //region Interfaces
    public interface OnImageActionListener {
        /**
         * Both callbacks receive the entry's name in the imagePath argument; user image names are
         * turned into file paths by AppInfo.
         */
        void onItemSelected(View view,
                            int position,
                            String imagePath);
        void onDeleteRequested(String imagePath);
    }
    //endregion
}
