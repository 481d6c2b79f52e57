/*
 * Stand-in for ConvenientBanner's holder factory (com.bigkoo.convenientbanner 2.0.x). The library
 * is not served by any registry reachable here; written from the app's callers (HomeFragment's
 * `() -> new BannerHolder()`) and the first commit's page adapter, not from the library's source.
 */
package com.bigkoo.convenientbanner.holder;

/**
 * Gives a new holder for each page the banner creates.
 */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
