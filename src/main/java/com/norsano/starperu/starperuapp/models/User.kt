/*
 * Room entity for the User table; every column is nullable, and vigiaId is generated when a row is
 * inserted with it null.
 */
package com.norsano.starperu.starperuapp.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Column names equal the property names, which the queries in UserDao rely on.
 */
@Entity
data class User(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "vigiaId") var vigiaId: Int?,
    @ColumnInfo(name = "last_login") var last_login: String?,
    @ColumnInfo(name = "lastname") var lastname: String?,
    @ColumnInfo(name = "mail") var mail: String?,
    @ColumnInfo(name = "name") var name: String?,
    @ColumnInfo(name = "phone") var phone: String?,
    @ColumnInfo(name = "source") var source: String?
)
