package common

import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.model.generationalId

/** WorkManager's key of a work spec: its id together with its generation. */
fun workId(workSpec: WorkSpec): WorkGenerationalId = workSpec.generationalId()
