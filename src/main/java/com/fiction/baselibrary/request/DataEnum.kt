package com.fiction.baselibrary.request

/**
 * Where a GET answers from: the network only; the cache first, then the network; the cache only,
 * falling back to the network while nothing is cached.
 */
enum class DataEnum {
    NET_ONLY, CACHE_NET, CACHE_ONLY
}
