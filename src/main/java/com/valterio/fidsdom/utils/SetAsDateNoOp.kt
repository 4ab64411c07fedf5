package com.valterio.fidsdom.utils

// Callback that intentionally does nothing
object SetAsDateNoOp : () -> Unit {
    /**
     * One shared instance that callers may invoke any number of times.
     */
    override fun invoke() {
    }
}
