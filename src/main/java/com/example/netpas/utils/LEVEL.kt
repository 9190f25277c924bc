/*
 * Five levels, V through E, in ascending ordinal order.
 */
package com.example.netpas.utils

enum class LEVEL {
    V,
    D,
    I,
    W,
    E;

}
