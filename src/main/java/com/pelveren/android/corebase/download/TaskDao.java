/*
 * Room queries over the task table: list every row, find rows by url and target, and insert,
 * delete or update rows, with key conflicts on insert and update ignored instead of raising
 * errors.
 */
package com.pelveren.android.corebase.download;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
interface TaskDao {
    @Query("SELECT * FROM task")
    List<TaskRow> getAll();

    @Query("SELECT * FROM task WHERE url = :url AND target = :target")
    List<TaskRow> findByUrlAndTarget(String url, String target);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long[] insert(TaskRow... rows);

    @Delete
    int delete(TaskRow... rows);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    int update(TaskRow... rows);
}
