package androidx.constraintlayout.core

/** PriorityGoalRow under its short name. */
typealias e_2 = PriorityGoalRow
