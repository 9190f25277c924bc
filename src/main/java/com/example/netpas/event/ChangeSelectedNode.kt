/*
 * Holds the chosen node, which may be null, and instances are compared by value.
 */
package com.example.netpas.event

import com.example.netpas.data.bean.NodeBean

data class ChangeSelectedNode(var nodeBean: NodeBean?) {
}
