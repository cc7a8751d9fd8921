package com.huawei.screenperception.scene;

import android.content.ComponentName;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.Future;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * The caller decides how a request is scheduled, and submitRequest passes the supplier's own fetch
 * function to it. The optional data and the foreground package default to empty.
 */
public interface DataSupplier {
    /**
     * 获取数据接口
     *
     * @return 返回数据列表
     */
    List<RawData> fetchRawData(ComponentName componentName, Command command);

    /**
     * 提交异步任务
     */
    Future<List<RawData>> submitRequest(Function<BiFunction<ComponentName, Command, List<RawData>>, Future<List<RawData>>> function);

    int executeCommand(ComponentName componentName, Command command);

    default Optional<IntegrateData> getIntegrateData() {
        return Optional.empty();
    }

    default Optional<String> getForegroundPackage() {
        return Optional.empty();
    }
}
