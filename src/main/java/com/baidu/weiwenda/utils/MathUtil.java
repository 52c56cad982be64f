package com.baidu.weiwenda.utils;

import android.graphics.PointF;

/**
 * 数学操作的工具包
 * 
 * 
 */
public class MathUtil {

	/**
	 * 计算两点的连线的斜率k
	 * 
	 * @param pointA
	 * @param pointB
	 * 
	 * @return double
	 */
	public static double calculateK(PointF pointA, PointF pointB) {
		double k = 0;

		// 处理不存在K的情况
		if (pointA.x == pointB.x) {
			// Double.MAX_VALUE marks a vertical line, which includes two equal points. calculateB
			// and calculateIntersection test for this exact value.
			k = Double.MAX_VALUE;
		} else { // 存在K的情况
			// The difference and the quotient are taken in float, then widened to double. Example:
			// A(0,0), B(2,4) gives k = 2.
			k = (pointB.y - pointA.y)
					/ (pointB.x - pointA.x);
		}

		return k;
	}

	/**
	 * 计算两点连线与y轴交点
	 * 
	 * 即求出 c1 = B 直线y=kx+c1 分别带入一个点
	 * 
	 * @param pointA
	 * @param pointB
	 * 
	 * @return double
	 */
	public static double calculateB(PointF pointA, PointF pointB) {
		double k = MathUtil.calculateK(pointA, pointB);

		// 如果斜率为无穷大 那么平行于y轴
		// 此时的截距即直线带入pointB得到的x值
		if (k == Double.MAX_VALUE) {
			// For a vertical line the returned value is the line's x, not a y-intercept.
			return pointB.x;
		} else {
			// Example: B(2,4) with k = 2 gives 4 - 2*2 = 0.
			return pointB.y - (k) * pointB.x;
		}
	}

	/**
	 * @param k1
	 *            直线1斜率
	 * @param c1
	 *            直线1 = B
	 * @param k2
	 *            直线2斜率
	 * @param c2
	 *            直线2 = B
	 * @param aIntersection
	 *            交点
	 */
	public static void calculateIntersection(double k1, double c1, double k2,
			double c2, PointF aIntersection) {

		// 1. 两条直线?
		if (k1 == k2) { // 1.1 平行线，不存在任何交点
			// Parallel or identical lines, two vertical ones included, leave aIntersection
			// unchanged.
			return;
		} else { // 1.2 有交点

			// 1.2.1 直线1与y轴平行，则交点x为c1
			if (k1 == Double.MAX_VALUE) {
				aIntersection.x = (float) c1;
				aIntersection.y = (float) (aIntersection.x * k2 + c2);
			} else if (k2 == Double.MAX_VALUE) { // 1.2.2 直线2与y轴平行
													// 则交点x为c2
				aIntersection.x = (float) (c2);
				aIntersection.y = (float) (aIntersection.x * k1 + c1);
			} else { // 1.2.3 普通交点
				// Example: y = 2x and y = -x + 3 give x = (3 - 0) / (2 + 1) = 1, and then y = 2.
				aIntersection.x = (float) ((c2 - c1) / ((k1 - k2)));
				aIntersection.y = (float) (aIntersection.x * k1 + c1);
			}
		}
	}

	/**
	 * 计算与另一条平行线的下方距离为d的截距
	 * 
	 * 即 斜率为 k=K 求 直线在d处的 b值
	 * 
	 * @param distance
	 *            已知的距离
	 * @param pointBWithK
	 *            为K时 直线穿过的点的B
	 * @param K
	 *            斜率K
	 * @return double
	 */
	public static double calculateLowerBwithDistanceAndAnotherB(
			double distance, double pointBWithK, double K) {
		double b = Double.MAX_VALUE;

		// 比较当前的点与pointB的距离
		// y = k(d)x + b(d) 求平行线与pointB的距离差
		// 直线K方程 Ax + By + C = 0
		// 另一条直线到其距离
		// |cos| = ( A ) / (sqrt( A^2 + B^2 ))
		// |sen| = ( B ) / (sqrt( A^2 + B^2 ))
		// |d| = ( K x + (-1 y )) / sqrt( ( K^2 + (-1)^2 ) )
		// ( K x + b(图谱) ) – 1y = 0
		// y = (Kx+b(图谱)) +-1d *sqrt( K^2 + 1 ) = 0
		if (MyLogger.TEST_LOG) {
			// b still holds Double.MAX_VALUE here, so this matches only a vertical line, and only
			// while TEST_LOG is true.
			if (b == K) {
				return distance + pointBWithK;
			}
		}

		// Parallel lines y = Kx + b1 and y = Kx + b2 lie |b1 - b2| / sqrt(1 + K^2) apart, so the
		// intercept moves by d * sqrt(1 + K^2). Example: K = 1, d = 2 gives a shift of about 2.83.
		b = pointBWithK // 图谱中的截距
				- distance * Math.sqrt(1 + Math.pow(K, 2)); // -1 d * sqrt( K^2
															// + (-1)^2 )

		return b;
	}

	/**
	 * 计算与另一条平行线的上边 距离为d的 b
	 * 
	 * @param distance
	 *            距离d
	 * @param pointBWithK
	 *            图谱的b
	 * @param K
	 *            3d点的斜率k
	 * @return double
	 */
	public static double calculateUperBwithDistanceAndAnotherB(double distance,
			double pointBWithK, double K) {

		// 比较当前的点与pointB的距离
		// y = k(d)x + b(d) 求平行线与pointB的距离差

		// 直线K方程 Ax + By + C = 0
		// 另一条直线到其距离
		// |cos| = ( A ) / (sqrt( A^2 + B^2 ))
		// |sen| = ( B ) / (sqrt( A^2 + B^2 ))
		// |d| = ( K x + (-1 y )) / sqrt( ( K^2 + (-1)^2 ) )
		// |d| = ( K x ) – 1y = 0

		double b = Double.MAX_VALUE;

		if (MyLogger.TEST_LOG) {
			// This matches only K == Double.MAX_VALUE, the vertical-line marker, and only while
			// TEST_LOG is true.
			if (b == K) {
				return pointBWithK - distance;
			}
		}

		b = pointBWithK // 图谱中的b
				+ distance * Math.sqrt(1 + Math.pow(K, 2)); // -1 d * sqrt( K^2
															// + (-1)^2 )

		return b;

	}

	/**
	 * 计算一个点到另一个点的距离
	 * 
	 * @param pos1
	 * @param pos2
	 * 
	 * @return float
	 */
	public static float calculatePointsDistant(PointF pos1, PointF pos2) {
		return (float) Math.sqrt(Math.pow((pos1.x - pos2.x), 2)
				+ Math.pow((pos1.y - pos2.y), 2));
	}

}
