/*
 * Room database holding the task table of TaskRow, reached through taskDao.
 */
package com.pelveren.android.corebase.download;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {TaskRow.class}, version = 1, exportSchema = false)
abstract class TaskDB extends RoomDatabase {
    public abstract TaskDao taskDao();
}
