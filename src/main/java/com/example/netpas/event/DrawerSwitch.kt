/*
 * Carries a drawer open flag, and building it with no argument means open.
 */
package com.example.netpas.event

data class DrawerSwitch (var open : Boolean = true)
