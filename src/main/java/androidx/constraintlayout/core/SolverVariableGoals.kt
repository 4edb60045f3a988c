package androidx.constraintlayout.core

/** The variable's goal strength per strength level (package-private in the library). */
val SolverVariable.goalStrengths: FloatArray
    get() = goalStrengthVector
