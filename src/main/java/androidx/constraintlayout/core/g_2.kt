package androidx.constraintlayout.core

/** SolverVariable under its short name. */
typealias g_2 = SolverVariable

/** The variable's goal strength per strength level (package-private in the library). */
val SolverVariable.p: FloatArray
    get() = goalStrengthVector
