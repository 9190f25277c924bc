/*
 * Carries a read-only Int type, and as a plain class equality is by identity.
 */
package com.example.netpas.event

class SignOutLogin(val type : Int) {
}
