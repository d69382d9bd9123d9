/*
 * Holds one placed image on the edit canvas: its own ARGB_8888 copy of the bitmap, a centre
 * position, scale, rotation and flip flags, plus delete and rotate icons drawn at two corners.
 * computeBounds turns the scaled size into a half-diagonal radius and corner angle, and cornerAt
 * combines them with the rotation to place the rotated corners around the centre. containsPoint
 * hands those corners to LassoPolygon, and hitsHandle measures distance to the delete or rotate
 * corner. computeBounds must run after a scale change, or hit tests use stale geometry.
 */
package in.fenravo.ui.photoedit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class Sticker {
    /**
     * Hit radius in pixels around the rotate handle; the delete handle uses 4 less.
     */
    protected final int touchRadius = 50;
    protected float rotation;
    /**
     * Centre of the sticker in view coordinates; getPosition and getCenter return this same
     * object.
     */
    protected Point position = new Point();
    protected float scale = 1.0f;
    protected Bitmap bitmap;
    protected Bitmap rotateIcon;
    protected Bitmap deleteIcon;
    Paint paint = new Paint();
    int flag = 0;
    protected boolean selected;
    protected boolean flipVertical;
    protected boolean flipHorizontal;
    protected boolean textMode;
    /**
     * Half the diagonal of the scaled bitmap, set by computeBounds.
     */
    private float radius;
    /**
     * Corner angle in degrees from the horizontal, atan(height / width); 45 for a square.
     */
    private float angle;
    private Canvas bitmapCanvas = null;

    public Sticker() {
    }

    /**
     * Draws spr into a new mutable ARGB_8888 bitmap, so the sticker keeps its own pixels. Hit
     * geometry stays zero until computeBounds runs.
     */
    public Sticker(Bitmap spr, int x, int y, Bitmap rotateIcon, Bitmap deleteIcon) {
        bitmap = Bitmap.createBitmap(spr.getWidth(), spr.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            bitmapCanvas = new Canvas(bitmap);
            bitmapCanvas.drawBitmap(spr, 0, 0, paint);
        }
        position.x = x;
        position.y = y;
        this.rotateIcon = rotateIcon;
        this.deleteIcon = deleteIcon;
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
    }

    public Sticker(String text) {
    }

    public void refreshBounds(Point touchPoint) {
        computeBounds();
    }

    public int getWidth() {
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    public int getHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }

    public void translate(int dx, int dy) {
        position.x += dx;
        position.y += dy;
        computeBounds();
    }

    /**
     * Moves to the centre, scales, rotates, then flips, and draws the bitmap centred on the
     * origin, so every transform pivots on the centre. The draw filter turns on anti-aliasing and
     * bitmap filtering.
     */
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            int layer = canvas.save();
            try {
                canvas.translate(position.x, position.y);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.scale(scale, scale);
                int saveMatrix = canvas.save();
                canvas.rotate(rotation);
                canvas.scale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
                canvas.drawBitmap(bitmap, -this.getWidth() / 2, -this.getHeight() / 2, this.paint);
                canvas.restoreToCount(saveMatrix);
            } catch (Exception e) {
                e.printStackTrace();
            }
            canvas.restoreToCount(layer);
        }
    }

    /**
     * Corners are added in increasing angle (angle - 180, -angle, angle, 180 - angle), giving the
     * even-odd test a non-crossing outline of the rotated rectangle.
     */
    public boolean containsPoint(float x, float y) {
        List<PointF> resultList = new ArrayList<>();
        resultList.add(getDeleteHandle());
        resultList.add(getTopRightCorner());
        resultList.add(getRotateHandle());
        resultList.add(getTopLeftCorner());
        LassoPolygon pathlasso = new LassoPolygon(resultList);
        return pathlasso.contains(x, y);
    }

    protected PointF getDeleteHandle() {
        return cornerAt(angle - 180);
    }

    protected PointF getTopRightCorner() {
        return cornerAt(-angle);
    }

    protected PointF getRotateHandle() {
        return cornerAt(angle);
    }

    protected PointF getTopLeftCorner() {
        return cornerAt((-angle) + 180);
    }

    /**
     * Flag 1 tests the delete handle within 46 px and flag 4 the rotate handle within 50 px. Both
     * test around the handle point, where its icon is drawn centred.
     */
    public boolean hitsHandle(float x, float y, int flag) {
        PointF pointf = null;
        int offset = 0;
        if (1 == flag) {
            pointf = this.getDeleteHandle();
            offset = touchRadius - 4;
        } else if (4 == flag) {
            pointf = this.getRotateHandle();
            offset = touchRadius;
        }
        // Only flags 1 and 4 set pointf; any other flag leaves it null.
        float offsetX = x - pointf.x;
        float offsetY = y - pointf.y;
        float deltaLong = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
        if (Math.abs(deltaLong) <= offset)
            return true;
        return false;
    }

    /**
     * Uses scale but not rotation, which cornerAt adds on each call.
     */
    protected void computeBounds() {
        double a = this.getWidth() * scale / 2;
        double b = this.getHeight() * scale / 2;
        radius = (float) Math.sqrt(a * a + b * b);
        angle = (float) Math.toDegrees(Math.atan(b / a));
    }

    /**
     * Point at radius from the centre, at rotation plus the offset in degrees; with y growing
     * downward, positive angles turn clockwise. E.g. a 200x100 bitmap at scale 1 has radius about
     * 111.8 and angle about 26.6, so at rotation 0 the rotate handle is centre + (100, 50) and the
     * delete handle centre - (100, 50).
     */
    private PointF cornerAt(float incrementor) {
        PointF p = new PointF();
        double angle_in_rad = (rotation + incrementor) * Math.PI / 180.0;

        p.x = getCenter().x + (float) (radius * Math.cos(angle_in_rad));
        p.y = getCenter().y + (float) (radius * Math.sin(angle_in_rad));
        return p;
    }


    /**
     * Ignores scales that would make either side under 25 px; e.g. a 100x40 bitmap accepts 0.625
     * (62.5x25) but not 0.6 (60x24).
     */
    public void setScale(float scale) {
        if (getWidth() * scale >= 25 && getHeight() * scale >= 25) {
            this.scale = scale;
            computeBounds();
        }
    }

    /**
     * Handle points are in view coordinates, so the icons are drawn outside the sticker's
     * transforms, centred on the corners, and keep their size at any scale.
     */
    public void drawHandles(Canvas canvas) {
        PointF p = getDeleteHandle();
        canvas.drawBitmap(deleteIcon, p.x - deleteIcon.getWidth() / 2, p.y - deleteIcon.getHeight() / 2, this.paint);
        p = getRotateHandle();
        canvas.drawBitmap(rotateIcon, p.x - rotateIcon.getWidth() / 2, p.y - rotateIcon.getHeight() / 2, this.paint);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Point getPosition() {
        return position;
    }

    /**
     * The position is the centre because draw centres the bitmap on it.
     */
    public Point getCenter() {
        return position;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Needs no computeBounds call, since cornerAt reads rotation on every hit test.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getScale() {
        return scale;
    }

    public void setTextMode(boolean textMode) {
        this.textMode = textMode;
    }

    public boolean isTextMode() {
        return textMode;
    }
}
