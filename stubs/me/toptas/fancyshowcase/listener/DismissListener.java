// Stand-in for the FancyShowCaseView library's DismissListener (it can't be had). Java, so
// Kotlin callers may override with String or String?; the stand-in never passes null.
package me.toptas.fancyshowcase.listener;

public interface DismissListener {
    void onDismiss(String id);

    void onSkipped(String id);
}
