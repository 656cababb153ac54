package com.like;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the LikeButton library's view (not served by Maven Central): a tap toggles it, it
 * shows its two states in two colours with a word, and tells its OnLikeListener.
 */
public class LikeButton extends TextView implements View.OnClickListener {

    private boolean liked;
    private OnLikeListener listener;

    /**
     * The library reads its like and unlike icons from attrs and animates each tap; this stub
     * reads neither and draws no icon.
     */
    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
        show();
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
        show();
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        setLiked(!liked);
        if (listener != null) {
            if (liked) {
                listener.liked(this);
            } else {
                listener.unLiked(this);
            }
        }
    }

    private void show() {
        setText(liked ? "Liked" : "Like");
        setBackgroundColor(liked ? Color.rgb(198, 40, 40) : Color.rgb(224, 224, 224));
        setTextColor(liked ? Color.WHITE : Color.rgb(33, 33, 33));
    }
}
