/*
 * Builds lookup tables that turn RetrievalStatus and UpdateBehaviour constants into fixed case
 * numbers, indexed by each constant's ordinal: 1 and 2 for the two statuses, 1 through 4 for the
 * four behaviours. Any constant not listed keeps 0.
 */
package remote.config;

import com.vk.push.core.remote.config.omicron.UpdateBehaviour;
import com.vk.push.core.remote.config.omicron.retriever.RetrievalStatus;

public abstract class OmicronSwitchMaps {
    public static final int[] $SwitchMap$com$vk$push$core$remote$config$omicron$retriever$RetrievalStatus = new int[RetrievalStatus.values().length];
    public static final int[] $SwitchMap$com$vk$push$core$remote$config$omicron$UpdateBehaviour;

    static {
        // Each assignment has its own try, so a constant missing at runtime throws
        // NoSuchFieldError only for itself; the error is swallowed, that slot stays 0, and the
        // other entries are still filled. If NOT_MODIFIED had ordinal 1, the table would hold 2 at
        // index 1.
        try {
            $SwitchMap$com$vk$push$core$remote$config$omicron$retriever$RetrievalStatus[RetrievalStatus.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$vk$push$core$remote$config$omicron$retriever$RetrievalStatus[RetrievalStatus.NOT_MODIFIED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Sized from values().length when the class loads, so every constant has a slot, and
        // unlisted ones read 0.
        $SwitchMap$com$vk$push$core$remote$config$omicron$UpdateBehaviour = new int[UpdateBehaviour.values().length];
        try {
            $SwitchMap$com$vk$push$core$remote$config$omicron$UpdateBehaviour[UpdateBehaviour.WAIT_FOR_ACTUAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$vk$push$core$remote$config$omicron$UpdateBehaviour[UpdateBehaviour.CACHE_ONLY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$vk$push$core$remote$config$omicron$UpdateBehaviour[UpdateBehaviour.SCHEDULED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$vk$push$core$remote$config$omicron$UpdateBehaviour[UpdateBehaviour.DEFAULT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
