/*
 * Pairs a ResolveInfo with a mutable float weight. Ordering, equality and hashing all depend on
 * the weight alone, so sorting puts heavier entries first and two entries with equal weights count
 * as equal.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {
    final ActivityChooserModel resolver;
    public final ResolveInfo resolveInfo;
    /**
     * Because equals and hashCode read this field, changing it while the object is held in a
     * hash-based collection leaves it stored under its old hash.
     */
    public float weight;

    public WeightedResolveInfo(ActivityChooserModel paramActivityChooserModel, ResolveInfo paramResolveInfo) {
	this.resolver = paramActivityChooserModel;
	this.resolveInfo = paramResolveInfo;
    }

    /**
     * Subtracting this weight's raw float bits from the other's gives descending order for
     * non-negative weights. For example, 2.0 (0x40000000) against 1.0 (0x3F800000) gives a
     * negative result, so 2.0 sorts first.
     */
    public final int compareTo(Object paramObject) {
	return Float.floatToIntBits(((WeightedResolveInfo) paramObject).weight) - Float.floatToIntBits(this.weight);
    }

    public final boolean equals(Object paramObject) {
	if (this == paramObject) {
	    return true;
	}
	if (paramObject == null) {
	    return false;
	}
	if (getClass() != paramObject.getClass()) {
	    return false;
	}
	WeightedResolveInfo other = (WeightedResolveInfo) paramObject;
	return Float.floatToIntBits(this.weight) == Float.floatToIntBits(other.weight);
    }

    /**
     * Agrees with equals, since both use only the bit pattern of weight; resolveInfo plays no
     * part.
     */
    public final int hashCode() {
	return Float.floatToIntBits(this.weight) + 31;
    }

    public final String toString() {
	StringBuilder localStringBuilder = new StringBuilder();
	localStringBuilder.append("[");
	localStringBuilder.append("resolveInfo:").append(this.resolveInfo.toString());
	// BigDecimal prints the float's exact binary value, so 0.1f appears as
	// 0.100000001490116119384765625.
	localStringBuilder.append("; weight:").append(new BigDecimal(this.weight));
	localStringBuilder.append("]");
	return localStringBuilder.toString();
    }
}
