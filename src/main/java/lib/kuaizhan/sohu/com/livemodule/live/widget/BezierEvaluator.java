/*
 * Computes points along a cubic Bézier curve for a property animation: the constructor fixes two
 * control points, and evaluate blends them with the animated start and end points by the animation
 * fraction.
 */
package lib.kuaizhan.sohu.com.livemodule.live.widget;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {
    private PointF controlPoint1;
    private PointF controlPoint2;

    public BezierEvaluator(PointF controlPoint1, PointF controlPoint2) {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
    }

    //贝塞尔最重要的就是这个公式了
    @Override
    public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
        // The weights are (1-t)^3, 3(1-t)^2 t, 3(1-t)t^2 and t^3. At fraction 0.5 they are 0.125,
        // 0.375, 0.375 and 0.125, and at fraction 0 or 1 the result equals the start or end point.
        float timeLeft = 1.0f - fraction;
        PointF point = new PointF();//结果

        point.x = timeLeft * timeLeft * timeLeft * (startValue.x)
                + 3 * timeLeft * timeLeft * fraction * (controlPoint1.x)
                + 3 * timeLeft * fraction * fraction * (controlPoint2.x)
                + fraction * fraction * fraction * (endValue.x);

        point.y = timeLeft * timeLeft * timeLeft * (startValue.y)
                + 3 * timeLeft * timeLeft * fraction * (controlPoint1.y)
                + 3 * timeLeft * fraction * fraction * (controlPoint2.y)
                + fraction * fraction * fraction * (endValue.y);

        return point;

    }

}
