/*
 * Carries a mutable page position, and two instances are equal when their positions match.
 */
package com.example.netpas.event

data class ChangeMainPage(var position : Int)
