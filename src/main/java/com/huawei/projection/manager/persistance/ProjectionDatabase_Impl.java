/*
 * Concrete subclass of ProjectionDatabase whose overrides build objects from the androidx.room
 * package, one naming the tbl_device_connection_record table.
 */
package com.huawei.projection.manager.persistance;

import androidx.room.b_2;
import androidx.room.f;
import androidx.room.i;

import b.o.a.c_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class ProjectionDatabase_Impl extends ProjectionDatabase {

    @Override
    protected c_2 h(b_2 configuration) {
        new i(new i.a(1) {
        }, "eb9912ed336b8ed50d51f875698794b3", "f91995bdf53bcfe4a02a67e1dd9e4768");
        throw null;
    }

    @Override
    protected f f() {
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        return new f(this, hashMap, hashMap2, "tbl_device_connection_record");
    }

    @Override
    public Set<Class<? extends Object>> p() {
        // A new empty set is created on each call, so callers never share or change a stored set.
        return new HashSet();
    }
}
