/*
 * A mutable two-dimensional vector of doubles. Addition and subtraction build new vectors, while
 * scale and normalize change this one in place. The angle between two vectors comes from
 * MathUtil.quadrantDegree on each, so it is only accurate to whole degrees.
 */
package com.sytadex.screenguru.fishpool;

public class Vector2D {
    private double vectorX;
    private double vectorY;

    public Vector2D() {

    }

    public Vector2D(double x, double y) {
        setVectorX(x);
        setVectorY(y);
    }

    /**
     * A null source leaves both components at 0.
     */
    public Vector2D(Vector2D vector2D) {
        if (vector2D != null) {
            setVectorX(vector2D.getVectorX());
            setVectorY(vector2D.getVectorY());
        }
    }

    /**
     * 向量加法 return Vector2D (x+x , y+y)
     */
    public Vector2D addVector2D(Vector2D vector2D) {
        // A null operand returns this object itself, not a copy, so a later scale or normalize
        // call on the result also changes this vector.
        if (vector2D == null) {
            return this;
        }
        double nx = vectorX + vector2D.getVectorX();
        double ny = vectorY + vector2D.getVectorY();
        return new Vector2D(nx, ny);
    }

    /**
     * 向量减法 return Vector2D (x-x , y-y)
     */
    public Vector2D reduceVector2D(Vector2D vector2D) {
        if (vector2D == null) {
            return this;
        }
        double nx = vectorX - vector2D.getVectorX();
        double ny = vectorY - vector2D.getVectorY();
        return new Vector2D(nx, ny);
    }

    /**
     * 向量点积 return double (x(1)*x(2) + y(1)*y(2))
     */
    public double dot(Vector2D vector) {
        // Needs a non-null vector; for (1, 2) and (3, 4) the result is 3 + 8 = 11.
        return (vectorX * vector.getVectorX() + vectorY * vector.getVectorY());
    }

    /**
     * 角度差 return int (-360 - 360)
     */
    public int getNipDegree(Vector2D vector) {
        // Each direction is taken in whole degrees from 0 up to 360 and the two are subtracted
        // with no wrap-around; (0, 1) against (1, -1) gives 90 - 315 = -225.
        int degree = 0;
        if (vector == null) {
            return degree;
        }
        degree = MathUtil.quadrantDegree(vectorX, vectorY)
                - MathUtil.quadrantDegree(vector.getVectorX(), vector.getVectorY());
        return degree;
    }

    /**
     * 向量的模 return double length
     */
    public double getVectorLegnth() {
        return Math.sqrt(vectorX * vectorX + vectorY * vectorY);
    }

    /**
     * 向量的数量乘
     */
    public void scale(double f) {
        vectorX *= f;
        vectorY *= f;
    }

    /**
     * 单位向量
     */
    public void normalize() {
        double d = getVectorLegnth();
        // A zero-length vector is left as it is rather than divided by zero.
        if (d > 0) {
            vectorX /= d;
            vectorY /= d;
        }
    }

    public double getVectorX() {
        return vectorX;
    }

    public void setVectorX(double vectorX) {
        this.vectorX = vectorX;
    }

    public double getVectorY() {
        return vectorY;
    }

    public void setVectorY(double vectorY) {
        this.vectorY = vectorY;
    }

}
