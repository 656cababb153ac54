/*
 * A Gif grid like WallAdapter, plus one trailing footer row that shows a progress bar. Positions
 * below items.size() bind image cells at the fixed ApiConfig cell size, with a hidden category
 * label and a like button synced to LocalStore's gif favorites. Position items.size() binds the
 * footer. The footer holder is stored when created so hideProgress can stop its spinner later, and
 * binding hides the spinner right away when there are no gifs.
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
import com.selvirio.models.Gif;
import com.selvirio.utils.ApiConfig;
import com.selvirio.utils.ApiHelper;
import com.selvirio.utils.LocalStore;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WallAdapterWithLoader extends RecyclerView.Adapter {

    /**
     * getItemViewType picks between these codes, and onCreateViewHolder inflates the footer for
     * anything other than TYPE_IMAGE.
     */
    private final int TYPE_IMAGE = 1, TYPE_PROGRESS = 0;
    private Context context;
    private ArrayList<Gif> items;
    private LocalStore favorites;
    private ApiHelper messenger;
    private ItemClickListener listener;
    /**
     * Null until a footer row has been created. After that it holds the latest footer holder.
     */
    private ProgressViewHolder footer;

    public WallAdapterWithLoader(Context context, ArrayList<Gif> gifs, ItemClickListener listener) {
        super();
        this.items = gifs;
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
            // Saved for hideProgress, which runs outside binding. A newly created footer holder
            // replaces the saved one.
            footer = new ProgressViewHolder(v);
            return footer;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder) {
            final ImageViewHolder imageHolder = (ImageViewHolder) holder;
            // Refreshed on every bind because image holders are recycled between gifs.
            imageHolder.favButton.setLiked(favorites.isFavGif(items.get(position).getId()));
            // Hidden but still taking space. Unlike WallAdapter, no text is set here, so the label
            // keeps the layout's own text.
            imageHolder.category.setVisibility(View.INVISIBLE);
            // Overlay spans the image width and 30% of its height, bottom-aligned: cellHeight 800
            // gives a 240 px overlay.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ApiConfig.cellWidth, (int) (0.3 * ApiConfig.cellHeight));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imageHolder.overlay.setLayoutParams(params);
            // A fixed cell size with center-crop makes all cells the same size, whatever the gif's
            // aspect ratio.
            imageHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageHolder.image.setLayoutParams(new RelativeLayout.LayoutParams(ApiConfig.cellWidth, ApiConfig.cellHeight));
            Picasso.get().load(items.get(position).getImage()).placeholder(R.drawable.placeholder_wall).into(imageHolder.image);
            // Replaces the listener from whichever gif this holder showed before.
            imageHolder.favButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // Resolves the gif by the holder's position at tap time, which can differ from
                    // the position it was bound at.
                    favorites.addFavGif(items.get(holder.getAdapterPosition()));
                    messenger.showMessage(imageHolder.root, context.getString(R.string.added_to_fav));
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    // Removing needs only the id, while adding stores the whole Gif.
                    favorites.removeFavGif(items.get(holder.getAdapterPosition()).getId());
                    messenger.showMessage(imageHolder.root, context.getString(R.string.removed_from_fav));
                }
            });
            imageHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only image cells get this listener, so taps on the footer row are not
                    // reported from here.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            });
        } else {
            // A count of 1 means there are no gifs, so the footer is alone and its spinner is
            // hidden. With 12 gifs the count is 13 and the spinner keeps spinning.
            if (getItemCount() == 1) ((ProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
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
        if (footer != null) footer.progressBar.setVisibility(View.GONE);
    }

    public boolean isFooter(int position) {
        // With 12 gifs, positions 0–11 are images and 12 is the footer.
        return position == items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_PROGRESS : TYPE_IMAGE;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it moves with list changes.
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
     * Holds the wall-cell views, looked up once per inflated layout.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout root;
        private RoundedImageView image;
        private LikeButton favButton;
        private TextView category;
        private View overlay;

        private ImageViewHolder(final View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_wall);
            category = itemView.findViewById(R.id.tv_wall_cat);
            overlay = itemView.findViewById(R.id.view_wall);
            root = itemView.findViewById(R.id.rootlayout);
            favButton = itemView.findViewById(R.id.button_wall_fav);
        }
    }
}
