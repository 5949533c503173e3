/*
 * Room queries over the User table. Each method blocks and returns plain values, so Room by
 * default rejects calls made on the main thread.
 */
package com.norsano.starperu.starperuapp.models

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface UserDao {
    @Query("SELECT * FROM User")
    fun getAll(): List<User>

    @Query("SELECT * FROM User ORDER BY vigiaId DESC")
    fun getAllOrderedDescById(): List<User>

    @Query("SELECT * FROM User WHERE vigiaId IN (:userIds)")
    fun loadAllByIds(userIds: IntArray): List<User>

    /**
     * name and lastname are LIKE patterns; without % or _ they match whole values only.
     */
    @Query("SELECT * FROM User WHERE name LIKE :name AND lastname LIKE :lastname LIMIT 1")
    fun findByName(name: String, lastname: String): User

    @Query("SELECT * FROM User WHERE vigiaId = :vigiaId LIMIT 1")
    fun findByVigiaId(vigiaId: Int): User
    @Insert
    fun insertAll(vararg users: User)

    @Delete
    fun delete(user: User)
}
