// Stand-in for the FancyShowCaseView library's FocusShape (it can't be had).
package me.toptas.fancyshowcase;

public enum FocusShape { ROUNDED_RECTANGLE }
