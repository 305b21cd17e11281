/*
 * Stand-in for the PDF renderer SDK (not served): shows one property inspector at a time in a
 * container view and tells its lifecycle listeners.
 */
package com.pspdfkit.ui.inspector;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class PropertyInspectorCoordinatorLayoutController {

    public interface PropertyInspectorLifecycleListener {
        void onPreparePropertyInspector(PropertyInspector propertyInspector);

        void onDisplayPropertyInspector(PropertyInspector propertyInspector);

        void onRemovePropertyInspector(PropertyInspector propertyInspector);
    }

    private final ViewGroup container;
    private final List<PropertyInspectorLifecycleListener> listeners = new ArrayList<>();
    private PropertyInspector shownInspector;

    public PropertyInspectorCoordinatorLayoutController(ViewGroup container) {
        this.container = container;
    }

    public void registerPropertyInspectorLifecycleListener(PropertyInspectorLifecycleListener listener) {
        listeners.add(listener);
    }

    public boolean isInspectorVisible(PropertyInspector inspector) {
        return inspector != null && inspector == shownInspector;
    }

    /**
     * The animated flag is ignored in this stub, which adds the inspector at once; the library's
     * controller can animate it in.
     */
    public void showInspector(PropertyInspector inspector, boolean animated) {
        hideInspector(false);
        for (PropertyInspectorLifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onPreparePropertyInspector(inspector);
        }
        container.addView(inspector);
        shownInspector = inspector;
        for (PropertyInspectorLifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onDisplayPropertyInspector(inspector);
        }
    }

    public void hideInspector(boolean animated) {
        if (shownInspector == null) {
            return;
        }
        PropertyInspector inspector = shownInspector;
        container.removeView(inspector);
        shownInspector = null;
        for (PropertyInspectorLifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onRemovePropertyInspector(inspector);
        }
    }
}
