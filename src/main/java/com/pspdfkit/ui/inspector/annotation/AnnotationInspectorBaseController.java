/*
 * Shows, hides and toggles one property inspector through a coordinator layout controller, and
 * carries its visibility and view state across instance-state saves. The constructor registers
 * this object as a lifecycle listener, so removing the inspector drops any pending restore state.
 * onSaveInstanceState writes a bundle keyed per subclass, and onRestoreInstanceState reads it back
 * and calls onRestoreState. That state is applied only while isBoundToAnnotationController returns
 * true; otherwise it stays pending until a later onRestoreState call or removal.
 */
package com.pspdfkit.ui.inspector.annotation;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.pspdfkit.ui.inspector.PropertyInspector;
import com.pspdfkit.ui.inspector.PropertyInspectorCoordinatorLayoutController;
import com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController;

abstract class AnnotationInspectorBaseController
    implements PropertyInspectorCoordinatorLayoutController.PropertyInspectorLifecycleListener,
               AnnotationInspectorController {

  /**
   * The concrete class name is appended to this key, so several subclasses can save into one
   * bundle without overwriting each other.
   */
  private static final String STATE_CONTROLLER_SAVED_STATE = "PSPDFKit.AnnotationInspector.SavedState";
  private static final String STATE_INSPECTOR_IS_VISIBLE = "PSPDFKit.AnnotationInspector.IsVisible";
  private static final String STATE_INSPECTOR_VIEW_STATE = "PSPDFKit.AnnotationInspector.PropertyInspectorViewState";

  private final PropertyInspector propertyInspector;
  private final PropertyInspectorCoordinatorLayoutController coordinatorController;
  /**
   * Pending restored state, held from onRestoreInstanceState until onRestoreState applies it or
   * the inspector is removed.
   */
  private Bundle savedInstanceState;

  public AnnotationInspectorBaseController(@NonNull Context context,
                                           @NonNull PropertyInspectorCoordinatorLayoutController coordinatorLayoutController) {
    this.coordinatorController = coordinatorLayoutController;
    this.coordinatorController.registerPropertyInspectorLifecycleListener(this);
    this.propertyInspector = new PropertyInspector(context);
    // The view's own automatic state saving is turned off; its state is saved explicitly under
    // STATE_INSPECTOR_VIEW_STATE instead.
    this.propertyInspector.setSaveEnabled(false);
    this.propertyInspector.setSaveFromParentEnabled(false);
  }

  @Override
  public void showAnnotationInspector(boolean animated) {
    if (!coordinatorController.isInspectorVisible(propertyInspector)) {
      coordinatorController.showInspector(propertyInspector, animated);
    }
  }

  @Override
  public void hideAnnotationInspector(boolean animated) {
    if (coordinatorController.isInspectorVisible(propertyInspector)) {
      // hideInspector takes no inspector, so the guard limits hiding to when this controller's
      // inspector is the visible one.
      coordinatorController.hideInspector(animated);
    }
  }

  @Override
  public void toggleAnnotationInspector(boolean animated) {
    if (coordinatorController.isInspectorVisible(propertyInspector)) {
      hideAnnotationInspector(animated);
    } else {
      showAnnotationInspector(animated);
    }
  }

  protected void cancel() {
    hideAnnotationInspector(true);
  }

  @Override
  public boolean isAnnotationInspectorVisible() {
    return this.coordinatorController.isInspectorVisible(propertyInspector);
  }

  @Override
  public void onPreparePropertyInspector(@NonNull PropertyInspector propertyInspector) {
  }

  @Override
  public void onDisplayPropertyInspector(@NonNull PropertyInspector propertyInspector) {
  }

  @Override
  public void onRemovePropertyInspector(@NonNull PropertyInspector propertyInspector) {
    // Drops pending restore state so it is not applied after the inspector is gone.
    savedInstanceState = null;
  }

  
  /**
   * Returning false makes onRestoreState a no-op, so subclasses must override this for restoring
   * to happen.
   */
  protected boolean isBoundToAnnotationController() {
    return false;
  }

  protected PropertyInspector getPropertyInspector() {
    return propertyInspector;
  }

  /**
   * Saves the state of this controller into the given bundle, keyed by the concrete class name.
   */
  public void onSaveInstanceState(Bundle buffer) {
    Bundle savedState = new Bundle();
    savedState.putBoolean(STATE_INSPECTOR_IS_VISIBLE, isAnnotationInspectorVisible());
    // View state is stored only when visible, because onRestoreState reads it only when the
    // visible flag is true.
    if (isAnnotationInspectorVisible()) {
      // Save property inspector as this may be restored.
      savedState.putParcelable(STATE_INSPECTOR_VIEW_STATE, propertyInspector.onSaveInstanceState());
    }
    buffer.putParcelable(STATE_CONTROLLER_SAVED_STATE + getClass().getName(), savedState);
  }

  public void onRestoreInstanceState(Bundle state) {
    // Yields null when nothing was saved for this class, and onRestoreState then does nothing.
    savedInstanceState = (Bundle) state.getParcelable(STATE_CONTROLLER_SAVED_STATE + getClass().getName());
    onRestoreState();
  }

  protected void onRestoreState() {
    // While unbound, the bundle is kept so a later call can still restore it.
    if (savedInstanceState != null && isBoundToAnnotationController()) {
      final boolean wasVisible = savedInstanceState.getBoolean(STATE_INSPECTOR_IS_VISIBLE, false);
      // The inspector is shown again without animation.
      if (wasVisible) {
        showAnnotationInspector(false);
        Parcelable propertyInspectorSavedState = savedInstanceState.getParcelable(STATE_INSPECTOR_VIEW_STATE);
        if (propertyInspectorSavedState != null) {
          propertyInspector.onRestoreInstanceState(propertyInspectorSavedState);
        }
      }
      // Cleared after applying, so saved state is restored at most once.
      savedInstanceState = null;
    }
  }
}
