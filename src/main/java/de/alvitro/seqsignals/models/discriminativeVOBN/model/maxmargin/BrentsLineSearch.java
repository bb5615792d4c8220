/*
 * Minimises a one-argument Function searching rightwards from zero. findMinimum steps right with
 * growing steps until the value stops falling, bracketing a minimum in [a, b], then refines x by
 * parabolic steps through x, w and v, with golden-section steps as fallback.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.model.maxmargin;

/**
 * Brent's line search.
 */
public class BrentsLineSearch {

    private static int maxUnchanged = 5;
    private static double eps = 1e-7;
    private static double tol = 1e-5;
    private Function f;

    private static double goldenSection = (3 - Math.sqrt(5)) / 2;

    public BrentsLineSearch(Function f) {
	this.f = f;
    }

    /**
     * Minimisation procedure for the function, starting at zero.
     */

    public double findMinimum() throws Exception {
	
	double a = 0;
	double b = 0;
	double val = f.getFunctionValueFor(a);
	double step = eps;
	double temp = 0;
	double oldPoint = b;

	b += step;
	while ((temp = f.getFunctionValueFor(b)) < val) {
	    a = oldPoint;
	    oldPoint = b;
	    val = temp;
	    b += step;
	    // Dividing by about 0.382 grows the step about 2.618-fold, so b runs 1e-7, 2e-7, about
	    // 4.6e-7, then 1.15e-6.
	    step /= (goldenSection);
	}

	double x = oldPoint;
	double w = x;
	double v = x;
	double fx = f.getFunctionValueFor(x);
	double fw = fx;
	double fv = fx;
	double fu = Double.MAX_VALUE;
	double fa = f.getFunctionValueFor(a);
	double fb = f.getFunctionValueFor(b);

	double unchanged = maxUnchanged;
	do {
	    double u;
	    // If any two of the points are equal the parabola is degenerate, so golden section is used
	    // instead.
	    if (x == w || w == v || x == v) {
		u = goldenSectionSearch(a, b, x);
	    } else {
		u = quadraticInterpolation(a, b, x, v, w, fx, fv, fw);
	    }

	    fu = f.getFunctionValueFor(u);
	    if (fu < fx) {
		if (a <= u && u <= x) {
		    b = x;
		    fb = fx;
		} else {
		    a = x;
		    fa = fx;
		}
		v = w;
		fv = fw;
		w = x;
		fw = fx;
		x = u;
		fx = fu;
		unchanged = maxUnchanged;
	    } else {
		if (u < x) {
		    a = u;
		    fa = fu;
		} else {
		    b = u;
		    fb = fu;
		}
		if (fu <= fw) {
		    v = w;
		    fv = fw;
		    w = u;
		    fw = fu;
		} else if (fu <= fv) {
		    v = u;
		    fv = fu;
		}
	    }
	    // The loop stops after five rounds without improvement, or once x lies within tol*|x|+eps
	    // of either bracket end.
	    --unchanged;
	} while (unchanged > 0 && (x - a) > tol * Math.abs(x) + eps
		&& (b - x) > tol * Math.abs(x) + eps);

	return x;
    }

    private double quadraticInterpolation(double a, double b, double x,
	    double v, double w, double fx, double fv, double fw) throws Exception {

	double denom = (x - w) * (fx - fv) - (x - v) * (fx - fw);
	double enumerator = (x - w) * (x - w) * (fx - fv) - (x - v) * (x - v)
		* (fx - fw);
	double q = x - 0.5 * enumerator / denom;

	// A zero denom yields NaN or an infinity, which fails this test and falls back to golden
	// section.
	if (a <= q && q <= b) {
	    double u = q;
	    if (Math.abs(u - x) <= eps) {
		if (u < x) {
		    u -= eps;
		} else {
		    u += eps;
		}
	    }
	    return u;
	} else {
	    return goldenSectionSearch(a, b, x);
	}
    }

    private double goldenSectionSearch(double a, double b, double x) {
	if (x - a > b - x) {
	    return x - goldenSection * (x - a);
	} else {
	    return x + goldenSection * (b - x);
	}
    }

}
