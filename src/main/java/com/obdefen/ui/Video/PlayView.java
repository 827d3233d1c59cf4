package com.obdefen.ui.Video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The VideoView of PlayActivity. Once the video's own size is set it measures to that aspect
 * ratio inside the space it is given.
 */
public class PlayView extends VideoView {
    private int sizeW;
    private int sizeH;

    public PlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeW(int sizeW) {
        this.sizeW = sizeW;
    }

    public void setSizeH(int sizeH) {
        this.sizeH = sizeH;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(sizeW, widthMeasureSpec);
        int height = getDefaultSize(sizeH, heightMeasureSpec);
        if (sizeW > 0 && sizeH > 0) {
            if (sizeW * height > width * sizeH) {
                height = width * sizeH / sizeW;
            } else {
                width = height * sizeW / sizeH;
            }
        }
        setMeasuredDimension(width, height);
    }
}
