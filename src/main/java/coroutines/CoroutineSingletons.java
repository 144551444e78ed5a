/*
 * Enumerates three coroutine marker states, with an entries list built once from values().
 */
package coroutines;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CoroutineSingletons {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;

    private static final EnumEntries<CoroutineSingletons> $ENTRIES = EnumEntriesKt.enumEntries(values());
}
