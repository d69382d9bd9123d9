/*
 * Measures an ImageView so that, when the parent fixes its width but not its height, the height
 * follows the width, giving a square unless the parent caps the height lower.
 */
package in.fenravo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

  public SquareImageView(Context context) {
    super(context);
  }

  public SquareImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
      int widthSize = MeasureSpec.getSize(widthMeasureSpec);

      int height;
      if (heightMode == MeasureSpec.AT_MOST) {
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The cap can break the square: width 300 with an AT_MOST height of 200 measures 300 by
        // 200, while an UNSPECIFIED height gives 300 by 300.
        height = Math.min(widthSize, parentHeight);
      } else {
        height = widthSize;
      }
      setMeasuredDimension(widthSize, height);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
}
