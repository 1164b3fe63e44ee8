/*
 * Immutable value pairing an activity ComponentName with a last-use time and a use weight; equals
 * and hashCode compare all three fields, so instances can serve as map keys or set members.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * Represents activity, last use time and use weight.
 * <p/>
 * The value is immutable.
 */
public final class ActivityTimeWeight {
    public final ComponentName component;
    public final long time;
    public final float weight;

    public ActivityTimeWeight(ComponentName component, long recency, float weight) {
        this.component = component;
        this.time = recency;
        this.weight = weight;
    }

    /**
     * unflattenFromString yields null for a string not in package/class form, so component may be
     * null; equals and hashCode handle that case explicitly.
     */
    public ActivityTimeWeight(String component, long recency, float weight) {
        this(ComponentName.unflattenFromString(component), recency, weight);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null) return false;
        if (getClass() != object.getClass()) return false;

        ActivityTimeWeight other = (ActivityTimeWeight) object;
        if (this.component == null) {
            if (other.component != null) return false;
        } else if (!this.component.equals(other.component)) return false;

        // Comparing weight by floatToIntBits makes NaN equal NaN and 0.0f differ from -0.0f, which
        // keeps equals consistent with hashCode.
        return this.time == other.time
            && Float.floatToIntBits(this.weight) == Float.floatToIntBits(other.weight);
    }

    @Override
    public int hashCode() {
        // Example: null component, time 0 and weight 0.0f give ((0 + 31) * 31 + 0) * 31 + 0 =
        // 29791.
        return (((component == null ? 0 :
            component.hashCode()) + 31) * 31
            + (int) (time ^ (time >>> 32))) * 31
            + Float.floatToIntBits(weight);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("; activity:").append(component);
        builder.append("; time:").append(time);
        // BigDecimal prints the float's exact binary value, so 0.1f appears as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(weight));
        builder.append("]");
        return builder.toString();
    }
}
