/*
 * Shows the shared ApiConfig.gifs list as swipeable full-size images and keeps a like button in
 * step with the page on screen. onCreate builds the adapter and jumps to the index from the "pos"
 * extra, or 0 when it is absent. It then syncs the button once, and again on every page change.
 * Liking or unliking writes the current GIF to LocalStore's favourite GIF table, looked up by the
 * pager's current index, so ApiConfig.gifs must not change while this screen is open.
 */
package com.selvirio.hdthemes;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.selvirio.utils.ApiConfig;
import com.selvirio.utils.LocalStore;
import com.selvirio.utils.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * A pager over ApiConfig.gifs, opened at the "pos" extra, with a like button for the GIF shown.
 */
public class GIFsDetailsActivity extends AppCompatActivity {

    ViewPager gifPager;
    LikeButton favoriteButton;
    LocalStore favoritesDb;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_details);

        favoritesDb = new LocalStore(this);
        favoriteButton = findViewById(R.id.button_gif_fav);
        gifPager = findViewById(R.id.vp_gif_details);
        gifPager.setAdapter(new GifPagerAdapter());
        // This is set before the page-change listener is added, so the jump fires no
        // onPageSelected here; the explicit updateLikeState call below covers the first page.
        gifPager.setCurrentItem(getIntent().getIntExtra("pos", 0));

        favoriteButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Adds the whole GIF object; LocalStore replaces any row with the same id, so a
                // repeated like leaves one row.
                favoritesDb.addFavGif(ApiConfig.gifs.get(gifPager.getCurrentItem()));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                favoritesDb.removeFavGif(ApiConfig.gifs.get(gifPager.getCurrentItem()).getId());
            }
        });
        updateLikeState();
        gifPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateLikeState();
            }
        });
    }

    private void updateLikeState() {
        // The button shows whether the current GIF's id has a row in the favourite table, read
        // fresh each time, so a favourite set elsewhere shows on the next page change.
        favoriteButton.setLiked(favoritesDb.isFavGif(ApiConfig.gifs.get(gifPager.getCurrentItem()).getId()));
    }

    private class GifPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return ApiConfig.gifs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View itself as its key, so identity here is plain
            // View equality.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.layout_vp_wall, container, false);
            final ProgressBar progressBar = view.findViewById(R.id.pb_wall_details);
            TouchImageView image = view.findViewById(R.id.iv_wall_details);
            Picasso.get().load(ApiConfig.gifs.get(position).getImage()).placeholder(R.drawable.placeholder_wall).into(image, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    // The bar is hidden on failure as well, so the spinner never stays up after a
                    // failed load.
                    progressBar.setVisibility(View.GONE);
                }
            });
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
