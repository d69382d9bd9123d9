/*
 * Tests whether a point lies inside a polygon given as an ordered list of vertices, copying the
 * coordinates once into parallel arrays and answering each query with an even-odd crossing test.
 */
package in.fenravo.ui.photoedit;

import android.graphics.PointF;
import android.util.Log;

import java.util.List;

public class LassoPolygon {
    private float xs[];
    private float ys[];
    private int number;

    public LassoPolygon(List<PointF> points) {
        number = points.size();
        xs = new float[number];
        ys = new float[number];
        for (int i = 0; i < number; i++) {
            xs[i] = points.get(i).x;
            ys[i] = points.get(i).y;
        }
        Log.d("lasso", "lasso size:" + number);
    }

    /**
     * Casts a ray leftwards from (x, y): each edge that straddles y and crosses it left of x flips
     * the flag, so an odd count means inside. The half-open straddle test counts a vertex on the
     * ray once and keeps ys[j] - ys[i] non-zero.
     */
    public boolean contains(float x, float y) {
        boolean oddTransitions = false;
        for (int i = 0, j = number - 1; i < number; j = i++) {
            if ((ys[i] < y && ys[j] >= y)
                    || (ys[j] < y && ys[i] >= y)) {
                float ratio = (y - ys[i]) / (ys[j] - ys[i]);
                float interX = (xs[j] - xs[i]) * ratio + xs[i];

                if (interX < x) {
                    oddTransitions = !oddTransitions;
                }
            }
        }

        return oddTransitions;
    }
}
