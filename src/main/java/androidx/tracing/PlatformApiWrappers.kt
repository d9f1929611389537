/*
 * Wraps constructors, getters and setters of platform accessibility, FloatProperty and EditorInfo
 * classes in plain functions. Their arguments are nullable, and most of the functions force them
 * non-null with !! before calling the platform, so a null argument throws NullPointerException
 * instead of reaching the platform code. The functions share no state and can be called in any
 * order. The two doNothing functions return Unit and have no effect.
 */
package androidx.tracing

import android.graphics.Region
import android.util.FloatProperty
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.EditorInfo

object PlatformApiWrappers {
    fun newCollectionItemInfoBuilder(): AccessibilityNodeInfo.CollectionItemInfo.Builder =
        AccessibilityNodeInfo.CollectionItemInfo.Builder()

    /**
     * Both positions are forced non-null left to right, so a null start throws before end is
     * checked.
     */
    fun newSelection(
        start: AccessibilityNodeInfo.SelectionPosition?,
        end: AccessibilityNodeInfo.SelectionPosition?,
    ): AccessibilityNodeInfo.Selection = AccessibilityNodeInfo.Selection(start!!, end!!)

    fun newSelectionPosition(view: View?, pos: Int): AccessibilityNodeInfo.SelectionPosition =
        AccessibilityNodeInfo.SelectionPosition(view!!, pos)

    fun newSelectionPositionWithOffset(view: View?, layoutPos: Int, offset: Int): AccessibilityNodeInfo.SelectionPosition =
        AccessibilityNodeInfo.SelectionPosition(view!!, layoutPos, offset)

    fun newSelectionPositionForNode(info: AccessibilityNodeInfo?, offset: Int): AccessibilityNodeInfo.SelectionPosition =
        AccessibilityNodeInfo.SelectionPosition(info!!, offset)

    fun newTouchDelegateInfo(targetMap: Map<Region, Long>?):
            AccessibilityNodeInfo.TouchDelegateInfo = AccessibilityNodeInfo.TouchDelegateInfo(targetMap!!)

    /**
     * The platform get returns a Float, which is boxed here because the declared return type is
     * Any?.
     */
    fun getFloatPropertyValue(`object`: FloatProperty<Any?>?, o: Any?): Any? =
        `object`!!.get(o)

    fun getFloatPropertyName(`object`: FloatProperty<Any?>?): String? =
        `object`!!.name

    fun doNothing(): Unit = Unit

    /**
     * setValue is the primitive float setter, so v is passed without boxing.
     */
    fun setFloatPropertyValue(
        `object`: FloatProperty<Any?>?,
        o: Any?,
        v: Float,
    ): Unit = `object`!!.setValue(o, v)

    /**
     * Only info is forced non-null; a null types array is assigned to contentMimeTypes as it is.
     */
    fun setContentMimeTypes(info: EditorInfo?, types: Array<String?>?): Unit {
        info!!.contentMimeTypes = types
    }

    fun doNothingInternal(): Unit = Unit
}
