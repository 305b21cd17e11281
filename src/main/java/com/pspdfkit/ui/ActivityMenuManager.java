/*
 * Builds the document viewer's options menu and turns item selections into calls on an
 * ActivityMenuListener. onPrepareOptionsMenu clears the menu and re-adds items according to the
 * activity configuration and the current document, storing the added items in fields.
 * updateMenuIcons later reads those fields to tint icons and swap in an activated icon for the
 * view that is open. Icons are loaded once in the constructor and shared by every rebuild, so
 * their alpha and color filter change in place. hideMenu and showMenu flip a flag and invalidate
 * the menu so that the next prepare call builds an empty or a full menu.
 */
package com.pspdfkit.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatDrawableManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.pspdfkit.R;
import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.configuration.theming.ActionBarIconsThemeConfiguration;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.FrameworkServices;
import com.pspdfkit.framework.LocalizationUtils;

public class ActivityMenuManager {

    /**
     * Communication interface from the menu manager to the calling activity.
     */
    public interface ActivityMenuListener {
        /**
         * Toggles the given view.
         */
        public void toggleView(final PSPDFViews.Type view);

        /**
         * Toggles the given view after the given delay.
         */
        public void toggleView(final PSPDFViews.Type view, final long delay);

        /**
         * Enters annotation creation mode.
         */
        public void enterAnnotationCreationMode();
        /**
         * Share, open and print are triggered from entries inside the share submenu.
         */
        public void performShareAction();
				public void performOpenAction();
        public void performPrintAction();
    }

    /**
     * Resource ids that serve as the menu item ids and are matched against in
     * onOptionsItemSelected.
     */
    public static final int MENU_OPTION_THUMBNAIL_GRID = R.id.pspdf__menu_option_thumbnail_grid;
    public static final int MENU_OPTION_SEARCH = R.id.pspdf__menu_option_search;
    public static final int MENU_OPTION_OUTLINE = R.id.pspdf__menu_option_outline;
    public static final int MENU_OPTION_EDIT_ANNOTATIONS = R.id.pspdf__menu_option_edit_annotations;
		/**
		 * Id of the submenu itself; onOptionsItemSelected has no branch for it, so selecting it
		 * returns false.
		 */
		public static final int MENU_OPTION_SHARE_MENU = R.id.pspdf__menu_option_share_menu;
    public static final int MENU_OPTION_SHARE = R.id.pspdf__menu_option_share;
		public static final int MENU_OPTION_OPEN = R.id.pspdf__menu_option_open;
    public static final int MENU_OPTION_PRINT = R.id.pspdf__menu_option_print;

    /**
     * Assigned only when onPrepareOptionsMenu adds the matching item; updateMenuIcons skips any
     * that are null.
     */
    private MenuItem miThumbnailGrid;
    private MenuItem miSearch;
    private MenuItem miOutline;
    private MenuItem miEditAnnotations;
    private SubMenu miShare;

    private ActionBarIconsThemeConfiguration abThemeConfig;

    /**
     * Loaded once from the theme configuration and reused across menu rebuilds; any of them may be
     * null, and each use checks for that.
     */
    private final Drawable thumbnailGridIcon;
    private final Drawable thumbnailGridIconActivated;
    private final Drawable outlineIcon;
    private final Drawable outlineIconActivated;
    private final Drawable searchIcon;
    private final Drawable searchIconActivated;
    private final Drawable editAnnotationsIcon;
    private final Drawable shareIcon;

    // Activity specific options.
    private final Activity owner;
    private final ActivityMenuListener listener;
    private final PSPDFActivityConfiguration activityConfiguration;

    /**
     * Read by onPrepareOptionsMenu; when false the cleared menu is left empty.
     */
    private boolean showingMenu = true;

    /**
     * Creates a new ActivityMenuManager for a single PSPDFActivity
     *
     * @param activity The activity this ActivityMenuManager belongs to.
     * @param listener The {@link ActivityMenuListener} handling menu events.
     */
    public ActivityMenuManager(final Activity activity, final ActivityMenuListener listener, final PSPDFActivityConfiguration activityConfiguration) {
        this.owner = activity;
        this.listener = listener;
        this.activityConfiguration = activityConfiguration;

        // Retrieve the ActionBarIconsThemeConfig if set or build a default one.
        this.abThemeConfig = activityConfiguration.getActionBarIconsThemeConfiguration();
        // A configuration without icon theming gets a default one built from the activity.
        this.abThemeConfig = (this.abThemeConfig == null) ? new ActionBarIconsThemeConfiguration.Builder(activity).build() : abThemeConfig;

        // Buffer all used drawables.
        AppCompatDrawableManager drawableManager = AppCompatDrawableManager.get();
        thumbnailGridIcon = drawableManager.getDrawable(activity, abThemeConfig.getThumbnailGridIcon());
        thumbnailGridIconActivated = drawableManager.getDrawable(activity, abThemeConfig.getThumbnailGridIconActivated());

        outlineIcon = drawableManager.getDrawable(activity, abThemeConfig.getOutlineIcon());
        outlineIconActivated = drawableManager.getDrawable(activity, abThemeConfig.getOutlineIconActivated());

        searchIcon = drawableManager.getDrawable(activity, abThemeConfig.getSearchIcon());
        searchIconActivated = drawableManager.getDrawable(activity, abThemeConfig.getSearchIconActivated());

        editAnnotationsIcon = drawableManager.getDrawable(activity, abThemeConfig.getEditAnnotationsIcon());
        shareIcon = drawableManager.getDrawable(activity, abThemeConfig.getShareIcon());
    }

    /**
     * Has to be called when the activity prepares its options menu.
     *
     * @param menu the menu that is currently being generated.
     */
    public boolean onPrepareOptionsMenu(Menu menu, PSPDFDocument currentDocument) {
        // Becomes true when edit annotations, outline, search or thumbnail grid is added, and
        // false when the menu is hidden or none of these is configured.
        boolean result = false;
        // Clearing first keeps repeated prepare calls from stacking duplicate items.
        menu.clear();

        if (!showingMenu) {
            return result;
        }

        final Resources resources = owner.getResources();
        if (FrameworkServices.getFeatureChecker().isAnnotationEditingAvailable(owner, activityConfiguration.getConfiguration())) {
            miEditAnnotations = menu.add(Menu.NONE, MENU_OPTION_EDIT_ANNOTATIONS, Menu.NONE,
                    resources.getString(R.string.pspdf__annotations));
            // Annotation editing needs a loaded document with the ANNOTATIONS_AND_FORMS
            // permission; a disabled item's icon is drawn at alpha 128, half of the full 255.
            boolean enable = currentDocument != null && currentDocument.hasPermission(DocumentPermission.ANNOTATIONS_AND_FORMS);
            if (editAnnotationsIcon != null) editAnnotationsIcon.setAlpha((enable) ? 255 : 128);
            if (miEditAnnotations != null) {
                miEditAnnotations.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miEditAnnotations.setEnabled(enable);
            }
            result = true;
        }


        // One menu entry covers outline, annotation list and bookmark list, so it is added if any
        // of the three is enabled.
        if (activityConfiguration.isOutlineEnabled() || activityConfiguration.isAnnotationListEnabled() || activityConfiguration.isBookmarkListEnabled()) {
            miOutline = menu.add(Menu.NONE, MENU_OPTION_OUTLINE, Menu.NONE,
                    resources.getString(R.string.pspdf__activity_menu_outline));

            boolean emptyOutline = (currentDocument == null || currentDocument.getInternal().outlineElements.isEmpty());
            // Example: a document with no outline elements but the bookmark list enabled keeps the
            // item enabled; with no document it is disabled and its title switches to the
            // no-outline text.
            boolean enable = (currentDocument != null && (!emptyOutline || activityConfiguration.isAnnotationListEnabled() || activityConfiguration.isBookmarkListEnabled()));
            if (outlineIcon != null) outlineIcon.setAlpha((enable) ? 255 : 128);
            if (miOutline != null) {
                if (!enable) {
                    miOutline.setTitle(R.string.pspdf__activity_menu_no_outline);
                }
                miOutline.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miOutline.setEnabled(enable);
            }
            result = true;
        }

        if (activityConfiguration.isSearchEnabled()) {
            miSearch = menu.add(Menu.NONE, MENU_OPTION_SEARCH, Menu.NONE,
                    resources.getString(R.string.pspdf__activity_menu_search));
            // Search only needs a loaded document.
            if (searchIcon != null) searchIcon.setAlpha((currentDocument != null) ? 255 : 128);
            if (miSearch != null) {
                miSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miSearch.setEnabled(currentDocument != null);
            }
            result = true;
        }

        // The share sub menu alone does not count as a shown menu.
        if (activityConfiguration.isShareEnabled() || activityConfiguration.isPrintingEnabled()) {
            miShare = menu.addSubMenu(Menu.NONE, MENU_OPTION_SHARE_MENU, Menu.NONE, resources.getString(R.string.pspdf__share));
            boolean enable = (currentDocument != null);
            if (shareIcon != null) shareIcon.setAlpha((enable) ? 255 : 128);
            if (miShare != null) {
                if (activityConfiguration.isShareEnabled()) {
                    miShare.add(Menu.NONE, MENU_OPTION_SHARE, Menu.NONE, LocalizationUtils.getString(owner, R.string.pspdf__share));
                    miShare.add(Menu.NONE, MENU_OPTION_OPEN, Menu.NONE, LocalizationUtils.getString(owner, R.string.pspdf__open));
                }

                // Printing is offered only from API level 19, where the Android print framework
                // exists, and is enabled if the document allows either high-quality or normal
                // printing.
                if (activityConfiguration.isPrintingEnabled() && Build.VERSION.SDK_INT >= 19) {
                    MenuItem menuItem = miShare.add(Menu.NONE, MENU_OPTION_PRINT, Menu.NONE, LocalizationUtils.getString(owner, R.string.pspdf__print));
                    if (currentDocument == null) {
                        menuItem.setEnabled(false);
                    } else {
                        menuItem.setEnabled(currentDocument.hasPermission(DocumentPermission.PRINT_HIGH_QUALITY)
                                || currentDocument.hasPermission(DocumentPermission.PRINTING));
                    }
                }

                // The submenu's own item is disabled when there is no document, even though its
                // entries were added.
                miShare.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miShare.getItem().setEnabled(enable);
            }
        }

        // The thumbnail grid, like search, only needs a loaded document.
        if (activityConfiguration.isThumbnailGridEnabled()) {
            miThumbnailGrid = menu.add(Menu.NONE, MENU_OPTION_THUMBNAIL_GRID, Menu.NONE,
                    resources.getString(R.string.pspdf__activity_menu_pagegrid));
            if (thumbnailGridIcon != null) thumbnailGridIcon.setAlpha((currentDocument != null) ? 255 : 128);
            if (miThumbnailGrid != null) {
                miThumbnailGrid.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miThumbnailGrid.setEnabled(currentDocument != null);
            }
            result = true;
        }

        return result;
    }

    /**
     * Handles a selected options menu item.
     *
     * @return True if the event was handled, false otherwise.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Selections that toggle a view return true; selections that start an action or a mode
        // return false.
        final int id = item.getItemId();
        if (id == MENU_OPTION_THUMBNAIL_GRID) {
            listener.toggleView(PSPDFViews.Type.VIEW_THUMBNAIL_GRID);
            return true;
        } else if (id == MENU_OPTION_SEARCH) {
            // Search is toggled after a 300 ms delay when the configured search type is 1,
            // otherwise immediately.
            listener.toggleView(PSPDFViews.Type.VIEW_SEARCH, activityConfiguration.getSearchType() == 1 ? 300 : 0);
            return true;
        } else if (id == MENU_OPTION_OUTLINE) {
            listener.toggleView(PSPDFViews.Type.VIEW_OUTLINE);
            return true;
        } else if (id == MENU_OPTION_EDIT_ANNOTATIONS) {
            // Any open view is closed (VIEW_NONE) before annotation creation mode is entered.
            listener.toggleView(PSPDFViews.Type.VIEW_NONE);
            listener.enterAnnotationCreationMode();
            return false;
        } else if (id == MENU_OPTION_SHARE) {
            listener.performShareAction();
            return false;
				} else if (id == MENU_OPTION_OPEN) {
						listener.performOpenAction();
          	return false;
        } else if (id == MENU_OPTION_PRINT) {
            listener.performPrintAction();
            return false;
        }

        return false;
    }

    /**
     * Updates the activity menu icons depending on {@link PSPDFViews.Type}.
     * The color of the icons can be set using the {@link ActionBarIconsThemeConfiguration}.
     * @param newViewType The new activated {@link PSPDFViews.Type}.
     */
    public void updateMenuIcons(PSPDFViews.Type newViewType) {
        // Both colors come from the theme configuration and are passed to every item update below.
        final int iconColor = abThemeConfig.getIconsColor();
        final int activeIconColor = abThemeConfig.getIconsColorActivated();

        // update the toggling menu items
        updateMenuIconState(miOutline, newViewType == PSPDFViews.Type.VIEW_OUTLINE, iconColor, activeIconColor, outlineIcon, outlineIconActivated);
        updateMenuIconState(miSearch, newViewType == PSPDFViews.Type.VIEW_SEARCH, iconColor, activeIconColor, searchIcon, searchIconActivated);
        updateMenuIconState(miThumbnailGrid, newViewType == PSPDFViews.Type.VIEW_THUMBNAIL_GRID, iconColor, activeIconColor, thumbnailGridIcon, thumbnailGridIconActivated);
        // No activated icon available.
        updateMenuIconState(miEditAnnotations, false, iconColor, activeIconColor, editAnnotationsIcon, null);
        // The share icon sits on the submenu's own item, which only exists after a prepare call
        // has added it.
        updateMenuIconState((miShare != null) ? miShare.getItem() : null, false, iconColor, activeIconColor, shareIcon, null);
    }

    /**
     * Updates {@link MenuItem} drawables depending on if they are currently active or not.
     * @param menuItem The {@link MenuItem} to be changed.
     * @param isActive If the {@link PSPDFViews.Type} is activated.
     * @param color The default color for unactivated icons.
     * @param activatedColor The color for activated icons.
     * @param normalDrawable The default drawable of the item.
     * @param activeDrawable The drawable of an activated state.
     */
    private void updateMenuIconState(MenuItem menuItem, boolean isActive, int color,
                                     int activatedColor, Drawable normalDrawable,
                                     Drawable activeDrawable) {
        // An item that was never added has nothing to update.
        if (menuItem == null) {
            return;
        }
        // When an item is active but has no activated drawable, as with edit annotations and
        // share, it falls through to the normal drawable and color; SRC_ATOP tints the icon's
        // visible pixels.
        if (isActive && (activeDrawable != null)) {
            activeDrawable.setColorFilter(activatedColor, PorterDuff.Mode.SRC_ATOP);
            menuItem.setIcon(activeDrawable);
        } else {
            if (normalDrawable != null) {
                normalDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            // A null normal drawable clears the item's icon.
            menuItem.setIcon(normalDrawable);
        }
    }

    /**
     * invalidateOptionsMenu makes the activity prepare its menu again, which reaches
     * onPrepareOptionsMenu with the flag now false.
     */
    public void hideMenu() {
        showingMenu = false;
        owner.invalidateOptionsMenu();
    }

    /**
     * Like hideMenu, takes effect on the next menu preparation.
     */
    public void showMenu() {
        showingMenu = true;
        owner.invalidateOptionsMenu();
    }

    /**
     * Gives the theme's icon colors to code that draws matching icons outside this menu.
     */
    public int getIconsColor() {
        return abThemeConfig.getIconsColor();
    }

    public int getActiveIconsColor() {
        return abThemeConfig.getIconsColorActivated();
    }
}
