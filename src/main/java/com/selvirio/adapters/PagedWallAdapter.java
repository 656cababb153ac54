/*
 * Lists wallpapers in grid cells followed by one extra progress row at the end. getItemCount
 * reports the item count plus one, isFooter marks the last position, and getItemViewType maps that
 * position to the progress type and all others to the wallpaper type. onCreateViewHolder inflates
 * the matching layout and remembers the most recent progress holder in footer, which is what
 * hideProgress acts on. Wallpaper cells bind the same way as the other wall adapters: the liked
 * state comes from LocalStore, the image loads through Picasso, and sizes come from ApiConfig.
 * Image taps report the holder's current adapter position to the ItemClickListener.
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
import com.selvirio.models.Wallpaper;
import com.selvirio.utils.ApiConfig;
import com.selvirio.utils.ApiHelper;
import com.selvirio.utils.LocalStore;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PagedWallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Wallpaper> items;
    private LocalStore favoriteManager;
    private Context context;
    private ItemClickListener listener;
    private ApiHelper messageHelper;
    /**
     * Holds the most recently created progress holder. It stays null until the first one is
     * created and is replaced each time another one is inflated.
     */
    private ProgressViewHolder footer;

    public PagedWallAdapter(Context context, ArrayList<Wallpaper> list, ItemClickListener listener) {
        this.items = list;
        this.context = context;

        favoriteManager = new LocalStore(context);
        messageHelper = new ApiHelper(context);
        this.listener = listener;


    }

    /**
     * Wallpaper rows use 1 and the trailing progress row uses 0; onCreateViewHolder tells them
     * apart by these values.
     */
    private final int wallViewType = 1;
    private final int progressViewType = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Any type other than wallViewType gets the progress layout.
        if (viewType == wallViewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_image_wall, viewGroup, false);
            return new PagedWallViewHolder(view);

        } else {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_progressbar, viewGroup, false);
            // This holder is kept so hideProgress can reach its bar later without a position
            // lookup.
            footer = new ProgressViewHolder(view);
            return footer;
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The holder's class, not the position, decides how it is bound; only wallpaper holders
        // read from items.
        if (holder instanceof PagedWallViewHolder) {
            final PagedWallViewHolder pagedWallViewHolder = (PagedWallViewHolder) holder;

            // The liked state is reset on each bind because a recycled cell still shows its
            // previous item's state.
            pagedWallViewHolder.likeButton.setLiked(favoriteManager.isFavoriteWallpaper(items.get(position).getId()));

            pagedWallViewHolder.categoryText.setText(items.get(position).getCategoryName());

            // The overlay is ApiConfig.cellWidth wide and 30% of ApiConfig.cellHeight tall,
            // truncated to int. For example, 1000 gives 300.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ApiConfig.cellWidth, (int) (ApiConfig.cellHeight * 0.3));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pagedWallViewHolder.wallContainer.setLayoutParams(layoutParams);

            pagedWallViewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            pagedWallViewHolder.image.setLayoutParams(new RelativeLayout.LayoutParams(ApiConfig.cellWidth, ApiConfig.cellHeight));

            Picasso.get().load(items.get(position).getImageUrl()).placeholder(R.drawable.placeholder_wall).into(pagedWallViewHolder.image);

            // The item is looked up by getAdapterPosition() at click time, so likes act on the
            // item the cell currently shows.
            pagedWallViewHolder.likeButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    favoriteManager.addFavoriteWallpaper(items.get(holder.getAdapterPosition()));
                    messageHelper.showMessage(pagedWallViewHolder.rootLayout, context.getString(R.string.added_to_fav));
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    favoriteManager.removeFavoriteWallpaper(items.get(holder.getAdapterPosition()).getId());
                    messageHelper.showMessage(pagedWallViewHolder.rootLayout, context.getString(R.string.removed_from_fav));
                }
            });

            pagedWallViewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the position is passed on, so the receiver must use the same list,
                    // where wallpapers fill positions 0 to size-1.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            });


        } else {
            // A count of 1 means items is empty (0 + 1), so only the progress row is on screen and
            // its bar is hidden. With 5 items the count is 6, and the bar keeps whatever
            // visibility it already has.
            if (this.getItemCount() == 1) {
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public int getItemCount() {
        // The extra one is the progress row, which always sits after the last wallpaper.
        return items.size() + 1;
    }

    /**
     * Acts on the bar of this adapter's own progress row, and on nothing before that row exists.
     * Nothing in this adapter sets it visible again.
     */
    public void hideProgress() {
        if (footer != null) {
            footer.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * With 10 items, positions 0 to 9 are wallpapers and position 10 is the footer. An empty list
     * makes position 0 the footer.
     */
    public boolean isFooter(int position) {
        return position == items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? progressViewType : wallViewType;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it shifts whenever items move.
        return position;
    }

    /**
     * Finds each child view once per inflated wallpaper cell, so binding only assigns values.
     */
    private class PagedWallViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private RoundedImageView image;
        private LikeButton likeButton;
        private TextView categoryText;
        private View wallContainer;


        private PagedWallViewHolder(View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.rootlayout);
            image = itemView.findViewById(R.id.iv_wall);
            likeButton = itemView.findViewById(R.id.button_wall_fav);
            categoryText = itemView.findViewById(R.id.tv_wall_cat);
            wallContainer = itemView.findViewById(R.id.view_wall);
        }
    }

    /**
     * It reads no adapter fields, so it is a static nested class.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each progress holder keeps its own bar.
         */
        private ProgressBar progressBar;

        private ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

}
