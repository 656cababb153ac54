/*
 * Binds Theme items into the same layout_image_home cards that HomeAdapter uses: image, category,
 * view and download counts, and a like button showing whether the theme is a stored favorite.
 * Liking or unliking adds the theme to LocalStore or removes it, then shows a confirmation on the
 * card root. An image tap hands the holder's current position to the ItemClickListener.
 */
package com.selvirio.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.selvirio.hdthemes.R;
import com.selvirio.listeners.ItemClickListener;
import com.selvirio.models.Theme;
import com.selvirio.utils.ApiHelper;
import com.selvirio.utils.LocalStore;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LatestAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<Theme> items;
    /**
     * Only the theme-specific favorite methods of this store are used here.
     */
    private LocalStore favorites;
    private ApiHelper messenger;
    private ItemClickListener listener;

    public LatestAdapter(Context context, ArrayList<Theme> themes, ItemClickListener listener) {
        super();
        this.items = themes;
        this.context = context;
        favorites = new LocalStore(context);
        messenger = new ApiHelper(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_image_home, parent, false);
        return new LatestViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LatestViewHolder latestHolder = (LatestViewHolder) holder;
        // Reset on every bind, since a recycled holder would otherwise keep the last theme's liked
        // state.
        latestHolder.likeButton.setLiked(favorites.isFavoriteTheme(items.get(position).getId()));
        latestHolder.category.setText(items.get(position).getCategoryName());
        Picasso.get().load(items.get(position).getImage()).placeholder(R.drawable.placeholder_wall).into(latestHolder.image);
        latestHolder.views.setText(items.get(position).getTotalViews());
        latestHolder.downloads.setText(items.get(position).getTotalDownloads());
        // Each bind swaps in a new listener, so a recycled holder does not act on its earlier
        // theme.
        latestHolder.likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // getAdapterPosition is read when the tap happens, so the theme looked up matches
                // what the holder currently shows.
                favorites.addFavoriteTheme(items.get(holder.getAdapterPosition()));
                messenger.showMessage(latestHolder.root, context.getString(R.string.added_to_fav));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                // Removal needs only the id, whereas the add path above stores the full Theme.
                favorites.removeFavoriteTheme(items.get(holder.getAdapterPosition()).getId());
                messenger.showMessage(latestHolder.root, context.getString(R.string.removed_from_fav));
            }
        });
        latestHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports a position index into items rather than the Theme.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if the list order changes.
        return position;
    }

    /**
     * Caches the card's child views once per inflated layout, so binding avoids repeated lookups.
     */
    private class LatestViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView image;
        private RelativeLayout root;
        private LikeButton likeButton;
        private TextView category, downloads, views;

        private LatestViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.rootlayout);
            image = itemView.findViewById(R.id.iv_home_latest);
            likeButton = itemView.findViewById(R.id.button_home_fav);
            category = itemView.findViewById(R.id.tv_home_cat);
            downloads = itemView.findViewById(R.id.downloads);
            views = itemView.findViewById(R.id.views);
        }
    }
}
