package storage

/**
 * A data store kept in one file. At most one store may be active for a file in a process, so
 * that two writers never race on it: the file lambda (CaseDispatchSupplier kind 14) registers the
 * produced file's path in [activeFiles] and fails when another store already holds it.
 */
class FileDataStore(val produceFile: () -> Any?) {
    companion object {
        /** Absolute paths of the files that active stores hold. */
        @JvmField
        val activeFiles: MutableSet<String> = HashSet()

        /** Guards [activeFiles]. */
        @JvmField
        val activeFilesLock = Any()
    }
}
