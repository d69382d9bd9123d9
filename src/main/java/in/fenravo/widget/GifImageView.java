/*
 * Square image view, centre-cropped, whose height always follows its width. When setGif(true) has
 * been called, it paints a GIF badge over the image after the normal drawing.
 */
package in.fenravo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;

import in.fenravo.R;

public class GifImageView extends AppCompatImageView{

    private boolean playingGif = false;
    private Drawable gifDrawable;
    public GifImageView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setGif(boolean showGif) {
        playingGif = showGif;
        postInvalidate();
    }

    /**
     * Both dimensions are built from the width spec, so a width of exactly 300px yields a 300x300
     * view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, mode),
                MeasureSpec.makeMeasureSpec(size, mode));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (playingGif) {
            // The badge is one third of the width and is shifted by one third on both axes: at
            // width 300 it covers (100,100) to (200,200), the centre of the view.
            int drawableSize = getWidth() / 3;
            // The drawable is loaded and sized once, on the first badge draw, so a later change of
            // width does not resize the badge.
            if (gifDrawable == null) {
                gifDrawable = getResources().getDrawable(R.drawable.media_type_gif);
                gifDrawable.setBounds(0, 0, drawableSize, drawableSize);
            }
            // Save and restore keep the translation from affecting anything drawn on this canvas
            // afterwards.
            int saveCount = canvas.save();
            canvas.translate(drawableSize, drawableSize);
            gifDrawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
}
