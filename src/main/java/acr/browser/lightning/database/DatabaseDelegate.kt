package acr.browser.lightning.database

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import kotlin.properties.ReadOnlyProperty

/**
 * The helper's writable database. Each read asks the helper again, which hands back the open
 * database or, after a delete method closed it, opens it anew.
 */
fun databaseDelegate(): ReadOnlyProperty<SQLiteOpenHelper, SQLiteDatabase> =
    ReadOnlyProperty { helper, _ -> helper.writableDatabase }
