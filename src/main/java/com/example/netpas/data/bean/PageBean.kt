/*
 * Builds a mutable map of paging query parameters: every constructor resets to page 1, sets
 * pageSize 20 sorted ascending by id, then adds up to three caller pairs.
 */
package com.example.netpas.data.bean

class PageBean {

    /**
     * Restarts at page 1 and re-arms isLoad; pageSize and sort keys keep their current values.
     */
    fun reset() {
        params["pageNum"] = 1
        isLoad = true
    }

    val params by lazy {
        HashMap<String, Any>()
    }

    var isLoad = true

    constructor() {
        reset()
        params["pageSize"] = 20
        params["orderByColumn"] = "id"
        params["isAsc"] = "asc"
    }

    constructor(pair: Pair<String, Any>) {
        reset()
        params["pageSize"] = 20
        params["orderByColumn"] = "id"
        params["isAsc"] = "asc"
        // Caller pairs are written last, so a pair keyed pageSize or isAsc overrides the defaults.
        params[pair.first] = pair.second
    }

    constructor(pair: Pair<String, Any>, pair1: Pair<String, Any>) {
        reset()
        params["pageSize"] = 20
        params["orderByColumn"] = "id"
        params["isAsc"] = "asc"
        params[pair.first] = pair.second
        params[pair1.first] = pair1.second
    }

    constructor(
        pair: Pair<String, Any>,
        pair1: Pair<String, Any>,
        pair2: Pair<String, Any>
    ) {
        reset()
        params["pageSize"] = 20
        params["orderByColumn"] = "id"
        params["isAsc"] = "asc"
        params[pair.first] = pair.second
        params[pair1.first] = pair1.second
        params[pair2.first] = pair2.second
    }

}
