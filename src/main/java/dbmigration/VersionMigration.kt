package dbmigration

/** A Room migration from startVersion to endVersion. */
typealias VersionMigration = androidx.room.migration.Migration
