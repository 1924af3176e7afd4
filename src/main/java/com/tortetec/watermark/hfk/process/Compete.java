/*
 * Holds one timed acceleration result: a type code, an elapsed time in seconds and a distance,
 * plus two flags that start false, and turns each value into display text. Equality and hashing
 * use only type, time and distance, so the two flags never affect comparisons or hash lookups.
 */
package com.tortetec.watermark.hfk.process;

import java.text.DecimalFormat;
import java.util.Objects;

public class Compete {
    public int type;
    public double time;
    public double distance;
    public boolean fun1 = false;
    public boolean fun2 = false;

    public Compete(int t, double c, double v) {
        this.type = t;
        this.time = c;
        this.distance = v;
    }

    public Compete() {
        this.type = 0;
        this.time = 0;
        this.distance = 0;
    }

    /**
     * Maps type codes 1, 2 and 3 to their labels; any other code, including the default 0, yields
     * an empty string.
     */
    public String getTypeFormat() {
        if(this.type == 1) {
            return "0-100km/h";
        } else if(this.type == 2) {
            return "0-200km/h";
        } else if(this.type == 3) {
            return "0-400M";
        }
        return "";
    }

    public String getTimeFormat() {
        // Pattern "0.00" keeps two decimals, so a time of 5.678 becomes "5.68s".
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(this.time) + "s";
    }

    public String getDistanceFormat() {
        // Pattern "0" rounds away the fraction, so 402.6 shows as "403M".
        DecimalFormat df = new DecimalFormat("0");
        return df.format(this.distance) + "M";
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Compete compe = (Compete) o;
        if(this.type != compe.type) {
            return false;
        }
        if(this.time != compe.time) {
            return false;
        }
        if(this.distance != compe.distance) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, time, distance);
    }

    @Override
    public String toString() {
        return "Compete{" +
                "type=" + type +
                ", time=" + time +
                ", distance=" + distance +
                '}';
    }
}
