package com.baidu.location.indoor;

import com.baidu.location.BDLocation;

class s implements Runnable {

    final r a;

    s(r smoother) {
        this.a = smoother;
    }

    // Moves the smoothed point one step and reports it when it changed enough and the interval passed.
    @Override
    public void run() {
        // Offset is null until a target location is set, and also after a reset clears the stored
        // points; no point is then moved or reported.
        r.b_2 offset = a.a(a.e);
        if (offset != null && a.a != null) {
            a.e = a.e.b(offset);
            long currTime = System.currentTimeMillis();
            // Report only on a visible move, at least b milliseconds after the last one; j starts
            // at -1, so the first move passes.
            if (!offset.b(2e-6) && (currTime - a.j > a.b)) {
                BDLocation loc = new BDLocation(a.c);
                loc.setLatitude(a.e.a);
                loc.setLongitude(a.e.b);
                a.a.a(loc);
                a.j = currTime;
            }
        }
        // Reschedules itself every 450 ms.
        a.l.postDelayed(a.m, 450);
    }

}
