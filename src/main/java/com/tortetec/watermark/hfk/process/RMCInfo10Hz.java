/*
 * Holds one position sample as decimal-degree latitude and longitude plus integer speed and angle,
 * and formats each coordinate as degrees, minutes, seconds and hundredths with a hemisphere
 * letter. Equality compares the doubles with Double.compare and the ints directly, over the same
 * four values that hashCode combines.
 */
package com.tortetec.watermark.hfk.process;

import java.util.Objects;

public class RMCInfo10Hz {
    public double lat;
    public double lng;
    public int speed;
    public int angle;


    public RMCInfo10Hz(double lat, double lng, int speed, int angle) {
        this.lat = lat;
        this.lng = lng;
        this.speed = speed;
        this.angle = angle;
    }

    public RMCInfo10Hz() {
        this.lat = 0;
        this.lng = 0;
        this.speed = 0;
        this.angle = 0;
    }

    /**
     * Each step casts away the whole part and multiplies the rest by 60, then 100; e.g. 10.515625
     * gives 10°, 30.9375′, 56.25″, printed as "N  10°30′56.25″" since %3d pads degrees to three
     * columns.
     */
    public String getLatFormat() {
        int d = (int) this.lat;
        double minT = (this.lat - (double) d) * 60;
        int mint = (int) minT;
        double sT = (minT - (double) mint) * 60;
        int st = (int) sT;
        double stT = (sT - st) * 100;
        int stm = (int) stT;
        // The casts truncate toward zero, so for a negative latitude every part is zero or
        // negative; this branch prints their absolute values, e.g. -10.515625 becomes "S
        // 10°30′56.25″".
        if(this.lat < 0) {
            return String.format("S %3d°%02d′%02d." + "%02d″", Math.abs(d), Math.abs(mint), Math.abs(st), Math.abs(stm));
        }
        return String.format("N %3d°%02d′%02d." + "%02d″", d, mint, st, stm);
    }

    /**
     * Same truncating breakdown as getLatFormat, using E for zero and positive longitudes and W
     * for negative ones.
     */
    public String getLngFormat() {
        int d = (int) this.lng;
        double minT = (this.lng - (double) d) * 60;
        int mint = (int) minT;
        double sT = (minT - (double) mint) * 60;
        int st = (int) sT;
        double stT = (sT - st) * 100;
        int stm = (int) stT;
        if(this.lng < 0) {
            return String.format("W %3d°%02d′%02d." + "%02d″", Math.abs(d), Math.abs(mint), Math.abs(st), Math.abs(stm));
        }
        return String.format("E %3d°%02d′%02d." + "%02d″", d, mint, st, stm);
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RMCInfo10Hz rmcOk = (RMCInfo10Hz) o;
        if(Double.compare(this.lat, rmcOk.lat) != 0) {
            return false;
        }
        if(Double.compare(this.lng, rmcOk.lng) != 0) {
            return false;
        }
        if(this.speed != rmcOk.speed) {
            return false;
        }
        if(this.angle != rmcOk.angle) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(lat, lng, speed, angle);
    }



    @Override
    public String toString() {
        return "RMCInfo10Hz{" +
                "lat=" + lat +
                ", lng=" + lng +
                ", speed=" + speed +
                ", angle=" + angle +
                '}';
    }
}
