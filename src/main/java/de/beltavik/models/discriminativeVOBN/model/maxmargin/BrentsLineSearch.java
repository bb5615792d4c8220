package de.beltavik.models.discriminativeVOBN.model.maxmargin;

public class BrentsLineSearch {
	
	private static int maxUnchanged = 5;
	
	private static double eps = 1e-07;
	
	private static double tol = 1e-05;
	
	private Function f;
	
	private static double goldenSection = (3-Math.sqrt(5))/2;
	
	public BrentsLineSearch(Function f){
		this.f = f;
	}
	
	
	public double findMinimum() throws Exception{
		//search bracket
		double a,b,x,w,v,u,fv,fw,fx,fu,fa,fb;
		double oldPoint;
		a = 0;
		b = 0;
		
		double val = f.getFunctionValueFor(a);
		double step = eps;
		oldPoint = b;
		b += step;
		double temp = 0;
		while((temp=f.getFunctionValueFor(b)) < val){
			a = oldPoint;
			oldPoint = b;
			val = temp; 
			b+=step;
			step /= goldenSection;
		}
		
		x = oldPoint;
		w = x;
		v = x;
		
		fx = f.getFunctionValueFor(x);
		fw = fx;
		fv = fx;
		
		fu = Double.MAX_VALUE;
		
		fa = f.getFunctionValueFor(a);
		fb = f.getFunctionValueFor(b);
		
		double unchanged = maxUnchanged;
		
		do{
			if(x==w || w==v || x==v){
				//perform golden selection search
				u = goldenSectionSearch(a,b,x);
			} else {
				//try quadratic interpolation
				u = quadraticInterpolation(a, b, x, v, w, fx, fv, fw);
			}
				
			fu = f.getFunctionValueFor(u);
			
			if(fu < fx){
				if(a <= u && u <= x){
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
				if(u < x){
					a = u;
					fa = fu;
				} else {
					b = u;
					fb = fu;
				}
				if(fu <= fw){
					v = w;
					fv = fw;
					w = u;
					fw = fu;
				} else {
					if(fu <= fv){
						v = u;
						fv = fu;
					}
				}
			}	
			
			unchanged--;
			
		} while(unchanged > 0 && x-a > tol*Math.abs(x)+eps && b-x > tol*Math.abs(x)+eps);
		
		return x;
	}
	
	/**
	 * Performs a quadratic interpolation
	 * @param a
	 * 			The left border
	 * @param b
	 * 			The right border
	 * @param x
	 * 			The iterate with least function value
	 * @param v
	 * 			The iterate v with next least function value
	 * @param w
	 * 			The iterate w with the third least function value
	 * @param fx
	 * 			The function value at x
	 * @param fv
	 * 			The function value at v
	 * @param fw
	 * 			The function value at w
	 * @return
	 * 			The new iterate, or the golden section iterate if the minimum of the interpolation is not in the interval [a,b]
	 */
	private double quadraticInterpolation(double a, double b, double x, double v, double w, 
			double fx, double fv, double fw) throws Exception{
		double denom = (x-w)*(fx-fv) - (x-v)*(fx-fw);
		double enum_ = (x-w)*(x-w)*(fx-fv) - (x-v)*(x-v)*(fx-fw);
		
		//determine q where the minimum of the interpolation is attained
		double q = x- 0.5 * enum_ / denom;
		if(a<=q && q <= b){
			//new iterate is inside interval
			double u = q;
			if(Math.abs(u-x)<= eps){
				if(u<x){
					u -= eps;
				} else {
					u+=eps;
				}
			}
			return u;
		} else {
			//new iterate is outside interval or interpolation not guaranteed to find the minimum --> golden section rule
			return goldenSectionSearch(a,b,x);
		}
	}
	
	/**
	 * Performs a golden selection search
	 * @param a
	 * 			The left border
	 * @param b
	 * 			The right border
	 * @param x
	 * 			The iterate with least function value
	 * @return
	 * 			The new iterate u
	 */
	private double goldenSectionSearch(double a, double b, double x){
		if(x-a > b-x){
			return x-goldenSection*(x-a);
		} else {
			return x + goldenSection*(b-x);
		}
	}

}
