/*
 * Provides whole-degree trigonometry and two small numeric helpers. quadrantDegree turns a point
 * into a direction angle: it passes the slope y/x to atan, which finds that slope in TAN_TABLE by
 * binary search rather than calling Math.atan, and then shifts the result by quadrant.
 * pointsDistance and getSumgeometric stand apart from the others. The only shared state is the
 * public table, which the methods here only read.
 */
package com.sytadex.screenguru.fishpool;

public class MathUtil {

    /**
     * Entry i holds the tangent of i degrees, for i from 0 to 89, in strictly increasing order;
     * the binary search in atan depends on that order, and the last entry is the cutoff above
     * which atan answers 90.
     */
    public static final double[] TAN_TABLE = {
        0,              // 0
        0.017455064928217,  // 1
        0.034920769491747,  // 2
        0.052407779283041,
        0.06992681194351,
        0.087488663525924,
        0.105104235265676,
        0.122784560902904,
        0.140540834702391,
        0.158384440324536,  // 9
        0.176326980708464,
        0.194380309137718,
        0.212556561670022,
        0.230868191125563,
        0.24932800284318,
        0.267949192431122,
        0.286745385758807,
        0.30573068145866,
        0.324919696232906,
        0.344327613289665,
        0.363970234266202,
        0.383864035035415,
        0.404026225835156,
        0.424474816209604,
        0.445228685308536,
        0.466307658154998,
        0.487732588565861,
        0.509525449494428,
        0.531709431661478,
        0.554309051452768,
        0.577350269189625,
        0.60086061902756,
        0.624869351909327,
        0.64940759319751,
        0.674508516842426,
        0.700207538209709,
        0.72654252800536,
        0.753554050102794,
        0.781285626506717,
        0.809784033195007,
        0.83909963117728,
        0.869286737816226,
        0.900404044297839,
        0.932515086137661,
        0.965688774807074,
        1,              // 45  1.0
        1.035530313790569,
        1.072368710024682,
        1.110612514829192,
        1.150368407221009,
        1.191753592594209,
        1.234897156535051,
        1.279941632193078,
        1.32704482162041,
        1.376381920471173,
        1.428148006742114,
        1.48256096851274,
        1.539864963814582,
        1.60033452904105,
        1.664279482350517,
        1.732050807568877,
        1.804047755271423,
        1.880726465346332,
        1.96261050550515,
        2.050303841579296,
        2.144506920509558,
        2.246036773904216,
        2.355852365823752,
        2.475086853416295,
        2.605089064693801,
        2.747477419454622,
        2.904210877675822,
        3.077683537175253,
        3.2708526184841404,
        3.487414443840908,
        3.732050807568877,
        4.010780933535844,
        4.331475874284155,
        4.704630109478454,
        5.14455401597031,
        5.671281819617709,
        6.313751514675043,
        7.115369722384208,
        8.144346427974593,
        9.514364454222584,
        11.43005230276134,
        14.30066625671192,
        19.08113668772821,
        28.6362532829156,
        57.28996163075942
    };

    /**
     * Returns the smallest whole degree whose tangent is at least the absolute value of parm, with
     * the sign of parm restored; for example, 0.5 narrows to candidates 26 and 27, and since tan
     * 26 is below 0.5 the result is 27. Any value above the last entry returns 90, and a very
     * negative one ends at -90.
     */
    public static int atan(double parm) {
        int negative = 0;
        // The cutoff is checked before the sign is removed, so every negative input enters the
        // search.
        if (parm <= TAN_TABLE[TAN_TABLE.length - 1]) {
            if (parm < 0) {
                negative = 1;
                parm = -parm;
            }
            // binary search for the table index (degree) matching the tangent
            int start = 0;
            // end is exclusive; entries before start stay below the value and entries from end
            // onward stay above it.
            int end = TAN_TABLE.length;
            int look = (start + end) / 2;
            for (; ;) {
                // An exact match stops at once, so 1 returns 45.
                if (TAN_TABLE[look] == parm) {
                    break;
                } else if (TAN_TABLE[look] > parm) {
                    end = look;
                } else {
                    start = look + 1;
                }
                // start has reached end, so end is the first entry above the value.
                if (start == end) {
                    look = end;
                    break;
                }
                // With two candidates left, start wins when its entry already reaches the value;
                // otherwise the upper one is used.
                if ((start + 1) == end) {
                    if (TAN_TABLE[start] >= parm) {
                        look = start;
                    } else {
                        look = end;
                    }
                    break;
                }
                look = (start + end) / 2;
            }
            if (negative == 1) {
                return (-look);
            }
            return look;
        }
        return 90;
    }

    /**
     * Gives the direction of (x, y) in whole degrees counterclockwise from the positive x axis;
     * for (-1, 1), atan(-1) is -45 and adding 180 gives 135, while for (1, -1), -45 plus 360 gives
     * 315.
     */
    public static int quadrantDegree(double x, double y) {
        int degree = 0;
        // A vertical vector is handled on its own so that y is never divided by zero: it gets 270
        // when y is negative and otherwise 90, and the origin also gets 90.
        if (x == 0) {
            degree = 90;
            if (y < 0) {
                degree += 180;
            }
        } else {
            degree = atan(y / x);
            // atan only covers -90 to 90, so the left half-plane adds 180, and a negative result
            // in the right half-plane is wrapped up by 360.
            if (x < 0) {
                degree += 180;
            } else if (x > 0 && y < 0) {
                degree += 360;
            }
        }
        return degree;
    }

    public static double pointsDistance(double x1, double y1, double x2, double y2) {
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Sum of the first n terms a, aq, ..., aq^(n-1); a=1, q=0.5, n=3 gives 0.875/0.5 = 1.75. A q
     * of exactly 1 divides zero by zero and yields NaN.
     */
    public static double getSumgeometric(double a, double q, int n) {
        return a * (1 - Math.pow(q, n)) / (1 - q);
    }
}
