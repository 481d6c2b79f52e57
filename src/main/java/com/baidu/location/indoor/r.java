package com.baidu.location.indoor;

import android.os.Handler;

import com.baidu.location.BDLocation;

public class r {

    long b = 450;
    private b_2 d = null;
    b_2 e = null;
    private b_2 f = new b_2();
    private b_2 g = new b_2();
    private b_2 h = new b_2();
    private b_2 i = new b_2();

    class b_2 {

        public double a;

        public double b;

        public b_2() {
            a = 0.0;
            b = 0.0;
        }

        public b_2(double x, double y) {
            this.a = x;
            this.b = y;
        }

        public b_2(b_2 other) {
            this.a = other.a;
            this.b = other.b;
        }

        // scaled copy
        public b_2 a(double amount) {
            return new b_2(a * amount, b * amount);
        }

        // difference
        public b_2 a(b_2 other) {
            return new b_2(a - other.a, b - other.b);
        }

        // sum
        public b_2 b(b_2 other) {
            return new b_2(a + other.a, b + other.b);
        }

        // true when both components are non-zero and below the threshold
        public boolean b(double value) {
            double abx = Math.abs(a);
            double aby = Math.abs(b);
            return (abx > 0 && abx < value)
                    && (aby > 0 && aby < value);
        }
    }

    public void a() {
        if (!k) {
            return;
        }
        k = false;
        l.removeCallbacks(m);
        b();
    }

    public void a(long milliSeconds) {
        b = milliSeconds;
    }

    long j = -1;

    // Proportional, integral and difference terms of the distance to the latest location.
    b_2 a(b_2 value) {
        if (d == null || value == null) {
            return null;
        }

        b_2 rawVelocity = d.a(value);
        i = i.b(rawVelocity);

        b_2 deltaVelocity = h.a(f);
        f = new b_2(h);
        h = new b_2(rawVelocity);

        double 
                k1 = 0.2,
                k1v = 0.01;
        double
                k2 = 0.02;

        b_2 offset = rawVelocity.a(k1);
        offset = offset.b(i.a(k1v));
        offset = offset.b(deltaVelocity.a(-k2));

        return offset;
    }

    Handler l = new Handler();

    Runnable m = new s(this);

    private boolean k = false;

    public static interface a_2 {
        void a(BDLocation location);
    }

    a_2 a;

    public boolean c() {
        return k;
    }

    public synchronized void a(BDLocation target) {
        double lat = target.getLatitude();
        double lon = target.getLongitude();
        c = target;
        d = new b_2(lat, lon);
        if (e == null) {
            e = new b_2(lat, lon);
        }
    }

    public void b() {
        j = -1;
        e = null;
        d = null;
        f = new b_2();
        g = new b_2();
        h = new b_2();
        i = new b_2();
    }

    BDLocation c;
}
