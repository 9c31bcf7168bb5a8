/*
 * Plain public fields that Gson fills from a page's JSON: image paths for the page parts, slider
 * colours as strings, and, as floats, the sizes and top/left positions of the slider, its bar and
 * the play/pause button.
 */
package com.torvono.earlylearningacademy.readToMe;

/**
 * Gson mapping of a storybook page's JSON; keys are the field names.
 */
public class ReadToMeBookFragmentDTO {
    public String foregroundPath;
    public String playButtonPath;
    public String pauseButtonPath;
    public String animationPath;
    public String sliderPath;
    public String slider_bar_bgColor;
    public String slider_bar_color;
    public String slider_color;
    public float slider_bar_width;
    public float slider_bar_height;
    public float slider_bar_borderRadius;
    public float slider_bar_top;
    public float slider_bar_left;
    public float slider_top;
    public float slider_left;
    public float playPause_top;
    public float playPause_left;
}
