// Stand-in for JCVideoPlayer (fm.jiecao.jcvideoplayer_lib), a video renderer: a plain view that shows its thumbnail and title and keeps the URL it is set up with.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class JCVideoPlayer extends FrameLayout {
    public ImageView ivThumb;
    public String url;
    public String title;
    private final TextView tvTitle;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        ivThumb = new ImageView(context);
        ivThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(ivThumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.WHITE);
        addView(tvTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /**
     * Only keeps the URL and shows the title, and nothing here plays it, unlike JCVideoPlayer,
     * where tapping start plays the video.
     */
    public void setUp(String url, String title, boolean ifShowTitle) {
        this.url = url;
        this.title = title;
        tvTitle.setText(title);
        tvTitle.setVisibility(ifShowTitle ? VISIBLE : GONE);
    }

    public void setUp(String url, String title) {
        setUp(url, title, true);
    }
}
