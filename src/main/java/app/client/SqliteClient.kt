package app.client

import androidx.sqlite.db.SupportSQLiteOpenHelper

/** The database open helper and its factory, under the names AppHelper implements them. */
typealias Client = SupportSQLiteOpenHelper
typealias ClientFactory = SupportSQLiteOpenHelper.Factory
typealias ClientParams = SupportSQLiteOpenHelper.Configuration
