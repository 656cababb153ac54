/*
 * Shows a list of Wallpaper items as grid cells in the same layout the theme grid uses, with the
 * image, its category name and a favorite toggle. Binding reads the liked state from LocalStore's
 * wallpaper favorites by id and sizes the image and its bottom overlay from ApiConfig.cellWidth
 * and ApiConfig.cellHeight. Liking stores the whole Wallpaper, and unliking removes it by id;
 * either one then shows a message on the cell's root layout. Taps on the image pass the holder's
 * current adapter position to the ItemClickListener.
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
import com.selvirio.models.Wallpaper;
import com.selvirio.utils.ApiConfig;
import com.selvirio.utils.ApiHelper;
import com.selvirio.utils.LocalStore;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageWallListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * This is the caller's own list; the adapter never copies it, so the count and each bind
     * follow later changes to it.
     */
    private ArrayList<Wallpaper> items;
    /**
     * Used for wallpaper favorites only: reading the liked flag while binding and adding or
     * removing entries from the like listener.
     */
    private LocalStore favoriteManager;
    private Context context;
    private ItemClickListener listener;
    /**
     * Shows the confirmation text after each like or unlike.
     */
    private ApiHelper messageHelper;

    public ImageWallListAdapter(Context context, ArrayList<Wallpaper> list, ItemClickListener listener) {
        this.items = list;
        this.context = context;

        favoriteManager = new LocalStore(context);
        messageHelper = new ApiHelper(context);
        this.listener = listener;
    }

    /**
     * Every position uses this same type, so all cells come from one layout.
     */
    private final int viewType = 1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the inflated view to itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_image_wall, viewGroup, false);
        return new ImageWallListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final ImageWallListViewHolder imageWallListViewHolder = (ImageWallListViewHolder) holder;

        // A reused holder keeps the last item's button state, so it is set again here from
        // LocalStore for this item's id.
        imageWallListViewHolder.likeButton.setLiked(favoriteManager.isFavoriteWallpaper(items.get(position).getId()));

        imageWallListViewHolder.categoryText.setText(items.get(position).getCategoryName());

        // The overlay is ApiConfig.cellWidth wide and 30% of ApiConfig.cellHeight tall,
        // truncated to int. For example, 1000 gives 300. It is pinned to the parent's bottom edge.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ApiConfig.cellWidth, (int) (ApiConfig.cellHeight * 0.3));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imageWallListViewHolder.wallContainer.setLayoutParams(layoutParams);

        // The picture is scaled to cover the full cell and its overflow is cropped, which keeps
        // every cell the same size.
        imageWallListViewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageWallListViewHolder.image.setLayoutParams(new RelativeLayout.LayoutParams(ApiConfig.cellWidth, ApiConfig.cellHeight));

        // Picasso shows the placeholder until the image arrives and cancels an older load still
        // aimed at this recycled view.
        Picasso.get().load(items.get(position).getImageUrl()).placeholder(R.drawable.placeholder_wall).into(imageWallListViewHolder.image);

        // A new listener is set on every bind so it belongs to this holder. The item is fetched
        // with getAdapterPosition() when the user taps, so it matches the current list order
        // rather than the order at bind time.
        imageWallListViewHolder.likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {

                // The full Wallpaper object is saved, and the unlike path needs only its id to
                // undo it.
                favoriteManager.addFavoriteWallpaper(items.get(holder.getAdapterPosition()));
                messageHelper.showMessage(imageWallListViewHolder.rootLayout, context.getString(R.string.added_to_fav));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                favoriteManager.removeFavoriteWallpaper(items.get(holder.getAdapterPosition()).getId());
                messageHelper.showMessage(imageWallListViewHolder.rootLayout, context.getString(R.string.removed_from_fav));
            }
        });

        imageWallListViewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives a position, not an item, and must map it through the same
                // list.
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
        // Ids are plain positions, so an item gets a new id after anything ahead of it is inserted
        // or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    /**
     * Finds each child view once when the cell is inflated, so later binds only assign values.
     */
    private class ImageWallListViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView image;
        private TextView categoryText;
        private View wallContainer;
        private RelativeLayout rootLayout;
        private LikeButton likeButton;

        private ImageWallListViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_wall);
            categoryText = itemView.findViewById(R.id.tv_wall_cat);
            wallContainer = itemView.findViewById(R.id.view_wall);
            rootLayout = itemView.findViewById(R.id.rootlayout);
            likeButton = itemView.findViewById(R.id.button_wall_fav);
        }
    }

}
