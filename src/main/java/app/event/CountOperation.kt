/*
 * Pairs a count with an operation-type string; the companion's three getters expose the private
 * total, add and reduce constants, and the constructor accepts any string.
 */
package app.event

/**
 * @param count 更改的数量
 * @param operateType 该次更新类型，取值为 total、add、reduce
 */
class CountOperation(val count: Int, val operateType: String) {
    companion object {
        fun getTotal(): String {
            return TOTAL
        }

        fun getAdd(): String {
            return ADD
        }

        fun getReduce(): String {
            return REDUCE
        }
        private const val TOTAL = "total"
        private const val ADD = "add"
        private const val REDUCE = "reduce"
    }
}
