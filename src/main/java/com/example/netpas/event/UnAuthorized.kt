/*
 * Carries no data, and as a plain class each instance equals only itself.
 */
package com.example.netpas.event

class UnAuthorized() {
}
