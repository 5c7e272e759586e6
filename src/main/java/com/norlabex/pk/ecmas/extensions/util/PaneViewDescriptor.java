/*
 * Builds a layout property set for a pane once, at construction, taking each margin and spacing
 * value either from the pane's own view or from a default view. Name, box and layout-policy
 * accessors pass straight through to the wrapped pane view. initialise makes the choice for each
 * value from the pane's useDefaults bit mask. layoutProperties is filled only there, so later
 * changes to the pane view's margins or spacings do not show up in it.
 */
package com.norlabex.pk.ecmas.extensions.util;

import com.norlabex.common.auto.CommonFormProperties;
import com.norlabex.common.auto.IPaneView;
import com.norlabex.common.bpd.base.PaneView;

public class PaneViewDescriptor implements IPaneView{

    /**
     * The view whose settings are exposed; most getters and setters read or write it directly.
     */
    PaneView paneView;
    /**
     * Source of values for the bits set in useDefaults; may be null, in which case every value
     * comes from paneView.
     */
    PaneView defaultPaneView;
    CommonFormProperties layoutProperties = null;

    public PaneViewDescriptor(PaneView paneView, PaneView defaultPaneView) {
        this.paneView = paneView;
        this.defaultPaneView = defaultPaneView;
        // Must run after both fields are set, since initialise reads defaultPaneView to decide
        // each value.
        initialise();
    }

    public PaneViewDescriptor() {
        // defaultPaneView is left null here, so initialise copies all values from this fresh pane
        // view whatever its useDefaults bits are.
        this.paneView = new PaneView();
        initialise();
    }

    public PaneView getPaneView() {
        return paneView;
    }

    @Override
    public CommonFormProperties getLayoutProperties() {
        return layoutProperties;
    }

    // Each bit of useDefaults selects the default pane view's value over this pane view's own.
    private void initialise() {
        layoutProperties = new CommonFormProperties();

        // Example: a mask of 0x9 takes the left margin (bit 1) and the right margin (bit 8) from
        // the default view and every other value from paneView.
        int defaults = paneView.getUseDefaults();

        if (defaultPaneView != null && (defaults & 1) != 0)
            layoutProperties.setStartXCoord(defaultPaneView.getLeftMargin());
        else
            layoutProperties.setStartXCoord(paneView.getLeftMargin());

        if (defaultPaneView != null && (defaults & 2) != 0)
            layoutProperties.setStartYCoord(defaultPaneView.getTopMargin());
        else
            layoutProperties.setStartYCoord(paneView.getTopMargin());

        // The right margin is bit 8 and the bottom margin is bit 4, the reverse of their order in
        // this method; the box margins follow the same pattern, with 0x800 for right and 0x400 for
        // bottom.
        if (defaultPaneView != null && (defaults & 8) != 0)
            layoutProperties.setRightMargin(defaultPaneView.getRightMargin());
        else
            layoutProperties.setRightMargin(paneView.getRightMargin());

        if (defaultPaneView != null && (defaults & 4) != 0)
            layoutProperties.setBottomMargin(defaultPaneView.getBottomMargin());
        else
            layoutProperties.setBottomMargin(paneView.getBottomMargin());

        if (defaultPaneView != null && (defaults & 0x100) != 0)
            layoutProperties.setGraphBoxLeftMargin(defaultPaneView.getBoxLeftMargin());
        else
            layoutProperties.setGraphBoxLeftMargin(paneView.getBoxLeftMargin());

        if (defaultPaneView != null && (defaults & 0x200) != 0)
            layoutProperties.setGraphBoxTopMargin(defaultPaneView.getBoxTopMargin());
        else
            layoutProperties.setGraphBoxTopMargin(paneView.getBoxTopMargin());

        if (defaultPaneView != null && (defaults & 0x800) != 0)
            layoutProperties.setGraphBoxRightMargin(defaultPaneView.getBoxRightMargin());
        else
            layoutProperties.setGraphBoxRightMargin(paneView.getBoxRightMargin());

        if (defaultPaneView != null && (defaults & 0x400) != 0)
            layoutProperties.setGraphBoxBottomMargin(defaultPaneView.getBoxBottomMargin());
        else
            layoutProperties.setGraphBoxBottomMargin(paneView.getBoxBottomMargin());

        // Horizontal spacing uses bit 0x20 and vertical spacing uses 0x10; row and column spacing
        // below use 0x4000 and 0x8000.
        if (defaultPaneView != null && (defaults & 0x20) != 0)
            layoutProperties.setHorizontalSpacing(defaultPaneView.getHorizontalPadding());
        else
            layoutProperties.setHorizontalSpacing(paneView.getHorizontalPadding());

        if (defaultPaneView != null && (defaults & 0x10) != 0)
            layoutProperties.setVerticalSpacing(defaultPaneView.getVerticalPadding());
        else
            layoutProperties.setVerticalSpacing(paneView.getVerticalPadding());


        if (defaultPaneView != null && (defaults & 0x4000) != 0)
            layoutProperties.setRowSpacing(defaultPaneView.getRowSpacing());
        else
            layoutProperties.setRowSpacing(paneView.getRowSpacing());

        if (defaultPaneView != null && (defaults & 0x8000) != 0)
            layoutProperties.setColumnSpacing(defaultPaneView.getColumnsSpacing());
        else
            layoutProperties.setColumnSpacing(paneView.getColumnsSpacing());
    }

    public String getName() {

        return paneView.getName();
    }

    public int getDefaults(){
        return 0;
    }

    @Override
    public boolean showBox() {

        return paneView.getShowBox();
    }

    @Override
    public String getBoxTitle() {

        return paneView.getBoxTitle();
    }

    @Override
    public int getLayoutPolicy() {

        return paneView.getLayoutPolicy();
    }

    public void setShowBox(boolean showBox) {

        paneView.setShowBox(showBox);
    }

    public void setBoxTitle(String boxTitle) {

        paneView.setBoxTitle(boxTitle);
    }

    public void setLayoutPolicy(int layoutPolicy) {

        paneView.setLayoutPolicy(layoutPolicy);
    }

    public int getMaxLabelWidth() {

        return paneView.getMaxLabelWidth();
    }

    public void setMaxLabelWidth(int maxLabelWidth) {

        paneView.setMaxLabelWidth(maxLabelWidth);
    }

    public void setName(String name){
        paneView.setName(name);
    }
}
