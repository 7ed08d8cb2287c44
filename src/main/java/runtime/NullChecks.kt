package runtime

/**
 * The null checks that the Java files call, throwing as Kotlin's Intrinsics does.
 */
fun checkNotNull(value: Any?) {
    if (value == null) throw NullPointerException()
}

fun checkNotNullParameter(value: Any?, paramName: String) {
    if (value == null) throw NullPointerException("Parameter specified as non-null is null: $paramName")
}
