/*
 * Serves content queries from one in-memory SQLite database, so rows a test seeds are what
 * platform queries read back. Each URI path picks a table. A test calls register first, then rows
 * on the returned instance. Inserts, updates and deletes through the provider change nothing.
 */
package com.zalmero.launcher

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import org.robolectric.Robolectric

/**
 * Test input for a system provider (contacts, calendar): each URI path is a table of an in-memory
 * database, e.g. content://com.android.contacts/data/phones is table data_phones.
 */
class TableProvider : ContentProvider() {
    val db: SQLiteDatabase = SQLiteDatabase.create(null)

    /** Creates [table] with the columns of the first row and inserts [rows]. */
    fun rows(table: String, vararg rows: Map<String, Any?>) {
        // Column types come from the first row only: Long or Int gives INTEGER, and anything else,
        // null included, gives TEXT. Calling with no rows throws from first().
        val columns = rows.first().map { (k, v) -> "$k ${if (v is Long || v is Int) "INTEGER" else "TEXT"}" }
        // IF NOT EXISTS lets a second call for the same table add rows under the first call's
        // schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS $table (${columns.joinToString()})")
        rows.forEach { row ->
            db.insert(table, null, ContentValues().apply {
                row.forEach { (k, v) -> if (v is Long) put(k, v) else if (v is Int) put(k, v) else put(k, v?.toString()) }
            })
        }
    }

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        db.query(uri.pathSegments.joinToString("_"), projection, selection, args, null, null, sort)
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

    companion object {
        fun register(authority: String): TableProvider = Robolectric.setupContentProvider(TableProvider::class.java, authority)
    }
}
