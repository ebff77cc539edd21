/*
 * Four-argument callback that stores a value into one property of the held fragment; kind picks
 * which property. Each case casts the arguments, requires a non-null property key and stores the
 * fourth argument. The third argument is cast and null-checked, but its value is never used. Kinds
 * 0 and 6 store Integer sizes, 1 to 5 store Boolean flags, and any other kind stores Insets as the
 * safe layout insets. Every case returns Unit.INSTANCE.
 */
package com.taltato.gallery.fragment;

import android.graphics.Insets;

import com.taltato.gallery.activity.BaseActivity;

import app.protobuf.Preconditions;
import app.property.ChainedPropertyRef;
import app.core.AudioSettingsHolder;
import kotlin.jvm.functions.Function4;
import app.property.PropertyKey;
import kotlin.Unit;

public final class FragmentValueSetter implements Function4 {
    public final Fragment fragment;
    /**
     * Chooses the switch case in invoke; any value outside 0 to 6 falls to the Insets case.
     */
    public final int kind;

    public FragmentValueSetter(Fragment fragment, int i9) {
        this.kind = i9;
        this.fragment = fragment;
    }

    /**
     * The casts are the type checks: an argument of the wrong type throws ClassCastException
     * before anything is stored, so the property is left unchanged.
     */
    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        Unit unit = Unit.INSTANCE;
        Fragment fragment = this.fragment;
        switch (this.kind) {
            case 0:
                // The first argument is only cast and then ignored; a non-BaseActivity value still
                // throws.
                BaseActivity baseActivity = (BaseActivity) obj;
                PropertyKey propertyKey = (PropertyKey) obj2;
                ((Integer) obj3).getClass();
                Integer intValue = (Integer) obj4;
                // getClass() on a null Integer throws NullPointerException, so a null value never
                // reaches putPropertyValue.
                intValue.getClass();
                ChainedPropertyRef chainedPropertyRef = Fragment.recycledViewPool;
                Preconditions.checkNotNull(propertyKey, "<unused var>");
                fragment.putPropertyValue(Fragment.statusBarSizeProperty, intValue);
                return unit;
            case 1:
                // Only this case takes an AudioSettingsHolder as its first argument instead of a
                // BaseActivity.
                AudioSettingsHolder audioSettingsHolder = (AudioSettingsHolder) obj;
                PropertyKey propertyKey2 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                Boolean booleanValue = (Boolean) obj4;
                booleanValue.getClass();
                ChainedPropertyRef chainedPropertyRef2 = Fragment.recycledViewPool;
                Preconditions.checkNotNull(propertyKey2, "<unused var>");
                fragment.putPropertyValue(Fragment.deviceLockedProperty, booleanValue);
                return unit;
            // Cases 2 to 5 follow case 1, each writing its Boolean to a different navigation-bar
            // or status-bar property.
            case 2:
                BaseActivity baseActivity2 = (BaseActivity) obj;
                PropertyKey propertyKey3 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                Boolean booleanValue2 = (Boolean) obj4;
                booleanValue2.getClass();
                ChainedPropertyRef chainedPropertyRef3 = Fragment.recycledViewPool;
                Preconditions.checkNotNull(propertyKey3, "<unused var>");
                fragment.putPropertyValue(Fragment.fullSizeNavigationBarProperty, booleanValue2);
                return unit;
            case 3:
                BaseActivity baseActivity3 = (BaseActivity) obj;
                PropertyKey propertyKey4 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                Boolean booleanValue3 = (Boolean) obj4;
                booleanValue3.getClass();
                ChainedPropertyRef chainedPropertyRef4 = Fragment.recycledViewPool;
                Preconditions.checkNotNull(propertyKey4, "<unused var>");
                fragment.putPropertyValue(Fragment.horizontalNavigationBarProperty, booleanValue3);
                return unit;
            case 4:
                BaseActivity baseActivity4 = (BaseActivity) obj;
                PropertyKey propertyKey5 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                Boolean booleanValue4 = (Boolean) obj4;
                booleanValue4.getClass();
                ChainedPropertyRef chainedPropertyRef5 = Fragment.recycledViewPool;
                Preconditions.checkNotNull(propertyKey5, "<unused var>");
                fragment.putPropertyValue(Fragment.navigationBarVisibleProperty, booleanValue4);
                return unit;
            case 5:
                BaseActivity baseActivity5 = (BaseActivity) obj;
                PropertyKey propertyKey6 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                Boolean booleanValue5 = (Boolean) obj4;
                booleanValue5.getClass();
                ChainedPropertyRef chainedPropertyRef6 = Fragment.recycledViewPool;
                Preconditions.checkNotNull(propertyKey6, "<unused var>");
                fragment.putPropertyValue(Fragment.statusBarVisibleProperty, booleanValue5);
                return unit;
            // Same as case 0, but the Integer goes to the navigation bar size property.
            case 6:
                BaseActivity baseActivity6 = (BaseActivity) obj;
                PropertyKey propertyKey7 = (PropertyKey) obj2;
                ((Integer) obj3).getClass();
                Integer intValue2 = (Integer) obj4;
                intValue2.getClass();
                ChainedPropertyRef chainedPropertyRef7 = Fragment.recycledViewPool;
                Preconditions.checkNotNull(propertyKey7, "<unused var>");
                fragment.putPropertyValue(Fragment.navigationBarSizeProperty, intValue2);
                return unit;
            // Both Insets arguments must be non-null, but only the fourth is stored; for example,
            // a call with (activity, key, a, b) stores b.
            default:
                BaseActivity baseActivity7 = (BaseActivity) obj;
                PropertyKey propertyKey8 = (PropertyKey) obj2;
                Insets insets = (Insets) obj3;
                Insets insets2 = (Insets) obj4;
                ChainedPropertyRef chainedPropertyRef8 = Fragment.recycledViewPool;
                Preconditions.checkNotNull(propertyKey8, "<unused var>");
                Preconditions.checkNotNull(insets, "<unused var>");
                Preconditions.checkNotNull(insets2, "insets");
                fragment.putPropertyValue(Fragment.safeLayoutInsetsProperty, insets2);
                return unit;
        }
    }
}
