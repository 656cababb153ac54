package adstub;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for an ad network's banner view: it fetches and shows no ad, only a plain strip naming
 * the ad unit it was made for.
 */
public class BannerView extends TextView {

    public BannerView(Context context, String adUnitId) {
        super(context);
        setText("Ad: " + adUnitId);
        setGravity(Gravity.CENTER);
        setPadding(0, 16, 0, 16);
        setBackgroundColor(Color.rgb(255, 243, 224));
        setTextColor(Color.rgb(33, 33, 33));
    }
}
