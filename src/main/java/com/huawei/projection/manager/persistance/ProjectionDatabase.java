/*
 * Abstract Room database base that can also be closed as an AutoCloseable.
 */
package com.huawei.projection.manager.persistance;

import androidx.room.RoomDatabase;

public abstract class ProjectionDatabase extends RoomDatabase implements AutoCloseable {

}
