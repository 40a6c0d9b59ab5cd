/*
 * Immutable spinner entry that holds a name, a photoset id and a category id. Equality requires
 * exactly this class and equal values for all three fields, compared in the order name, id,
 * category. hashCode passes the same values to RecordHash, and toString returns the name that the
 * spinner displays.
 */
package com.pa.weatherapps.inspire;

import com.android.tools.r8.RecordTag;

import java.io.Serializable;
import java.util.Arrays;

public final class InspirePhotoset extends RecordTag implements Serializable {

    private final String photosetId;
    private final String name;
    private final int categoryId;

    /**
     * The arguments come name first, then photoset id, which differs from the field order.
     */
    public InspirePhotoset(String name, String photosetId, int categoryId) {
        this.name = name;
        this.photosetId = photosetId;
        this.categoryId = categoryId;
    }

    private boolean sameRecord(Object o) {
        if (o == null) {
            return false;
        }

        Class clazz = o.getClass();

        if (InspirePhotoset.class != clazz) {
            return false;
        }

        Object[] u = fieldValues();
        Object[] v = ((InspirePhotoset) o).fieldValues();

        return Arrays.equals(u, v);
    }

    private Object[] fieldValues() {
        return new Object[]{name, photosetId, categoryId};
    }

    public String getName() {
        return name;
    }

    public String getPhotosetId() {
        return photosetId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public final boolean equals(Object o) {
        return sameRecord(o);
    }

    @Override
    public final int hashCode() {
        return RecordHash.combineHash(InspirePhotoset.class, fieldValues());
    }

    @Override
    public String toString() {
        return getName();
    }
}
