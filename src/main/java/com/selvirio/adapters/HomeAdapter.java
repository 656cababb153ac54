/*
 * Binds Wallpaper items into home cards: Picasso image, category name, view and download counts,
 * and a like button that mirrors the local favorites store. Toggling the button adds the wallpaper
 * to LocalStore or removes it, then shows a message through ApiHelper anchored on the card root.
 * Tapping the image passes the holder's current position to the ItemClickListener. Each adapter
 * builds its own LocalStore and ApiHelper from the given context.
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
import com.selvirio.models.Wallpaper;
import com.selvirio.utils.ApiHelper;
import com.selvirio.utils.LocalStore;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<Wallpaper> items;
    /**
     * Read on bind to set the like state, and written whenever the button is toggled.
     */
    private LocalStore favorites;
    private ApiHelper messenger;
    private ItemClickListener listener;

    public HomeAdapter(Context context, ArrayList<Wallpaper> wallpapers, ItemClickListener listener) {
        super();
        this.items = wallpapers;
        this.context = context;
        favorites = new LocalStore(context);
        messenger = new ApiHelper(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_image_home, parent, false);
        return new HomeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HomeViewHolder homeHolder = (HomeViewHolder) holder;
        // Set on every bind because holders are recycled and would otherwise show the previous
        // wallpaper's state.
        homeHolder.likeButton.setLiked(favorites.isFavoriteWallpaper(items.get(position).getId()));
        homeHolder.category.setText(items.get(position).getCategoryName());
        Picasso.get().load(items.get(position).getImage()).placeholder(R.drawable.placeholder_wall).into(homeHolder.image);
        homeHolder.views.setText(items.get(position).getTotalViews());
        homeHolder.downloads.setText(items.get(position).getTotalDownloads());
        // A fresh listener replaces the one attached for the holder's previous item.
        homeHolder.likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Looks the item up by getAdapterPosition at tap time, not by the bound position,
                // so it follows the holder if items shifted since binding.
                favorites.addFavoriteWallpaper(items.get(holder.getAdapterPosition()));
                messenger.showMessage(homeHolder.root, context.getString(R.string.added_to_fav));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                // Removal needs only the id, while adding stores the whole Wallpaper.
                favorites.removeFavoriteWallpaper(items.get(holder.getAdapterPosition()).getId());
                messenger.showMessage(homeHolder.root, context.getString(R.string.removed_from_fav));
            }
        });
        homeHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a position into this adapter's list, not the Wallpaper itself.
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
        // Ids equal positions, so they are not tied to a particular wallpaper.
        return position;
    }

    private class HomeViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout root;
        private RoundedImageView image;
        private LikeButton likeButton;
        private TextView category, downloads, views;

        private HomeViewHolder(View itemView) {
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
