/*
 * Holds a scanner's found items and their summed size; subclasses name their kind through getType.
 */
package com.ss.android.download.api.clean;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描器基类：收集扫描到的清理项及其总大小
 */
public abstract class CleanScanner {

    List<CleanItem> items = new ArrayList<>();

    long totalSize;

    public abstract String getType();
}
