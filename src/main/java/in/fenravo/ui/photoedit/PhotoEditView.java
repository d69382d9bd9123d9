/*
 * Draws a background bitmap with a stack of stickers on top and turns touch gestures into
 * selecting, dragging, scaling, rotating and deleting those stickers. List order is z-order:
 * drawing runs first to last, hit tests run last to first, and a touched sticker moves to the end.
 * onTouchEvent sends one-finger events to handleSingleTouch and multi-finger events to
 * handleMultiTouch; ACTION_DOWN and ACTION_POINTER_DOWN record a baseline of distance, angle,
 * scale and rotation that later ACTION_MOVE events compare against. Most operations act on the
 * sticker getSelected returns, and the listener hears of taps on text, drags and text deletion.
 */
package in.fenravo.ui.photoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class PhotoEditView extends View {
    /**
     * Ordered back to front, so later stickers cover earlier ones and hit tests scan from the end
     * to let the topmost win.
     */
    private List<Sticker> stickers = new ArrayList<>();
    private Paint paint = new Paint();
    private Bitmap background;
    /**
     * Background-sized rectangle at the origin; it clips drawing and limits where a dragged
     * sticker's centre may go.
     */
    private Rect bounds;
    /**
     * Scale given to non-text stickers when they are added.
     */
    private float picScale = 1f;
    /**
     * Set on ACTION_DOWN from what was hit (body or rotate handle) and cleared on ACTION_UP; they
     * decide what ACTION_MOVE does.
     */
    private boolean moving = false;
    private boolean multiAdd;
    private boolean scaling = false;
    /**
     * Gesture baseline: starting distance and angle, plus the selected sticker's scale and
     * rotation at that moment.
     */
    private float initialDistance = 0;
    private float baseScale = 0;
    private float baseRotation = 0;
    private float startAngle = 0;
    /**
     * Down point of a hit, compared on ACTION_UP to tell a tap from a drag.
     */
    private int downX;
    private int downY;

    /**
     * Latest distance and angle between the two fingers, or between finger and sticker centre
     * during a rotate-handle drag.
     */
    float pinchDistance;
    float pinchAngle;

    /**
     * Previous finger position, so a drag moves the sticker by the change since the last event.
     */
    private Point lastTouch = new Point(0, 0);
    OnPhotoEditListener listener;
    /**
     * Time of the last hit on a sticker, used to spot a second hit within 300 ms.
     */
    private long lastTapTime = 0;
    private boolean tapCandidate = false;
    /**
     * When set, a hit on a sticker stops this scroll view from intercepting, and ACTION_UP hands
     * interception back, so dragging moves the sticker instead of scrolling.
     */
    private ScrollView parentScrollView;

    /**
     * bounds is fixed here from the bitmap size, so background must be non-null.
     */
    public PhotoEditView(Context context, Bitmap background) {
        super(context);
        this.background = background;
        bounds = new Rect(0, 0, this.background.getWidth(), this.background.getHeight());
    }

    public void setPicScale(float picScale) {
        this.picScale = picScale;
    }

    public void setMultiAdd(boolean multiAdd) {
        this.multiAdd = multiAdd;
    }

    /**
     * With multiAdd off, existing stickers are dropped first, so only the new one remains. The new
     * sticker ends up on top and the only one selected; text stickers keep their own scale, others
     * take picScale.
     */
    public void addSticker(Sticker sticker) {
        if (sticker != null) {
            if (!multiAdd && stickers != null) {
                stickers.clear();
            }
            sticker.setSelected(true);
            if (!sticker.textMode) {
                sticker.setScale(picScale);
            }

            for (int i = 0; i < stickers.size(); i++) {
                stickers.get(i).setSelected(false);
            }
            stickers.add(sticker);
            invalidate();
        }
    }

    /**
     * Background and stickers are drawn inside the bounds clip; handles are drawn after the
     * restore so they can reach past the image edge. A selected text sticker with empty text gets
     * no handles.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (background != null && !background.isRecycled()) {
            int layer = canvas.save();
            canvas.clipRect(bounds);
            canvas.drawBitmap(background, 0, 0, paint);
            drawStickers(canvas);
            canvas.restoreToCount(layer);
        }

        for (Sticker sticker : stickers) {
            if (sticker != null && sticker.isSelected() && !(sticker.textMode && ((TextBitmap) sticker).getText().isEmpty())) {
                sticker.drawHandles(canvas);
            }
        }
    }

    /**
     * Clears only the sticker getSelected returns, the first selected in list order.
     */
    public void deselectAll() {
        Sticker sticker = getSelected();
        if (sticker != null) {
            sticker.setSelected(false);
        }
        invalidate();
    }

    /**
     * Walks backwards so removing by index never skips the element that shifts into the freed
     * slot.
     */
    public void removeTextStickers() {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i) instanceof TextBitmap) {
                stickers.remove(i);
            }
        }
        invalidate();
    }

    /**
     * Needs a selected sticker, since getSelected's result is used directly. Empty text removes a
     * selected text sticker; other text is set and re-rendered.
     */
    public void setText(String text) {
        Sticker sticker = getSelected();
        if (sticker.isTextMode()) {
            if (text.isEmpty()) {
                stickers.remove(sticker);
            } else {
                ((TextBitmap) sticker).setText(text);
                ((TextBitmap) sticker).refresh();
            }
            invalidate();
        }
    }

    public void setParentScrollView(ScrollView parentScrollView) {
        this.parentScrollView = parentScrollView;
    }

    /**
     * Pointer count picks the handler for each event, so a second finger switches to the pinch
     * path mid-gesture and, once one lifts, later moves return to the single-touch path. Redraws
     * after every event and returns true to keep receiving the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int edgeAction = event.getAction();
        if (parentScrollView != null) {
            if (edgeAction == MotionEvent.ACTION_UP) {
                parentScrollView.requestDisallowInterceptTouchEvent(false);
            }
        }

        if (event.getPointerCount() == 1) {
            handleSingleTouch(event);
        } else {
            handleMultiTouch(event);
        }

        invalidate();
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Reads only pointers 0 and 1.
     */
    private void handleMultiTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                float x1 = event.getX(0);
                float x2 = event.getX(1);
                float y1 = event.getY(0);
                float y2 = event.getY(1);

                float dx = x2 - x1;
                float dy = y2 - y1;
                pinchDistance = (float) Math.sqrt(dx * dx + dy * dy);
                // New scale is the base scale times the ratio of current to starting finger
                // distance; e.g. base 1.0 with fingers going from 200 px to 300 px apart gives
                // 1.5.
                float dScale = pinchDistance / initialDistance * baseScale;

                // atan2(dx, dy) measures from the y axis; the change from startAngle, added to
                // baseRotation, gives the new rotation in degrees.
                pinchAngle = (float) Math.toDegrees(Math.atan2(dx, dy));
                float dRotation = startAngle - pinchAngle;

                for (Sticker sticker : stickers) {
                    if (sticker.isSelected()) {
                        // Scales outside 0.1 to 10 are ignored for this event.
                        if (dScale < 10.0f && dScale > .1f) {
                            int rotation = Math.round((dRotation + baseRotation) / 1);
                            // Each move applies scale or rotation, not both: scale wins when twice
                            // its change exceeds the rotation change in degrees, e.g. a 0.1 scale
                            // change (0.2) loses to a 1-degree turn.
                            if (Math.abs((dScale - sticker.getScale()) * 2) > Math.abs((rotation - sticker.getRotation()))) {
                                sticker.setScale(dScale);
                            } else {
                                // Integer % 360 keeps the angle within -359..359, keeping its
                                // sign.
                                sticker.setRotation(rotation % 360);
                            }
                        }
                        // Only the first selected sticker is changed.
                        break;
                    }
                }
                break;
            }
            // Second finger down: records the starting distance and angle and the selected
            // sticker's scale and rotation as the baseline for ACTION_MOVE.
            case MotionEvent.ACTION_POINTER_DOWN: {
                float x1 = event.getX(0);
                float x2 = event.getX(1);
                float y1 = event.getY(0);
                float y2 = event.getY(1);

                float dx = x2 - x1;
                float dy = y2 - y1;
                pinchDistance = (float) Math.sqrt(dx * dx + dy * dy);
                initialDistance = pinchDistance;

                startAngle = (float) Math.toDegrees(Math.atan2(dx, dy));

                for (Sticker sticker : stickers) {
                    if (sticker.isSelected()) {
                        baseScale = sticker.getScale();
                        baseRotation = sticker.getRotation();
                        break;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // A drag that resumes with the remaining finger continues from where it is now.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastTouch.x = (int) event.getX(remaining);
                lastTouch.y = (int) event.getY(remaining);
                break;
            }
        }
    }

    /**
     * Returns the first selected sticker in list order, or null when none is selected.
     */
    private Sticker getSelected() {
        for (Sticker sticker : stickers) {
            if (sticker.isSelected()) {
                return sticker;
            }
        }
        return null;
    }

    /**
     * With one pointer the raw action carries no pointer index bits, so it matches the ACTION_
     * constants directly. cancelLongPress runs after every event.
     */
    private void handleSingleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                moving = false;
                scaling = false;
                int selectedIndex = -1;
                // Checks the body and both handles, topmost first. A hit selects the sticker,
                // moves it to the end of the list (top of the stack), arms a tap and blocks the
                // parent scroll view.
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    Sticker sticker = stickers.get(i);

                    if (sticker.containsPoint(event.getX(), event.getY())
                            || sticker.hitsHandle(event.getX(), event.getY(), 4)
                            || sticker.hitsHandle(event.getX(), event.getY(), 1)) {
                        sticker.setSelected(true);
                        stickers.remove(i);
                        stickers.add(sticker);
                        selectedIndex = stickers.size() - 1;
                        tapCandidate = true;
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        if (parentScrollView != null) {
                            parentScrollView.requestDisallowInterceptTouchEvent(true);
                        }
                        long now = System.currentTimeMillis();
                        // A second hit within 300 ms of the previous one reports the sticker
                        // getSelected returns, when it is in text mode, through onTextDoubleTap.
                        if (now - lastTapTime < 300 && listener != null) {
                            Sticker selected = getSelected();
                            if (selected.isTextMode()) {
                                listener.onTextDoubleTap((TextBitmap) getSelected());
                            }
                        }
                        lastTapTime = now;
                        break;
                    }
                }
                if (selectedIndex < 0) {
                    for (int i = stickers.size() - 1; i >= 0; i--) {
                        Sticker sticker = stickers.get(i);
                        if (sticker.containsPoint(event.getX(), event.getY())
                                || sticker.hitsHandle(event.getX(), event.getY(), 4)
                                || sticker.hitsHandle(event.getX(), event.getY(), 1)) {
                            sticker.setSelected(true);
                            stickers.remove(i);
                            stickers.add(sticker);
                            selectedIndex = stickers.size() - 1;
                            break;
                        }
                    }
                }

                // Every sticker but the one just raised loses its selection; with no hit,
                // selectedIndex stays -1 and all are deselected.
                for (int i = 0; i < stickers.size(); i++) {
                    Sticker sticker = stickers.get(i);
                    if (i != selectedIndex) {
                        sticker.setSelected(false);
                    }
                }
                // The selected sticker decides the gesture: delete handle removes it at once,
                // rotate handle starts a scale/rotate drag, body starts a move. Handles are
                // checked first because they sit on corners of the body outline.
                Sticker sticker = getSelected();
                if (sticker != null) {
                    if (sticker.hitsHandle(event.getX(), event.getY(), 1)) {
                        // Removed on the down event itself; the listener hears of it only for text
                        // stickers.
                        stickers.remove(sticker);
                        if (listener != null && sticker.isTextMode()) {
                            listener.onTextDeleted((TextBitmap) sticker);
                        }
                        break;
                    } else if (sticker.hitsHandle(event.getX(), event.getY(), 4)) {
                        // Same baseline as a pinch but measured from the sticker centre to the
                        // finger, so pulling the handle away enlarges and circling it rotates.
                        scaling = true;
                        float x1 = event.getX();
                        float y1 = event.getY();

                        float dx = x1 - sticker.getCenter().x;
                        float dy = y1 - sticker.getCenter().y;
                        pinchDistance = (float) Math.sqrt(dx * dx + dy * dy);
                        initialDistance = pinchDistance;

                        startAngle = (float) Math.toDegrees(Math.atan2(dx, dy));
                        
                        baseScale = sticker.getScale();
                        baseRotation = sticker.getRotation();
                    } else if (sticker.containsPoint(event.getX(), event.getY())) {
                        moving = true;
                        lastTouch.x = (int) event.getX();
                        lastTouch.y = (int) event.getY();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (moving) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Deltas are from the previous event, not the down point, so lastTouch is
                    // updated on every move.
                    final int dx = x - lastTouch.x;
                    final int dy = y - lastTouch.y;
                    lastTouch.x = x;
                    lastTouch.y = y;
                    Sticker sticker = getSelected();
                    if (sticker == null) {
                        break;
                    }
                    Point position = sticker.getPosition();
                    // A step is applied only if the centre stays within bounds; e.g. with bounds
                    // 0..1000 wide, a sticker at x 995 moved by +10 stays put for that event.
                    if (position.x + dx >= bounds.left && position.x + dx <= bounds.right && position.y + dy >= bounds.top && position.y + dy <= bounds.bottom) {
                        sticker.translate(dx, dy);
                        if (listener != null) {
                            listener.onEditingChanged(true);
                        }
                    }
                }

                if (scaling) {
                    // scaling is set only after ACTION_DOWN found a selected sticker, so one is
                    // expected here.
                    Sticker sticker = getSelected();
                    float x1 = event.getX();
                    float y1 = event.getY();

                    float dx = x1 - sticker.getCenter().x;
                    float dy = y1 - sticker.getCenter().y;
                    pinchDistance = (float) Math.sqrt(dx * dx + dy * dy);
                    // Same formula as the pinch: current finger-to-centre distance over the
                    // starting one, times baseScale.
                    float dScale = pinchDistance / initialDistance * baseScale;

                    pinchAngle = (float) Math.toDegrees(Math.atan2(dx, dy));
                    float dRotation = startAngle - pinchAngle;
                    if (dScale < 10.0f && dScale > .1f) {
                        int rotation = Math.round((dRotation + baseRotation) / 1);
                        // 限制
                        if (Math.abs((dScale - sticker.getScale()) * 2) > Math.abs((rotation - sticker.getRotation()))) {
                            // Text stickers scale through renderAtScale while dragging. ACTION_UP
                            // then commits the result with applyScale.
                            if (sticker.isTextMode()) {
                                ((TextBitmap) sticker).renderAtScale(dScale);
                            } else {
                                sticker.setScale(dScale);
                            }
                        } else {
                            sticker.setRotation(rotation % 360);
                        }
                    }
                }
                break;
            }
            // Ends the gesture: a finished drag reports onEditingChanged(false), a release counts
            // as a tap when it is close enough to the down point, and a selected text sticker
            // commits its scale with applyScale.
            case MotionEvent.ACTION_UP: {
                if (moving && listener != null) {
                    listener.onEditingChanged(false);
                }
                moving = false;
                scaling = false;
                if (tapCandidate) {
                    int edgeX = (int) event.getX();
                    int edgeY = (int) event.getY();
                    int offsetX = Math.abs(downX - edgeX);
                    int offsetY = Math.abs(downY - edgeY);

                    // Both offsets must be under 6 px; e.g. down at (100, 100) and up at (104, 97)
                    // is a tap, up at (106, 100) is not.
                    if (offsetX < 6 && offsetY < 6 && listener != null) {
                        Sticker selected = getSelected();
                        if (selected != null && selected.isTextMode()) {
                            listener.onTextDoubleTap((TextBitmap) selected);
                        }
                    }
                }
                tapCandidate = false;

                Sticker selected = getSelected();
                if (selected != null && selected.isTextMode()) {
                    ((TextBitmap) selected).applyScale();
                }
                break;
            }
        }
        this.cancelLongPress();
    }

    /**
     * Drawn in list order, so later stickers cover earlier ones.
     */
    private void drawStickers(Canvas canvas) {
        for (Sticker sticker : stickers) {
            if (sticker != null) {
                sticker.draw(canvas);
            }
        }
    }

    /**
     * Recolors and re-renders only the topmost text sticker, then moves it to the end of the list,
     * bringing it to the front.
     */
    public void setTextColor(int color) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            if (sticker instanceof TextBitmap) {
                stickers.remove(i);
                ((TextBitmap) sticker).setColor(color);
                ((TextBitmap) sticker).renderSafely();
                stickers.add(sticker);
                invalidate();
                break;
            }
        }
    }

    public void setOnListener(OnPhotoEditListener listener) {
        this.listener = listener;
    }

    /**
     * onTextDoubleTap fires on a tap or quick second hit on a text sticker, onEditingChanged(true)
     * on each applied drag step and false when a drag ends, onTextDeleted when the delete handle
     * removes a text sticker.
     */
    public interface OnPhotoEditListener {
        void onTextDoubleTap(TextBitmap selectedTextBitmap);

        void onEditingChanged(boolean editing);

        void onTextDeleted(TextBitmap selected);
    }
}
