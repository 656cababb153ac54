/*
 * Shows Theme images in a grid followed by one loading-footer row. Positions below items.size()
 * get an image cell forced to ApiConfig.cellWidth by cellHeight, with a category label and a like
 * button. The position equal to items.size() gets a progress-bar cell. The footer holder is
 * remembered so hideProgress can stop its spinner, and an empty list hides the spinner during
 * binding. Like toggles update LocalStore's theme favorites and show a message, and image taps
 * report the holder's current position.
 */
package com.selvirio.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.selvirio.hdthemes.R;
import com.selvirio.listeners.ItemClickListener;
import com.selvirio.models.Theme;
import com.selvirio.utils.ApiConfig;
import com.selvirio.utils.ApiHelper;
import com.selvirio.utils.LocalStore;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LatestWallAdapter extends RecyclerView.Adapter {

    /**
     * View-type codes returned by getItemViewType. onCreateViewHolder treats any value other than
     * TYPE_IMAGE as the footer.
     */
    private final int TYPE_IMAGE = 1, TYPE_PROGRESS = 0;
    private Context context;
    private ArrayList<Theme> items;
    private LocalStore favorites;
    private ApiHelper messenger;
    private ItemClickListener listener;
    /**
     * Null until the footer row is first created. After that it points at the newest footer
     * holder.
     */
    private ProgressViewHolder footer;

    public LatestWallAdapter(Context context, ArrayList<Theme> themes, ItemClickListener listener) {
        super();
        this.items = themes;
        this.context = context;
        favorites = new LocalStore(context);
        messenger = new ApiHelper(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == TYPE_IMAGE) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_image_wall, parent, false);
            return new ImageViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            // Kept so hideProgress can reach the spinner outside of binding. A later footer
            // creation overwrites this reference.
            footer = new ProgressViewHolder(v);
            return footer;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder) {
            final ImageViewHolder imageHolder = (ImageViewHolder) holder;
            // The like state is refreshed on each bind because image holders are recycled.
            imageHolder.likeButton.setLiked(favorites.isFavoriteTheme(items.get(position).getId()));
            // Unlike the Gif grids, the category label stays visible here and shows getCategoryName().
            imageHolder.category.setText(items.get(position).getCategoryName());
            // Overlay: full image width, 30% of image height, bottom-aligned. With cellHeight 805
            // that is (int) 241.5 = 241 px.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ApiConfig.cellWidth, (int) (0.3 * ApiConfig.cellHeight));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imageHolder.overlay.setLayoutParams(params);
            // Center-crop plus a fixed cell size gives every image cell the same dimensions,
            // whatever the source aspect ratio.
            imageHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageHolder.image.setLayoutParams(new RelativeLayout.LayoutParams(ApiConfig.cellWidth, ApiConfig.cellHeight));
            Picasso.get().load(items.get(position).getImage()).placeholder(R.drawable.placeholder_wall).into(imageHolder.image);
            // Replaces any listener left over from the holder's previous theme.
            imageHolder.likeButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // The item is resolved by the holder's position at tap time, which may differ
                    // from the position it was bound at.
                    favorites.addFavoriteTheme(items.get(holder.getAdapterPosition()));
                    messenger.showMessage(imageHolder.root, context.getString(R.string.added_to_fav));
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    favorites.removeFavoriteTheme(items.get(holder.getAdapterPosition()).getId());
                    messenger.showMessage(imageHolder.root, context.getString(R.string.removed_from_fav));
                }
            });
            imageHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only image cells register this listener, so the footer row reports no clicks
                    // from here.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            });
        } else {
            // A count of 1 means items is empty and the footer is the only row, so its spinner is
            // hidden. With 20 themes the count is 21 and the spinner stays.
            if (getItemCount() == 1)
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
        }
    }

    // One extra position for the loading footer
    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    /**
     * Hides this adapter's own footer spinner; does nothing before the footer has been created.
     */
    public void hideProgress() {
        if (footer != null)
            footer.progressBar.setVisibility(View.GONE);
    }

    public boolean isFooter(int position) {
        // The footer sits one past the last theme: with 20 themes, positions 0–19 are images and
        // 20 is the footer.
        return position == items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_PROGRESS : TYPE_IMAGE;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id shifts if themes are inserted before it.
        return position;
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {

        /**
         * This footer's own spinner.
         */
        private ProgressBar progressBar;

        private ProgressViewHolder(final View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Holds the wall-cell views. overlay is the view resized to the bottom band on each bind.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout root;
        private RoundedImageView image;
        private LikeButton likeButton;
        private TextView category;
        private View overlay;

        private ImageViewHolder(final View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.rootlayout);
            image = itemView.findViewById(R.id.iv_wall);
            likeButton = itemView.findViewById(R.id.button_wall_fav);
            category = itemView.findViewById(R.id.tv_wall_cat);
            overlay = itemView.findViewById(R.id.view_wall);
        }
    }
}
