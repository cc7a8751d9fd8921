package com.huawei.projection.manager.persistance;

import androidx.room.h;

/**
 * Implements AutoCloseable so instances fit try-with-resources.
 */
public abstract class ProjectionDatabase extends h implements AutoCloseable {

}
