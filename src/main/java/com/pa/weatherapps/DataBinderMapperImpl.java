/*
 * Maps data-binding layouts to their binding classes. getLayoutId turns a view's tag string into a
 * layout resource id. getDataBinder takes such an id, converts it to a small internal constant
 * through a lookup table, and picks the binding class by checking the root view's tag, so the tag
 * must match one of the known layout variants. A separate table maps binding ids to names, and one
 * dependency mapper from the AndroidX base adapters is reported.
 */
package com.pa.weatherapps;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.res.LayoutRes;

import app.databinding.ButtonPanelBindingImpl;
import app.databinding.CardBindingImpl;
import app.databinding.FormBindingImpl;
import app.databinding.FormAltBindingImpl;
import app.databinding.ItemBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The internal constants start at 1 because the lookup returns 0 for unknown ids, so 0 means the
   * layout is not handled here.
   */
  private static final int LAYOUT_ACTIVITYBACKUP = 1;

  private static final int LAYOUT_ACTIVITYEXPORTDATATOGDRIVE = 2;

  private static final int LAYOUT_ACTIVITYMILEAGEFORM = 3;

  private static final int LAYOUT_FRAGMENTCURRENTWEATHER = 4;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutRes.activity_backup, LAYOUT_ACTIVITYBACKUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutRes.activity_export_data_to_gdrive, LAYOUT_ACTIVITYEXPORTDATATOGDRIVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutRes.activity_mileage_form, LAYOUT_ACTIVITYMILEAGEFORM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutRes.fragment_current_weather, LAYOUT_FRAGMENTCURRENTWEATHER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Unknown layout ids come back as 0, fail the check below and fall through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYBACKUP: {
          if ("layout/activity_backup_0".equals(tag)) {
            return new ButtonPanelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_backup is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEXPORTDATATOGDRIVE: {
          if ("layout/activity_export_data_to_gdrive_0".equals(tag)) {
            return new CardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_export_data_to_gdrive is invalid. Received: " + tag);
        }
        // This layout has two tagged variants. The tag "layout-land/activity_mileage_form_0"
        // yields FormAltBindingImpl, the "layout/activity_mileage_form_0" tag yields
        // FormBindingImpl, and any other tag throws.
        case  LAYOUT_ACTIVITYMILEAGEFORM: {
          if ("layout-land/activity_mileage_form_0".equals(tag)) {
            return new FormAltBindingImpl(component, view);
          }
          if ("layout/activity_mileage_form_0".equals(tag)) {
            return new FormBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_mileage_form is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCURRENTWEATHER: {
          if ("layout/fragment_current_weather_0".equals(tag)) {
            return new ItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_current_weather is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
    // A null or empty array returns null before any lookup; otherwise only the first view's tag is
    // checked for presence.
    if(view == null || view.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and any tag not in the table both give 0. For example,
    // "layout-land/activity_mileage_form_0" returns the same resource id as the portrait tag, and
    // getDataBinder then tells the two apart by tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray returns null for ids that are not stored; only id 0 maps to "_all".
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
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Both variant tags of the mileage form layout map to the same resource id, so five keys map
     * to four ids.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/activity_backup_0", LayoutRes.activity_backup);
      sKeys.put("layout/activity_export_data_to_gdrive_0", LayoutRes.activity_export_data_to_gdrive);
      sKeys.put("layout-land/activity_mileage_form_0", LayoutRes.activity_mileage_form);
      sKeys.put("layout/activity_mileage_form_0", LayoutRes.activity_mileage_form);
      sKeys.put("layout/fragment_current_weather_0", LayoutRes.fragment_current_weather);
    }
  }
}
