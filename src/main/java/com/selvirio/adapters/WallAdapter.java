/*
 * Shows Gif items as a uniform image grid with no footer. Each bind forces the image to
 * ApiConfig.cellWidth by cellHeight, resizes the bottom overlay, hides the category label and
 * syncs the like button with LocalStore's gif favorites. Toggling the button updates those
 * favorites and shows a message on the cell. Tapping the image sends the holder's current position
 * to the listener.
 */
package com.selvirio.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class WallAdapter extends RecyclerView.Adapter {

    /**
     * The single view type. getItemViewType always returns it, and onCreateViewHolder ignores
     * viewType.
     */
    private final int TYPE_IMAGE = 1;
    private Context context;
    private ArrayList<Gif> items;
    private LocalStore favorites;
    private ApiHelper messenger;
    private ItemClickListener listener;

    public WallAdapter(Context context, ArrayList<Gif> models, ItemClickListener listener) {
        super();
        this.items = models;
        this.context = context;
        favorites = new LocalStore(context);
        messenger = new ApiHelper(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_image_wall, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ImageViewHolder imageHolder = (ImageViewHolder) holder;
        // Set on each bind so a recycled cell reflects this gif's favorite state, not the last
        // one's.
        imageHolder.favButton.setLiked(favorites.isFavGif(items.get(position).getId()));
        // INVISIBLE hides the label but keeps its layout space. Its text is still filled in on the
        // next line.
        imageHolder.category.setVisibility(View.INVISIBLE);
        imageHolder.category.setText(items.get(position).getCategoryName());
        // Overlay spans the image width and 30% of its height at the bottom: cellHeight 1000 gives
        // 300 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ApiConfig.cellWidth, (int) (0.3 * ApiConfig.cellHeight));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imageHolder.overlay.setLayoutParams(params);
        // Center-crop at a fixed cell size keeps every cell the same dimensions regardless of the
        // gif's aspect ratio.
        imageHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageHolder.image.setLayoutParams(new RelativeLayout.LayoutParams(ApiConfig.cellWidth, ApiConfig.cellHeight));
        Picasso.get().load(items.get(position).getImage()).placeholder(R.drawable.placeholder_wall).into(imageHolder.image);
        // A new listener on each bind drops the one bound to the holder's earlier gif.
        imageHolder.favButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Looks the gif up by the holder's position when tapped, which can differ from the
                // bound position if the list changed.
                favorites.addFavGif(items.get(holder.getAdapterPosition()));
                messenger.showMessage(imageHolder.root, context.getString(R.string.added_to_fav));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                // Removal is by id, while adding stores the whole Gif.
                favorites.removeFavGif(items.get(holder.getAdapterPosition()).getId());
                messenger.showMessage(imageHolder.root, context.getString(R.string.removed_from_fav));
            }
        });
        imageHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets an index into this adapter's items.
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
        // The position is the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_IMAGE;
    }

    /**
     * Looks up the wall-cell views once per inflated layout. The order of the lookups does not
     * matter.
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
