/*
 * Maps the single data-binding layout, activity_get_provisioning_mode, to SettingsBindingImpl
 * after checking the root view's tag, and lists the base adapters mapper as its one dependency.
 */
package com.syneren.android.mdm;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mdm.databinding.SettingsBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Maps layout resource ids to internal ids; there is one entry, id 1. SparseIntArray.get
     * returns 0 for an unknown key, which both lookups treat as not handled.
     */
    private static final SparseIntArray layoutIdMap = new SparseIntArray(1);

    static {
        layoutIdMap.put(R.layout.activity_get_provisioning_mode, 1);
    }

    @Override
    public List collectDependencies() {
        List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
                                  int layoutId) {
        // An unmapped layoutId gives 0 here, so the method skips the tag check and returns null.
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    // The tag must equal this exact string, and any other tag throws rather than
                    // returning null.
                    if ("layout/activity_get_provisioning_mode_0".equals(tag)) {
                        return new SettingsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_get_provisioning_mode is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view,
                                  int layoutId) {
        if(view == null || view.length == 0) {
            return null;
        }
        // Even for the mapped layout, this overload builds no binding. It only checks the first
        // view's tag and then returns null.
        if(layoutIdMap.get(layoutId) > 0) {
            if(view[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
