// Stand-in for QMUI arch's RecordIdClassMap (com.qmuiteam:arch is not served by any registry).
package com.qmuiteam.qmui.arch.record;

/** Maps recorded page classes to stable ids and back. */
public interface RecordIdClassMap {
    Class<?> getRecordClassById(int id);

    int getIdByRecordClass(Class<?> recordClass);
}
