package app.util.callback

/**
 * Turns a two-argument lambda into a Comparator that returns the lambda's result for each pair.
 */
class FunctionComparator<T>(private val function: (T, T) -> Int) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int = function(o1, o2)
}
