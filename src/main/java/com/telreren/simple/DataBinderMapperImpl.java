/*
 * Maps layout resource ids to the generated binding classes for activity_tweak and
 * injection_header_dialog. It also converts between BR ids, property names and layout tags. A
 * resource id becomes a local code through INTERNAL_LAYOUT_ID_LOOKUP, and then the root view tag
 * chooses the binding class. Ids that are not handled here return null, and collectDependencies
 * adds the base adapters mapper.
 */
package com.telreren.simple;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.telreren.simple.databinding.ActivityTweakBindingImpl;
import com.telreren.simple.databinding.InjectionHeaderDialogBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYTWEAK = 1;

  private static final int LAYOUT_INJECTIONHEADERDIALOG = 2;

  /**
   * SparseIntArray.get returns 0 for a missing key, and the local codes start at 1, so a result of
   * 0 means the layout is not handled here.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.telreren.simple.R.layout.activity_tweak, LAYOUT_ACTIVITYTWEAK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.telreren.simple.R.layout.injection_header_dialog, LAYOUT_INJECTIONHEADERDIALOG);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag must read "layout/<name>_0". A root with no tag, or with a different tag, throws
      // instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYTWEAK: {
          if ("layout/activity_tweak_0".equals(tag)) {
            return new ActivityTweakBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tweak is invalid. Received: " + tag);
        }
        case  LAYOUT_INJECTIONHEADERDIALOG: {
          if ("layout/injection_header_dialog_0".equals(tag)) {
            return new InjectionHeaderDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for injection_header_dialog is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * The initial capacity of 20 holds exactly the twenty BR ids.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(20);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "editableHeader");
      sKeys.put(2, "enableXOnlineHost");
      sKeys.put(3, "extraHeaders");
      sKeys.put(4, "host");
      sKeys.put(5, "injectionHeader");
      sKeys.put(6, "injectionHost");
      sKeys.put(7, "injectionLine");
      sKeys.put(8, "injectionMethod");
      sKeys.put(9, "injectionMode");
      sKeys.put(10, "injectionUrl");
      sKeys.put(11, "name");
      sKeys.put(12, "payload");
      sKeys.put(13, "portString");
      sKeys.put(14, "proxyEnabled");
      sKeys.put(15, "proxyServer");
      sKeys.put(16, "queries");
      sKeys.put(17, "sniHost");
      sKeys.put(18, "type");
      sKeys.put(19, "urlType");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/activity_tweak_0", com.telreren.simple.R.layout.activity_tweak);
      sKeys.put("layout/injection_header_dialog_0", com.telreren.simple.R.layout.injection_header_dialog);
    }
  }
}
