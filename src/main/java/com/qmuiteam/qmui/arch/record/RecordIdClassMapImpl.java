/*
 * Keeps a two-way lookup between record classes and fixed integer ids, filled once in the
 * constructor, so each class maps to an id and back.
 */
package com.qmuiteam.qmui.arch.record;

import com.baidu.aip.face.door.gfpay.GfFragmentActivityFactory;

import java.util.HashMap;
import java.util.Map;

public class RecordIdClassMapImpl implements RecordIdClassMap {

    private Map<Class, Integer> mClassToIdMap = new HashMap<>();
    private Map<Integer, Class> mIdToClassMap = new HashMap<>();

    /**
     * Each id goes into both maps so the lookups stay inverse; a new entry needs both puts.
     */
    public RecordIdClassMapImpl() {
        mClassToIdMap.put(GfFragmentActivityFactory.class, -600300916);
        mIdToClassMap.put(-600300916, GfFragmentActivityFactory.class);
    }

    @Override
    public Class<?> getRecordClassById(int id) {
        // An id with no entry yields null.
        return mIdToClassMap.get(id);
    }

    @Override
    public int getIdByRecordClass(Class<?> recordClass) {
        // The Integer is unboxed, so a class with no entry throws NullPointerException.
        return mClassToIdMap.get(recordClass);
    }

}
