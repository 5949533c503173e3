/*
 * Room database with a single User table, reached through one lazily built, process-wide instance
 * stored as "AppDatabase".
 */
package com.norsano.starperu.starperuapp.models

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = arrayOf(User::class), version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao() : UserDao

    companion object {
        /**
         * Volatile so that threads which skip the lock see a fully published instance.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * The fast path avoids locking once the database exists; applicationContext keeps the
         * database from holding an Activity.
         */
        fun getDatabase(context: Context): AppDatabase {
            val tempInstance = INSTANCE
            if (tempInstance != null) {
                return tempInstance
            }
            synchronized(this) {
                // Another thread may have built it while this one waited for the lock.
                INSTANCE?.let { return it }
                val db = Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "AppDatabase")
                    .build()
                INSTANCE = db
                return db
            }
        }
    }
}
