/*
 * Extends the platform MenuItem with an androidx ActionProvider getter and setter. It narrows the
 * content description and tooltip setters to return ExtendedMenuItem, so calls to them can be
 * chained without casts. The remaining overrides redeclare the shortcut modifier and icon tint
 * methods from MenuItem.
 */
package menu;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.MenuItem;

import androidx.core.view.ActionProvider;

public interface ExtendedMenuItem extends MenuItem {

    /**
     * Every flag except NEVER is a distinct bit, so flags can be OR-ed together; for example,
     * IF_ROOM | WITH_TEXT gives 5. NEVER is 0 and adds nothing.
     */
    public static final int SHOW_AS_ACTION_NEVER = 0;
    public static final int SHOW_AS_ACTION_IF_ROOM = 1;
    public static final int SHOW_AS_ACTION_ALWAYS = 2;
    public static final int SHOW_AS_ACTION_WITH_TEXT = 4;
    public static final int SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW = 8;

    ActionProvider getActionProviderCompat();

    ExtendedMenuItem setActionProviderCompat(ActionProvider provider);

    @Override
    CharSequence getContentDescription();

    @Override
    ExtendedMenuItem setContentDescription(CharSequence contentDescription);

    @Override
    CharSequence getTooltipText();

    @Override
    ExtendedMenuItem setTooltipText(CharSequence tooltipText);

    @Override
    int getAlphabeticModifiers();

    @Override
    int getNumericModifiers();

    @Override
    MenuItem setShortcut(char numericChar, char alphaChar, int numericModifiers, int alphaModifiers);

    @Override
    MenuItem setAlphabeticShortcut(char alphaChar, int alphaModifiers);

    @Override
    MenuItem setNumericShortcut(char numericChar, int numericModifiers);

    @Override
    MenuItem setIconTintList(ColorStateList colorStateList);

    @Override
    MenuItem setIconTintMode(PorterDuff.Mode mode);

    @Override
    ColorStateList getIconTintList();

    @Override
    PorterDuff.Mode getIconTintMode();
}
