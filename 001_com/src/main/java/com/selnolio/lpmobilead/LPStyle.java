/*
 * Holds one process-wide set of styling values for an ad list view and an ad detail view. The
 * values form a tree of nested static classes. Each leaf is an int, except for a single boolean,
 * and no instance state exists. Every int starts at -100, and clear() writes -100 back to each of
 * them and false to Menu.hidden, so one call returns the whole tree to its declared initial
 * values. The fields are public and static, so any class can assign them by path (such as
 * LPStyle.AdDetail.Title.textSize), and a value stays until the next assignment or clear().
 */
package com.selnolio.lpmobilead;

/**
 * The outer class declares no fields of its own; its one method works only on the nested classes
 * below.
 */
public class LPStyle {
    /**
     * Resets by plain assignment, one line per field, with no loop or reflection, so a field added
     * to any nested class is not reset unless a matching line is added here. Touching each nested
     * class also triggers static initialization of any that were not yet loaded, which sets -100
     * first before this method sets it again.
     */
    public static void clear(){
        // Menu.hidden is reset to false, its declared initial value, rather than to -100.
        AdList.Menu.hidden = false;
        // The AdList-level fields are not reset in declaration order: spinnerRes and the two popup
        // values come first, and the list and divider values come after the tabs.
        AdList.spinnerRes = -100;
        AdList.popupBackground = -100;
        AdList.popupBackgroundColor = -100;
        // Each of the four tab classes has the same five fields, and textColorRes appears only on
        // the tabs; they are reset one whole tab at a time.
        AdList.Menu.Tab1.backgroundColor = -100;
        AdList.Menu.Tab1.background = -100;
        AdList.Menu.Tab1.textColor = -100;
        AdList.Menu.Tab1.textColorRes = -100;
        AdList.Menu.Tab1.textSize = -100;
        AdList.Menu.Tab2.backgroundColor = -100;
        AdList.Menu.Tab2.background = -100;
        AdList.Menu.Tab2.textColor = -100;
        AdList.Menu.Tab2.textColorRes = -100;
        AdList.Menu.Tab2.textSize = -100;
        AdList.Menu.Tab3.backgroundColor = -100;
        AdList.Menu.Tab3.background = -100;
        AdList.Menu.Tab3.textColor = -100;
        AdList.Menu.Tab3.textColorRes = -100;
        AdList.Menu.Tab3.textSize = -100;
        AdList.Menu.Tab4.backgroundColor = -100;
        AdList.Menu.Tab4.background = -100;
        AdList.Menu.Tab4.textColor = -100;
        AdList.Menu.Tab4.textColorRes = -100;
        AdList.Menu.Tab4.textSize = -100;
        // These five are direct fields of AdList, not of a nested class.
        AdList.backgroundColor = -100;
        AdList.background = -100;
        AdList.dividerHeight = -100;
        AdList.dividerBackgroundColor = -100;
        AdList.dividerBackground = -100;
        // TitleBar has its own two background values plus four child classes. The two image
        // children have only background fields, while Backward and Title also carry text fields.
        AdList.TitleBar.backgroundColor = -100;
        AdList.TitleBar.background = -100;
        AdList.TitleBar.BackwardImage.backgroundColor = -100;
        AdList.TitleBar.BackwardImage.background = -100;
        AdList.TitleBar.InquiryImage.backgroundColor = -100;
        AdList.TitleBar.InquiryImage.background = -100;
        AdList.TitleBar.Backward.backgroundColor = -100;
        AdList.TitleBar.Backward.background = -100;
        AdList.TitleBar.Backward.textColor = -100;
        AdList.TitleBar.Backward.textSize = -100;
        AdList.TitleBar.Title.backgroundColor = -100;
        AdList.TitleBar.Title.background = -100;
        AdList.TitleBar.Title.textColor = -100;
        AdList.TitleBar.Title.textSize = -100;
        // AdItem has the same four text children as AdDetail (Title, Desc, Points, AdType) with
        // the same four fields each, but these are separate classes, so setting one never changes
        // the other.
        AdList.AdItem.backgroundColor = -100;
        AdList.AdItem.background = -100;
        AdList.AdItem.Title.backgroundColor = -100;
        AdList.AdItem.Title.background = -100;
        AdList.AdItem.Title.textColor = -100;
        AdList.AdItem.Title.textSize = -100;
        AdList.AdItem.Desc.backgroundColor = -100;
        AdList.AdItem.Desc.background = -100;
        AdList.AdItem.Desc.textColor = -100;
        AdList.AdItem.Desc.textSize = -100;
        AdList.AdItem.Points.backgroundColor = -100;
        AdList.AdItem.Points.background = -100;
        AdList.AdItem.Points.textColor = -100;
        AdList.AdItem.Points.textSize = -100;
        AdList.AdItem.AdType.backgroundColor = -100;
        AdList.AdItem.AdType.background = -100;
        AdList.AdItem.AdType.textColor = -100;
        AdList.AdItem.AdType.textSize = -100;
        // AdDetail starts with the same pair of background fields that each group in the tree
        // carries.
        AdDetail.backgroundColor = -100;
        AdDetail.background = -100;
        AdDetail.Title.backgroundColor = -100;
        AdDetail.Title.background = -100;
        AdDetail.Title.textColor = -100;
        AdDetail.Title.textSize = -100;
        AdDetail.Desc.backgroundColor = -100;
        AdDetail.Desc.background = -100;
        AdDetail.Desc.textColor = -100;
        AdDetail.Desc.textSize = -100;
        AdDetail.Points.backgroundColor = -100;
        AdDetail.Points.background = -100;
        AdDetail.Points.textColor = -100;
        AdDetail.Points.textSize = -100;
        AdDetail.AdType.backgroundColor = -100;
        AdDetail.AdType.background = -100;
        AdDetail.AdType.textColor = -100;
        AdDetail.AdType.textSize = -100;
        // GotoButton and ConfirmButton share one shape: two background fields, an Image child with
        // background fields only, and a Title child that adds text fields.
        AdDetail.GotoButton.backgroundColor = -100;
        AdDetail.GotoButton.background = -100;
        AdDetail.GotoButton.Image.backgroundColor = -100;
        AdDetail.GotoButton.Image.background = -100;
        AdDetail.GotoButton.Title.backgroundColor = -100;
        AdDetail.GotoButton.Title.background = -100;
        AdDetail.GotoButton.Title.textColor = -100;
        AdDetail.GotoButton.Title.textSize = -100;
        AdDetail.ConfirmButton.backgroundColor = -100;
        AdDetail.ConfirmButton.background = -100;
        AdDetail.ConfirmButton.Image.backgroundColor = -100;
        AdDetail.ConfirmButton.Image.background = -100;
        AdDetail.ConfirmButton.Title.backgroundColor = -100;
        AdDetail.ConfirmButton.Title.background = -100;
        AdDetail.ConfirmButton.Title.textColor = -100;
        AdDetail.ConfirmButton.Title.textSize = -100;
        AdDetail.ActionDesc.backgroundColor = -100;
        AdDetail.ActionDesc.background = -100;
        AdDetail.ActionDesc.Title.backgroundColor = -100;
        AdDetail.ActionDesc.Title.background = -100;
        AdDetail.ActionDesc.Title.textColor = -100;
        AdDetail.ActionDesc.Title.textSize = -100;
        // CloseButton is the last group reset. The method returns nothing and has no failure path,
        // since every step is a constant assignment.
        AdDetail.CloseButton.backgroundColor = -100;
        AdDetail.CloseButton.background = -100;
    }

    /**
     * Groups the list-view values: the Menu, TitleBar and AdItem children, plus AdList's own list,
     * divider, spinner and popup fields.
     */
    public static class AdList {
        public static class Menu {
            /**
             * Defaults to false; it is the only field in the tree that is not an int.
             */
            public static boolean hidden = false;

            /**
             * Tab1 through Tab4 are four independent classes with identical fields rather than an
             * array or one shared type, so each tab is set and reset by name.
             */
            public static class Tab1 {
                public static int backgroundColor = -100;
                public static int background = -100;
                public static int textColor = -100;
                public static int textColorRes = -100;
                public static int textSize = -100;
            }

            public static class Tab2 {
                public static int backgroundColor = -100;
                public static int background = -100;
                public static int textColor = -100;
                public static int textColorRes = -100;
                public static int textSize = -100;
            }

            public static class Tab3 {
                public static int backgroundColor = -100;
                public static int background = -100;
                public static int textColor = -100;
                public static int textColorRes = -100;
                public static int textSize = -100;
            }

            public static class Tab4 {
                public static int backgroundColor = -100;
                public static int background = -100;
                public static int textColor = -100;
                public static int textColorRes = -100;
                public static int textSize = -100;
            }
        }

        /**
         * Several classes here share names with classes elsewhere: a Title class also exists under
         * AdList.AdItem, AdDetail and both detail buttons. These are distinct fields, so the full
         * path decides which value is read or written.
         */
        public static class TitleBar {
            public static int backgroundColor = -100;
            public static int background = -100;

            public static class BackwardImage {
                public static int backgroundColor = -100;
                public static int background = -100;
            }

            public static class InquiryImage {
                public static int backgroundColor = -100;
                public static int background = -100;
            }

            public static class Backward {
                public static int backgroundColor = -100;
                public static int background = -100;
                public static int textColor = -100;
                public static int textSize = -100;
            }

            public static class Title {
                public static int backgroundColor = -100;
                public static int background = -100;
                public static int textColor = -100;
                public static int textSize = -100;
            }
        }

        /**
         * These are declared between nested classes but are still plain static fields of AdList.
         * They are initialized when AdList itself is first used, not when one of its nested
         * classes is.
         */
        public static int backgroundColor = -100;
        public static int background = -100;
        /**
         * No field in the tree has a range check. A value such as dividerHeight holds whatever int
         * was last assigned, including -100.
         */
        public static int dividerHeight = -100;
        public static int dividerBackgroundColor = -100;
        public static int dividerBackground = -100;

        public static class AdItem {
            public static int backgroundColor = -100;
            public static int background = -100;

            public static class Title {
                public static int backgroundColor = -100;
                public static int background = -100;
                public static int textColor = -100;
                public static int textSize = -100;
            }

            public static class Desc {
                public static int backgroundColor = -100;
                public static int background = -100;
                public static int textColor = -100;
                public static int textSize = -100;
            }

            public static class Points {
                public static int backgroundColor = -100;
                public static int background = -100;
                public static int textColor = -100;
                public static int textSize = -100;
            }

            public static class AdType {
                public static int backgroundColor = -100;
                public static int background = -100;
                public static int textColor = -100;
                public static int textSize = -100;
            }
        }

        /**
         * spinnerRes and the two popup fields sit after AdItem in the source but belong to AdList
         * itself.
         */
        public static int spinnerRes = -100;

        public static int popupBackgroundColor = -100;
        public static int popupBackground = -100;
    }

    /**
     * Groups the detail-view values: four text groups, two buttons with Image and Title children,
     * an ActionDesc group with a Title child, and CloseButton.
     */
    public static class AdDetail {
        public static int backgroundColor = -100;
        public static int background = -100;

        public static class Title {
            public static int backgroundColor = -100;
            public static int background = -100;
            public static int textColor = -100;
            public static int textSize = -100;
        }

        public static class Desc {
            public static int backgroundColor = -100;
            public static int background = -100;
            public static int textColor = -100;
            public static int textSize = -100;
        }

        public static class Points {
            public static int backgroundColor = -100;
            public static int background = -100;
            public static int textColor = -100;
            public static int textSize = -100;
        }

        public static class AdType {
            public static int backgroundColor = -100;
            public static int background = -100;
            public static int textColor = -100;
            public static int textSize = -100;
        }

        public static class GotoButton {
            public static int backgroundColor = -100;
            public static int background = -100;
            
            /**
             * Image children carry only backgroundColor and background, with no text fields.
             */
            public static class Image{
                public static int backgroundColor = -100;
                public static int background = -100;
            }

            public static class Title {
                public static int backgroundColor = -100;
                public static int background = -100;
                public static int textColor = -100;
                public static int textSize = -100;
            }
        }

        /**
         * Built exactly like GotoButton, but its values are separate static fields, and clear()
         * resets them after GotoButton's.
         */
        public static class ConfirmButton {
            public static int backgroundColor = -100;
            public static int background = -100;
            
            public static class Image{
                public static int backgroundColor = -100;
                public static int background = -100;
            }

            public static class Title {
                public static int backgroundColor = -100;
                public static int background = -100;
                public static int textColor = -100;
                public static int textSize = -100;
            }
        }

        /**
         * ActionDesc has a single Title child with text fields and, unlike the two buttons, no
         * Image child.
         */
        public static class ActionDesc {
            public static int backgroundColor = -100;
            public static int background = -100;

            public static class Title{
                public static int backgroundColor = -100;
                public static int background = -100;
                public static int textColor = -100;
                public static int textSize = -100;
            }
        }

        /**
         * Holds only the two background fields, and both are reset at the very end of clear().
         */
        public static class CloseButton {
            public static int backgroundColor = -100;
            public static int background = -100;
        }
    }
}
