/*
 * Stand-in for the FancyWalkthrough library (not served by any registry): one page of the
 * walkthrough – title, description, icon and the colours (resource ids) to draw them with.
 */
package com.shashank.sony.fancywalkthroughlib;

public class FancyWalkthroughCard {

    final String title;
    final String description;
    final int iconRes;
    int backgroundColorRes;
    int titleColorRes;
    int descriptionColorRes;
    /** width, height, margin top, left, right, bottom (px); width/height 0 = wrap content. */
    final int[] iconLayout = new int[6];

    public FancyWalkthroughCard(String title, String description, int iconRes) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
    }

    public void setBackgroundColor(int colorRes) {
        backgroundColorRes = colorRes;
    }

    public void setTitleColor(int colorRes) {
        titleColorRes = colorRes;
    }

    public void setDescriptionColor(int colorRes) {
        descriptionColorRes = colorRes;
    }

    /** Icon size and margins in pixels: width, height, top, left, right, bottom. */
    public void setIconLayoutParams(int width, int height, int marginTop, int marginLeft, int marginRight,
                                    int marginBottom) {
        iconLayout[0] = width;
        iconLayout[1] = height;
        iconLayout[2] = marginTop;
        iconLayout[3] = marginLeft;
        iconLayout[4] = marginRight;
        iconLayout[5] = marginBottom;
    }
}
